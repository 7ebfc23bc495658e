package com.baidu.location;

import android.content.Context;

/** Plain stand-in for the Baidu location SDK's client (a device location service, not rebuilt here). */
public class LocationClient {

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }
}
