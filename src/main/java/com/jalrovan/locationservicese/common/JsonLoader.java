/*
 * Turns JSON data into model objects. loadFingerPrints reads a gzipped file from the service's
 * data folder. The parse methods map an already parsed JSONArray, element by element, into
 * AreaPair, ApCluster, ApPosition, CellEntry or BuildingInfo objects, or into reference MAC lists
 * grouped by range. Each method catches JSON errors per element and prints them, so one malformed
 * element is skipped and the rest are still returned. Methods that read with opt* keep elements
 * that lack keys and fill in defaults, while reads done with get* drop such elements.
 */
package com.jalrovan.locationservicese.common;

import com.jalrovan.locationservicese.area.AreaPair;
import com.jalrovan.locationservicese.model.ApCluster;
import com.jalrovan.locationservicese.model.ApPosition;
import com.jalrovan.locationservicese.model.BuildingInfo;
import com.jalrovan.locationservicese.model.CellEntry;
import com.jalrovan.locationservicese.model.FingerPrintSample;
import com.jalrovan.locationservicese.model.RangeMac;
import com.jalrovan.locationservicese.services.LocationService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLoader
{
  // Reads a gzipped JSON file whose array is stored under the file's own name.
  public static List loadFingerPrints(String fileName)
  {
    // The folder is built from LocationService's static dataDir and dataFolder, so both must be
    // set before this is called.
    File dataFolder = new File(LocationService.dataDir.getAbsolutePath() + "/" + LocationService.dataFolder);
    InputStream inputStream = null;
    BufferedReader reader = null;
    ArrayList samples = new ArrayList();
    try
    {
      inputStream = new FileInputStream(new File(dataFolder, "/" + fileName));
      GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
      InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
      reader = new BufferedReader(inputStreamReader);
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      int ch;
      // Decompresses the whole file into memory one byte at a time, straight from the gzip stream.
      while ((ch = gzipInputStream.read()) != -1)
        content.write(ch);
      // Expects a top-level object whose key equals the file name, e.g. a file named "fp" must
      // hold {"fp":[...]}.
      JSONArray jsonArray = new JSONObject(content.toString("utf-8")).getJSONArray(fileName);
      for (int i = 0; i < jsonArray.length(); i++)
      {
        // A failure here skips only this element; the loop goes on with the next.
        try
        {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          String fingerPrintId = jsonObject.optString("fingerPrintID");
          String floorNo = jsonObject.optString("floorNO");
          String apMac = jsonObject.optString("apmac");
          String refMac = jsonObject.optString("refmac");
          String rangeId = jsonObject.optString("rangeID");
          // optDouble yields NaN and optInt yields 0 for missing keys, so samples are kept with
          // those defaults instead of being dropped.
          double longitude = jsonObject.optDouble("longitude");
          double latitude = jsonObject.optDouble("latitude");
          double high = jsonObject.optDouble("high");
          double xAxle = jsonObject.optDouble("xaxle");
          double yAxle = jsonObject.optDouble("yaxle");
          double zAxle = jsonObject.optDouble("zaxle");
          int buildingId = jsonObject.optInt("buildingID");
          int rssi = jsonObject.optInt("rssi");
          // Casting to byte wraps values outside -128..127.
          byte refRssi = (byte)jsonObject.optInt("refrssi");
          byte status = (byte)jsonObject.optInt("status");
          samples.add(new FingerPrintSample(fingerPrintId, buildingId, floorNo, apMac, rssi, longitude, latitude, high, xAxle, yAxle, zAxle, refMac, refRssi, rangeId, status));
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Runs on both the success and failure paths.
      try
      {
        if (inputStream != null)
          inputStream.close();
        if (reader != null)
          reader.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    return samples;
  }

  /**
   * Missing area ids become empty strings through optString, so each object element yields one
   * pair.
   */
  public static List parseAreaPairs(JSONArray jsonArray)
  {
    ArrayList pairs = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String firstArea = jsonObject.optString("areaid1");
        String secondArea = jsonObject.optString("areaid2");
        pairs.add(new AreaPair(firstArea, secondArea));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return pairs;
  }

  /**
   * Missing fields become an empty string or 0 instead of causing the element to be dropped.
   */
  public static List parseApClusters(JSONArray jsonArray)
  {
    ArrayList clusters = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String bid = jsonObject.optString("bid");
        String clusterId = jsonObject.optString("clusterid");
        String apMac = jsonObject.optString("apmac");
        int avgRssi = jsonObject.optInt("avgRssi");
        clusters.add(new ApCluster(bid, clusterId, apMac, avgRssi));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return clusters;
  }

  /**
   * Only the MAC is optional (an empty string if absent). A missing or non-numeric building id,
   * floor or coordinate throws JSONException, and that element is left out.
   */
  public static List parseApPositions(JSONArray jsonArray)
  {
    ArrayList positions = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String apMac = jsonObject.optString("apmac");
        int buildingId = jsonObject.getInt("buildingid");
        String floorNo = jsonObject.getString("floorno");
        double longitude = jsonObject.getDouble("longitude");
        double latitude = jsonObject.getDouble("latitude");
        double high = jsonObject.getDouble("high");
        double xAxle = jsonObject.getDouble("xaxle");
        double yAxle = jsonObject.getDouble("yaxle");
        double zAxle = jsonObject.getDouble("zaxle");
        positions.add(new ApPosition(apMac, buildingId, floorNo, longitude, latitude, high, xAxle, yAxle, zAxle));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return positions;
  }

  /**
   * All three keys are required, so an element lacking any of them is skipped.
   */
  public static List parseFloorInfos(JSONArray jsonArray)
  {
    ArrayList floors = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        int buildingId = jsonObject.getInt("buildingid");
        String floorNo = jsonObject.getString("floorno");
        String buildingName = jsonObject.getString("buildingName");
        floors.add(new CellEntry(buildingId, floorNo, buildingName));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return floors;
  }

  /**
   * Every key is read with opt*, so a building with missing fields is kept with id 0, an empty
   * name or NaN coordinates.
   */
  public static List parseBuildingInfos(JSONArray jsonArray)
  {
    ArrayList buildings = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        int buildingId = jsonObject.optInt("buildingid");
        String name = jsonObject.optString("buildingname4ch");
        double longitude = jsonObject.optDouble("longitude");
        double latitude = jsonObject.optDouble("latitude");
        double high = jsonObject.optDouble("high");
        buildings.add(new BuildingInfo(buildingId, name, longitude, latitude, high));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return buildings;
  }

  // Groups reference MACs by range id.
  public static Map parseRangeRefMacs(JSONArray jsonArray)
  {
    // The first pass collects the pairs; both keys are required, so incomplete elements are
    // dropped before grouping.
    ArrayList rangeMacs = new ArrayList();
    for (int i = 0; i < jsonArray.length(); i++)
    {
      try
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String rangeId = jsonObject.getString("rangeID");
        String refMac = jsonObject.getString("refmac");
        rangeMacs.add(new RangeMac(rangeId, refMac));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    // The second pass groups MACs by range, keeping input order within each list and keeping
    // repeated MACs. For example, [{r1,a},{r2,b},{r1,c}] gives {r1:[a,c], r2:[b]}. The map itself
    // keeps no order of ranges.
    HashMap macsByRange = new HashMap();
    Iterator iterator = rangeMacs.iterator();
    while (iterator.hasNext())
    {
      RangeMac rangeMac = (RangeMac)iterator.next();
      String rangeId = rangeMac.getRangeId();
      if (macsByRange.containsKey(rangeId))
      {
        List refMacs = (List)macsByRange.get(rangeId);
        refMacs.add(rangeMac.getRefMac());
        continue;
      }
      ArrayList refMacs = new ArrayList();
      refMacs.add(rangeMac.getRefMac());
      macsByRange.put(rangeId, refMacs);
    }
    return macsByRange;
  }
}
