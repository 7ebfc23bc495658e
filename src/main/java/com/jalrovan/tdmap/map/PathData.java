/*
 * Parses a JSON array of per-floor route entries into one AreaPoints per floor, each tagged with
 * its FloorID and filled with points read from "x,y" strings. Parsing happens once in the
 * constructor; getFloorPaths returns that list, and getFloorIds reads the IDs again from the
 * stored JSON. An entry with a missing key is logged and skipped, so the two lists can differ in
 * length when only LPntCount or Points is missing.
 */
package com.jalrovan.tdmap.map;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PathData
{
	private JSONArray floorJson = null;
    private ArrayList floorPaths;

    /**
     * Leaves floorJson and floorPaths null, so getFloorPaths returns null and getFloorIds returns
     * an empty list.
     */
    public PathData()
    {
    }

    public PathData(JSONArray pathList)
    {
        floorJson = pathList;
        parseFloors();
    }

    private void parseFloors()
    {
        if(floorJson != null)
        {
            floorPaths = new ArrayList();

            for(int i = 0; i < floorJson.length(); i++)
            {
                try
                {
                    JSONObject jObject = floorJson.getJSONObject(i);
                    // Every entry of Points is read; LPntCount counts route vertices only.
                    int pointCount = jObject.getInt("LPntCount");
                    int fid = jObject.getInt("FloorID");

                    AreaPoints areaPoints = new AreaPoints(pointCount);
                    areaPoints.index = fid;
                    JSONArray jArray = jObject.getJSONArray("Points");
                    for(int j = 0; j < jArray.length(); j++)
                    {
                        String pointValue = jArray.getString(j);
                        Point pt = new Point();
                        // Each value is split at the comma, and fractional parts are truncated
                        // toward zero, so "12.7,-3.9" becomes (12, -3). A value without a comma or
                        // with a non-numeric part throws an unchecked exception that this catch
                        // does not handle.
                        pt.x = (int)(Double.parseDouble(pointValue.split("\\,")[0]));
                        pt.y = (int)(Double.parseDouble(pointValue.split("\\,")[1]));
                        Log.d("PathData", "point: "+ pt);
                        areaPoints.addPoint(pt);
                    }
                    Log.i("PathData", "jdoe-fid: "+fid+", length: "+pointCount);
                    floorPaths.add(areaPoints);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }
    }

    public ArrayList getFloorPaths()
    {
        return floorPaths;
    }

    public List getFloorIds()
    {
    	ArrayList floors = new ArrayList();
        if(floorJson != null)
        {
            for(int i = 0; i < floorJson.length(); i++)
            {
                try
                {
                    // Index i lines up with getFloorPaths only when no entry was skipped during
                    // parsing.
                    floors.add(Integer.valueOf(floorJson.getJSONObject(i).getInt("FloorID")));
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return floors;
    }

}
