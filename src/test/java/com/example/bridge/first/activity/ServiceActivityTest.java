/*
 * Launches ServiceActivity, checks that exactly one view shows its title text and that the back
 * control finishes it.
 */
package com.example.bridge.first.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.microdisk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    @Test
    public void showsItsTitleAndTheBackControlClosesIt() {
        ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so the
        // assertion also rules out other views containing the title.
        a.getWindow().getDecorView().findViewsWithText(titles, "服务", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
