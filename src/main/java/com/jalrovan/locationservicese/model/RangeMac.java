/*
 * Pairs one range id with one reference MAC; JsonLoader.parseRangeRefMacs builds a list of these
 * before grouping the MACs by range.
 */
package com.jalrovan.locationservicese.model;

public final class RangeMac
{
  private String rangeId;
  private String refMac;

  public RangeMac(String rangeId, String refMac)
  {
    this.rangeId = rangeId;
    this.refMac = refMac;
  }

  public final String getRangeId()
  {
    return this.rangeId;
  }

  public final String getRefMac()
  {
    return this.refMac;
  }
}
