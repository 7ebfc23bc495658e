package com.jalrovan.locationservicese.model;

/**
 * Stored position of one access point, a row of the "buildingworks" table.
 */
public final class ApPosition
{
  private String apMac;
  private int buildingId;
  private String floorNo;
  private double longitude;
  private double latitude;
  private double high;
  private double xAxle;
  private double yAxle;
  private double zAxle;
  /**
   * The table has no accuracy column, so this stays 0.
   */
  private double accuracy;

  public ApPosition(String apMac, int buildingId, String floorNo, double longitude, double latitude, double high, double xAxle, double yAxle, double zAxle)
  {
    this.apMac = apMac;
    this.buildingId = buildingId;
    this.floorNo = floorNo;
    this.longitude = longitude;
    this.latitude = latitude;
    this.high = high;
    this.xAxle = xAxle;
    this.yAxle = yAxle;
    this.zAxle = zAxle;
  }

  // The building id; DbCache groups positions into one AreaCluster per value.
  public final int getAreaIndex()
  {
    return this.buildingId;
  }

  public final String getApMac()
  {
    return this.apMac;
  }

  public final String getFloorNo()
  {
    return this.floorNo;
  }

  public final double getLongitude()
  {
    return this.longitude;
  }

  public final double getLatitude()
  {
    return this.latitude;
  }

  public final double getAltitude()
  {
    return this.high;
  }

  public final double getX()
  {
    return this.xAxle;
  }

  public final double getY()
  {
    return this.yAxle;
  }

  public final double getAccuracy()
  {
    return this.accuracy;
  }

  public final int getBuildingId()
  {
    return this.buildingId;
  }
}
