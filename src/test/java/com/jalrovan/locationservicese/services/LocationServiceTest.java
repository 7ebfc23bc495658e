/*
 * Exercises WirelessLocation and LocationService with the packaged fingerprint pack 10001 under
 * Robolectric: installing the pack, starting the service, feeding WiFi scan broadcasts, and
 * checking fixes, errors and valid-AP ratios given to one listener. setUp runs AsyncTasks inline,
 * turns WiFi on and registers a listener that records into thread-safe lists, since the service's
 * worker thread calls it. Tests either take the full broadcast path through startService and
 * scanUntil, or call the engine's locate directly with MeasurementReports built by report.
 * tearDown unregisters and puts the log-file and simulation switches back.
 */
package com.jalrovan.locationservicese.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.jalrovan.locationservicese.IndoorLocation;
import com.jalrovan.locationservicese.WirelessLocation;
import com.jalrovan.locationservicese.algorithm.AbstractPositioner;
import com.jalrovan.locationservicese.algorithm.AreaAverager;
import com.jalrovan.locationservicese.algorithm.cache.DbCache;
import com.jalrovan.locationservicese.common.ZipUnpacker;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.common.report.MeasurementReport;
import com.jalrovan.locationservicese.interfaces.IndoorLocationListener;
import com.jalrovan.locationservicese.model.AccessPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

