/*
 * Drives the retail and food shop lists (ShopService, GoodFoods) against the StandInRule server.
 * search opens a screen and waits for the first listing. It then searches for a keyword and
 * expects the list to empty at once, then refill with a single shop. pick opens a bar's popup,
 * taps one of its rows and waits for the reloaded list. The food tests chain picks to show that a
 * type pick survives an order pick and that refresh repeats the last keyword search.
 */
package com.example.bridge.first.activity;

import static com.example.standin.StandInRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.third.activity.Detail;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The retail and food home tiles: a keyword search finds its shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchTest {

    @Rule public final StandInRule standIn = new StandInRule();

    private static void waitForRows(ListView list) throws InterruptedException {
        // It keeps waiting while the adapter is null or empty, so it cannot be used to wait for a
        // search that finds nothing.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Opens the screen, searches for keyword and returns the single row found. */
    private static View search(Class<? extends Activity> screen, String keyword) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_collect);
        // The first listing must finish before the search, or its late rows could land after the
        // search's.
        waitForRows(list);
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        // The search empties the list before its request answers. Checking for zero here shows the
        // rows that follow come from the search.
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
        // The keyword matches one shop, whose feature flags decide which icons its row shows.
        View row = search(ShopService.class, "数码");
        assertEquals("星河数码", text(row, R.id.tv_title));
        // isPai is "yes", the other flags "no"
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_pai).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_ding).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_wai).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_quan).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.v_line).getVisibility());

        // Tapping the row starts Detail with the shop's idx passed as a string extra.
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

    /** Taps row n of the popup that the bar opens, and waits for the rows it lists. */
    private static void pick(Activity activity, int bar, int n) throws InterruptedException {
        // bar is the id of the header that opens the popup. Its list is read from the latest popup
        // window shown.
        activity.findViewById(bar).performClick();
        ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sortorder_list);
        // The popup's rows load asynchronously, so the test waits until position n exists.
        idleUntil(() -> rows.getAdapter().getCount() > n);
        rows.getAdapter().getView(n, null, rows).performClick();
        // Idling the main looper runs the work the tap posted before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        waitForRows((ListView) activity.findViewById(R.id.lv_collect));
    }

    @Test
    public void aFoodTypePickIsKeptWhenTheOrderIsPicked() throws Exception {
        GoodFoods foods = Robolectric.buildActivity(GoodFoods.class).setup().get();
        ListView list = (ListView) foods.findViewById(R.id.lv_collect);
        waitForRows(list);
        pick(foods, R.id.ll_pop3, 1); // 西餐, whose type idx is 2
        // Only one shop has that type.
        assertEquals(1, list.getAdapter().getCount());
        pick(foods, R.id.ll_pop2, 0); // 默认排序
        // The count stays at one after the order pick, so the type pick was kept.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("意式披萨", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
    }

    @Test
    public void refreshRepeatsTheLastSearchAmpersandAndAll() throws Exception {
        GoodFoods foods = Robolectric.buildActivity(GoodFoods.class).setup().get();
        ListView list = (ListView) foods.findViewById(R.id.lv_collect);
        waitForRows(list);
        ((EditText) foods.findViewById(R.id.et_search)).setText("披萨&可乐");
        foods.findViewById(R.id.tv_search).performClick();
        pick(foods, R.id.ll_pop2, 0); // an order pick lists without the keyword
        // All three shops are listed, as the order pick dropped the keyword.
        assertEquals(3, list.getAdapter().getCount());
        foods.findViewById(R.id.tv_refresh).performClick();
        // Refresh must send the whole keyword, ampersand included. No shop matches it, so the list
        // ends empty rather than showing shops found under a cut keyword.
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount()); // no shop is called 披萨&可乐
    }
}
