/*
 * Stores one long timestamp per key in the "map_svg" preference store, through a single lazily
 * created instance that getCacheTime and setCacheTime read and write by key.
 */
package com.jalrovan.tdmap.svg;

import android.content.Context;

import com.jalrovan.tdmap.config.AppContext;
import com.jalrovan.tdmap.preference.BasePreferences;

public final class SVGCache extends BasePreferences {
    private static SVGCache instance = null;

    private SVGCache(Context context, String tag) {
        super(context, tag);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, built on the context
     * from AppContext.
     */
    public static synchronized SVGCache getInstance() {
        if (instance == null) {
            instance = new SVGCache(AppContext.getContext(), "map_svg");
        }
        return instance;
    }

    public long getCacheTime(String key) {
        return getLong(key);
    }

    public void setCacheTime(String key, long time) {
        putValue(key, time);
    }
}
