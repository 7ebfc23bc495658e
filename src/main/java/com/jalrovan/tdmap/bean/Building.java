/*
 * Keeps a building id and its floors in a map keyed by floor id.
 */
package com.jalrovan.tdmap.bean;

import java.util.HashMap;

public class Building {

    private String buildingId;
    private HashMap floors = null;

    public Building() {
        super();
        this.floors = new HashMap();
    }

    public final String getBuildingId() {
        return buildingId;
    }

    /**
     * A floor whose id is already present replaces the earlier one.
     */
    public final void addFloor(Floor floor) {
        this.floors.put(floor.getId(), floor);
    }

    public final void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public final Floor getFloor(String floorId) {
        return (Floor) this.floors.get(floorId);
    }

    /**
     * Returns the stored map itself, so changes by callers alter this building.
     */
    public final HashMap getFloors() {
        return this.floors;
    }
}
