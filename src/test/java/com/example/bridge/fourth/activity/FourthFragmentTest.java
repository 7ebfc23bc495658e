package com.example.bridge.fourth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.first.activity.AD;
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
public class FourthFragmentTest {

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
    public void benefitsTabListsTheAppointmentsAndARowOpensItsPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FourthFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView lv = (ListView) host.findViewById(R.id.lv);
        for (int i = 0; i < 250 && lv.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("儿童摄影", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("亲子", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());

        row.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(AD.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl + "iData/iPageCustomer/Appointment.aspx?subject=1", page.getStringExtra("url"));
        assertEquals("儿童摄影", page.getStringExtra("title"));
    }
}
