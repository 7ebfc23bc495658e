/*
 * Hosts FourthFragment in a bare FragmentActivity against the StandInRule server and checks its
 * appointment list. The list shows the server's three rows, and tapping a row opens AD with that
 * subject's page URL and title. Detaching and attaching the tab must not list rows twice. When the
 * server answers a web page instead of the list, a network toast must appear.
 */
package com.example.bridge.fourth.activity;

import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bridge.first.activity.AD;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.example.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FourthFragmentTest {

    @Rule public final StandInRule standIn = new StandInRule();

    @Test
    public void benefitsTabListsTheAppointmentsAndARowOpensItsPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FourthFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView lv = (ListView) host.findViewById(R.id.lv);
        // The adapter is set only once the list data has arrived, so a non-null adapter means
        // loading is done.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("儿童摄影", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("亲子", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());

        row.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(AD.class.getName(), page.getComponent().getClassName());
        // The first row is subject 1, and its title comes along as the page title.
        assertEquals(standIn.server.baseUrl + "iData/iPageCustomer/Appointment.aspx?subject=1", page.getStringExtra("url"));
        assertEquals("儿童摄影", page.getStringExtra("title"));
    }

    @Test
    public void aRecreatedTabListsEachAppointmentOnce() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FourthFragment tab = new FourthFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> ((ListView) host.findViewById(R.id.lv)).getAdapter() != null);

        // Detaching and attaching destroy and rebuild the tab's view, which loads the list again.
        // Keeping 3 rows shows the first load's rows were not added a second time.
        host.getSupportFragmentManager().beginTransaction().detach(tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The list is looked up again after attach, since the old view was destroyed.
        ListView lv = (ListView) host.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void anErrorPageInsteadOfTheListShowsTheNetworkMessage() throws Exception {
        // the mall answers its plain web page for the list request
        BridgeGet.baseUrl = standIn.server.baseUrl + "iData/Error.aspx?for=";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FourthFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // This toast must appear when the reply is the web page instead of the list.
        waitFor(() -> "请检查网络是否连接正常！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
