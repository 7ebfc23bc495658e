/*
 * Tests the launcher activity and the main tab host. The launcher tests cover the first-run guide,
 * the version check and a failed version request. The MainActivity tests cover tab switching,
 * recreation, the message dot and the exit dialog. Each test builds a fresh activity, with
 * StandInRule answering its requests. run() alternates real 50ms sleeps with 50ms looper advances,
 * so both server replies and delayed posts are processed. Started activities are only recorded, so
 * the tests read the next started intent rather than a live activity.
 */
package com.example.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.example.microdisk.R;
import com.example.standin.StandInRule;
import com.jalrovan.activity.IndoorNavActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The launcher (guide, version check) and the tab host (tabs, message dot, exit dialog). */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

    @Rule public final StandInRule standIn = new StandInRule();
    /**
     * Application context used for shared preferences and broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noNewMessage() {
        // The flag is static, so it is reset before each test to keep an earlier test from leaving
        // the dot shown.
        MyReceiver.mIsNewMsg = false;
    }

    private static void run(long millis) throws InterruptedException {
        // Example: run(2100) is 42 rounds of sleeping 50ms and advancing the looper 50ms.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastButtonGoesOnToMain() throws Exception {
        // With no preferences written, this is the first-run path that shows the guide.
        startActivity start = Robolectric.buildActivity(startActivity.class).setup().get();
        run(1000);
        ViewPager pager = start.findViewById(R.id.start_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages, whose button is then clicked.
        pager.setCurrentItem(2);
        start.findViewById(R.id.start_Btn).performClick();
        // Waits a little over two seconds before reading the started activity.
        run(2100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The first run also fetches map and data files; waitFor polls until both named files
        // exist.
        StandInRule.waitFor(() -> startActivity.getMapSvgCacheFile("10001_1.svg").exists()
                && new java.io.File(app.getExternalFilesDir(null), "data/10001/basic_data").exists());
    }

    @Test
    public void laterRunWithANewerServerVersionAsksAndIgnoreGoesOn() throws Exception {
        // isFirstIn false skips the guide, and a stored "0.9" is older than the server's version,
        // so the update dialog is expected.
        app.getSharedPreferences("FirstIn", 0).edit().putBoolean("isFirstIn", false).commit();
        app.getSharedPreferences("versionName", 0).edit().putString("versionName", "0.9").commit();
        startActivity start = Robolectric.buildActivity(startActivity.class).setup().get();
        // Polls up to 100 times at 50ms, about five seconds, for the dialog to appear.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            run(50);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新的版本，是否更新到新版本。", shadowOf(dialog).getMessage().toString());
        // The negative button ignores the update; the app then still moves on to MainActivity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(2100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Ignoring stores the version the server offered, "1.0", in place of "0.9".
        assertEquals("1.0", app.getSharedPreferences("versionName", 0).getString("versionName", null));
    }

    @Test
    public void laterRunGoesOnToMainWhenTheVersionRequestFails() throws Exception {
        app.getSharedPreferences("FirstIn", 0).edit().putBoolean("isFirstIn", false).commit();
        // With the server stopped the version request fails, and the launcher must still reach
        // MainActivity within three seconds.
        standIn.server.stop();
        startActivity start = Robolectric.buildActivity(startActivity.class).setup().get();
        run(3000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabButtonShowsItsTabAndTheMapButtonOpensTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tags and buttons are paired by index. The last pair goes back to the first tab, so
        // returning to home is checked too.
        String[] tags = {"third", "fourth", "fifth", "first"};
        int[] buttons = {R.id.rl003, R.id.rl004, R.id.rl005, R.id.rl001};
        for (int i = 0; i < tags.length; i++) {
            main.findViewById(buttons[i]).performClick();
            run(200);
            // The tag is the failure message, so a failure names the tab.
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertTrue(main.findViewById(buttons[i]).isSelected());
        }
        // rl002 opens IndoorNavActivity instead of switching tabs.
        main.findViewById(R.id.rl002).performClick();
        assertEquals(IndoorNavActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedMainShowsTheSameTabWithWhatWasTypedInIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl003).performClick();
        run(200);
        ((EditText) controller.get().getSupportFragmentManager().findFragmentByTag("third").getView()
                .findViewById(R.id.et_search)).setText("数码");
        // Destroys the activity and rebuilds it from saved state, as a configuration change would.
        controller.recreate();
        run(200);
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("third").isVisible());
        // The first tab must stay hidden, so recreation does not put the default tab back on top.
        assertFalse(fragments.findFragmentByTag("first").isVisible());
        assertEquals("数码", ((EditText) fragments.findFragmentByTag("third").getView()
                .findViewById(R.id.et_search)).getText().toString());
    }

    @Test
    public void aRecreatedMainAfterTheMapButtonShowsTheTabAndNotTheMapAgain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rl003).performClick();
        controller.get().findViewById(R.id.rl002).performClick();
        // Drains the map intent so the null check after recreation sees only what the recreated
        // activity starts.
        shadowOf(controller.get()).getNextStartedActivity();
        controller.recreate();
        run(200);
        // The recreated activity must not reopen the map.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("third").isVisible());
        assertTrue(controller.get().findViewById(R.id.rl003).isSelected());
    }

    @Test
    public void aPushShowsTheDotAndTheMineTabClearsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sent with the push library's message action; the dot is then checked after a tab click.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
        run(100);
        main.findViewById(R.id.rl003).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_msg_flag).getVisibility());
        // Opening the mine tab, rl005, must hide the dot again.
        main.findViewById(R.id.rl005).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.iv_my_msg_flag).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back must raise a confirmation dialog and leave the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出应用", shadowOf(dialog).getMessage().toString());
        assertTrue(!main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
