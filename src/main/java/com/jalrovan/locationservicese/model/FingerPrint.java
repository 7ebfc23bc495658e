/*
 * A stored fingerprint at one location: building, floor, area, coordinates, a reference MAC and
 * RSSI, and the APs heard there. The APs are kept both as a list and as a map by MAC, so RSSI
 * lookups by MAC need no scan. Fingerprints order by a numeric sort key. setApList must be called
 * before addAp, because the list starts out null.
 */
package com.jalrovan.locationservicese.model;

import com.jalrovan.locationservicese.common.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FingerPrint
  implements Comparable
{
  private int buildingId;
  private String floorNo;
  private List apList;
  /**
   * Keyed by the mac argument given to addAp, which need not match the AP's own MAC.
   */
  private final Map apMap = new HashMap();
  private double longitude;
  private double latitude;
  private double height;
  private double xAxle;
  private double yAxle;
  private double zAxle;
  private String areaId;
  private String refMac;
  private byte refRssi;
  private String fpid;
  /**
   * Sole basis of compareTo; it starts at 0.
   */
  private double sortKey = 0.0D;
  /**
   * Stored fingerprints carry none, so it reads 0 unless set.
   */
  private double accuracy;

  public final int getBuildingId()
  {
    return this.buildingId;
  }

  public final int getApRssi(String mac)
  {
    if (this.apMap.containsKey(mac))
      return ((AccessPoint)this.apMap.get(mac)).getRssi();
    // An absent MAC reads as the current Config.missingRssi, -100 by default, so such APs count as
    // very weak.
    return Config.missingRssi;
  }

  public final void setRefRssi(byte refRssi)
  {
    this.refRssi = refRssi;
  }

  public final void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  public final void setBuildingId(int buildingId)
  {
    this.buildingId = buildingId;
  }

  /**
   * Adding the same MAC twice replaces its map entry but leaves both entries in the list.
   */
  public final void addAp(String mac, AccessPoint accessPoint)
  {
    this.apList.add(accessPoint);
    this.apMap.put(mac, accessPoint);
  }

  public final void setApList(List apList)
  {
    this.apList = apList;
  }

  public final String getFloorNo()
  {
    return this.floorNo;
  }

  public final void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public final void setFloorNo(String floorNo)
  {
    this.floorNo = floorNo;
  }

  public final String getRefMac()
  {
    return this.refMac;
  }

  public final void setHeight(double height)
  {
    this.height = height;
  }

  public final void setRefMac(String refMac)
  {
    this.refMac = refMac;
  }

  @Override
  public final int compareTo(Object other)
  {
    FingerPrint otherFingerPrint = (FingerPrint)other;
    // Ascending by sortKey; fingerprints with equal keys compare as equal whatever their other
    // fields.
    if (this.sortKey == otherFingerPrint.sortKey)
      return 0;
    if (this.sortKey > otherFingerPrint.sortKey)
      return 1;
    return -1;
  }

  public final List getApList()
  {
    return this.apList;
  }

  public final void setXAxle(double xAxle)
  {
    this.xAxle = xAxle;
  }

  public final void setFpid(String fpid)
  {
    this.fpid = fpid;
  }

  public final double getLongitude()
  {
    return this.longitude;
  }

  public final void setYAxle(double yAxle)
  {
    this.yAxle = yAxle;
  }

  public final void setAreaId(String areaId)
  {
    this.areaId = areaId;
  }

  public final double getLatitude()
  {
    return this.latitude;
  }

  public final void setZAxle(double zAxle)
  {
    this.zAxle = zAxle;
  }

  public final double getHeight()
  {
    return this.height;
  }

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

  public final String getAreaId()
  {
    return this.areaId;
  }

  public final double getAccuracy()
  {
    return this.accuracy;
  }

  public final void setAccuracy(double accuracy)
  {
    this.accuracy = accuracy;
  }

  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("fpid=").append(this.fpid).append(",").append("buildingid=").append(this.buildingId).append(",").append("floorNo=").append(this.floorNo).append(",").append("areaid=").append(this.areaId).append(",").append("xaxle=").append(this.xAxle).append(",").append("yaxle=").append(this.yAxle).append(",").append("zaxle=").append(this.zAxle).append(",").append("refmac=").append(this.refMac).append(",").append("refrssi=").append(this.refRssi).append("(\n");
    // Lists APs from the map, so a MAC added twice shows once. The order follows the HashMap, and
    // the break stops a newline from being added after the last entry.
    Iterator iterator = this.apMap.keySet().iterator();
    while (iterator.hasNext())
    {
      String mac = (String)iterator.next();
      AccessPoint accessPoint = (AccessPoint)this.apMap.get(mac);
      builder.append("\t\t");
      builder.append(accessPoint.toString());
      if (!iterator.hasNext())
        break;
      builder.append("\n");
    }
    builder.append(")\n");
    return builder.toString();
  }
}
