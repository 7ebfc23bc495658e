/*
 * Comparator AreaSelector uses to sort score entries; equal scores return 0, and Collections.sort
 * is stable, so tied entries keep the map's iteration order.
 */
package com.jalrovan.locationservicese.fingerprint.area;

import com.jalrovan.locationservicese.model.FingerPrint;

import java.util.Comparator;
import java.util.Map;

// Orders score entries from the highest value to the lowest.
final class EntryValueComparator implements Comparator<Map.Entry<FingerPrint, Double>> {
  final AreaSelector owner;

  EntryValueComparator(AreaSelector selector) {
    this.owner = selector;
  }

  @Override
  public final int compare(Map.Entry<FingerPrint, Double> o1, Map.Entry<FingerPrint, Double> o2) {
    return o2.getValue() > o1.getValue() ? 1 : (o2.getValue() < o1.getValue() ? -1 : 0);
  }
}
