/*
 * Damps jumps between successive positions by keeping the last accepted position and its time in
 * each instance, so one instance serves one sequence of positions.
 */
package com.jalrovan.locationservicese.fingerprint.area;

import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;

public final class SpeedFilter {
    /**
     * Holds the caller's object itself, so later changes the caller makes to it alter the next
     * comparison.
     */
    private IndoorPosition lastLocation = null;
    private long lastTimestamp = 0L;

    public SpeedFilter() {
    }

    // Halves a jump that is longer than the allowed speed permits.
    public final IndoorPosition filter(IndoorPosition current, long timestamp) {
        if (Config.useAreaCheck) {
            if (this.lastLocation == null) {
                this.lastLocation = current;
                this.lastTimestamp = timestamp;
            } else {
                // Timestamps are treated as milliseconds and Config.weightRatio as distance
                // allowed per second: 2000 ms at 1.5 allows 3.
                double idealDistance = (timestamp - this.lastTimestamp) * 1.0D / 1000.0D * Config.weightRatio;
                double realDistance = Math.sqrt(Math.pow(current.getX() - this.lastLocation.getX(), 2.0D) +
                                Math.pow(current.getY() - this.lastLocation.getY(), 2.0D));
                // Past the limit the point moves to the midpoint: from (0,0), a report at (6,0)
                // becomes (3,0), and the caller's object is changed in place.
                if (realDistance > idealDistance) {
                    double newX = (this.lastLocation.getX() + current.getX()) / 2.0D;
                    double newY = (this.lastLocation.getY() + current.getY()) / 2.0D;
                    Utils.printLog("SpeedFilter", "idealDistance = " + idealDistance + " ,realDistance= " + realDistance);
                    Utils.printLog("SpeedFilter", "Old = (" + this.lastLocation.getX() + "," + this.lastLocation.getY() + ")");
                    Utils.printLog("SpeedFilter", "Current = (" + current.getX() + "," + current.getY() + ")");
                    Utils.printLog("SpeedFilter", "New = (" + newX + "," + newY + ")");
                    current.setX(newX);
                    current.setY(newY);
                    this.lastLocation = current;
                    this.lastTimestamp = timestamp;
                } else {
                    this.lastLocation = current;
                    this.lastTimestamp = timestamp;
                }
            }
        } else {
            // With the check off, positions are still recorded, so enabling it later compares
            // against the latest one.
            this.lastTimestamp = timestamp;
            this.lastLocation = current;
        }

        return current;
    }
}
