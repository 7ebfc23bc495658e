/*
 * Chooses one position from scored fingerprints. select sorts entries by descending score and
 * keeps the top Config.minFloorCount. It groups those by area id, and when one group is strictly
 * larger than every other, averages that group into a new fingerprint. A tie for largest, or no
 * entries, yields null.
 */
package com.jalrovan.locationservicese.fingerprint.area;

import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.model.FingerPrint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AreaSelector {
  private final int topN = Config.minFloorCount;

  public AreaSelector() {
  }

  // Mean position of the candidates; the accuracy of the last one is kept.
  private static FingerPrint averageFingerprint(List<FingerPrint> candidates) {
    // Identity fields come from the first candidate, so the group is expected to share them; only
    // area, building, floor, X, Y and accuracy are set. Example: (2,4) and (4,8) average to (3,6).
    FingerPrint des = new FingerPrint();
    FingerPrint src = candidates.get(0);
    des.setAreaId(src.getAreaId());
    des.setBuildingId(src.getBuildingId());
    des.setFloorNo(src.getFloorNo());
    double sumX = 0.0D;
    double sumY = 0.0D;
    double accuracy = 0.0D;
    for (FingerPrint fp : candidates) {
      sumX += fp.getXAxle();
      sumY += fp.getYAxle();
      accuracy = fp.getAccuracy();
    }

    double avgX = sumX * 1.0D / candidates.size();
    double avgY = sumY * 1.0D / candidates.size();
    des.setXAxle(avgX);
    des.setYAxle(avgY);
    des.setAccuracy(accuracy);
    return des;
  }

  // The largest group, or null unless exactly one group has that size.
  private static List<FingerPrint> pickLargestGroup(HashMap<String, List<FingerPrint>> hashByFloor) {
    // The else branch keeps the earlier list, so largest ends as the first group reaching the
    // maximum size. Sizes 3, 3, 1 give a count of 2 and null; an empty map gives a count of 0 and
    // null.
    int max = Integer.MIN_VALUE;
    List largest = null;

    for (Map.Entry entry : (Set<Map.Entry>) ((Map) hashByFloor).entrySet()) {
      List longest = (List) entry.getValue();
      if (max < longest.size()) {
        max = longest.size();
      } else {
        longest = largest;
      }
      largest = longest;
    }

    int count = 0;
    for (Map.Entry entry : (Set<Map.Entry>) ((Map) hashByFloor).entrySet()) {
      if (max == ((List) entry.getValue()).size()) {
        ++count;
      }
    }

    Utils.printLog("ZArea", "========= i = " + count);
    Utils.writeLog("========= i = " + count);
    return count != 1 ? null : largest;
  }

  /**
   * Groups by area id; the score values are ignored here.
   */
  private static HashMap<String, List<FingerPrint>> groupByFloor(Map<FingerPrint, Double> scores) {
    HashMap hashByFloor = new HashMap();
    for (Map.Entry entry : (Set<Map.Entry>) ((Map) scores).entrySet()) {
      FingerPrint fp = (FingerPrint) entry.getKey();
      if (hashByFloor.containsKey(fp.getAreaId())) {
        ((List) hashByFloor.get(fp.getAreaId())).add(fp);
        continue;
      }
      List val = new ArrayList();
      val.add(fp);
      hashByFloor.put(fp.getAreaId(), val);
    }

    return hashByFloor;
  }

  public final FingerPrint select(Map scores) {
    Utils.printLog("ZArea", "MAP size = " + scores.size());
    Utils.writeLog("MAP size = " + scores.size());
    Map selectedMap = new HashMap();
    ArrayList list = new ArrayList(scores.entrySet());
    Collections.sort(list, new EntryValueComparator(this));

    // Takes at most topN entries, e.g. topN 5 with 3 scored fingerprints keeps all 3.
    int selectedRecord = topN > list.size() ? list.size() : topN;

    for (int i = 0; i < selectedRecord; ++i) {
      Map.Entry entry = (Map.Entry) list.get(i);
      selectedMap.put(entry.getKey(), entry.getValue());
    }

    List largestGroup = pickLargestGroup(groupByFloor(selectedMap));
    return largestGroup == null ? null : averageFingerprint(largestGroup);
  }
}
