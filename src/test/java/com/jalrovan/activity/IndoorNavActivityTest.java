/*
 * Drives IndoorNavActivity under Robolectric with native graphics, checking what the screen shows
 * after map taps, search picks, an areaId extra, location updates and WiFi-driven navigation. open
 * builds and sets up the activity and blocks until the map is ready on floor "4", so every test
 * starts from that floor. tap turns map coordinates into screen pixels, and panelShows is the
 * shared wait condition for the bottom shop panel. tearDown destroys the controller that open
 * created, so each test must call open.
 */
package com.jalrovan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.bridge.third.activity.Detail;
import com.example.microdisk.R;
import com.example.standin.StandInRule;
import com.jalrovan.service.WifiFixes;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.map.MapView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The indoor map screen on building 10001 of the stand-in server (MAP_CONTRACT.md). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndoorNavActivityTest {
    @Rule
    public StandInRule mall = new StandInRule();
    private ActivityController<IndoorNavActivity> controller;
    private IndoorNavActivity activity;
    private MapView map;

    /**
     * Waits for floor "4" even when the intent carries an areaId, so a screen opened for another
     * floor's shop passes through floor 4 before the test waits for the shop's floor.
     */
    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(IndoorNavActivity.class, intent).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.mapView1);
        StandInRule.waitFor(() -> map.isMapReady() && map.getCurFloor().getId().equals("4"));
    }

    @After
    public void tearDown() {
        // controller is only set in open, so a test that never opens the screen would fail here on
        // null.
        controller.destroy();
    }

    /**
     * x and y are map units converted with mapPointToScreen, so the tap hits the same map spot at
     * any zoom or pan; a DOWN and an UP at one pixel, 50 ms apart, make the tap.
     */
    private void tap(float x, float y) {
        Point p = map.mapPointToScreen(new TDPointF(x, y));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /**
     * Matching the name as well as visibility keeps a wait from passing on a panel still showing
     * an earlier shop.
     */
    private boolean panelShows(String name) {
        return activity.bottomView.getVisibility() == View.VISIBLE && activity.poiNameTv.getText().toString().equals(name);
    }

    @Test
    public void tapOnAShopAndASearchPickEachShowThatShopsPanel() throws Exception {
        open(null);
        // Map point (150,150) on floor 4 lies in the shop whose location text ends in "/401".
        tap(150, 150);
        StandInRule.waitFor(() -> panelShows("甜心甜品"));
        assertTrue(activity.poiLocationTv.getText().toString().endsWith("/401"));
        assertEquals(View.VISIBLE, activity.shopDetailBtn.getVisibility());

        // Setting the text is enough to open the tip popup; each tip is one string of name,
        // separator and floor number.
        activity.searchEt.setText("星河");
        assertTrue(activity.tipPopWindow.isShowing());
        assertEquals(Arrays.asList("星河数码   --    L1"), activity.tips);
        // The tip row is built through the adapter and its tv_tip view clicked, which is what
        // picks the shop and sets the floor label to L1.
        activity.tipAdapter.getView(0, null, activity.tipLv).findViewById(R.id.tv_tip).performClick();
        assertEquals("L1", activity.chooseFloorNo.getText().toString());
        StandInRule.waitFor(() -> map.isMapReady() && map.getCurFloor().getId().equals("1"));
        // Runs main-looper tasks due within the next 500 ms, so delayed work after the floor
        // change has happened before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandInRule.waitFor(() -> panelShows("星河数码"));
        // The picked shop's point on floor 1 has x about 400, and a pick empties the search box.
        assertEquals(400f, activity.point.x, 1f);
        assertEquals("", activity.searchEt.getText().toString());
    }

    @Test
    public void shopDetailsToMapOpensTheShopsFloorWithItsPanel() throws Exception {
        // "L2-202" is a floor-2 shop; after open reaches floor 4 the screen must move to floor 2
        // and show that shop's panel.
        open(new Intent().putExtra("areaId", "L2-202"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandInRule.waitFor(() -> panelShows("意式披萨") && map.isMapReady() && map.getCurFloor().getId().equals("2"));
        assertEquals("L2", activity.chooseFloorNo.getText().toString());
        activity.shopDetailBtn.performClick();
        // getNextStartedActivity only reads the intent Robolectric recorded; no Detail activity
        // runs, and "idx" "6" is this shop's value.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("idx"));
    }

    @Test
    public void theMovingLocationMarkerEndsOnTheFix() throws Exception {
        open(null);
        // Two fixes in a row; 2000 ms of looper time lets the marker finish moving, so curLoc must
        // end exactly on the second fix at x 400.
        activity.updateLocation(150, 350);
        activity.updateLocation(400, 350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(400f, activity.curLoc.getX(), 0.01f);
    }

    @Test
    public void navigateFromAFixDrawsTheRouteAndNamesTheFloorToGoTo() throws Exception {
        open(null);
        // Unpacks the positioning pack with this device MAC, creates the services the screen asked
        // for, then sends floor-1 scans at range 101 until the screen has a locPoint.
        WifiFixes.install("02:00:00:00:06:01");
        WifiFixes.startServices();
        WifiFixes.scanUntil(1, WifiFixes.AT_101, () -> activity.locPoint != null);

        tap(150, 150);
        StandInRule.waitFor(() -> panelShows("甜心甜品"));
        // With the fix on floor 1 and the tapped shop on floor 4, the route plan lists floors 1
        // then 4.
        activity.endBtn.performClick();
        assertEquals(Arrays.asList(1, 4), map.getMapPlan(activity.route));

        // the next fix, still on floor 1: the map follows it and names the floor to go to
        activity.locPoint = null;
        // locPoint was cleared first so this wait ends only on a new fix, not on the one already
        // held.
        WifiFixes.scanUntil(1, WifiFixes.AT_101, () -> activity.locPoint != null);
        assertEquals("请先前往L4楼", ((TextView) activity.findViewById(R.id.tv_route)).getText().toString());
        assertEquals(View.VISIBLE, activity.stopNavBtn.getVisibility());
        StandInRule.waitFor(() -> map.isMapReady() && map.getCurFloor().getId().equals("1"));

        // the route (colorAccent) leaves the user's shop L1-101 down its spur to the corridor
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view into an offscreen ARGB bitmap so single pixels can be read.
        map.draw(new Canvas(bitmap));
        Point shop = map.mapPointToScreen(new TDPointF(150, 200));
        Point corridor = map.mapPointToScreen(new TDPointF(150, 340));
        int routePixels = 0;
        // Scans an 11-pixel-wide band from the shop point (150,200) down to the corridor point
        // (150,340) in screen pixels; more than 20 pixels of exactly 0xFFFF4081 means a route line
        // runs along the spur, not just one dot.
        for (int y = shop.y; y < corridor.y; y++) {
            for (int x = shop.x - 5; x <= shop.x + 5; x++) {
                routePixels += bitmap.getPixel(x, y) == 0xFFFF4081 ? 1 : 0;
            }
        }
        assertTrue(routePixels > 20);

        // Stopping navigation hides the stop button again.
        activity.stopNavBtn.performClick();
        assertEquals(View.GONE, activity.stopNavBtn.getVisibility());
    }
}
