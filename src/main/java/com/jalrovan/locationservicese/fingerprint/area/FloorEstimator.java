/*
 * Picks a floor and its matching ranges for a scan within one area cluster. estimateFloor gathers
 * every floor's stored data sets for the cluster from the cache. It drops those out of range of
 * the strongest APs or too weakly matched, and scores the rest by level distance, rank distance
 * and match surplus, where lower is better. The closest scores are grouped by the key part before
 * the underscore, and the group with strictly the most ranges is returned, otherwise null.
 */
package com.jalrovan.locationservicese.fingerprint.area;

import com.jalrovan.locationservicese.algorithm.cache.DbCache;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.model.AccessPoint;
import com.jalrovan.locationservicese.model.AreaCluster;
import com.jalrovan.locationservicese.model.RemoteDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FloorEstimator {

  private static double matchRatio(List scanAps, List lst) {
    int matched = 0;
    for (AccessPoint result : (List<AccessPoint>) scanAps) {
      for (AccessPoint tmp : (List<AccessPoint>) lst) {
        if (result.getMac().equals(tmp.getMac())) {
          ++matched;
          break;
        }
      }
    }

    return matched * 1.0D / scanAps.size();
  }

  public static String estimateFloor(DbCache cache, AreaCluster cluster, List scanAps, boolean useDis,
                                     boolean useSeq, boolean usePer) {
    String result;
    if (scanAps != null && scanAps.size() != 0) {
      // After filtering and sorting, the first entry is the strongest AP; every level is then
      // re-expressed as its distance below it, e.g. strongest -40 and an AP at -55 give 15.
      List lst = Utils.filterAP(scanAps, Config.minRssi);
      Collections.sort(lst);
      AccessPoint strongestAp = (AccessPoint) lst.get(0);
      Utils.printLog("Floor", " ============ " + strongestAp.toString());
      Utils.writeLog("getFloor ============ " + strongestAp.toString());
      Utils.addSeq(lst);
      List shiftedLevels = shiftLevels(lst, strongestAp);
      List remoteAreaDatas = new ArrayList();
      for (String floorNo : (Set<String>) cluster.getFloorNos()) {
        // Cache keys are the building id and floor number joined with no separator.
        String hashKey = cluster.getIndex() + floorNo;
        if (cache.getCellMap().get(hashKey) != null) {
          remoteAreaDatas.addAll((Collection) cache.getCellMap().get(hashKey));
        }
      }

      // the strongest AP and every AP with the same level
      List highestAps = new ArrayList();
      highestAps.add(strongestAp);
      for (int i = 1; i < lst.size(); i++) {
        if (((AccessPoint) lst.get(i)).getRssi() == strongestAp.getRssi()) {
          highestAps.add(lst.get(i));
        }
      }

      double minScore = Double.MAX_VALUE;
      RemoteDataSet bestData = null;
      Map scores = new HashMap();
      for (RemoteDataSet r : (List<RemoteDataSet>) remoteAreaDatas) {
        List dataAps = r.getItems();
        // Merges the dataset's APs into the shifted scan via Utils.addMissingAp, then
        // re-references the result to the entry holding the strongest AP's MAC.
        List newDistances = shiftLevels(
            Utils.addMissingAp(shiftedLevels, dataAps, Config.missingRssi, Config.useFilter), strongestAp);
        String rangeId = r.getName();
        boolean inRange = false;
        // A dataset counts only if at least one AP tied for strongest is in range of it according
        // to the cache.
        for (AccessPoint ap : (List<AccessPoint>) highestAps) {
          if (cache.isInRange(ap.getMac(), rangeId)) {
            inRange = true;
          }
        }

        if (!inRange || matchRatio(lst, dataAps) < Config.biasX) {
          continue;
        }

        double dis = euclideanLevelDistance(shiftedLevels, newDistances);
        // Zero or negative parts are raised to 1 so they never zero a product or divide by zero.
        if (dis <= 0.0D) {
          Utils.writeLog("distance equals 0,set 1");
          dis = 1.0D;
        }

        double seqDis = seqDistance(lst, dataAps);
        if (seqDis <= 0.0D) {
          Utils.writeLog("seqdis equals 0,set 1");
          seqDis = 1.0D;
        }

        double per = matchedMinusMissing(lst, dataAps);
        if (per <= 0.0D) {
          Utils.writeLog("per equals 0,set 1");
          per = 1.0D;
        }

        // Lower is better; flag combinations not listed, such as usePer alone or no flags, leave
        // the score at 0.
        double score = 0.0D;
        if (useDis && !useSeq && !usePer) {
          score = dis;
        } else if (!useDis && useSeq && !usePer) {
          score = seqDis;
        } else if (useDis && useSeq && !usePer) {
          score = dis * seqDis;
        } else if (useDis && useSeq && usePer) {
          score = dis * seqDis / per;
        } else if (useDis && !useSeq && usePer) {
          score = dis / per;
        }

        // Because per was raised to 1 when non-positive, this drops every dataset whose matched
        // minus missing is 1 or less, e.g. 3 of 5 scan APs matched gives 3 - 2 = 1.
        if (per <= 1.0D) {
          Utils.printLog("Floor", "per <= 1, ignore");
          Utils.writeLog("per <= 1, ignore");
          continue;
        }

        // Keys join url and name with an underscore; they are split on it again below, taking the
        // first two pieces.
        scores.put(r.getUrl() + "_" + r.getName(), score);
        Utils.printLog("Floor", " rangeid = " + r.getName() + ",dis = "
            + dis + ",seqdis = " + seqDis + ",per = " + per
            + " result = " + score);
        Utils.writeLog(
            " rangeid = " + r.getName() + ",dis = " + dis + ",seqdis = "
                + seqDis + ",per = " + per + " result = " + score);
        if (minScore > score) {
          minScore = score;
          bestData = r;
        }
      }

      if (bestData == null) {
        Utils.writeLog("area cluster tar == null, return");
        result = null;
      } else {
        // Extracts up to min(Config.minApCount, scores.size()) lowest scores one at a time,
        // removing each after use.
        int limit = Config.minApCount;
        if (scores.size() < limit) {
          limit = scores.size();
        }

        // take the lowest scores that stay close to the best one
        String keyData = "";
        boolean first = true;
        double firstScore = 0.0D;
        for (int i = 0; i < limit; ++i) {
          String minNodeId = "";
          double minNode = Integer.MAX_VALUE;
          for (Map.Entry entry : (Set<Map.Entry>) scores.entrySet()) {
            double node = (Double) entry.getValue();
            if (minNode > node) {
              minNodeId = (String) entry.getKey();
              minNode = node;
            }
          }

          if (first) {
            firstScore = (Double) scores.get(minNodeId);
            first = false;
          }

          // Keeps a score only if within Config.maxCandidates of the lowest: scores 2.0, 2.5 and
          // 9.0 with maxCandidates 1 put only the first two keys into keyData.
          if ((Double) scores.get(minNodeId) - firstScore <= Config.maxCandidates) {
            keyData = "".equalsIgnoreCase(keyData) ? minNodeId : keyData + "," + minNodeId;
          }

          scores.remove(minNodeId);
        }

        Utils.printLog("Floor", "the ranges before diff floor check==" + keyData);
        Utils.writeLog("the ranges before diff floor check==" + keyData);
        // Groups range names by the url part, e.g. a_r1, a_r2 and b_r3 give a: r1,r2 and b: r3.
        String[] ranges = keyData.split(",");
        Map floorRanges = new HashMap();
        for (String s : ranges) {
          String floorId = s.split("_")[0];
          String range = s.split("_")[1];
          if (floorRanges.containsKey(floorId)) {
            floorRanges.put(floorId, (String) floorRanges.get(floorId) + "," + range);
          } else {
            floorRanges.put(floorId, range);
          }
        }

        // the floor holding the most ranges wins, unless another floor ties
        int maxCount = 0;
        String bestFloor = "";
        int sameCount = 0;
        for (Map.Entry entry : (Set<Map.Entry>) floorRanges.entrySet()) {
          String floorId = (String) entry.getKey();
          String value = (String) entry.getValue();
          // The equality test runs before the greater test, so a new maximum resets sameCount to 1
          // and only ties at the final maximum matter: counts 2, 3, 3 end with sameCount 2.
          if (value.split(",").length == maxCount) {
            ++sameCount;
          }

          if (value.split(",").length > maxCount) {
            maxCount = value.split(",").length;
            sameCount = 1;
            bestFloor = floorId;
          }
        }

        if (sameCount > 1) {
          Utils.printLog("Floor", "there are same count range in diffent floors,return null");
          Utils.writeLog("there are same count range in diffent floors,return null");
          result = null;
        } else {
          // The result is the winning url part, an underscore and its ranges, e.g. a_r1,r2.
          result = bestFloor + "_" + floorRanges.get(bestFloor);
        }
      }
    } else {
      Utils.printLog("Floor", "No aps, return null");
      Utils.writeLog("getFloor: No aps, return null");
      result = null;
    }

    return result;
  }

  /**
   * The reference level comes from the last entry in levels with the target's MAC, or from the
   * target itself if none matches; each result is reference minus level, cast to a byte, so weaker
   * APs come out positive.
   */
  private static List shiftLevels(List levels, AccessPoint targetRssi) {
    List results = new ArrayList();
    for (AccessPoint num : (List<AccessPoint>) levels) {
      if (num.getMac().equals(targetRssi.getMac())) {
        targetRssi = num;
      }
    }

    for (AccessPoint shift : (List<AccessPoint>) levels) {
      AccessPoint shifted = new AccessPoint();
      shifted.setMac(shift.getMac());
      int diff = targetRssi.getRssi() - shift.getRssi();
      shifted.setRssi((byte) diff);
      results.add(shifted);
    }

    return results;
  }

  /**
   * Root of summed squared level differences over MACs present in both lists, using the first
   * match in target; e.g. differences of 3 and 4 give 5.
   */
  private static double euclideanLevelDistance(List levels, List target) {
    double distance = 0.0D;
    for (AccessPoint ap : (List<AccessPoint>) levels) {
      for (AccessPoint apTarget : (List<AccessPoint>) target) {
        if (ap.getMac().equals(apTarget.getMac())) {
          double levelI = ap.getRssi();
          double levelJ = apTarget.getRssi();
          distance += Math.pow(levelI - levelJ, 2.0D);
          break;
        }
      }
    }

    distance = Math.sqrt(distance);
    return distance;
  }

  /**
   * Numbers the scan entries with Utils.addSeq, collects the matching dataset entries, sorts and
   * numbers them, and returns the root of the summed squared number differences, so identical
   * order gives 0. The sequence values are set on the entries themselves, including the dataset's.
   */
  private static double seqDistance(List levels, List target) {
    List fps = new ArrayList();
    Utils.addSeq(levels);
    for (AccessPoint fp : (List<AccessPoint>) levels) {
      for (AccessPoint fpTarget : (List<AccessPoint>) target) {
        if (fp.getMac().equals(fpTarget.getMac())) {
          fps.add(fpTarget);
          break;
        }
      }
    }

    Collections.sort(fps);
    Utils.addSeq(fps);
    double distance = 0.0D;
    for (AccessPoint ap : (List<AccessPoint>) levels) {
      for (AccessPoint fpMatched : (List<AccessPoint>) fps) {
        if (ap.getMac().equals(fpMatched.getMac())) {
          double levelI = ap.getSeq();
          double levelJ = fpMatched.getSeq();
          distance += Math.pow(levelI - levelJ, 2.0D);
          break;
        }
      }
    }

    distance = Math.sqrt(distance);
    return distance;
  }

  /**
   * Matched count minus unmatched count, 2m - n: 4 of 5 gives 3, and 2 of 5 gives -1.
   */
  private static double matchedMinusMissing(List scanAps, List target) {
    int matched = 0;
    for (AccessPoint scanAP : (List<AccessPoint>) scanAps) {
      for (AccessPoint targetAP : (List<AccessPoint>) target) {
        if (scanAP.getMac().equals(targetAP.getMac())) {
          ++matched;
          break;
        }
      }
    }

    double result = matched
        - (scanAps.size() - matched);
    return result;
  }
}
