package com.jalrovan.locationservicese;

/**
 * Plain int codes returned by WirelessLocation.start(), stop() and initData2SDCard(); only OK (0)
 * means success.
 */
public class Errors {

    /** Everything is OK, all initialization is done and positioning started */
    public static final int OK                 = 0;

    /** Could not start or stop service */
    public static final int ERR_SERVICE        = 1;

    /** WiFi isn't enabled */
    public static final int ERR_WIFI_DISABLED  = 2;

    /** WiFi fingerprint data is missing */
    public static final int ERR_DATA_CACHE     = 3;

    /** Error condition related to position calculation */
    public static final int ERR_LOCATION_FAIL  = 7;

    /** Unknown error */
    public static final int ERR_UNKNOWN        = 12;


}
