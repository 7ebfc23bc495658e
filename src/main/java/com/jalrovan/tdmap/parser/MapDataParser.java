/*
 * Turns map JSON into bean objects: a building with its floors and their POIs, a map of passage
 * points keyed by id, and per-floor route segments and vertex coordinates. parseBuilding is
 * lenient, skipping absent arrays and turning absent strings into empty ones; parsePassagePoints
 * and parseRouteInfo use strict getters and casts, so malformed input throws. All methods are
 * static and share no state.
 */
package com.jalrovan.tdmap.parser;

import com.jalrovan.tdmap.bean.Building;
import com.jalrovan.tdmap.bean.Floor;
import com.jalrovan.tdmap.bean.PassagePoint;
import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.bean.RouteInfo;
import com.jalrovan.tdmap.bean.Segment;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.bean.Vertex;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDataParser {
    private static final String TAG = MapDataParser.class.getSimpleName();

    public static Building parseBuilding(JSONObject buildingJson) {
        Building building = new Building();
        building.setBuildingId(optStringOrEmpty(buildingJson, "bid"));

        JSONArray floorJsonArray = buildingJson.optJSONArray("floorList");
        if (floorJsonArray != null) {
            for (int i = 0; i < floorJsonArray.length(); i++) {
                // Floors are added to the building in array order, each with its POIs in bizList
                // order.
                JSONObject floorJson = floorJsonArray.optJSONObject(i);
                Floor floor = new Floor();
                floor.setId(optStringOrEmpty(floorJson, "num"));

                JSONArray bizJsonArray = floorJson.optJSONArray("bizList");
                if (bizJsonArray != null) {
                    int countOfPois = bizJsonArray.length();
                    for (int j = 0; j < countOfPois; j++) {
                        // A non-object entry gives null here, and optStringOrEmpty then yields
                        // empty strings, producing a POI with empty fields.
                        JSONObject bizJson = bizJsonArray.optJSONObject(j);
                        Poi poi = new Poi();
                        poi.setId(optStringOrEmpty(bizJson, "bizId"));
                        poi.setMapAreaId(optStringOrEmpty(bizJson, "mapAreaId"));
                        poi.setName(optStringOrEmpty(bizJson, "name"));
                        floor.addPoi(poi);
                    }
                }

                building.addFloor(floor);
            }
        }

        return building;
    }

    /**
     * Missing keys come back from optString as empty strings; the catch covers a null json, so the
     * result is never null.
     */
    private static String optStringOrEmpty(JSONObject json, String name) {
        String value = null;
        try {
            value = json.optString(name);
        } catch (Exception ignored) {
        }
        return value == null ? "" : value;
    }

    /**
     * Keys are id strings and values PassagePoint objects; a repeated id keeps only the last
     * entry.
     */
    public static HashMap parsePassagePoints(JSONArray jsonArray) throws JSONException {
        HashMap hashMap = new HashMap();

        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(index);
            // Location is given as an "x,y" string
            String string = (String) jsonObject.get("location");
			// "12.5,30" gives x 12.5 and y 30; a value without a comma throws
			// ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
			String arrayString[] = string.split(",");
			TDPointF location = new TDPointF(Float.parseFloat(arrayString[0]), Float
					.parseFloat(arrayString[1]));
			PassagePoint passagePoint = new PassagePoint(
					(String) jsonObject.get("conType"), "" + (Integer) jsonObject
							.get("floorNum"), location,
					(String) jsonObject.get("id"));
            hashMap.put((String) jsonObject.get("id"), passagePoint);
        }

        return hashMap;
    }

    public static RouteInfo parseRouteInfo(JSONObject jsonObject) throws JSONException {
        RouteInfo routeInfo = new RouteInfo();

		HashMap<String, Segment[]> segmentsByFloor = new HashMap<String, Segment[]>();
		HashMap<String, Vertex> verticesByFloor = new HashMap<String, Vertex>();

        JSONObject jsonRouteInfo = jsonObject.getJSONObject("floor");

        // Each key of the "floor" object is a floor id that gets one segment array and one Vertex.
        Iterator<String> iterator = jsonRouteInfo.keys();
        while (iterator.hasNext()) {
            String fid = iterator.next();
            JSONObject jsonFidInfo = (JSONObject) jsonRouteInfo.get(fid);

            JSONArray jsonArray = jsonFidInfo.getJSONArray("path");
            Segment[] segments = new Segment[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each path entry is an array whose first two strings become the two ends of a
                // Segment.
                JSONArray jsonPathInfo = (JSONArray) jsonArray.get(i);
                String s = jsonPathInfo.getString(0);
                String d = jsonPathInfo.getString(1);
                Segment segment = new Segment(s, d);
                segments[i] = segment;
            }
			segmentsByFloor.put(fid, segments);

            JSONObject jsonVex = jsonFidInfo.getJSONObject("vex");
            Iterator<String> keys = jsonVex.keys();
			// One Vertex per floor holds every named point on that floor, keyed by the names in
			// "vex".
			Vertex vertex = new Vertex();
			HashMap<String, TDPointF> links = new HashMap<String, TDPointF>();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray xyArray = jsonVex.getJSONArray(key);
                // Coordinates are read as strings and parsed, so both quoted and plain numeric
                // JSON values work.
                TDPointF tdPointF = new TDPointF(Float.parseFloat(xyArray.getString(0)),
						Float.parseFloat(xyArray.getString(1)));
                links.put(key, tdPointF);
            }
            vertex.setLinks(links);
            verticesByFloor.put(fid, vertex);
        }

        routeInfo.setSegments(segmentsByFloor);
        routeInfo.setVertices(verticesByFloor);

        return routeInfo;
    }
}
