/*
 * Checks what BackgroundService.onStartCommand does when positioning cannot start: with WiFi off
 * it only shows a toast, and with WiFi on but no pack installed it passes error 3 to the
 * background listener and toasts. setUp creates the service and sets a new static listener every
 * test that records the errors.
 */
package com.jalrovan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jalrovan.listener.BackgroundLocationListener;
import com.jalrovan.locationservicese.IndoorLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start command a screen sends, when it cannot start positioning. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final List<Integer> errors = new ArrayList<>();
    private BackgroundService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(BackgroundService.class).create().get();
        // The listener is static, so each test replaces the one set before it.
        BackgroundService.setBgLocationListener(new BackgroundLocationListener() {
            public void onBgLocationReceived(IndoorLocation location) {
            }

            public void onBgErrorReceived(int err) {
                errors.add(err);
            }
        });
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void wifiOffOnlyAsksToTurnItOn() {
        wifi().setWifiEnabled(false);
        service.onStartCommand();
        assertEquals("请先打开WiFi再定位", ShadowToast.getTextOfLatestToast());
        // With WiFi off no error reaches the listener; the toast alone asks the user to turn WiFi
        // on.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void missingPositioningPackGoesToTheScreenAndIsToasted() {
        wifi().setWifiEnabled(true);
        service.onStartCommand();
        // The error and its toast come through the main looper, so it is idled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3), errors);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }
}
