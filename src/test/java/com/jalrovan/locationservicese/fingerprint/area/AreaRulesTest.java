/*
 * Checks two positioning rules under Robolectric: FloorEstimator picks the floor with the most
 * matching ranges over the single best range, and SpeedFilter cuts a jump that is too fast for the
 * time passed. The floor test builds a LocationServerCache from in-memory JSON tables and raises
 * the static Config.minApCount, which restore sets back to 2 after every test so the change cannot
 * leak into others.
 */
package com.jalrovan.locationservicese.fingerprint.area;

import static org.junit.Assert.assertEquals;

import com.jalrovan.locationservicese.algorithm.cache.LocationServerCache;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.model.AccessPoint;
import com.jalrovan.locationservicese.model.AreaCluster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaRulesTest {
  @After
  public void restore() {
    // minApCount is static, so without this reset a value set here would hold for later tests in
    // the same JVM.
    Config.minApCount = 2;
  }

  @Test
  public void floorWithMostRangesWinsOverBestSingleRange() throws Exception {
    // Building 7: ranges r1 and r2 on floor 1, r3 on floor 2; r3 matches the scan best.
    Map<String, Object> tables = new HashMap<>();
    tables.put(Config.allApTable, new JSONArray("[{rangeID:'r1',refmac:'m1'},{rangeID:'r2',refmac:'m1'},{rangeID:'r3',refmac:'m1'}]"));
    // r3 (bid 72) has averages -40, -50, -60, exactly the scan, so it is the best single range;
    // bid 71 still wins with two ranges, and r2 (-52, -66) is closer to the scan than r1 (-55,
    // -70) and is listed first.
    tables.put(Config.areaClusterTable, new JSONArray("["
        + "{bid:'71',clusterid:'r1',apmac:'m1',avgRssi:-40},{bid:'71',clusterid:'r1',apmac:'m2',avgRssi:-55},{bid:'71',clusterid:'r1',apmac:'m3',avgRssi:-70},"
        + "{bid:'71',clusterid:'r2',apmac:'m1',avgRssi:-40},{bid:'71',clusterid:'r2',apmac:'m2',avgRssi:-52},{bid:'71',clusterid:'r2',apmac:'m3',avgRssi:-66},"
        + "{bid:'72',clusterid:'r3',apmac:'m1',avgRssi:-40},{bid:'72',clusterid:'r3',apmac:'m2',avgRssi:-50},{bid:'72',clusterid:'r3',apmac:'m3',avgRssi:-60}]"));
    tables.put(Config.apMacKey, new JSONArray("['m1','m2','m3']"));
    tables.put(Config.buildingExpTable, new JSONArray("[{buildingid:7}]"));
    tables.put(Config.buildingInfoTable, new JSONArray("[]"));
    tables.put(Config.buildingWorksTable, new JSONArray("["
        + "{apmac:'m1',buildingid:7,floorno:'1',longitude:0,latitude:0,high:0,xaxle:0,yaxle:0,zaxle:0},"
        + "{apmac:'m2',buildingid:7,floorno:'2',longitude:0,latitude:0,high:0,xaxle:0,yaxle:0,zaxle:0}]"));
    tables.put(Config.connectionTable, new JSONArray("[]"));
    LocationServerCache cache = new LocationServerCache(tables);
    List<AccessPoint> scan = new ArrayList<>();
    scan.add(ap("m1", -40));
    scan.add(ap("m2", -50));
    scan.add(ap("m3", -60));

    // Set after the cache is built; the scan holds exactly three APs.
    Config.minApCount = 3;
    // The first signal group is passed as the starting cluster; the result is the floor key, an
    // underscore, then its ranges joined by commas.
    String floorAndRanges = FloorEstimator.estimateFloor(cache, (AreaCluster) cache.getSignalGroups().get(0), scan, true, true, true);
    assertEquals("71_r2,r1", floorAndRanges);
  }

  @Test
  public void speedFilterHalvesLongJump() {
    SpeedFilter filter = new SpeedFilter();
    // The first call, at time 0, only seeds the position.
    filter.filter(at(0, 0), 0L);
    // 10 units in 2 s, where 0.5 units a second are allowed.
    IndoorPosition jump = filter.filter(at(10, 0), 2000L);
    // Allowed is 0.5 × 2 s = 1 unit, yet x comes out 5, half of the 10-unit jump, so the filter
    // halves a too-fast jump rather than clamping it to the allowed distance.
    assertEquals(5.0, jump.getX(), 1e-9);
  }

  private static AccessPoint ap(String mac, int rssi) {
    AccessPoint ap = new AccessPoint();
    ap.setMac(mac);
    // The level is cast to byte, which holds the -128..127 range of these values.
    ap.setRssi((byte) rssi);
    return ap;
  }

  private static IndoorPosition at(double x, double y) {
    IndoorPosition position = new IndoorPosition();
    position.setX(x);
    position.setY(y);
    return position;
  }
}
