package com.example.bridge.second.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bridge.fourth.activity.Login;
import com.example.microdisk.R;
import com.example.standin.StandInRule;
import com.jalrovan.activity.ParkingActivity;
import com.jalrovan.service.BackgroundService;
import com.jalrovan.service.WifiFixes;
import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.map.MapView;

import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The parking page and the garage map, with the stand-in server's member 1 logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondActivityTest {
    /**
     * The rule is public and named mall because the last test reads mall.server.baseUrl to query
     * the server directly.
     */
    @Rule
    public StandInRule mall = new StandInRule();

    @Before
    public void setUp() throws Exception {
        StandInRule.logIn("1");
        WifiFixes.install("02:00:00:00:06:02");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutPageAsksToLogInBeforeSaving() {
        // Clearing the stored user info after setUp's login makes the page open logged out.
        StandInRule.userInfo().edit().clear().commit();
        SecondActivity page = Robolectric.buildActivity(SecondActivity.class).setup().get();
        assertEquals("尚未登陆！", text(page, R.id.tv_parkState));
        // With no login, the park button opens a dialog whose positive button leads to Login.
        // Idling runs that start before it is read.
        page.findViewById(R.id.btn_park).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void garageRowOpensTheGarageMapWhoseDropdownLoadsB2() throws Exception {
        SecondActivity page = Robolectric.buildActivity(SecondActivity.class).setup().get();
        page.findViewById(R.id.rl_toParkPlace).performClick();
        // The Intent that the page started is passed to buildActivity, so the garage map gets the
        // same extras. btn_nav must stay hidden on this path.
        ParkingActivity garage = Robolectric.buildActivity(ParkingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("示例商场车库", text(garage, R.id.tv_title));
        assertEquals(View.GONE, garage.findViewById(R.id.btn_nav).getVisibility());
        MapView map = garage.findViewById(R.id.mapView1);
        // The map first shows floor -3. The dropdown's second item then sets the label to B2 and
        // the map to floor -4.
        StandInRule.waitFor(() -> map.isMapReady() && map.getCurFloor().getId().equals("-3"));

        garage.findViewById(R.id.chooseType).performClick();
        // The dropdown's first child holds the item views; there must be exactly two.
        ViewGroup items = (ViewGroup) ((ViewGroup) garage.findViewById(R.id.dropdownType)).getChildAt(0);
        assertEquals(2, items.getChildCount());
        items.getChildAt(1).performClick();
        assertEquals("B2", text(garage, R.id.chooseType));
        StandInRule.waitFor(() -> map.isMapReady() && map.getCurFloor().getId().equals("-4"));
    }

    @Test
    public void saveTheSpotFromAFixOnB1ThenFindTheCarAlongTheRoute() throws Exception {
        SecondActivity page = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // Services start only after the page exists.
        WifiFixes.startServices();
        // on floor 1 the spot is refused
        WifiFixes.scanUntil(1, WifiFixes.AT_101, () -> BackgroundService.getLastIndoorLocation() != null);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_park).performClick();
        assertEquals("您目前不在停车场，请稍后到停车场内重试！", ShadowToast.getTextOfLatestToast());

        // A fix on floor -3 at AT_B301 counts as inside the garage, so the second click saves the
        // spot, as the success toast shows.
        WifiFixes.scanUntil(-3, WifiFixes.AT_B301, () -> "-3".equals(BackgroundService.getLastIndoorLocation().getFloorNo()));
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_park).performClick();
        StandInRule.waitFor(() -> "保存车位成功！".equals(ShadowToast.getTextOfLatestToast()));

        // a new page asks the server: the spot is saved
        SecondActivity again = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // The new page must read the saved state from the server, not from the first page.
        StandInRule.waitFor(() -> text(again, R.id.tv_parkState).equals("已保存车位"));

        again.findViewById(R.id.btn_find).performClick();
        // The started activity is waited for with peek, which leaves it queued, before
        // getNextStartedActivity takes it.
        StandInRule.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("nav", intent.getStringExtra("type"));
        assertEquals("-3", intent.getStringExtra("floorNo"));
        // The saved spot must be within 1 unit of map point (150, 150).
        assertEquals(150f, intent.getFloatExtra("x", 0), 1f);
        assertEquals(150f, intent.getFloatExtra("y", 0), 1f);

        // the garage map marks the car, then, once the user is located at B302, routes to it
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class, intent).setup().get();
        MapView map = parking.findViewById(R.id.mapView1);
        StandInRule.waitFor(() -> map.isMapReady() && map.getCurFloor().getId().equals("-3"));
        // On this map floor -3 shows the label B1, while the test above pairs B2 with floor -4.
        assertEquals("B1", text(parking, R.id.chooseType));
        // 250 ms of main-looper time run before location starts. Then a fix at AT_B302 with x over
        // 300 is awaited, and 2000 ms more must leave the stop control visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        WifiFixes.startLocationService();
        WifiFixes.scanUntil(-3, WifiFixes.AT_B302, () -> BackgroundService.getLastIndoorLocation() != null
                && BackgroundService.getLastIndoorLocation().getX() > 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, parking.findViewById(R.id.stop_nav).getVisibility());

        // The whole map view is drawn into a bitmap. The loop counts pixels equal to 0xFFFF4081 in
        // an 11-pixel-high band along the line from map point (160, 350) to (390, 350), and more
        // than 20 must match.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        Point from = map.mapPointToScreen(new TDPointF(160, 350));
        Point to = map.mapPointToScreen(new TDPointF(390, 350));
        int routePixels = 0;
        for (int x = from.x; x < to.x; x++) {
            for (int y = from.y - 5; y <= from.y + 5; y++) {
                routePixels += bitmap.getPixel(x, y) == 0xFFFF4081 ? 1 : 0;
            }
        }
        assertTrue(routePixels > 20);

        // back asks first too, and the map stays open until it is answered
        parking.onBackPressed();
        // onBackPressed shows a dialog instead of finishing. Cancelling it leaves the map open for
        // the stop step.
        assertFalse(parking.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        // stop asks first; confirming ends the search on the server and closes the map
        parking.findViewById(R.id.stop_nav).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.btn_confirm).performClick();
        // Finishing is awaited after confirmation. The server is then asked directly for member
        // 1's car location, and the reply must contain the not-parked text.
        StandInRule.waitFor(parking::isFinishing);
        // The reply is read through URL.openStream and decoded as UTF-8 so that the Chinese text
        // compares correctly.
        String spot = new String(new URL(mall.server.baseUrl
                + "iData/iForCustomer/interUserInfo.aspx?flag=GetCarStopLocation&uIdx=1").openStream().readAllBytes(), "UTF-8");
        assertTrue(spot.contains("您还未停车"));
    }
}
