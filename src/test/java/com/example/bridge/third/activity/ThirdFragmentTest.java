/*
 * Robolectric tests of the shops tab fragment, hosted in a plain FragmentActivity. Picking L1 from
 * the floor popup must narrow the list to L1 shops only. The heart, used without a login, must
 * offer Login. The static helpers showTab, rows and cell are shared with DetailTest.
 */
package com.example.bridge.third.activity;

import static com.example.standin.StandInRule.idleUntil;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.bridge.fourth.activity.Login;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The shops tab: the list, a floor pick, and the followed-shops heart. */
@RunWith(RobolectricTestRunner.class)
public class ThirdFragmentTest {

    @Rule public final StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Shows the tab in a plain FragmentActivity, as MainActivity does, and waits for the shop list. */
    static View showTab() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ThirdFragment(), "third").commit();
        // executePendingTransactions attaches the fragment right away so its views can be found.
        // idleUntil then runs until the list has a row.
        host.getSupportFragmentManager().executePendingTransactions();
        View root = host.findViewById(android.R.id.content);
        idleUntil(() -> rows((ListView) root.findViewById(R.id.lv)) > 0);
        return root;
    }

    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added,
        // so unwrapping counts only data rows. A null adapter counts as 0, so the list can be
        // polled before it loads.
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        return a == null ? 0 : a.getCount();
    }

    /** Column id of row i, read through the list's adapter. */
    static String cell(ListView list, int i, int id) {
        ListAdapter a = list.getAdapter();
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        // Uses the same unwrapping, so i indexes data rows. Row i is inflated fresh, and id must
        // name a TextView in it.
        return ((TextView) a.getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void floorPickNarrowsTheShopList() throws Exception {
        View root = showTab();
        ListView list = (ListView) root.findViewById(R.id.lv);
        // all is the unfiltered count, kept for the later strictly-fewer check.
        int all = rows(list);

        root.findViewById(R.id.ll_pop1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView floors = (ListView) popup.getContentView().findViewById(R.id.sortorder_list);
        int pick = 0;
        // Finds the first floor item whose text starts with "L1 ". With no such item the loop runs
        // past the end and getItem throws.
        while (!floors.getAdapter().getItem(pick).toString().startsWith("L1 ")) {
            pick++;
        }
        floors.getAdapter().getView(pick, null, floors).performClick();
        // Idling runs the click's work, then the filtered list is waited for.
        ShadowLooper.idleMainLooper();
        waitFor(() -> rows(list) > 0);

        assertEquals("L1 一层", ((TextView) root.findViewById(R.id.tv_address)).getText().toString());
        assertTrue(rows(list) > 0 && rows(list) < all);
        // Every remaining row's location must read L1.
        for (int i = 0; i < rows(list); i++) {
            assertEquals("L1", cell(list, i, R.id.tv_location));
        }
    }

    @Test
    public void heartWhileLoggedOutOffersLogin() throws Exception {
        View root = showTab();
        root.findViewById(R.id.iv_like).performClick();
        // No logIn is done in this test, so the heart shows an AlertDialog whose positive button
        // starts Login.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
