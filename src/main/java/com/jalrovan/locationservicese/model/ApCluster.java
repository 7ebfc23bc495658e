package com.jalrovan.locationservicese.model;

/**
 * One AP of one range, a row of the "areacluster" table. The alias is the floor key (building id
 * and floor number joined), the name is the range id.
 */
public final class ApCluster
{
  private String bid;
  private String clusterId;
  private String apMac;
  private int avgRssi;

  public ApCluster(String bid, String clusterId, String apMac, int avgRssi)
  {
    this.bid = bid;
    this.clusterId = clusterId;
    this.apMac = apMac;
    this.avgRssi = avgRssi;
  }

  public final String getAlias()
  {
    return this.bid;
  }

  public final String getName()
  {
    return this.clusterId;
  }

  public final String getAccessPointMac()
  {
    return this.apMac;
  }

  public final int getRssi()
  {
    return this.avgRssi;
  }
}
