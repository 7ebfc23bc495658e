/*
 * Tests the "my" tab hosted alone in a bare FragmentActivity, and the member QR page. Login state
 * comes either from values written straight into userInfo preferences or from logIn. The member's
 * name and the logout reply come from the server, so the tests wait for them with waitFor.
 * started() pops the next recorded start in click order.
 */
package com.example.bridge.fifth.activity;

import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.userInfo;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.example.bridge.fourth.activity.Login;
import com.example.bridge.fourth.activity.tickets_discount;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "my" tab (FifthFragment) in a plain FragmentActivity, and User_QRActivity. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Rule public final StandInRule standIn = new StandInRule();

    private static FragmentActivity showTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FifthFragment()).commit();
        // Runs the commit at once so the fragment's views exist before any findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutEveryRowAsksForLogin() {
        FragmentActivity host = showTab();
        // Logged out: the login icon shows and the logout button is gone.
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_login).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.bt_out).getVisibility());
        host.findViewById(R.id.rl_WDYHQ).performClick();
        // Logged out, a row opens Login.
        assertEquals(Login.class.getName(), started(host));
        host.findViewById(R.id.tv_more).performClick();
        // The more entry opens MoreActivity even when logged out.
        assertEquals(MoreActivity.class.getName(), started(host));
    }

    @Test
    public void loggedInShowsTheMemberOpensRowsAndLogsOut() throws Exception {
        // Writing uIdx and userName makes the tab treat the user as logged in.
        userInfo().edit().putString("uIdx", "1").putString("userName", "13800000001").commit();
        final FragmentActivity host = showTab();
        // The name is filled in from the server reply, so the test waits for it.
        waitFor(() -> ((TextView) host.findViewById(R.id.tv_name)).getText().toString().equals("小明"));
        assertEquals(View.GONE, host.findViewById(R.id.iv_login).getVisibility());
        host.findViewById(R.id.rl_WDYHQ).performClick();
        assertEquals(tickets_discount.class.getName(), started(host));
        host.findViewById(R.id.rl_HYQY).performClick();
        assertEquals(MemberRight.class.getName(), started(host));

        // Logout goes to the server; its reply removes uIdx and shows the login icon before the
        // dialog is dismissed.
        host.findViewById(R.id.bt_out).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您已退出登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(userInfo().getString("uIdx", null));
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_login).getVisibility());
        // Confirming the dialog then opens Login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Login.class.getName(), started(host));
    }

    @Test
    public void logoutReplyAfterTheScreenIsClosedShowsNoDialog() throws Exception {
        userInfo().edit().putString("uIdx", "1").putString("userName", "13800000001").commit();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FifthFragment()).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.get().findViewById(R.id.bt_out).performClick();
        // The screen is finished and destroyed before the logout reply can arrive.
        controller.get().finish();
        controller.pause().stop().destroy();

        // Waiting for uIdx to clear proves the reply was handled. The null-dialog check is then
        // not just early.
        waitFor(() -> userInfo().getString("uIdx", null) == null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void qrPageShowsTheMembersNickname() throws Exception {
        logIn("1");
        final User_QRActivity qr = Robolectric.buildActivity(User_QRActivity.class).setup().get();
        // tv_QR becomes visible once the member data has loaded, after which the nickname can be
        // read.
        waitFor(() -> qr.findViewById(R.id.tv_QR).getVisibility() == View.VISIBLE);
        assertEquals("小明", ((TextView) qr.findViewById(R.id.small_tv_QR)).getText().toString());
        qr.findViewById(R.id.iv_back).performClick();
        assertTrue(qr.isFinishing());
    }
}
