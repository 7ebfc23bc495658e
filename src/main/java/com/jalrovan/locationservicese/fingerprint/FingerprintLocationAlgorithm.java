/*
 * Ranks stored fingerprints against one Wi-Fi scan and turns the winner into an indoor position.
 * locateInFloor either reads a stored AP position when only one AP was heard, or calls
 * selectCandidates. selectCandidates builds scores in scoreFingerprints, where addPairScores
 * rewards agreement on level differences and applyScaleFactors scales the totals. It then hands
 * the scores to the AreaSelector. If several candidates remain, the one whose levels relative to
 * its strongest AP best match the scan is chosen. The scan list is sorted in place more than once,
 * so callers see its order change.
 */
package com.jalrovan.locationservicese.fingerprint;

import com.jalrovan.locationservicese.algorithm.AbstractPositioner;
import com.jalrovan.locationservicese.algorithm.cache.DbCache;
import com.jalrovan.locationservicese.fingerprint.area.AreaSelector;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.model.AccessPoint;
import com.jalrovan.locationservicese.model.ApPosition;
import com.jalrovan.locationservicese.model.AreaCluster;
import com.jalrovan.locationservicese.model.FingerPrint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FingerprintLocationAlgorithm extends AbstractPositioner {
  /**
   * Largest allowed gap, in level units, between a fingerprint's level difference for two APs and
   * the scan's difference for the same pair.
   */
  private final int tolerance = Config.topK;
  private final AreaSelector selector = new AreaSelector();

  public FingerprintLocationAlgorithm(DbCache cache) {
    super(cache);
  }

  // Levels relative to the strongest AP of the sorted list.
  private static List relativeLevels(List lst) {
    // Sorting changes the caller's list, and the first element after sorting is the reference, so
    // an empty list throws here. Example: a reference of -40 and an AP at -55 give -15, stored as
    // a byte.
    Collections.sort(lst);
    AccessPoint bestAP = (AccessPoint) lst.get(0);
    List result = new ArrayList();
    for (AccessPoint ap : (List<AccessPoint>) lst) {
      int diff = ap.getRssi() - bestAP.getRssi();
      String bssid = ap.getMac();
      AccessPoint shifted = new AccessPoint();
      shifted.setMac(bssid);
      shifted.setRssi((byte) diff);
      result.add(shifted);
    }
    return result;
  }

  private Map scoreFingerprints(List scanAps, List fpLst) {
    HashMap scores = new HashMap();
    List largestRssiAP = new ArrayList();
    // Collects the leading run of scan APs that share the first AP's level, which after the sort
    // in locateInFloor are all the APs tied for strongest; the loop stops at the first different
    // level.
    byte tmpRssi = ((AccessPoint) scanAps.get(0)).getRssi();
    for (AccessPoint tmpAP : (List<AccessPoint>) scanAps) {
      if (tmpAP.getRssi() != tmpRssi) {
        break;
      }
      largestRssiAP.add(tmpAP);
    }

    // Only this map's keys are read later, as the set of fingerprints that passed the match-ratio
    // test for any tied strongest AP.
    Map scoreFpMap = new HashMap();
    for (AccessPoint bAP : (List<AccessPoint>) largestRssiAP) {
      // Candidates for this strongest AP come from the database filter on its MAC; only those
      // holding at least Config.biasY of the scan's MACs stay.
      List tmpLst = database.filterByKey(bAP.getMac(), fpLst);
      List lst = new ArrayList();
      for (FingerPrint fp : (List<FingerPrint>) tmpLst) {
        if (matchRatio(scanAps, fp.getApList()) >= Config.biasY) {
          lst.add(fp);
        }
      }

      for (FingerPrint fp : (List<FingerPrint>) lst) {
        if (!scoreFpMap.containsKey(fp)) {
          scoreFpMap.put(fp, 1);
        }
      }

      // Every unordered pair of scan APs is scored, n(n-1)/2 pairs, e.g. 6 for 4 APs; with several
      // tied strongest APs this runs once per tied AP, so a fingerprint in more than one list
      // collects pair scores more than once.
      for (int i = 0; i < scanAps.size(); i++) {
        for (int j = i + 1; j < scanAps.size(); j++) {
          addPairScores(scores, lst, (AccessPoint) scanAps.get(i), (AccessPoint) scanAps.get(j));
        }
      }
    }

    applyScaleFactors(scores, scoreFpMap, scanAps);
    return scores;
  }

  private void addPairScores(Map scores, List candidates,
                             AccessPoint baseAp, AccessPoint targetAp) {
    // The scan's level difference for the pair; e.g. -50 and -60 give 10. A fingerprint storing
    // -45 and -57 gives 12 and qualifies when |12 - 10| = 2 is within tolerance.
    int rssiDiffU = baseAp.getRssi() - targetAp.getRssi();

    List minList = new ArrayList();
    for (FingerPrint fp : (List<FingerPrint>) candidates) {
      if (Math.abs(fp.getApRssi(baseAp.getMac()) - fp.getApRssi(targetAp.getMac()) - rssiDiffU) <= tolerance) {
        minList.add(fp);
      }
    }

    // Each qualifying fingerprint earns 1 divided by how many qualified, so a pair few
    // fingerprints agree with weighs more: 4 matches add 0.25 each, a single match adds 1.0.
    if (minList.size() != 0) {
      for (FingerPrint fp : (List<FingerPrint>) minList) {
        if (scores.containsKey(fp)) {
          scores.put(fp, (Double) scores.get(fp) + (1.0 / minList.size()));
        } else {
          scores.put(fp, (1.0 / minList.size()));
        }
      }
    }
  }

  private static void applyScaleFactors(Map scores, Map scoreFpMap, List scanAps) {
    for (Map.Entry entry : (Set<Map.Entry>) scoreFpMap.entrySet()) {
      FingerPrint fp = (FingerPrint) entry.getKey();
      int m = 0;
      for (AccessPoint ap : (List<AccessPoint>) scanAps) {
        if (fp.getApRssi(ap.getMac()) != Config.missingRssi) {
          ++m;
        }
      }

      // matched APs minus the APs the fingerprint lacks
      double exceed = m - (scanAps.size() - m);
      // exceed is 2m - n: with 5 scan APs of which 4 are known, 4 - 1 = 3; when half or fewer are
      // known it is zero or negative, which zeroes or flips the score's sign.
      double deno = 1.0D;
      // With offsets on, deno is the root of summed squared rank differences between scan order
      // and fingerprint order over shared MACs, so a fingerprint ranking the APs differently is
      // scaled down; the scan list itself is re-sorted and renumbered.
      if (Config.useOffset) {
        Collections.sort(scanAps);
        Utils.addSeq(scanAps);
        List tmpLst = Utils.addMissingAp(scanAps, fp.getApList(), Config.missingRssi, Config.useFilter);
        List matchedAps = new ArrayList();
        for (AccessPoint ap : (List<AccessPoint>) tmpLst) {
          for (AccessPoint ap2 : (List<AccessPoint>) scanAps) {
            if (ap2.getMac().equals(ap.getMac())) {
              matchedAps.add(ap);
              break;
            }
          }
        }

        Collections.sort(matchedAps);
        Utils.addSeq(matchedAps);
        double seqSum = 0.0D;
        for (AccessPoint ap3 : (List<AccessPoint>) scanAps) {
          for (AccessPoint ap4 : (List<AccessPoint>) matchedAps) {
            if (ap3.getMac().equals(ap4.getMac())) {
              seqSum = Math.pow(ap3.getSeq() - ap4.getSeq(), 2.0D) + seqSum;
              break;
            }
          }
        }

        deno = Math.sqrt(seqSum);
        // Identical orders give 0; using 1 avoids dividing by zero and leaves exceed unscaled.
        if (deno == 0.0D) {
          deno = 1.0D;
        }
      }

      double dis = exceed / deno;
      if (scores.containsKey(fp)) {
        scores.put(fp, (Double) scores.get(fp) * dis);
      }
    }
  }

  private static double matchRatio(List scanAps, List lst) {
    int matched = 0;
    for (AccessPoint scanAp : (List<AccessPoint>) scanAps) {
      for (AccessPoint ap : (List<AccessPoint>) lst) {
        if (scanAp.getMac().equals(ap.getMac())) {
          matched++;
          break;
        }
      }
    }
    // Fraction of scan MACs found in lst, e.g. 3 of 4 gives 0.75; an empty scan gives 0/0, which
    // is NaN and fails every >= test.
    return matched * 1.0D / scanAps.size();
  }

  private List selectCandidates(List apList, List fpLst) {
    List candidateFPs = new ArrayList();
    Map scores = scoreFingerprints(apList, fpLst);
    // The selector returns one averaged fingerprint, or null when no area group is the unique
    // largest among the top scores.
    FingerPrint fp = this.selector.select(scores);
    if (fp != null) {
      candidateFPs.add(fp);
    } else {
      // no single floor wins: keep every fingerprint sharing the top score
      double maxScore = Integer.MIN_VALUE;
      // With an empty score map nothing is added, and the empty list makes locateInFloor return
      // null.
      for (Map.Entry entry : (Set<Map.Entry>) scores.entrySet()) {
        double score = (Double) entry.getValue();
        if (score > maxScore) {
          maxScore = score;
        }
      }

      for (Map.Entry entry : (Set<Map.Entry>) scores.entrySet()) {
        FingerPrint key = (FingerPrint) entry.getKey();
        if (((Double) entry.getValue()).doubleValue() == maxScore) {
          candidateFPs.add(key);
        }
      }
    }

    return candidateFPs;
  }

  @Override
  public final IndoorPosition locateInFloor(List apList, String bid,
                                            List fpLst) {
    // Sorted in place because scoreFingerprints treats the leading entries as the strongest.
    Collections.sort(apList);
    StringBuilder builder = new StringBuilder();
    builder.append("APs which in DB FingerPrint :\n");
    Iterator iterator = apList.iterator();

    while (iterator.hasNext()) {
      builder.append("\t");
      builder.append(iterator.next());
      if (!iterator.hasNext()) {
        break;
      }
      builder.append("\n");
    }

    Utils.printLog("LocationAlgorithmImplH", builder.toString());
    Utils.printLog("LocationAlgorithmImplH", "================== BID = " + bid);
    Utils.writeLog("================== BID = " + bid);
    IndoorPosition location;
    if (apList.size() == 1) {
      // a single AP: take the stored position of that AP
      AccessPoint ap = (AccessPoint) apList.get(0);
      ApPosition apPosition = null;
      for (AreaCluster cluster : (List<AreaCluster>) database.getSignalGroups()) {
        apPosition = cluster.findAp(ap.getMac());
        if (apPosition != null) {
          break;
        }
      }

      if (apPosition == null) {
        return null;
      }
      location = new IndoorPosition();
      location.setLongitude(apPosition.getLongitude());
      location.setLatitude(apPosition.getLatitude());
      location.setAltitude(apPosition.getAltitude());
      location.setX(apPosition.getX());
      location.setY(apPosition.getY());
      location.setAccuracy(apPosition.getAccuracy());
      location.setBuildingId(apPosition.getBuildingId());
      location.setFloorNo(apPosition.getFloorNo());
      location.setAreaId(database.matchLocation(location));
      return location;
    }

    // An empty apList throws inside scoreFingerprints.
    List candidates = this.selectCandidates(apList, fpLst);
    int size = candidates.size();
    Utils.printLog("LocationAlgorithmImplH", "FP list size:" + size);
    Utils.writeLog("FP list size:" + size);
    if (size == 1) {
      FingerPrint fp = (FingerPrint) candidates.get(0);
      location = new IndoorPosition();
      location.setLongitude(fp.getLongitude());
      location.setLatitude(fp.getLatitude());
      location.setAltitude(fp.getHeight());
      location.setX(fp.getXAxle());
      location.setY(fp.getYAxle());
      location.setAccuracy(fp.getAccuracy());
      location.setBuildingId(fp.getBuildingId());
      location.setFloorNo(fp.getFloorNo());
      location.setAreaId(fp.getAreaId());
    } else {
      // pick the candidate whose relative levels are closest to the scan
      FingerPrint tmpFp = null;
      double minSum = Double.MAX_VALUE;
      // Relative levels put the strongest AP at 0 and the others below it, so a uniform offset
      // between scan and survey cancels out; this call also sorts each candidate's own AP list in
      // place.
      List apList1 = relativeLevels(apList);

      for (FingerPrint fpTmp : (List<FingerPrint>) candidates) {
        List apList2 = relativeLevels(fpTmp.getApList());
        double sum = 0.0D;
        // Only MACs present in both lists add to the sum, e.g. scan 0,-10 against candidate 0,-14
        // gives 16, so a candidate sharing fewer APs tends toward a smaller sum.
        for (AccessPoint p : (List<AccessPoint>) apList1) {
          for (AccessPoint pTmp : (List<AccessPoint>) apList2) {
            if (p.getMac().equals(pTmp.getMac())) {
              sum += Math.pow(p.getRssi() - pTmp.getRssi(), 2.0D);
              break;
            }
          }
        }

        // The strict comparison keeps the earliest candidate on ties.
        if (minSum > sum) {
          minSum = sum;
          tmpFp = fpTmp;
        }
      }

      // tmpFp stays null only when candidates is empty, since any finite sum beats
      // Double.MAX_VALUE.
      if (tmpFp == null) {
        location = null;
      } else {
        location = new IndoorPosition();
        location.setLongitude(tmpFp.getLongitude());
        location.setLatitude(tmpFp.getLatitude());
        location.setAltitude(tmpFp.getHeight());
        location.setX(tmpFp.getXAxle());
        location.setY(tmpFp.getYAxle());
        location.setAccuracy(tmpFp.getAccuracy());
        location.setBuildingId(tmpFp.getBuildingId());
        location.setFloorNo(tmpFp.getFloorNo());
        location.setAreaId(tmpFp.getAreaId());
      }
    }

    return location;
  }

  @Override
  public final IndoorPosition computePosition() {
    throw new RuntimeException("");
  }
}
