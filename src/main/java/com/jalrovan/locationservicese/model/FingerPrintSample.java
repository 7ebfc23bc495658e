/*
 * Immutable value holder for one fingerprint measurement: which point it belongs to, where that
 * point is (building, floor, longitude, latitude, height and x, y, z coordinates), which AP was
 * heard and at what level, plus a reference AP's MAC and level and the range id. Only the
 * constructor sets the fields, and each getter returns its field unchanged.
 */
package com.jalrovan.locationservicese.model;

/**
 * One row of a range's fingerprint file: the level of one AP at one fingerprint point.
 * LocationServerCache merges the rows of a point into a FingerPrint.
 */
public final class FingerPrintSample
{
  private String fingerPrintId;
  private int buildingId;
  private String floorNo;
  private String apMac;
  private int rssi;
  private double longitude;
  private double latitude;
  private double high;
  private double xAxle;
  private double yAxle;
  private double zAxle;
  private String refMac;
  /**
   * Stored as a byte while rssi is an int, so a reference level has to fit in -128..127.
   */
  private byte refRssi;
  private String rangeId;
  private byte status;

  public FingerPrintSample(String fingerPrintId, int buildingId, String floorNo, String apMac, int rssi, double longitude, double latitude, double high, double xAxle, double yAxle, double zAxle, String refMac, byte refRssi, String rangeId, byte status)
  {
    this.fingerPrintId = fingerPrintId;
    this.buildingId = buildingId;
    this.floorNo = floorNo;
    this.apMac = apMac;
    this.rssi = rssi;
    this.longitude = longitude;
    this.latitude = latitude;
    this.high = high;
    this.xAxle = xAxle;
    this.yAxle = yAxle;
    this.zAxle = zAxle;
    this.refMac = refMac;
    this.refRssi = refRssi;
    this.rangeId = rangeId;
    this.status = status;
  }

  public final String getFpid()
  {
    return this.fingerPrintId;
  }

  public final int getBuildingId()
  {
    return this.buildingId;
  }

  public final String getFloorNo()
  {
    return this.floorNo;
  }

  public final String getMac()
  {
    return this.apMac;
  }

  public final int getRssi()
  {
    return this.rssi;
  }

  public final double getLongitude()
  {
    return this.longitude;
  }

  public final double getLatitude()
  {
    return this.latitude;
  }

  public final double getHeight()
  {
    return this.high;
  }

  /**
   * The plane coordinates are kept apart from longitude and latitude; nothing here converts
   * between the two.
   */
  public final double getXAxle()
  {
    return this.xAxle;
  }

  public final double getYAxle()
  {
    return this.yAxle;
  }

  public final double getZAxle()
  {
    return this.zAxle;
  }

  public final String getRefMac()
  {
    return this.refMac;
  }

  public final byte getRefRssi()
  {
    return this.refRssi;
  }

  // The range id; the cache keys fingerprints by it.
  public final String getAreaId()
  {
    return this.rangeId;
  }
}
