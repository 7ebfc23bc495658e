/*
 * One scanned access point: its MAC, a signed byte RSSI and a sequence number that stays -1 until
 * addSeq, seqedAP or addMissingAp sets it.
 */
package com.jalrovan.locationservicese.model;

public final class AccessPoint
  implements Comparable
{
  protected String mac;
  private int seq = -1;
  protected byte rssi;

  public final int getSeq()
  {
    return this.seq;
  }

  public final void setRssi(byte rssi)
  {
    this.rssi = rssi;
  }

  public final void setSeq(int seq)
  {
    this.seq = seq;
  }

  public final void setMac(String mac)
  {
    this.mac = mac;
  }

  public final String getMac()
  {
    return this.mac;
  }

  public final byte getRssi()
  {
    return this.rssi;
  }

  // Stronger signals sort first.
  @Override
  public final int compareTo(Object other)
  {
    AccessPoint otherAp = (AccessPoint)other;
    if (otherAp == null)
      return -1 - this.rssi;
    if (this.rssi == otherAp.rssi)
      return 0;
    // For example, this at -50 and other at -70 gives -20, so this sorts first. Byte values keep
    // the difference within int range.
    return otherAp.rssi - this.rssi;
  }

  @Override
  public final String toString()
  {
    return "apmac=" + this.mac + ",rssi=" + this.rssi;
  }
}
