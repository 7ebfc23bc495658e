/*
 * Holds one building floor as read from the table: getBaseId returns the building id, getCode the
 * floor number and getName the building name, all fixed at construction.
 */
package com.jalrovan.locationservicese.model;

/**
 * One floor of a building, a row of the "buildinginfo" table.
 */
public final class CellEntry
{
  private int buildingId;
  private String floorNo;
  private String buildingName;

  public CellEntry(int buildingId, String floorNo, String buildingName)
  {
    this.buildingId = buildingId;
    this.floorNo = floorNo;
    this.buildingName = buildingName;
  }

  public final int getBaseId()
  {
    return this.buildingId;
  }

  public final String getCode()
  {
    return this.floorNo;
  }

  public final String getName()
  {
    return this.buildingName;
  }
}
