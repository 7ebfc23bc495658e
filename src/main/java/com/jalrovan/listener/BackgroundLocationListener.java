package com.jalrovan.listener;

import com.jalrovan.locationservicese.IndoorLocation;

/**
 * Callback for receiving calculated indoor position data
 */
public interface BackgroundLocationListener {
    /**
     * The IndoorLocation passed in has only getters, so listeners cannot change it.
     */
    void onBgLocationReceived(IndoorLocation location);

    void onBgErrorReceived(int errorCode);
}
