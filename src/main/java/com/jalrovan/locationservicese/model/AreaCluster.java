/*
 * An area cluster given an index and a list of AP positions, with lookup of an AP by MAC and the
 * set of floors its APs cover. setAps must be called before findAp or getFloorNos.
 */
package com.jalrovan.locationservicese.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AreaCluster
{
  private int index;
  private Set floorNos;
  private List aps;

  public final int getIndex()
  {
    return this.index;
  }

  /**
   * Linear scan that returns the first AP whose MAC equals the argument, or null if there is none.
   */
  public final ApPosition findAp(String mac)
  {
    Iterator iterator = this.aps.iterator();
    while (iterator.hasNext())
    {
      ApPosition apPosition = (ApPosition)iterator.next();
      if (apPosition.getApMac().equals(mac))
        return apPosition;
    }
    return null;
  }

  public final void setIndex(int index)
  {
    this.index = index;
  }

  public final void setAps(List aps)
  {
    this.aps = aps;
  }

  public final Set getFloorNos()
  {
    // Built once on first call and cached; a later setAps does not refresh the set.
    if (this.floorNos == null)
    {
      this.floorNos = new HashSet();
      Iterator iterator = this.aps.iterator();
      while (iterator.hasNext())
      {
        ApPosition apPosition = (ApPosition)iterator.next();
        this.floorNos.add(apPosition.getFloorNo());
      }
    }
    return this.floorNos;
  }
}
