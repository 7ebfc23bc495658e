package com.jalrovan.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jalrovan.locationservicese.WirelessLocation;
import com.jalrovan.locationservicese.services.LocationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Test support for the map screens: the positioning pack src/main/assets/10001.zip installed, the
 * services a screen starts, and WiFi scans that the pack places at its fingerprints (floor 1: range
 * 101 at (150,150); floor -3: B301 at (150,150), B302 at (400,150)).
 */
public final class WifiFixes {
    public static final int[] AT_101 = {-46, -57, -70, -75};
    public static final int[] AT_B301 = {-47, -60, -70, -78};
    public static final int[] AT_B302 = {-57, -46, -63, -71};

    private WifiFixes() {
    }

    /** WiFi on with the given device MAC, and the pack unpacked to the app's files. */
    public static void install(String deviceMac) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WifiManager wifi = wifi();
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(deviceMac);
        shadowOf(wifi).setConnectionInfo(info);
        WirelessLocation pack = new WirelessLocation(app());
        pack.setDataPackName("10001");
        pack.initData2SDCard();
    }

    /**
     * Creates the BackgroundService a screen has asked for, lets the screen's 200 ms start command
     * run, and creates the LocationService that the command starts.
     */
    public static BackgroundService startServices() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class,
                shadowOf(app()).getNextStartedService()).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        startLocationService();
        return service;
    }

    /**
     * Creates the LocationService that a start command has asked for. Each scan is then taken once:
     * a receiver after the engine's empties the results, so the rescans the engine asks for find
     * nothing until the test scans again.
     */
    public static void startLocationService() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null
                && !intent.getComponent().getClassName().equals(LocationService.class.getName())) {
        }
        Robolectric.buildService(LocationService.class, intent).create();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shadowOf(wifi()).setScanResults(new ArrayList<>());
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /** Sends scans of the floor's four APs at the given levels until done holds. */
    public static void scanUntil(int floor, int[] levels, BooleanSupplier done) throws InterruptedException {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < levels.length; i++) {
            ScanResult result = new ScanResult();
            result.BSSID = "00:1a:2b:0" + Math.abs(floor) + ":00:0" + (i + 1);
            result.level = levels[i];
            results.add(result);
        }
        for (int round = 0; round < 20 && !done.getAsBoolean(); round++) {
            shadowOf(wifi()).setScanResults(new ArrayList<>(results));
            app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            for (int wait = 0; wait < 50 && !done.getAsBoolean(); wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }
}
