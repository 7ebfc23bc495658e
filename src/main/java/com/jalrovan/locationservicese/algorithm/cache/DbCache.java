/*
 * Parses building, cell, access-point and area-grouping data out of JSON arrays held in a map, and
 * answers lookups against it. load fills all five data fields from arrays stored under Config
 * keys, using JsonLoader. The lookup methods only scan what load stored, so load must run first.
 * Every method here that returns null is overridden by LocationServerCache, whose constructor runs
 * load.
 */
package com.jalrovan.locationservicese.algorithm.cache;

import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.JsonLoader;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.model.ApPosition;
import com.jalrovan.locationservicese.model.AreaCluster;
import com.jalrovan.locationservicese.model.BuildingInfo;
import com.jalrovan.locationservicese.model.CellEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DbCache implements Runnable {
    /**
     * BuildingInfo objects from the last load; zoneById scans them in list order.
     */
    protected List zones;
    protected List apNames;
    protected List cellEntries;
    protected List signalGroups;
    /**
     * Maps a range id to the list of MACs in that range. The whole map is replaced on each load;
     * it stays empty before then, so isInRange returns false for every id.
     */
    private Map rangeIndex = new HashMap();

    /**
     * Linear scan that compares the decimal string forms of both ids, which for ints is the same
     * as plain equality. It returns the first match, or null when none matches; for example, zid 7
     * finds the building whose id is 7.
     */
    public final BuildingInfo zoneById(int zid) {
        BuildingInfo buildingInfo = null;

        for (Object z : zones) {
            BuildingInfo b = (BuildingInfo) z;
            String zidStr = String.valueOf(zid);
            String bidStr = String.valueOf(b.getBuildingId());
            if ( zidStr.equalsIgnoreCase(bidStr)) {
                buildingInfo = b;
                break;
            }
        }
        return buildingInfo;
    }

    public String matchLocation(IndoorPosition position) {
        return null;
    }

    /**
     * Each entry's base id and code are joined as strings with no separator. Base "12" with code
     * "3" and base "1" with code "23" both give "123", and the earlier entry wins. A match returns
     * name + "_" + code, so name "Lobby" with code "3" gives "Lobby_3"; with no match the result
     * is null.
     */
    public final String cellKeyFor(String targetKey) {
        String result = null;

        for ( Object cell : cellEntries) {
            CellEntry cellEntry = (CellEntry) cell;
            String tmpKey = cellEntry.getBaseId() + cellEntry.getCode();
            if (tmpKey.equals(targetKey)) {
                result = cellEntry.getName()+"_"+cellEntry.getCode();
                break;
            }
        }
        return result;
    }

    @Override
    public void run() {
    }

    public List getFingerprintsFor(String ap, List allEntities) {
        return null;
    }

    public Map getFingerprintMap() {
        return null;
    }

    protected void load(Map map) {
        // Each table is read by a fixed Config key; a key absent from the map gives a null array,
        // which is passed on to JsonLoader.
        JSONArray allAps = (JSONArray) map.get(Config.allApTable);
        rangeIndex = JsonLoader.parseRangeRefMacs(allAps);

        JSONArray groupsInArea = (JSONArray) map.get(Config.buildingWorksTable);
        List groupsInAreaList = JsonLoader.parseApPositions(groupsInArea);
        // Positions are bucketed by area index in areaMap, while areaList records each index once
        // in first-seen order. Because a HashMap has no fixed order, areaList is what fixes the
        // order of the clusters.
        Map areaMap = new HashMap<>();
        List areaList = new ArrayList();
        List result = new ArrayList();
        for (Object g : groupsInAreaList) {
            ApPosition apPosition = (ApPosition) g;
            // For area indexes 2, 5, 2 this gives areaList [2, 5], and cluster 2 holds two
            // positions.
            if (!areaList.contains(apPosition.getAreaIndex())) {
                areaList.add(apPosition.getAreaIndex());
            }
            if (areaMap.containsKey(apPosition.getAreaIndex())) {
                List theList =  (List) areaMap.get(apPosition.getAreaIndex());
                theList.add(apPosition);
            } else {
                List theList = new ArrayList();
                theList.add(apPosition);
                areaMap.put(apPosition.getAreaIndex(), theList);
            }
        }

        for (Object anAreaList : areaList) {
            // The index is unboxed to int, and areaMap.get boxes it back, so it finds the same
            // Integer key.
            int index = (int) anAreaList;
            AreaCluster cluster = new AreaCluster();
            cluster.setIndex(index);
            List aps = (List) areaMap.get(index);
            cluster.setAps(aps);
            result.add(cluster);
        }
        // signalGroups is replaced with a new list, not merged with the previous load.
        signalGroups = result;

        JSONArray cellInfos = (JSONArray) map.get(Config.buildingInfoTable);
        cellEntries = JsonLoader.parseFloorInfos(cellInfos);

        JSONArray buildings = (JSONArray) map.get(Config.buildingExpTable);
        zones = JsonLoader.parseBuildingInfos(buildings);
        // get(0) needs at least one parsed building; it prints that building's name.
        System.out.println(""+ ((BuildingInfo) zones.get(0)).getName());

        JSONArray macNames = (JSONArray) map.get(Config.apMacKey);
        apNames = new ArrayList();
        // Any entry that getString cannot read is printed and skipped, so apNames can be shorter
        // than the array.
        for (int i = 0; i < macNames.length(); i++) {
            try {
                apNames.add(macNames.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    	Utils.printLog("DBCache", "Done loading cache");
    }

    /**
     * True only when rangid is a known key and its MAC list contains refer; List.contains uses
     * equals, so the case must match. An unknown range id goes to both Utils logs and returns
     * false.
     */
    public final boolean isInRange(String refer, String rangid) {
        if (rangeIndex.containsKey(rangid)) {
            List macs = (List) rangeIndex.get(rangid);
            return macs.contains(refer);
        } else {
        	Utils.printLog("DBCache", "rangid :" + rangid + " not exists");
			Utils.writeLog("rangid :" + rangid + " not exists");
            return false;
        }
    }

    public List filterByKey(String rssiKey, List sampleAps) {
        return null;
    }

    public Map getCellMap() {
        return null;
    }

    public HashMap getConnections() {
        return null;
    }

    public List getFingerprintsByMac(String targetMac, List smallList) {
        return null;
    }

    public final List getApNames() {
        return apNames;
    }

    public final List getSignalGroups() {
        return signalGroups;
    }

}
