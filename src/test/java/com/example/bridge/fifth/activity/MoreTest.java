/*
 * Tests MoreActivity and the pages it opens: feedback validation, clearing the cache, the about
 * page's login gate and share, and each plain page's back control. Activities are built directly.
 * started() pops the next recorded start, and confirm() presses the positive button of the latest
 * dialog. waitFor polls for results that depend on the server's reply.
 */
package com.example.bridge.fifth.activity;

import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.example.bridge.fourth.activity.Login;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** MoreActivity and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule public final StandInRule standIn = new StandInRule();

    private static String started(Activity a) {
        // Each call consumes one recorded start, so calls must follow the order of the clicks;
        // with none recorded this throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackWithABadContactIsRefusedBeforeSending() throws Exception {
        logIn("1");
        final Suggestions s = Robolectric.buildActivity(Suggestions.class).setup().get();
        ((EditText) s.findViewById(R.id.et_suggestion)).setText("停车场指示牌 再多一些");
        s.findViewById(R.id.bt_submit).performClick();
        // With only the suggestion text filled in, the submit is refused as incomplete.
        assertEquals("请把信息填写完整！", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.et_mail)).setText("me@mail");
        s.findViewById(R.id.bt_submit).performClick();
        // "me@mail" is refused as a contact and the page stays open.
        assertEquals("QQ号或emial地址不正确，请重新输入。。。", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        ((EditText) s.findViewById(R.id.et_mail)).setText("me@mail.example.com");
        s.findViewById(R.id.bt_submit).performClick();
        // A well-formed address is sent; the page finishes once the server replies, and only then
        // is the toast checked.
        waitFor(s::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearsTheCacheAndOpensItsPages() throws Exception {
        // Mounted storage lets the activity use its external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        File cached = new File(more.getExternalCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 zero bytes; the toast below reports them as 2048 / 1024 = 2.00KB.
            out.write(new byte[2048]);
        }
        more.findViewById(R.id.rl_03).performClick();
        // Clearing happens only after the dialog is confirmed, and the file is gone afterwards.
        confirm();
        assertEquals("清空缓存成功！2.00KB", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        more.findViewById(R.id.rl_02).performClick();
        assertEquals(AppUsehelp.class.getName(), started(more));
        more.findViewById(R.id.rl_04).performClick();
        // rl_04 also asks first, then opens Login.
        confirm();
        assertEquals(Login.class.getName(), started(more));
        more.findViewById(R.id.rl_05).performClick();
        assertEquals(Introductions.class.getName(), started(more));
        more.findViewById(R.id.rl_06).performClick();
        assertEquals(About.class.getName(), started(more));
        more.findViewById(R.id.ll_back).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void aboutNeedsLoginThenShares() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // Logged out, sharing opens Login.
        about.findViewById(R.id.rl_share).performClick();
        assertEquals(Login.class.getName(), started(about));

        logIn("1");
        about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.rl_feedback).performClick();
        assertEquals(Suggestions.class.getName(), started(about));
        about.findViewById(R.id.rl_share).performClick();
        Intent share = shadowOf(about).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent carries the share text with the
        // app's link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://www.mall-share.example"));
    }

    @Test
    public void plainPagesOpenAndCloseWithTheirBackControl() {
        // Each page must finish when its tv_back is clicked; the page name labels a failure.
        Class<?>[] pages = {MemberRight.class, AppUsehelp.class, Introductions.class, CommentToMy.class};
        for (Class<?> page : pages) {
            Activity a = Robolectric.buildActivity(page.asSubclass(Activity.class)).setup().get();
            a.findViewById(R.id.tv_back).performClick();
            assertTrue(page.getSimpleName(), a.isFinishing());
        }
    }
}
