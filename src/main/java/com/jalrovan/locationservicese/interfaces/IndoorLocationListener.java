package com.jalrovan.locationservicese.interfaces;

import com.jalrovan.locationservicese.IndoorLocation;

/**
 * IndoorLocationListener is an interface to get the indoor location result and location service error report.
 */
public interface IndoorLocationListener {
    /**
     * Callback when a new indoor location is estimated.
     * @param loc IndoorLocation that carries all location information.
     */
    public void onLocationReceived(IndoorLocation loc);

    /**
     * Callback when an error occurs.
     * @param errorCode The error type.
     */
    public void onError(int errorCode);

    /**
     * Reports whether the valid AP ratio stayed above the configured minimum; ratio is the latest
     * scan's value, with 0 in place of NaN.
     */
    public void onValidApRatioResult(boolean isAboveThreshold, double ratio);
}
