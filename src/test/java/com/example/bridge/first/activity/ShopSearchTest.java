package com.example.bridge.first.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.third.activity.Detail;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The retail and food home tiles: a keyword search finds its shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        BridgeGet.baseUrl = server.baseUrl;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitForRows(ListView list) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the screen, searches for keyword and returns the single row found. */
    private static View search(Class<? extends Activity> screen, String keyword) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_collect);
        waitForRows(list);
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals(0, list.getAdapter().getCount());
        waitForRows(list);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void retailSearchFindsItsShopWhoseRowShowsOnlyItsFeaturesAndOpensDetail() throws Exception {
        View row = search(ShopService.class, "数码");
        assertEquals("星河数码", text(row, R.id.tv_title));
        // isPai is "yes", the other flags "no"
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_pai).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_ding).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_wai).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_quan).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.v_line).getVisibility());

        row.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Detail.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("idx"));
    }

    @Test
    public void foodSearchFindsItsShop() throws Exception {
        View row = search(GoodFoods.class, "披萨");
        assertEquals("意式披萨", text(row, R.id.tv_title));
        assertEquals("L2", text(row, R.id.tv_location));
        assertEquals("双人套餐158元", text(row, R.id.tv_tuan));
    }
}