// The pack src/main/assets/10001.zip: floor 1 APs 00:1a:2b:01:00:01..04, fingerprints of range 101 at
// (150,150) and 102 at (400,150), "cn" joins 101 and 102; parking floor -3 APs 00:1a:2b:03:00:01..04,
// B301 at (150,150) and B302 at (400,150), not joined.
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
  /**
   * Each array holds the levels of APs 01 to 04 of a floor, in the order place and report build
   * their MACs.
   */
  private static final int[] AT_101 = {-46, -57, -70, -75};
  private static final int[] AT_102 = {-55, -44, -61, -70};
  private static final int[] AT_B301 = {-47, -60, -70, -78};
  private static final int[] AT_B302 = {-57, -46, -63, -71};

  /**
   * Copy-on-write lists, because the listener is called from the service's worker thread while the
   * test thread reads them.
   */
  private final List<IndoorLocation> fixes = new CopyOnWriteArrayList<>();
  private final List<Integer> errors = new CopyOnWriteArrayList<>();
  private final List<Object[]> ratios = new CopyOnWriteArrayList<>();
  private Application app;
  private WifiManager wifi;
  private WirelessLocation location;

  @Before
  public void setUp() {
    // Any AsyncTask runs at once on the calling thread instead of being queued.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    app = RuntimeEnvironment.getApplication();
    wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    wifi.setWifiEnabled(true);
    location = new WirelessLocation(app);
    // Logging to file is off during tests; tearDown turns it back on.
    location.enableLogFile(false);
    location.setDataPackName("10001");
    location.registerLocationListener(new IndoorLocationListener() {
      public void onLocationReceived(IndoorLocation loc) { fixes.add(loc); }
      public void onError(int errorCode) { errors.add(errorCode); }
      public void onValidApRatioResult(boolean above, double ratio) { ratios.add(new Object[] {above, ratio}); }
    });
  }

  @After
  public void tearDown() {
    location.unRegisterLocationListener(null);
    location.enableLogFile(true);
    location.enableSimulation(false);
  }

  @Test
  public void installedPackLocatesScansOnTheirFloor() throws Exception {
    // Each test starts the service with its own device MAC; scanning at range 101's levels must
    // give floor "1" at (150,150) within 1 unit.
    LocationService service = startService("02:00:00:00:01:01");
    IndoorLocation first = scanUntil(service, place(1, AT_101), () -> fixes.size() > 0);
    assertEquals("10001", first.getBuildingId());
    assertEquals("1", first.getFloorNo());
    assertEquals(150, first.getX(), 1);
    assertEquals(150, first.getY(), 1);

    // Going down to the parking floor: a new floor is taken once it is reported again.
    IndoorLocation parked = scanUntil(service, place(3, AT_B302), () -> "-3".equals(last().getFloorNo()));
    assertEquals(400, parked.getX(), 1);
    assertEquals(150, parked.getY(), 1);
  }

  @Test
  public void connectedAreaMovesAtOnceOtherAreaNeedsTwoReports() {
    // Each report sequence uses its own device id ("a", "b"), and the engine is called directly,
    // with no broadcasts or worker thread.
    AbstractPositioner engine = startService("02:00:00:00:01:02").locationEngine;
    assertEquals(150, engine.locate(report("a", 1, AT_101)).getX(), 1);
    // 101 and 102 are joined, so the second report moves the fix to x 400 at once.
    assertEquals(400, engine.locate(report("a", 1, AT_102)).getX(), 1);

    assertEquals(150, engine.locate(report("b", 3, AT_B301)).getX(), 1);
    // B301 and B302 are not joined: the first B302 report yields null, and the same report again
    // yields the move.
    assertNull(engine.locate(report("b", 3, AT_B302)));
    IndoorPosition moved = engine.locate(report("b", 3, AT_B302));
    assertEquals(400, moved.getX(), 1);
    assertEquals("B302", moved.getAreaId());
    // Checking a move leaves the pack's connections as they were.
    assertEquals(List.of("102"), ReflectionHelpers.<DbCache>getField(engine, "database").getConnections().get("101"));
  }

  @Test
  public void reportWithoutAreaNameLeavesAveragerWorking() {
    AreaAverager averager = new AreaAverager();
    // The averager gets the started engine's database through reflection, since it only reads
    // areas and their connections from it.
    averager.setDatabase(ReflectionHelpers.getField(startService("02:00:00:00:01:06").locationEngine, "database"));
    // A first report without an area seeds nothing; the next area is taken on its second report.
    assertNull(averager.average(at(null)));
    assertNull(averager.average(at("101")));
    assertEquals("101", averager.average(at("101")).getAreaId());
    // An unconnected area is held; a report without an area in between keeps it held.
    assertNull(averager.average(at("103")));
    assertNull(averager.average(at(null)));
    assertEquals("103", averager.average(at("103")).getAreaId());
  }

  @Test
  public void rangeFileWithOtherAreaIdsIsSkipped() throws Exception {
    AbstractPositioner engine = startService("02:00:00:00:01:07").locationEngine;
    // Must follow startService, which installs the pack that rewrite edits; renaming the rangeID
    // inside file 102 makes it name another area.
    rewrite("102", "\"rangeID\":\"102\"", "\"rangeID\":\"x102\"");
    // Between 101 and 102 both ranges are taken; only 101 has fingerprints left.
    assertEquals(150, engine.locate(report("c", 1, new int[] {-50, -50, -64, -73})).getX(), 1);
    // A scan right at 102 finds no fingerprints left and gives no fix.
    assertNull(engine.locate(report("c", 1, AT_102)));
  }

  @Test
  public void packTextIsReadAsUtf8() throws Exception {
    startService("02:00:00:00:01:08");
    // A second service is created after the rewrite so its engine reads the changed name; the map
    // name is the building name, "_" and the floor number.
    rewrite("basic_data", "\"buildingName\":\"Mall\"", "\"buildingName\":\"Galer\u00eda\"");
    AbstractPositioner engine = Robolectric.buildService(LocationService.class).create().get().locationEngine;
    assertEquals("Galer\u00eda_1", engine.locate(report("d", 1, AT_101)).getMapName());
  }

  @Test
  public void simulationWithoutTestFileLocatesLiveScans() throws Exception {
    // Simulation is on but no location_test.txt exists, so the live scan at 101 is what gets
    // located.
    location.enableSimulation(true);
    LocationService service = startService("02:00:00:00:01:09");
    assertEquals("1", scanUntil(service, place(1, AT_101), () -> fixes.size() > 0).getFloorNo());
  }

  @Test
  public void simulationFileSkipsLinesThatAreNotMacAndLevel() throws Exception {
    location.enableSimulation(true);
    // Only the four "mac,level" lines count; the blank, "levels" and "#" lines are skipped. They
    // hold floor -3 APs at B302's levels, so the fix is floor -3 at x 400 even though the live
    // scan is at 101.
    Files.writeString(new File(Environment.getExternalStorageDirectory(), "location_test.txt").toPath(),
        "00:1a:2b:03:00:01,-57\n\n00:1a:2b:03:00:02,-46\nlevels\n00:1a:2b:03:00:03,-63\n00:1a:2b:03:00:04,-71\n#\n");
    LocationService service = startService("02:00:00:00:01:0a");
    IndoorLocation fix = scanUntil(service, place(1, AT_101), () -> fixes.size() > 0);
    assertEquals("-3", fix.getFloorNo());
    assertEquals(400, fix.getX(), 1);
  }

  @Test
  public void crashIsReportedWhenItsLogCannotBeWritten() {
    startService("02:00:00:00:01:0b");
    // A folder where the crash log goes: the log cannot be opened.
    assertTrue(new File(Environment.getExternalStorageDirectory(), "location_crash.log").mkdirs());
    // Calls the thread's uncaught-exception handler directly; the listener must get error 12 and
    // nothing else.
    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
    assertEquals(List.of(12), errors);
  }

  @Test
  public void unpackMakesFoldersOfItsEntries() throws Exception {
    // The entry name "floors/1" has a folder part that extract has to create; the target folder is
    // passed with a trailing slash.
    File dir = new File(app.getExternalFilesDir(null), "unpack");
    File zip = new File(app.getExternalFilesDir(null), "pack.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("floors/1"));
      out.write("one".getBytes(StandardCharsets.UTF_8));
    }
    new ZipUnpacker(zip.getPath(), dir.getPath() + "/").extract();
    assertEquals("one", Files.readString(new File(dir, "floors/1").toPath()));
  }

  @Test
  public void validApRatioReachesListener() throws Exception {
    LocationService service = startService("02:00:00:00:01:03");
    List<ScanResult> mixed = place(1, AT_101);
    // Four pack APs plus six unknown ones, so 4 of 10 are known: a ratio of 0.4, reported as not
    // above.
    for (int i = 1; i <= 6; i++) {
      mixed.add(ap("00:1a:2b:ee:00:0" + i, -60));
    }
    scanUntil(service, mixed, () -> !ratios.isEmpty());
    assertFalse((Boolean) ratios.get(0)[0]);
    assertEquals(0.4, (Double) ratios.get(0)[1], 1e-9);
  }

  @Test
  public void wifiOffGivesError2() {
    // With WiFi off, installing still succeeds but start returns 2; the service it started is
    // created and a WiFi-state broadcast makes it report error 2 exactly once.
    wifi.setWifiEnabled(false);
    assertEquals(0, location.initData2SDCard());
    assertEquals(2, location.start());
    Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
    app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(2), errors);
  }

  @Test
  public void missingPackGivesError3() {
    // No pack is named 10002, so both install and start return 3.
    location.setDataPackName("10002");
    assertEquals(3, location.initData2SDCard());
    assertEquals(3, location.start());
  }

  /**
   * Sets the connected WiFi's MAC before installing and starting, then creates the LocationService
   * from the intent that start recorded; its engine must exist right after create.
   */
  private LocationService startService(String deviceMac) {
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setMacAddress(deviceMac);
    shadowOf(wifi).setConnectionInfo(info);
    assertEquals(0, location.initData2SDCard());
    assertEquals(0, location.start());
    LocationService service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().get();
    assertNotNull(service.locationEngine);
    return service;
  }

  // One scan report per round: the scan broadcast hands the results to the service, whose worker
  // thread answers the listener and then marks the service ready for the next scan.
  private IndoorLocation scanUntil(LocationService service, List<ScanResult> results, BooleanSupplier done)
      throws InterruptedException {
    // At most 10 rounds, stopping as soon as done holds; idling the main looper lets the broadcast
    // receivers run.
    for (int round = 0; round < 10 && !done.getAsBoolean(); round++) {
      shadowOf(wifi).setScanResults(new ArrayList<>(results));
      app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
      // The worker's own rescan then finds nothing new to announce.
      shadowOf(wifi).setScanResults(null);
      // Polls scanReady every 10 ms for up to 500 tries, about 5 s, since the worker thread sets
      // it only after answering the listener.
      for (int wait = 0; wait < 500 && !ReflectionHelpers.<Boolean>getField(service, "scanReady"); wait++) {
        Thread.sleep(10);
      }
      // Fails at once if any error was reported or the worker never became ready; the message
      // shows the errors.
      assertTrue(errors.toString(), errors.isEmpty() && ReflectionHelpers.<Boolean>getField(service, "scanReady"));
    }
    // Reached with done still false after 10 rounds, the test fails here.
    assertTrue(done.getAsBoolean());
    return last();
  }

  // Replaces text in a file of the installed pack (gzip JSON).
  private void rewrite(String name, String from, String to) throws Exception {
    // Pack files sit under data/10001 in the app's external files folder, where initData2SDCard
    // unpacked them.
    File file = new File(app.getExternalFilesDir(null), "data/10001/" + name);
    String text;
    try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    // Stops a replace that matches nothing from passing silently.
    assertTrue(text.contains(from));
    try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
      out.write(text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
  }

  private IndoorLocation last() {
    return fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
  }

  private static List<ScanResult> place(int floor, int[] levels) {
    List<ScanResult> results = new ArrayList<>();
    for (int i = 0; i < levels.length; i++) {
      // floor and i + 1 are single digits in the MAC, e.g. place(3, ...) gives 00:1a:2b:03:00:01
      // to 00:1a:2b:03:00:04.
      results.add(ap("00:1a:2b:0" + floor + ":00:0" + (i + 1), levels[i]));
    }
    return results;
  }

  private static ScanResult ap(String bssid, int level) {
    ScanResult result = new ScanResult();
    result.BSSID = bssid;
    result.level = level;
    return result;
  }

  // A report on floor 1 of building 10001 in the given area.
  private static IndoorPosition at(String area) {
    IndoorPosition position = new IndoorPosition();
    position.setBuildingId(10001);
    position.setFloorNo("1");
    position.setAreaId(area);
    position.setX(150);
    position.setY(150);
    return position;
  }

  private static MeasurementReport report(String device, int floor, int[] levels) {
    AccessPoint[] entries = new AccessPoint[levels.length];
    for (int i = 0; i < levels.length; i++) {
      entries[i] = new AccessPoint();
      entries[i].setMac("00:1a:2b:0" + floor + ":00:0" + (i + 1));
      // Same MAC scheme as place; levels are cast to byte.
      entries[i].setRssi((byte) levels[i]);
    }
    MeasurementReport report = new MeasurementReport();
    report.setEntries(entries);
    report.setMtid(device);
    return report;
  }
}
