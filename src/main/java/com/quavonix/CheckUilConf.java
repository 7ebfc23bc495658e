/*
 * Initializes the shared Universal Image Loader once, with a bounded memory cache and an
 * age-limited disk cache in the app's cache directory.
 */
package com.quavonix;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Android的配置Universal Image Loader 一个强大的图片加载和缓存的开源项目
 */
public final class CheckUilConf {
    /**
     * The private constructor leaves the static check method as the only entry point.
     */
    private CheckUilConf() {

    }

    /**
     * 硬盘缓存缓存时间 1296000
     */
    public final static long discCacheLimitTime = 1296000L;

    public static void check(Context context) {
        // The UilTool.isInited guard makes repeated calls keep the first configuration.
        if (!UilTool.isInited()) {
            final File cacheDir = StorageUtils.getCacheDirectory(context);
            // Three download threads run at priority NORM_PRIORITY - 2 = 3 and take tasks in FIFO
            // order; the 2 MiB LRU memory cache (2 * 1024 * 1024 bytes) keeps one size per image,
            // with decoded images capped at 1280x1280.
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(1280, 1280)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .diskCache(new LimitedAgeDiskCache(cacheDir, discCacheLimitTime))
                    .imageDownloader(new BaseImageDownloader(context))
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .build();
            UilTool.getImageLoader().init(config);
        }
    }

}
