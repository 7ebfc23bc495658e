/*
 * Tests the coupon list and coupon detail against the server's seed coupons. A logged-in claim
 * from the detail page is checked by fetching the user's unused coupons through BridgeGet. The
 * list must show a state icon per coupon, and a logged-out row tap must ask for login. An expired
 * coupon shows as such and its claim toasts the server's refusal. Started activities are recorded
 * rather than launched, so detail pages are built from the recorded or hand-made intent.
 */
package com.example.bridge.first.activity;

import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.fourth.activity.Login;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

    @Rule public final StandInRule standIn = new StandInRule();

    private static ListView couponList(Discount d) throws InterruptedException {
        ListView lv = (ListView) d.findViewById(R.id.lv);
        // An adapter appears only once the list reply has been handled.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aClaimedCouponComesBackInMyCoupons() throws Exception {
        logIn("1");
        Discount d = Robolectric.buildActivity(Discount.class).setup().get();
        ListView lv = couponList(d);
        lv.getAdapter().getView(0, null, lv).performClick();
        Intent open = shadowOf(d).getNextStartedActivity();
        // The first row carries detailIdx "1" to the detail page.
        assertEquals("1", open.getStringExtra("detailIdx"));

        // Built with the recorded intent so it receives the same detailIdx.
        Detail_Discount detail = Robolectric.buildActivity(Detail_Discount.class, open).setup().get();
        // The fields fill in from a server reply, so this waits for a non-empty title.
        waitFor(() -> text(detail, R.id.tv_title).length() > 0);
        assertEquals("晨光服饰50元代金券", text(detail, R.id.tv_title));
        assertEquals("￥50", text(detail, R.id.tv_price));
        assertEquals("活动时间：2015-01-01~2099-12-31", text(detail, R.id.tv_time));
        assertEquals("活动地址：L1-101 晨光服饰", text(detail, R.id.tv_address));
        // The web view loads the coupon's page for idx 1 from the server's base URL.
        assertEquals(standIn.server.baseUrl + "iData/iPageCustomer/CouponInfo.aspx?idx=1",
                shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        // tv_couponType acts as the claim button. After the success toast, BridgeGet queries the
        // server directly on the test thread to confirm the coupon was stored.
        detail.findViewById(R.id.tv_couponType).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject mine = new BridgeGet().getMyCouponList("1", "未使用");
        assertEquals("晨光服饰50元代金券", mine.getJSONArray("result").getJSONObject(0).getString("couponTitle"));
    }

    @Test
    public void couponRowsShowTheStateOfCoupunState() throws Exception {
        Discount d = Robolectric.buildActivity(Discount.class).setup().get();
        ListView lv = couponList(d);
        // seed coupons 1..4: ongoing, ongoing, expired, not started
        int[] icons = {R.drawable.iv_ining, R.drawable.iv_ining, R.drawable.iv_dateout, R.drawable.iv_notstart};
        // Four seed coupons give four rows.
        assertEquals(icons.length, lv.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            ImageView state = (ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_type);
            // Compares the resource id each row's state drawable was created from.
            assertEquals("row " + i, icons[i], shadowOf(state.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void aLoggedOutRowTapAsksForLoginFirst() throws Exception {
        Discount d = Robolectric.buildActivity(Discount.class).setup().get();
        ListView lv = couponList(d);
        lv.getAdapter().getView(0, null, lv).performClick();
        // Logged out, tapping a row shows a login prompt instead of opening the detail page.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未登录，请先登录后再查看", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredCouponSaysSoAndItsClaimGivesTheServersReason() throws Exception {
        logIn("1");
        // Opens coupon 3, an expired seed coupon, directly with a hand-made intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Detail_Discount.class).putExtra("detailIdx", "3");
        Detail_Discount detail = Robolectric.buildActivity(Detail_Discount.class, open).setup().get();
        TextView button = (TextView) detail.findViewById(R.id.tv_couponType);
        // The button's text and background switch to the expired state after the reply.
        waitFor(() -> button.getText().toString().equals("已过期"));
        assertEquals(R.drawable.coupon_out_date, shadowOf(button.getBackground()).getCreatedFromResId());
        // Clicking still sends a claim, and the toast carries the server's refusal text.
        button.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该优惠券不在领取时间内", ShadowToast.getTextOfLatestToast());
    }
}
