package com.example.bridge.first.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        BridgeGet.baseUrl = server.baseUrl;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheAppointmentsAndARowOpensItsPage() throws Exception {
        Appointment a = Robolectric.buildActivity(Appointment.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.lv);
        for (int i = 0; i < 250 && lv.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, lv.getAdapter().getCount());
        lv.getAdapter().getView(2, null, lv).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(AD.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl + "iData/iPageCustomer/Appointment.aspx?subject=3", page.getStringExtra("url"));
        assertEquals("私人造型", page.getStringExtra("title"));
    }
}
