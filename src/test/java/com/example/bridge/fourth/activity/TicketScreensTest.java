/*
 * Opens each of three ticket screens in turn with Robolectric, clicks its iv_back control, and
 * checks that the screen is finishing. The screen's simple class name labels any failure.
 */
package com.example.bridge.fourth.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.microdisk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest {

    @Test
    public void eachTicketScreenOpensAndItsBackControlClosesIt() {
        // No StandInRule and no login are used here, unlike the other screen tests.
        List<Class<? extends Activity>> screens = Arrays.asList(tickets_buy.class, tickets_records.class, tickets_action.class);
        for (Class<? extends Activity> screen : screens) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.iv_back).performClick();
            assertTrue(screen.getSimpleName(), a.isFinishing());
        }
    }
}
