package cn.sharesdk.framework;

import android.content.Context;

/** Plain stand-in for ShareSDK (a sharing service, not rebuilt here). */
public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
    }
}
