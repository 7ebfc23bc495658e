/*
 * Indexes a floor's POIs twice, by POI id and by map area id, so either key finds a POI.
 */
package com.jalrovan.tdmap.bean;

import java.util.HashMap;

public class Floor {

    private String id = null;
    private HashMap poisById = new HashMap();
    private HashMap poisByMapAreaId = new HashMap();

    public final String getId() {
        return id;
    }

    /**
     * The first POI stored under a given map area id or POI id wins and later duplicates are
     * skipped, each index checked separately, so a POI may be listed under its id but not under
     * its area.
     */
    public final void addPoi(Poi poi) {
        final String mapareaId = poi.getMapAreaId();
        if (!this.poisByMapAreaId.containsKey(mapareaId)) {
            this.poisByMapAreaId.put(mapareaId, poi);
        }

        final String poiId = poi.getId();
        if (!this.poisById.containsKey(poiId)) {
            this.poisById.put(poiId, poi);
        }
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final HashMap getPoisByMapAreaId() {
        return this.poisByMapAreaId;
    }

    public final boolean hasPoi(String poiId) {
        return this.poisById.containsKey(poiId);
    }

    public final Poi getPoi(String poiId) {
        return (Poi) this.poisById.get(poiId);
    }
}
