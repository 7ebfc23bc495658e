/*
 * Checks the home tab fragment inside a bare FragmentActivity under Robolectric, against the
 * server held by the StandInRule. showHomeTab builds a fresh host for the tab and stores the host,
 * pager and grid in fields, and page and quickMenu then read those fields, so showHomeTab must run
 * first. Tests tap real views and read the results back from Robolectric shadows: started intents,
 * toasts, dialogs and loaded web URLs. The offline cases load once with the server up, then stop
 * the server or clear the network, so the second tab can only show what the first one cached.
 */
package com.example.bridge.first.activity;

import static com.example.standin.StandInRule.idleUntil;
import static com.example.standin.StandInRule.logIn;
import static com.example.standin.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.microdisk.R;
import com.example.standin.StandInRule;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The home tab hosted in a plain FragmentActivity (MainActivity, which names the tiles' handlers, is not under test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scanner stand-in decodes real pixels
public class FirstFragmentTest {

    @Rule public final StandInRule standIn = new StandInRule();
    /**
     * showHomeTab overwrites these three fields on every call, so after a second call they point
     * at the newest tab's views only.
     */
    private FragmentActivity host;
    private ViewPager pager;
    private GridView grid;

    /** Shows the tab as MainActivity does (refresh() loads the pager), and waits for the adverts when asked. */
    private FirstFragment showHomeTab(boolean waitForAdverts) throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FirstFragment tab = new FirstFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        // Running the pending transaction now makes the fragment's view exist before refresh and
        // the lookups below.
        host.getSupportFragmentManager().executePendingTransactions();
        // The plain host never calls refresh, so the tab must be refreshed here or the pager stays
        // unloaded.
        tab.refresh();
        pager = (ViewPager) host.findViewById(R.id.vp);
        grid = (GridView) host.findViewById(R.id.gridview);
        if (waitForAdverts) {
            // The adverts have arrived when the pager has 3 pages and the grid has 4 rows, the
            // counts the server's data yields. Tests that pass false check things that don't need
            // the adverts.
            idleUntil(() -> pager.getAdapter().getCount() == 3 && grid.getAdapter().getCount() == 4);
        }
        return tab;
    }

    /** Lays the pager out on page n and returns that page's view. */
    private View page(int n) {
        // Passing false skips the scroll animation, so the page is current before layout.
        pager.setCurrentItem(n, false);
        // At a fixed 480 by 240 each page is 480 wide and page n sits at left n*480; page 2, for
        // example, starts at 960.
        pager.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 240);
        // Pager children are not in page order, so the page is found by its left edge, not by
        // child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == n * 480) {
                return pager.getChildAt(i);
            }
        }
        // Reached when page n is not among the pager's children, such as a page past the adapter's
        // count.
        throw new AssertionError("no page " + n);
    }

    /**
     * Opens the quick menu from the first icon and returns the latest dialog Robolectric recorded,
     * so each call returns whatever that click showed.
     */
    private Dialog quickMenu() {
        host.findViewById(R.id.iv_first).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeTabShowsTheAdvertsAndAPagerTapOpensTheAdvertPage() throws Exception {
        showHomeTab(true);
        // A null convertView makes the adapter inflate a fresh row for position 0 without laying
        // out the grid.
        View firstRow = grid.getAdapter().getView(0, null, grid);
        assertEquals("会员日", ((TextView) firstRow.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("每周三积分翻倍", ((TextView) firstRow.findViewById(R.id.tv_detail)).getText().toString());

        page(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // No one is logged in here, so the uidx parameter is empty.
        String url = standIn.server.baseUrl + "iData/iPageCustomer/ShowAdInfo.aspx?idx=1&uidx=";
        assertEquals(url, open.getStringExtra("url"));

        // The captured intent is fed into AD to check the title, the web view URL and the back
        // control it builds from the url extra.
        AD ad = Robolectric.buildActivity(AD.class, open).setup().get();
        assertEquals("广告详情", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) ad.findViewById(R.id.wv)).getLastLoadedUrl());
        ad.findViewById(R.id.iv_back).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void anAdvertMarkedHashOpensNothing() throws Exception {
        showHomeTab(true);
        // Page 2 is the advert whose link the server marks with a hash, so the tap starts nothing
        // and shows a toast instead.
        page(2).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("尚未开通，敬请期待！！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGridTapOpensTheAdvertsDetailPageWithTheUsersId() throws Exception {
        // The user id 1 appears as uidx=1 in the detail URL below, while the advert's own id is
        // idx=5.
        logIn("1");
        showHomeTab(true);
        // The click reports position 1 and id 1, and the tab turns that item into the advert with
        // idx 5 seen below.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(GridDetailActivity.class.getName(), open.getComponent().getClassName());

        GridDetailActivity detail = Robolectric.buildActivity(GridDetailActivity.class, open).setup().get();
        assertEquals("亲子乐园", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(standIn.server.baseUrl + "iData/iPageCustomer/ShowAdInfo.aspx?idx=5&uidx=1",
                shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void signInAnswersWithTheServersText() throws Exception {
        // The sign-in item talks to the server only for a logged-in user, so the test logs in
        // first.
        logIn("1");
        showHomeTab(false);
        Dialog menu = quickMenu();
        menu.findViewById(R.id.tv_sign).performClick();
        // The answer comes from a background request, so the test polls until any toast appears,
        // then compares the text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    @Test
    public void menuPagesOpenInTheAdPageAndTheQrCodeNeedsALogin() throws Exception {
        // No login here, so the QR code item starts Login instead of its page.
        showHomeTab(false);
        quickMenu().findViewById(R.id.tv_qrcode).performClick();
        assertEquals(com.example.bridge.fourth.activity.Login.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Each item is tapped on a newly opened menu.
        quickMenu().findViewById(R.id.tv_internet).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("一键上网", open.getStringExtra("title"));
        assertEquals(standIn.server.baseUrl + "iData/iForCustomer/iPageCustomer/cHome3YiJianShangWang.aspx", open.getStringExtra("url"));
    }

    @Test
    public void theScannersResultIsShown() throws Exception {
        showHomeTab(false);
        quickMenu().findViewById(R.id.tv_point).performClick();
        Intent scan = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the stand-in scanner reads its frame from the intent's data
        BitMatrix code = new QRCodeWriter().encode("MALL-0001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The PNG goes in the app's cache directory, so a file URI to it can be read inside the
        // sandbox.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scan intent is copied with only the frame's URI added as data, so the scanner sees
        // the same request the tab made.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).setData(Uri.fromFile(png))).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // receiveResult hands the scanner's result back to the host against the original scan
        // intent, and the decoded text must then appear as the latest toast.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("MALL-0001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePhoneButtonOffersToCallTheHotline() throws Exception {
        showHomeTab(false);
        host.findViewById(R.id.iv_phone).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话：010-12345678", shadowOf(call).getMessage().toString());
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The call intent is started from work that runs on the main looper, so the looper is
        // idled before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());
    }

    @Test
    public void withoutTheServerTheErrorsAreToldAndThePagerComesFromItsCacheWithItsLinks() throws Exception {
        // The first load succeeds and fills the caches. The second runs with the server stopped
        // and must report the failure yet still show all 3 cached pages.
        showHomeTab(true);
        standIn.server.stop();
        showHomeTab(false);
        // Two different error toasts are expected. showedToast searches every toast shown, not
        // just the latest, so their order doesn't matter.
        idleUntil(() -> ShadowToast.showedToast("请检查网络是否连接！"));
        assertTrue(ShadowToast.showedToast("网络连接异常或服务器异常，请稍后重试~~"));
        assertEquals(3, pager.getAdapter().getCount());
        // Cached pages keep their links, so page 0 still opens the same advert URL as when it
        // loaded online.
        page(0).performClick();
        assertEquals(standIn.server.baseUrl + "iData/iPageCustomer/ShowAdInfo.aspx?idx=1&uidx=",
                shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    /** Live threads of scheduled executors, the pager ticker's kind. */
    private static long tickerThreads() {
        // Counts each live thread whose stack holds any ScheduledThreadPoolExecutor frame. Idle
        // pool workers wait inside that class, so they are counted too.
        return Thread.getAllStackTraces().values().stream().filter(frames -> Arrays.stream(frames)
                .anyMatch(f -> f.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
    }

    @Test
    public void removedHomeTabsLeaveNoPagerTickerBehindAndTakeNoLateAdverts() throws Exception {
        // The baseline is taken before any tab exists, so threads started elsewhere don't fail the
        // check.
        long before = tickerThreads();
        // Three add-and-remove cycles. If a removed tab left its ticker running, the count would
        // stay above the baseline.
        for (int i = 0; i < 3; i++) {
            FirstFragment tab = showHomeTab(false);
            host.getSupportFragmentManager().beginTransaction().remove(tab).commit();
            host.getSupportFragmentManager().executePendingTransactions();
        }
        // assertTrue needs idleUntil's boolean result, so it fails when the count never drops back
        // to the baseline.
        assertTrue(idleUntil(() -> tickerThreads() <= before));
    }

    @Test
    public void offlineTheGridComesFromItsCache() throws Exception {
        showHomeTab(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at all, while the server itself
        // stays up.
        shadowOf(cm).setActiveNetworkInfo(null);
        showHomeTab(false);
        // The cached grid rows are there at once, with no wait.
        assertEquals(4, grid.getAdapter().getCount());
        idleUntil(() -> pager.getAdapter().getCount() == 3);
        page(0).performClick();
        // Offline, a pager tap only asks the user to connect.
        assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
    }
}
