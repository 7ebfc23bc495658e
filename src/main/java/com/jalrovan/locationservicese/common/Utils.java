/*
 * Static helpers for the positioning pipeline and its data. They preprocess scan lists by
 * filtering weak APs, offsetting RSSI, numbering APs by their order and filling in absent
 * reference APs. They also snap a position to the nearest stored fingerprint, copy and unpack the
 * bundled data zip into app external storage, and write debug and file logs. The data path runs
 * from copyAndUnpackData through CopyDataTask into getDataFile, copyAssets and unpackData, which
 * all rely on getDataFile for the same folder. Logging is gated by Config flags that are read on
 * every call.
 */
package com.jalrovan.locationservicese.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.model.AccessPoint;
import com.jalrovan.locationservicese.model.FingerPrint;
import com.jalrovan.locationservicese.services.LocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils
{
  private static File logFile;
  private static final String TAG = "Utils";

  // Snaps the position to the nearest fingerprint of the same area.
  public static IndoorPosition EmendPositionByFingerPrint(IndoorPosition position, Map fingerPrintsByArea)
  {
    // With no fingerprints for the position's area, the position is returned untouched.
    List fingerPrints = (List)fingerPrintsByArea.get(position.getAreaId());
    if ((fingerPrints == null) || (fingerPrints.size() == 0))
      return position;
    double minDistance = Double.MAX_VALUE;
    double nearestY = 0.0D;
    double nearestX = 0.0D;
    Iterator iterator = fingerPrints.iterator();
    while (iterator.hasNext())
    {
      FingerPrint fingerPrint = (FingerPrint)iterator.next();
      // Uses the squared distance, since only the ordering matters and the square root would not
      // change which fingerprint is nearest.
      double distance = Math.pow(fingerPrint.getXAxle() - position.getX(), 2.0D) + Math.pow(fingerPrint.getYAxle() - position.getY(), 2.0D);
      // The comparison is strict, so on a tie the earliest fingerprint in the list wins.
      if (minDistance <= distance)
        continue;
      nearestX = fingerPrint.getXAxle();
      nearestY = fingerPrint.getYAxle();
      minDistance = distance;
    }
    // Mutates and returns the same object that was passed in.
    position.setX(nearestX);
    position.setY(nearestY);
    return position;
  }

  /**
   * When enabled, returns a new list holding the scanned APs followed by a placeholder for each
   * reference MAC not scanned, carrying missingRssi and sequence 100. For example, reference
   * {A,B,C} with scanned {A} gives [A, B', C']. Placeholders are not added to scannedMacs, so a
   * reference MAC listed twice gets two placeholders. When disabled, the scanned list itself is
   * returned.
   */
  public static List addMissingAp(List referenceAps, List scannedAps, byte missingRssi, boolean enabled)
  {
    if (enabled)
    {
      ArrayList scannedMacs = new ArrayList();
      ArrayList result = new ArrayList(scannedAps);
      Iterator iterator = scannedAps.iterator();
      while (iterator.hasNext())
      {
        AccessPoint accessPoint = (AccessPoint)iterator.next();
        scannedMacs.add(accessPoint.getMac());
      }
      iterator = referenceAps.iterator();
      while (iterator.hasNext())
      {
        AccessPoint accessPoint = (AccessPoint)iterator.next();
        if (scannedMacs.contains(accessPoint.getMac()))
          continue;
        AccessPoint missingAp = new AccessPoint();
        missingAp.setMac(accessPoint.getMac());
        missingAp.setRssi(missingRssi);
        missingAp.setSeq(100);
        result.add(missingAp);
      }
      return result;
    }
    return scannedAps;
  }

  /**
   * Numbers APs from 1 by list position, then gives any AP with an RSSI equal to an earlier one
   * that earlier AP's number. For example, RSSI [-50,-60,-60,-70] gives [1,2,2,4], and
   * [-50,-60,-50] gives [1,2,1].
   */
  public static void addSeq(List aps)
  {
    for (int i = 0; i < aps.size(); i++)
      ((AccessPoint)aps.get(i)).setSeq(i + 1);
    // APs with equal RSSI share the sequence number of the first one.
    for (int j = 0; j < aps.size(); j++)
    {
      AccessPoint first = (AccessPoint)aps.get(j);
      for (int k = j + 1; k < aps.size(); k++)
      {
        AccessPoint other = (AccessPoint)aps.get(k);
        if (first.getRssi() != other.getRssi())
          continue;
        other.setSeq(first.getSeq());
      }
    }
  }

  /**
   * Looks only at the top level of the assets and compares names exactly after trimming the
   * argument. An IOException from listing is printed and the method returns false.
   */
  public static boolean bAssetsFile(String fileName, Context context)
  {
    boolean found = false;
    AssetManager assetManager = context.getAssets();
    try
    {
      String[] assetNames = assetManager.list("");
      for (int i = 0; i < assetNames.length; i++)
      {
        boolean matches = assetNames[i].equals(fileName.trim());
        if (!matches)
          continue;
        return true;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return found;
  }

  public static void copyAndUnpackData(Context context)
  {
    // Returns at once; the data folder is not ready until the background task finishes.
    new CopyDataTask(context).execute(new Void[0]);
  }

  static void copyAssets(Context context)
  {
    File dataFile = getDataFile(context);
    AssetManager assetManager = context.getAssets();
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try
    {
      // Reads the asset named after LocationService.dataFolder with ".zip" appended and writes it
      // into the data folder, which must already exist.
      inputStream = assetManager.open(LocationService.dataFolder + ".zip");
      File zipFile = new File(dataFile, LocationService.dataFolder + ".zip");
      outputStream = new FileOutputStream(zipFile);
      copyFile(inputStream, outputStream);
      inputStream.close();
      outputStream.flush();
      outputStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Closes again whether or not the copy failed, so streams are released on the error path as
      // well.
      try
      {
        if (inputStream != null)
          inputStream.close();
        if (outputStream != null)
          outputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  private static void copyFile(InputStream inputStream, OutputStream outputStream)
    throws IOException
  {
    // Writes only the count actually read, so a short final chunk does not write stale buffer
    // bytes.
    byte[] buffer = new byte[1024];
    int read;
    while ((read = inputStream.read(buffer)) != -1)
      outputStream.write(buffer, 0, read);
  }

  /**
   * Deletes depth-first, so a directory is only removed after its children. It stops at the first
   * child that fails and returns false, leaving the rest of the tree in place.
   */
  static boolean deleteDir(File file)
  {
    printLog("Utils", "Start deleteDir..." + file);
    if (file.isDirectory())
    {
      String[] children = file.list();
      for (int i = 0; i < children.length; i++)
      {
        boolean deleted = deleteDir(new File(file, children[i]));
        if (deleted)
          continue;
        return false;
      }
    }
    return file.delete();
  }

  public static List filterAP(List aps, int minRssi)
  {
    printLog("Utils", "Filtering out wild APs");
    ArrayList filtered = new ArrayList();
    Iterator iterator = aps.iterator();
    while (iterator.hasNext())
    {
      AccessPoint accessPoint = (AccessPoint)iterator.next();
      // Keeps only APs strictly above minRssi; with -90, an AP at -90 is dropped and one at -89 is
      // kept. The input list is not changed.
      if (accessPoint.getRssi() <= minRssi)
        continue;
      filtered.add(accessPoint);
    }
    return filtered;
  }

  public static String getCurTime()
  {
    Calendar calendar = Calendar.getInstance();
    // Adds 1 to the zero-based Calendar month. Time fields are not zero-padded, so 9 hours 5
    // minutes 3 seconds prints as "9:5:3".
    return calendar.get(Calendar.YEAR) + "-" + (1 + calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
  }

  static File getDataFile(Context context)
  {
    // Single source of the data folder path, used by the existence check, the delete, the copy and
    // the unpack.
    return new File(context.getExternalFilesDir(null), "data/" + LocationService.dataFolder);
  }

  public static boolean isDataExist(Context context)
  {
    return getDataFile(context).exists();
  }

  // Raises all RSSI values when every AP is weak.
  public static void offsetRSSI(List aps)
  {
    // The three counters are cumulative: an AP at or below -78 also counts as medium and fair.
    byte weakCount = 0;
    byte mediumCount = 0;
    byte fairCount = 0;
    byte offset = 0;
    int step = Config.rssiOffsetStep;
    if (step == 0)
      return;
    Iterator iterator = aps.iterator();
    while (iterator.hasNext())
    {
      AccessPoint accessPoint = (AccessPoint)iterator.next();
      float rssi = accessPoint.getRssi();
      if (rssi <= -78.0F)
        weakCount = (byte)(weakCount + 1);
      if (rssi <= -68.0F)
        mediumCount++;
      if (rssi > -62.0F)
        continue;
      fairCount = (byte)(fairCount + 1);
    }
    // The branches are tried from the largest offset down. For example, with step 1, all APs at
    // -80 gives 15, so -80 becomes -65, while [-80,-65] is only "all fair" and gives 5. If any AP
    // is above -62, no branch matches and the offset stays 0.
    if (weakCount == aps.size())
      offset = (byte)(step * 15);
    else if (mediumCount == aps.size())
      offset = (byte)(step * 10);
    else if (fairCount == aps.size())
      offset = (byte)(step * 5);
    iterator = aps.iterator();
    while (iterator.hasNext())
    {
      AccessPoint accessPoint = (AccessPoint)iterator.next();
      // The sum is cast back to byte, so a large offset can wrap.
      accessPoint.setRssi((byte)(accessPoint.getRssi() + offset));
    }
  }

  public static void printLog(String tag, String message)
  {
    // Logs at error level, and only when debugLog is on.
    if (Config.debugLog)
      Log.e(tag, message);
  }

  /**
   * Gives the first min(maxApCount, size) APs descending numbers starting at maxApCount; for
   * example, maxApCount 5 with 3 APs gives 5, 4, 3. Within that range, APs with equal RSSI then
   * take the earlier AP's number. APs beyond the range keep whatever sequence they had.
   */
  public static void seqedAP(List aps)
  {
    int maxCount = Config.maxApCount;
    int count;
    if (maxCount >= aps.size())
      count = aps.size();
    else
      count = maxCount;
    for (int k = 0; k < count; k++)
      ((AccessPoint)aps.get(k)).setSeq(maxCount - k);
    for (int k = 0; k < count; k++)
    {
      AccessPoint first = (AccessPoint)aps.get(k);
      for (int m = k + 1; m < count; m++)
      {
        AccessPoint other = (AccessPoint)aps.get(m);
        if (first.getRssi() != other.getRssi())
          continue;
        other.setSeq(first.getSeq());
      }
    }
  }

  static void unpackData(Context context)
  {
    File dataFile = getDataFile(context);
    if (dataFile != null)
      new ZipUnpacker(dataFile.getPath() + "/" + LocationService.dataFolder + ".zip", dataFile.getPath() + "/").extract();
  }

  public static void writeLog(String message)
  {
    if (!Config.fileLogEnabled)
      return;
    // The log file is created lazily once, in the root of external storage, and reused afterwards.
    if (logFile == null)
      logFile = new File(Environment.getExternalStorageDirectory(), "location_running.log");
    try
    {
      // Opens in append mode and closes on every call; any error is printed and the message is
      // lost.
      FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
      OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
      writer.write(getCurTime() + ": " + message + "\n");
      writer.flush();
      writer.close();
      fileOutputStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
