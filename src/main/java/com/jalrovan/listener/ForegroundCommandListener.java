/*
 * Callback with three no-argument commands: start, stop, and start outdoor.
 */
package com.jalrovan.listener;

public interface ForegroundCommandListener {
    void onStartCommand();

    void onStopCommand();

    void onStartOutdoor();
}
