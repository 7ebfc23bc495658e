package com.baidu.location;

/** Plain stand-in for the Baidu location SDK's fix. */
public class BDLocation {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
