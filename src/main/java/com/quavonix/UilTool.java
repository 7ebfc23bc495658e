/*
 * Static helpers over the Universal Image Loader singleton; every call goes through
 * getImageLoader, and isInited lets callers check that the singleton was configured before use.
 */
package com.quavonix;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader 的简单封装，配置见 CheckUilConf
 */
public final class UilTool {
    private UilTool() {

    }

    public static boolean isInited() {
        return getImageLoader().isInited();
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 显示网络图片，加载中和失败时显示占位图
     */
    public static void disPlay(String url, ImageView imageView, int placeholderResId) {
        // One placeholder covers loading, an empty URI and failure; a new options object is built
        // on every call, with memory and disk caching on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        getImageLoader().displayImage(url, imageView, options);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        // Uses the loader's default options and reports the result only through the listener.
        getImageLoader().loadImage(url, listener);
    }
}
