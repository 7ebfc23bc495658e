/*
 * Global tuning values and table or key names kept in mutable public static fields, which other
 * code reads directly at call time, so assigning one changes the behaviour of every later caller
 * without any restart or notification.
 */
package com.jalrovan.locationservicese.common;

public final class Config
{
  public static int minApCount = 2;
  /**
   * seqedAP uses this both as the cap on how many APs get a sequence number and as the number
   * given to the first of them.
   */
  public static int maxApCount = 5;
  public static int minRssi = -90;
  /**
   * A value of 0 makes Utils.offsetRSSI return at once, leaving RSSI values unchanged; any other
   * value multiplies its offsets of 15, 10 or 5.
   */
  public static int rssiOffsetStep = 0;
  public static int topK = 4;
  public static int minFloorCount = 1;
  /**
   * FingerPrint.getApRssi returns this for any MAC the fingerprint does not contain.
   */
  public static byte missingRssi = -100;
  public static boolean useFilter = true;
  public static boolean useOffset = true;
  public static boolean useFingerprint = true;
  public static boolean useSeq = true;
  public static boolean useCluster = true;
  public static boolean useAreaCheck = true;
  public static double biasX = 0.0D;
  public static double biasY = 0.0D;
  public static int maxCandidates = 10;
  public static double weightRatio = 0.5D;
  public static String allApTable = "allap";
  public static String areaClusterTable = "areacluster";
  public static String buildingWorksTable = "buildingworks";
  public static String buildingInfoTable = "buildinginfo";
  public static String buildingExpTable = "buildingexp";
  public static String apMacKey = "apmac";
  public static String connectionTable = "connection";
  /**
   * Gates Utils.printLog.
   */
  public static boolean debugLog = false;
  /**
   * Gates Utils.writeLog.
   */
  public static boolean fileLogEnabled = true;
  public static boolean enableBackup = false;
}
