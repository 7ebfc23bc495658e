/*
 * Shared registry that lazily creates and hands out one AreaAverager and one SpeedFilter per
 * device id, so positioning state persists across reports from the same device. Averagers live in
 * a HashMap and trackers in a ConcurrentHashMap, which affects how a null id is handled.
 */
package com.jalrovan.locationservicese.algorithm;

import com.jalrovan.locationservicese.fingerprint.area.SpeedFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PositionerRegistry {
    private static PositionerRegistry instance = null;
    private final Map areaCalculators = new HashMap();
    private final Map positionHistories = new ConcurrentHashMap();

    private PositionerRegistry() {
    }


    /**
     * Lazy singleton: the first call creates the instance, and later calls return the same one.
     */
    public static PositionerRegistry getInstance() {
        if (instance == null) {
            instance = new PositionerRegistry();
        }
        return instance;
    }

    /**
     * Returns the stored averager for the id, or creates and stores a new one, so each device
     * keeps its own smoothing history.
     */
    public final AreaAverager getAreaCalculator(String deviceId) {
        AreaAverager cp = (AreaAverager) this.areaCalculators.get(deviceId);
        if (cp == null) {
            cp = new AreaAverager();
            this.areaCalculators.put(deviceId, cp);
        }
        return cp;
    }


    /**
     * positionHistories is a ConcurrentHashMap, so a null deviceId throws NullPointerException
     * here. getAreaCalculator's HashMap accepts null as a key.
     */
    public final SpeedFilter getTracker(String deviceId) {
        // A tracker created here is stored, so later reports for the same id reuse its state.
        SpeedFilter tracker = (SpeedFilter) this.positionHistories.get(deviceId);
        if (tracker == null) {
            tracker = new SpeedFilter();
            this.positionHistories.put(deviceId, tracker);
        }
        return tracker;
    }

}
