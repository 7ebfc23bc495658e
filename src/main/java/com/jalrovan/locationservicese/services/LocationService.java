/*
 * Runs Wi-Fi based indoor positioning as an Android service. onCreate registers receivers, starts
 * a background load of the positioning data and requests a scan. Each scan result reaches
 * ScanResultReceiver, which starts one ScanProcessThread at a time, gated by scanReady. The thread
 * turns the scan, or a recorded simulation report, into a MeasurementReport and passes it to
 * locationEngine; it then sends the position and the valid-AP ratio state to the static listener
 * and requests the next scan, so scanning runs as a loop.
 */
package com.jalrovan.locationservicese.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Pair;

import com.jalrovan.locationservicese.Errors;
import com.jalrovan.locationservicese.IndoorLocation;
import com.jalrovan.locationservicese.WirelessLocation;
import com.jalrovan.locationservicese.algorithm.AbstractPositioner;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.common.report.MeasurementReport;
import com.jalrovan.locationservicese.interfaces.IndoorLocationListener;
import com.jalrovan.locationservicese.model.AccessPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service {
    public static File dataDir;
    public static String dataFolder;
    static final String VERSION = "2.3.968";
    /**
     * Static, so it is shared by all instances and can be set before the service starts; it is
     * read on the scan thread.
     */
    private static IndoorLocationListener listener = null;
    private WifiManager wifiManager;
    private ScanResultReceiver scanReceiver;
    private SupplicantStateReceiver supplicantReceiver;
    private WifiStateReceiver wifiStateReceiver;
    private List scanResults;
    /**
     * Each element is one simulated scan: a list of Pair of MAC string and RSSI byte, filled by
     * loadSimulationData.
     */
    private ArrayList simReports = new ArrayList();
    /**
     * True while no ScanProcessThread is running; it is set false just before a thread starts and
     * back to true at the end of its run.
     */
    private boolean scanReady;
    private int sequenceId;
    private String deviceMac;
    /**
     * Counts successive scans whose valid-AP state matched the one before; used with
     * lastValidApState to debounce onValidApRatioResult.
     */
    private int validApCount;
    private boolean lastValidApState;
    private int simIndex;
    AbstractPositioner locationEngine;

    public LocationService() {
        this.scanReady = true;
        this.sequenceId = 0;
        this.deviceMac = null;
        this.validApCount = 0;
        this.lastValidApState = false;
        this.simIndex = 0;
    }

    /**
     * Each line of the form "mac,rssi" joins the current report, and a line starting with "#"
     * closes it, so lines after the last "#" are never added. For example "a,-60", "b,-72", "#"
     * gives one report with two pairs.
     */
    private void loadSimulationData() {
        Utils.writeLog("Simulation mode. Loading /sdcard/location_test.txt");
        Utils.printLog("LocationService", "Simulation mode. Loading /sdcard/location_test.txt");
        try {
            BufferedReader br1 = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory().getPath() + "/location_test.txt"));
            ArrayList list = new ArrayList();
            simReports = new ArrayList();
            String temp;
            while ((temp = br1.readLine()) != null) {
                if (temp.startsWith("#")) {
                    simReports.add(list);
                    list = new ArrayList();
                } else {
                    // The split is on the first comma only. A line without a comma fails at t[1],
                    // and an RSSI outside -128..127 fails to parse.
                    String[] t = temp.split(",", 2);
                    try {
                        list.add(new Pair(t[0], Byte.valueOf(Byte.parseByte(t[1]))));
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        // Any other line, e.g. a blank one, is skipped.
                        e.printStackTrace();
                    }
                }
            }
            Utils.writeLog(simReports.size() + " sim measurement reports loaded");
            Utils.printLog("LocationService", simReports.size() + " sim measurement reports loaded");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




    /**
     * The error is always logged. The listener is notified, the scan receiver dropped and the
     * service stopped only when a listener is set; without one the service keeps running.
     */
    final void reportError(int errType) {
        Utils.writeLog("Error:" + errType);
        if (listener != null) {
            listener.onError(errType);
            if (scanReceiver != null) {
                unregisterReceiver(scanReceiver);
                scanReceiver = null;
            }
            stopSelf();
        }
    }



    /**
     * Installs CrashReporter on whichever thread calls this: the main thread from onCreate and
     * each scan thread at the start of its run.
     */
    private void installCrashHandler() {
        Thread.currentThread().setUncaughtExceptionHandler(new CrashReporter(this));
    }

    public static void setLocationListener(IndoorLocationListener L) {
        listener = L;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        dataDir = new File(getBaseContext().getExternalFilesDir(null), "data");
        // mkdirs returns false when the folder already exists, so the isDirectory check keeps that
        // case from being reported. Start-up continues even after an error report.
        if (!dataDir.mkdirs() && !dataDir.isDirectory()) {
            reportError(Errors.ERR_DATA_CACHE);
        }
        installCrashHandler();
        Utils.writeLog("Location service init...");

        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // A null MAC is replaced by the broadcast address. Either way it is lowercased and its
        // colons removed, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", which is sent as the
        // report's mtid.
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        if (mac == null) {
            mac = "FF:FF:FF:FF:FF:FF";
        }

        deviceMac = mac.toLowerCase();

        deviceMac = deviceMac.replace(":", "");
        scanReceiver = new ScanResultReceiver();
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiStateReceiver = new WifiStateReceiver();
        registerReceiver(this.wifiStateReceiver, filter);
        final IntentFilter filter2 = new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        supplicantReceiver = new SupplicantStateReceiver();
        registerReceiver(this.supplicantReceiver, filter2);

        if (Config.enableBackup) {
            loadSimulationData();
        }
        Utils.writeLog("Location service started. Ver:" + VERSION);
        Utils.printLog("LocationService", "Location service start OK. Ver:" + VERSION);
        // Data loads asynchronously, so early scan results may arrive while locationEngine is
        // still null; ScanResultReceiver then just requests another scan.
        new BasicDataLoadTask(this).execute();
        wifiManager.startScan();
    }

    @Override
    public void onDestroy() {
        Utils.writeLog("Location service destroyed.");
        Utils.printLog("LocationService", "Location service stopped.");
        if (this.scanReceiver != null) {
            unregisterReceiver(this.scanReceiver);
            this.scanReceiver = null;
        }
        unregisterReceiver(wifiStateReceiver);
        unregisterReceiver(supplicantReceiver);
        if (locationEngine != null) {
            locationEngine = null;
        }
    }

    private final class ScanProcessThread extends Thread {
        private ScanProcessThread() {
        }

        @Override
        public final void run() {
            LocationService.this.installCrashHandler();
            ArrayList curScanResults = new ArrayList(scanResults);

            final LocationService service = LocationService.this;

            final int MAX_AP_COUNT = 255;

            // A null engine is only logged. The run still builds the report, skips locate and the
            // ratio step, and ends by requesting a new scan.
            if (LocationService.this.locationEngine == null) {
                Utils.writeLog("Location service not exist. Quit processing");
            } else {
                Utils.writeLog("Processing message...");
            }

            int apCount = curScanResults.size();
            // The two caps leave at most 255 readings, e.g. 400 results give 255; readings past
            // that are dropped from the end of the list.
            apCount = apCount > 360 ? 360 : apCount;
            apCount = apCount > MAX_AP_COUNT ? MAX_AP_COUNT : apCount;

            // In simulation mode the stored report's size replaces the live count, so the live
            // scan only triggers processing.
            if (Config.enableBackup && service.simReports.size() > 0) {
                apCount = ((ArrayList)service.simReports.get(service.simIndex)).size();
            }

            AccessPoint[]  apList = new AccessPoint[apCount];
            int id;
            if (Config.enableBackup && service.simReports.size() > 0) {
                ArrayList simReport = (ArrayList)service.simReports.get(service.simIndex++);

                for (id = 0; id < apCount; ++id) {
                    AccessPoint accessPoint = new AccessPoint();
                    Pair pair = (Pair)simReport.get(id);
                    accessPoint.setMac((String)pair.first);
                    accessPoint.setRssi(((Byte)pair.second).byteValue());
                    apList[id] = accessPoint;
                }

                // After the last report the index wraps to 0, so the recorded reports replay in a
                // loop.
                if (service.simIndex == service.simReports.size()) {
                    service.simIndex = 0;
                    Utils.writeLog("All sim reports processed. Restart");
                }
            } else {
                for (id = 0; id < apCount; ++id) {
                    AccessPoint apInfo = new AccessPoint();
                    apInfo.setMac(((ScanResult)curScanResults.get(id)).BSSID);
                    apInfo.setRssi((byte)((ScanResult)curScanResults.get(id)).level);
                    apList[id] = apInfo;
                }
            }
            for (AccessPoint ap : apList) {
                Utils.writeLog(ap.getMac() + "," + ap.getRssi());
                Utils.printLog("LocationService", ap.getMac() + "," + ap.getRssi());
            }
            Utils.printLog("LocationService", apList.length + " measurement results");

            MeasurementReport message = new MeasurementReport();
            message.setApNumber((byte) apCount);
            message.setEntries(apList);
            message.setMtid(deviceMac);
            // The post-increment stamps the current id. sequenceId is increased again at the end
            // of run, so successive reports carry 0, 2, 4 and so on.
            message.setSequenceId(service.sequenceId++);

            IndoorPosition position = null;
            if (locationEngine != null) {
                position = locationEngine.locate(message);
            }

            double ratio = 0.0D;
            if (LocationService.this.locationEngine != null) {
                Utils.printLog("LocationService", "Valid Ap ratio = " + locationEngine.getRate());
                ratio = locationEngine.getRate();
                if (Double.isNaN(ratio)) {
                    ratio = 0.0D;
                }
                Utils.writeLog("Valid AP ratio:" + ratio);
            }

            if ((listener != null) && (LocationService.this.locationEngine != null)) {

                // Determine current state
                boolean newValidApStatus;
                // The state is true only when the ratio is strictly above the threshold from
                // WirelessLocation; an equal ratio counts as false.
                if (WirelessLocation.getValidApRatio() < ratio) {
                    newValidApStatus = true;
                } else {
                    newValidApStatus = false;
                }

                // Report the last state once it has repeated for the configured number of scans.
                if(service.validApCount < WirelessLocation.getValidApOutputThreshold()) {
                    if (newValidApStatus == service.lastValidApState) {
                        service.validApCount++;
                    } else {
                        service.validApCount = 0;
                    }
                } else {
                    // With a threshold of 3 and lastValidApState false, scans giving true five
                    // times move the count 0, 1, 2, 3. On the fifth scan the count is no longer
                    // below 3, so true is reported and the count reset. The reported state is the
                    // previous scan's state, not the current one.
                    boolean status = service.lastValidApState;
                    if (listener != null) {
                        listener.onValidApRatioResult(status, ratio);
                        service.validApCount = 0;
                    }
                }
                service.lastValidApState = newValidApStatus;

            } else {
                Utils.writeLog("Null location listener");
            }


            if (position == null) {
                Utils.writeLog("No valid position report");
                Utils.printLog("LocationService", "No valid position report");
            } else {
                Utils.printLog("LocationService", "" + position.getMapName());
                // The building id is passed as text, e.g. 3 becomes "3".
                IndoorLocation location = new IndoorLocation(position.getX(), position.getY(),position.getLatitude(),position.getLongitude(), position.getBuildingId() + "", position.getFloorNo());
                Utils.writeLog("Position x:" + position.getX() + ", y:" + position.getY() + ", mapname:" + position.getMapName());
                // The callbacks here run on this scan thread, not the main thread.
                if (listener != null) {
                    listener.onLocationReceived(location);
                }
            }
            // The next scan is requested before scanReady is reset. If its results arrive first,
            // the receiver sees scanReady false and scans again, so two runs never overlap.
            wifiManager.startScan();
            LocationService.this.scanReady = true;
            Utils.printLog("LocationService", "Re-requesting location");
            LocationService.this.sequenceId++;
        }
    }
    private final class WifiStateReceiver extends BroadcastReceiver {
        private WifiStateReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any Wi-Fi state change triggers a scan while Wi-Fi is on. Turning it off reports
            // ERR_WIFI_DISABLED, which stops the service if a listener is set.
            if (LocationService.this.wifiManager.isWifiEnabled()) {
                LocationService.this.wifiManager.startScan();
            } else {
                LocationService.this.reportError(Errors.ERR_WIFI_DISABLED);
            }
        }
    }
    private final class SupplicantStateReceiver extends BroadcastReceiver {
        private SupplicantStateReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Utils.writeLog("******Supplicant state:" + intent.getAction());
            Utils.writeLog("******" + LocationService.this.wifiManager.getConnectionInfo().getSupplicantState());
            if (SupplicantState.COMPLETED.equals(LocationService.this.wifiManager.getConnectionInfo().getSupplicantState())) {
                LocationService.this.wifiManager.startScan();
            }
        }
    }

    private final class ScanResultReceiver extends BroadcastReceiver {
        private ScanResultReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Utils.writeLog("Scan results received");
            // Results that arrive before the engine is loaded or during a run are dropped, and a
            // new scan is requested so the loop does not stall.
            if ((locationEngine == null) || (!scanReady)) {
                Utils.printLog("LocationService", "Location server not ready, continue scan");
                wifiManager.startScan();
                return;
            }
            if (scanResults != null) {
                scanResults.clear();
            }
            scanResults = wifiManager.getScanResults();

            if (scanReady) {
                scanReady = false;
                new ScanProcessThread().start();
            }
        }
    }

}
