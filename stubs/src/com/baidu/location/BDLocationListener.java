package com.baidu.location;

/** Plain stand-in for the Baidu location SDK's listener of fixes. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
