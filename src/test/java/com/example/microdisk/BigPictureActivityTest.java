/*
 * Opens the picture viewer with three picture names at position 0 and drives its image switcher
 * with raw touch events. A down at x=300 followed by an up at x=100 acts as a left swipe and moves
 * the counter from "1 / 3" to "2 / 3". A down and up at the same x=150 acts as a tap and must
 * finish the screen.
 */
package com.example.microdisk;

import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The picture viewer swipes to the next product picture; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class BigPictureActivityTest {

    @Rule public final StandInRule standIn = new StandInRule();

    /**
     * Each call builds a new event at y=200, using the current uptime as both the down time and
     * the event time.
     */
    private static void touch(BigPictureActivity activity, int action, float x) {
        long t = SystemClock.uptimeMillis();
        activity.findViewById(R.id.imageSwitcher1).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 200, 0));
    }

    @Test
    public void swipeLeftShowsTheNextPictureAndATapCloses() throws Exception {
        Intent intent = new Intent().putStringArrayListExtra("imgs",
                new ArrayList<>(Arrays.asList("product_1_1.png", "product_1_2.png", "product_4_1.png")));
        BigPictureActivity activity = Robolectric.buildActivity(BigPictureActivity.class, intent.putExtra("position", 0))
                .setup().get();
        TextView tag = (TextView) activity.findViewById(R.id.tv_tag);
        assertEquals("1 / 3", tag.getText().toString());

        touch(activity, MotionEvent.ACTION_DOWN, 300);
        touch(activity, MotionEvent.ACTION_UP, 100);
        // The new counter is waited for rather than asserted straight after the touch.
        waitFor(() -> "2 / 3".equals(tag.getText().toString()));

        touch(activity, MotionEvent.ACTION_DOWN, 150);
        touch(activity, MotionEvent.ACTION_UP, 150);
        assertTrue(activity.isFinishing());
    }
}
