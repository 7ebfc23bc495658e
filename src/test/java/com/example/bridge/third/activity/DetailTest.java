/*
 * Robolectric tests of the shop detail screen. The first test opens shop 5 as member 1 and checks
 * its texts and which feature rows show. It follows each click into the Intent it starts, follows
 * the shop, and then finds it in the shops tab's followed list using ThirdFragmentTest's helpers.
 * The second test counts Volley NetworkDispatcher threads to check that destroyed detail screens
 * leave no extra request threads behind.
 */
package com.example.bridge.third.activity;

import static com.example.standin.StandInRule.idleUntil;
import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.bridge.first.activity.AD;
import com.example.microdisk.BigPictureActivity;
import com.example.microdisk.R;
import com.example.standin.StandInRule;
import com.jalrovan.activity.IndoorNavActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The shop detail page: texts, feature rows, gallery, map, share, a follow that reaches the followed list; closing it ends its request threads. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Rule public final StandInRule standIn = new StandInRule();
    /**
     * Started activities are read from the application shadow, and each click's Intent is consumed
     * in turn.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void detailShowsTheShopAndAFollowShowsInTheFollowedList() throws Exception {
        logIn("1");
        Detail detail = Robolectric.buildActivity(Detail.class, new Intent().putExtra("idx", "5")).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
        // Waits until both the title and the gallery hold data before any assertion.
        waitFor(() -> title.length() > 0 && gallery.getCount() > 0);
        assertEquals("川味小馆", title.getText().toString());
        assertEquals("在线订座", ((TextView) detail.findViewById(R.id.tv_detail_book)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.rv_detail_tuan).getVisibility());

        detail.findViewById(R.id.rv_detail_book).performClick();
        Intent ad = app.getNextStartedActivity();
        assertEquals(AD.class.getName(), ad.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl + "iData/iPageCustomer/ShopYuDing.aspx?shopIdx=5", ad.getStringExtra("url"));

        // performItemClick(null, 1, 1) picks the second picture. The viewer must then get both
        // pictures and position 1.
        gallery.performItemClick(null, 1, 1);
        Intent big = app.getNextStartedActivity();
        assertEquals(BigPictureActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(2, big.getStringArrayListExtra("imgs").size());
        assertEquals(1, big.getIntExtra("position", -1));

        detail.findViewById(R.id.rl_toIndoorMap).performClick();
        Intent map = app.getNextStartedActivity();
        assertEquals(IndoorNavActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("L1-103", map.getStringExtra("areaId"));

        detail.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, app.getNextStartedActivity().getAction());

        ImageView collect = (ImageView) detail.findViewById(R.id.iv_collect);
        collect.performClick();
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The id of the drawable's source resource shows that the follow icon switched to its
        // followed state.
        assertEquals(R.drawable.detail_collect_true, shadowOf(collect.getDrawable()).getCreatedFromResId());

        // showTab builds a fresh host for the shops tab. Its heart opens the followed list, which
        // must then hold this shop first.
        View tab = ThirdFragmentTest.showTab();
        tab.findViewById(R.id.iv_like).performClick();
        ListView followed = (ListView) tab.findViewById(R.id.lv_collect);
        waitFor(() -> ThirdFragmentTest.rows(followed) > 0);
        assertEquals(View.VISIBLE, followed.getVisibility());
        assertEquals("川味小馆", ThirdFragmentTest.cell(followed, 0, R.id.tv_title));
    }

    /**
     * Counts the live threads of Volley's NetworkDispatcher type across the whole JVM.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void closedDetailScreensLeaveNoRequestThreadsBehind() throws Exception {
        Intent shop = new Intent().putExtra("idx", "5");
        // The first screen is built and destroyed before the count is taken, so the queue threads
        // it starts are already in the baseline.
        Robolectric.buildActivity(Detail.class, shop).setup().pause().stop().destroy(); // also starts RequestManager's queue
        long before = requestThreads();
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(Detail.class, shop).setup().pause().stop().destroy();
        }
        // After three more screens open and close, idleUntil must see the count fall back to the
        // baseline or below.
        assertTrue(idleUntil(() -> requestThreads() <= before));
    }
}
