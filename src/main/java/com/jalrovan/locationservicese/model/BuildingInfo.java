/*
 * One building record: id, name and three location values, set only in the constructor and read
 * through getters.
 */
package com.jalrovan.locationservicese.model;

public final class BuildingInfo
{
  private int buildingId;
  private String name;
  private double longitude;
  private double latitude;
  private double high;

  /**
   * When built by JsonLoader.parseBuildingInfos, missing JSON keys arrive here as 0, an empty
   * string or NaN.
   */
  public BuildingInfo(int buildingId, String name, double longitude, double latitude, double high)
  {
    this.buildingId = buildingId;
    this.name = name;
    this.longitude = longitude;
    this.latitude = latitude;
    this.high = high;
  }

  public final int getBuildingId()
  {
    return this.buildingId;
  }

  public final String getName()
  {
    return this.name;
  }

  public final double getLongitude()
  {
    return this.longitude;
  }

  public final double getLatitude()
  {
    return this.latitude;
  }

  public final double getHigh()
  {
    return this.high;
  }
}
