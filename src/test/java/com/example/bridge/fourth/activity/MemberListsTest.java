package com.example.bridge.fourth.activity;

import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.first.activity.AD;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Sign-in, followed shops, my coupons and messages of member 1 on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MemberListsTest {

    /**
     * The rule is a field so that JUnit applies it around each test. The static logIn and waitFor
     * helpers come from the same class.
     */
    @Rule public final StandInRule standIn = new StandInRule();

    @Before
    public void setUp() {
        logIn("1");
    }

    /**
     * The cast is unchecked, so id must name a TextView inside v's tree or the call throws
     * ClassCastException. An id that is not found gives a NullPointerException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter exists and holds exactly count rows, then inflates row 0 with no
     * recycled view. A list that settles at any other count never satisfies the wait. Because row
     * 0 is read, count must be at least 1.
     */
    private static View row(final ListView list, final int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * The query is appended after flag= without escaping, so callers pass the flag value followed
     * by any &name=value pairs, as in "ClickCustomerGuanZhu&uIdx=1&shopIdx=2".
     */
    private static String zHelper(String query) {
        return BridgeGet.baseUrl + "iData/iForCustomer/interZHelper.aspx?flag=" + query;
    }

    @Test
    public void signingInAddsTodayToTheHistory() throws Exception {
        final mySign sign = Robolectric.buildActivity(mySign.class).setup().get();
        // Waits on the sign-times text because it is filled after loading; the detail text is only
        // checked once this holds.
        waitFor(() -> text(sign.getWindow().getDecorView(), R.id.tv_signTimes).equals("0次"));
        assertEquals("暂无签到记录！", text(sign.getWindow().getDecorView(), R.id.tv_sign_detail));

        // After the sign-in click the list must hold exactly one row, and the toast and counter
        // are checked only after that row appears.
        sign.findViewById(R.id.rl_02).performClick();
        View first = row((ListView) sign.findViewById(R.id.lv_signList), 1);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1次", text(sign.getWindow().getDecorView(), R.id.tv_signTimes));
        // The check is by prefix, so the row may carry more text after today's yyyy-MM-dd date.
        assertTrue(text(first, R.id.tv_date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void followedShopShowsOnReturn() throws Exception {
        ActivityController<attentionShop> controller = Robolectric.buildActivity(attentionShop.class).setup();
        final View none = controller.get().findViewById(R.id.rl_none);
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        // Shop 2 is followed directly on the server while the screen is paused, so the row seen
        // after resume proves that the list is fetched again on resume.
        controller.pause();
        assertEquals("success", new BridgeGet().getJson(zHelper("ClickCustomerGuanZhu&uIdx=1&shopIdx=2")).getString("flag"));
        controller.resume();
        View first = row((ListView) controller.get().findViewById(R.id.lv), 1);
        assertEquals("星河数码", text(first, R.id.tv_title));
        // none is the view found before the reload, so the same view must end up hidden rather
        // than being replaced.
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void claimedCouponShowsOpensItsQrPageAndRefreshes() throws Exception {
        // Member 1 claims coupon 1 before the screen opens, so the first load must show it as the
        // only row.
        assertEquals("success", new BridgeGet().getCoupon("1", "1").getString("flag"));
        tickets_discount tickets = Robolectric.buildActivity(tickets_discount.class).setup().get();
        ListView list = (ListView) tickets.findViewById(R.id.lv);
        View first = row(list, 1);
        assertEquals("晨光服饰50元代金券", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_type).getVisibility());

        first.performClick();
        // A click on a coupon row starts AD with a url extra that points at the QR image page for
        // that coupon number.
        Intent qr = shadowOf(tickets).getNextStartedActivity();
        assertEquals(AD.class.getName(), qr.getComponent().getClassName());
        assertTrue(qr.getStringExtra("url").contains("ShowMyYouHuiQuanQrImg.aspx?couponNo="));

        // a second coupon appears after a pull on the list
        new BridgeGet().getCoupon("2", "1");
        View pull = tickets.findViewById(R.id.swipeRefreshLayout);
        // The three events form a drag at x=100 from y=20 down to y=300 over 100 ms. The final
        // row(list, 2) waits for the refreshed list to hold both coupons.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        row(list, 2);
    }

    @Test
    public void messagesShowWithTheUnreadOnesMarked() throws Exception {
        Activity msgs = Robolectric.buildActivity(myMsgList.class).setup().get();
        View first = row((ListView) msgs.findViewById(R.id.lv_msg), 3);
        assertEquals("欢迎使用商场APP", text(first, R.id.tv_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread).getVisibility());
        ListView list = (ListView) msgs.findViewById(R.id.lv_msg);
        // Row 2 is inflated with no recycled view, so its hidden mark comes only from its own
        // message.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.iv_unread).getVisibility());
    }
}
