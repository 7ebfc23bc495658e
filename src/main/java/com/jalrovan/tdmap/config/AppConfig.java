/*
 * Process-wide mutable settings read as static fields: network limits, app credentials, colours,
 * marker size, a logo base address and text sizes. AppContext.init overwrites mode, and with a
 * non-empty credential it also overwrites appName, appKey and appSecret.
 */
package com.jalrovan.tdmap.config;

public final class AppConfig {
    public static int timeout = 5000;
    public static int retries = 0;
    public static float ratio = 0.5f;
    public static int interval = 250;
    public static int mode = 0;

    public static String appName = "demo_app";
    public static String appKey = "demo_app";
    public static String appSecret = "demo_app";
    public static int whiteColor = 0xffffffff;
    public static int lineColor = 0xff0000ff;
    public static int textColor = 0xff000000;

    /* about marker */
    public static int markerSize = 25;

    public static String logoBaseUrl = "http://fs.indoormap.example/logos/";
    public static int fontColor = 0xFF000000;
    public static int textSize = 36;
    public static int lineWidth = 2;
    public static int smallTextSize = 12;
    public static int largeTextSize = 24;
    public static int padding = 8;
    public static int shadowColor = 0xa00000ff;
}
