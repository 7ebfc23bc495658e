/*
 * Robolectric tests of the comments screen, opened with a shopId extra. A logged-in post on shop
 * 3, which starts empty, must appear as row 0 with member 1's name. Blank input must bring a
 * prompt toast and stay in the box. Shop 1's two comments check that a recycled row shows its own
 * empty name. Posting without a login must offer Login.
 */
package com.example.microdisk;

import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.fourth.activity.Login;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shop comments: a posted comment comes back in the list, a refused one stays typed; posting needs a login. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Rule public final StandInRule standIn = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screen takes the shop from the shopId extra.
     */
    private CommentActivity open(String shopId) {
        return Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("shopId", shopId)).setup().get();
    }

    @Test
    public void postedCommentComesBackInTheList() throws Exception {
        logIn("1");
        CommentActivity activity = open("3");
        View none = activity.findViewById(R.id.rl_none);
        // Shop 3 starts with no comments, so the empty view shows before anything is posted.
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.btn_response).performClick();
        ((EditText) activity.findViewById(R.id.input_et)).setText("书很全 & 咖啡好喝");
        activity.findViewById(R.id.btn_submit).performClick();
        ListView list = (ListView) activity.findViewById(R.id.lv_comments);
        waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(View.GONE, none.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_layout).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("书很全 & 咖啡好喝", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("小明", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aCommentTheServerRefusesIsToldAndStaysTyped() throws Exception {
        logIn("1");
        CommentActivity activity = open("3");
        activity.findViewById(R.id.btn_response).performClick();
        EditText input = (EditText) activity.findViewById(R.id.input_et);
        // Three spaces are entered. The toast is waited for, and the box must still hold the three
        // spaces afterwards.
        input.setText("   ");
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals("   ", input.getText().toString());
    }

    @Test
    public void aRecycledRowShowsTheEmptyNameOfItsOwnComment() throws Exception {
        ListView list = (ListView) open("1").findViewById(R.id.lv_comments);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0's view is passed as the convertView for row 1, so any name left over from row 0
        // must be overwritten with row 1's empty name.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("试衣间有点少。", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void postingWhileLoggedOutOffersLogin() {
        // No logIn is done in this test, so submitting shows the login dialog.
        CommentActivity activity = open("1");
        activity.findViewById(R.id.btn_response).performClick();
        ((EditText) activity.findViewById(R.id.input_et)).setText("好");
        activity.findViewById(R.id.btn_submit).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
