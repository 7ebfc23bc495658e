package com.example.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.example.bridge.utils.BridgeGet;
import com.jalrovan.tdmap.map.MapView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test rule: a StandInServer for each test, with BridgeGet.baseUrl and MapView.KHttpBaseUrl pointed at it;
 * and the waits and log-in the tests share.
 */
public class StandInRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        BridgeGet.baseUrl = server.baseUrl;
        MapView.KHttpBaseUrl = server.mapUrl;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until done holds, at most about 10 s; says whether it holds. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** As idleUntil, but fails when done does not hold in time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out after 10 s waiting for the condition", idleUntil(done));
    }

    public static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
    }

    /** Logs member uIdx in, as Login does. */
    public static void logIn(String uIdx) {
        userInfo().edit().putString("uIdx", uIdx).commit();
    }
}
