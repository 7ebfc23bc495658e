/*
 * Opens Appointment, waits for its list from the server, and checks the row count. It then checks
 * that the third row opens AD with a page URL built on the server's base URL and a matching title.
 */
package com.example.bridge.first.activity;

import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    @Rule public final StandInRule standIn = new StandInRule();

    @Test
    public void listsTheAppointmentsAndARowOpensItsPage() throws Exception {
        Appointment a = Robolectric.buildActivity(Appointment.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());
        // getView builds a fresh row whose own click listener starts the page; for index 2 the URL
        // carries subject=3.
        lv.getAdapter().getView(2, null, lv).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(AD.class.getName(), page.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl + "iData/iPageCustomer/Appointment.aspx?subject=3", page.getStringExtra("url"));
        assertEquals("私人造型", page.getStringExtra("title"));
    }
}
