/*
 * Checks the main screen's tabs, its first-run guide and the masking ad dialog under Robolectric,
 * through a fresh AppHost in each test that logs in with one phone, one password and a market id.
 * Tabs are switched by clicking their views and checked through the fragment manager's MAIN_TAB_
 * tags. Screen text is read through AppHost.screen, dialogs through ShadowDialog, and started
 * activities through the application's shadow. Waits are host.runUntil calls, some with a
 * condition that never holds so they only let time pass, and main-looper idling for the ad delay
 * and the splash ad.
 */
package com.aldemex.ibp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.business.discover.DiscoverFragment;
import com.aldemex.ibp.business.home.HomeFragment;
import com.aldemex.ibp.business.home.HomeJobsTest;
import com.aldemex.ibp.business.me.MeFragment;
import com.aldemex.ibp.constant.AppConstant;
import com.vk.weex.WXPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The main screen's own jobs after login and the park choice, against the stand-in server: the tabs
 * with the first-run guide, and the masking ad (picture or coupon) over the home and "me" tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The login that openMain performs in every test.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Park2024ok";
    /**
     * Path of the ad request, counted in the server's request log.
     */
    private static final String MASKING_ADS = "/member.api/mbMaskingAdsApi/getMaskingAds";
    /**
     * Tab positions; the same numbers form the fragment tags MAIN_TAB_0 to MAIN_TAB_2 checked in
     * assertShown.
     */
    private static final int HOME = 0;
    private static final int DISCOVER = 1;
    private static final int ME = 2;

    /**
     * The application whose shadow records the activities started, read by nextStarted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tabsSwitchAndTheFirstRunGuideShowsOnce() {
        MainActivity main = host.openMain(PHONE, PASSWORD, "1001");
        // the guide over the home data: the park switch, then the Discover tab, then gone
        assertTrue(host.runUntil(() -> shows(main, "点击这里切换项目"), 10000));
        main.findViewById(R.id.guide_button).performClick();
        // The condition never holds, so this only lets 100 ms of work run before the next step of
        // the guide is checked.
        host.runUntil(() -> false, 100);
        assertTrue(shows(main, "在发现里看看园区活动和资讯"));
        main.findViewById(R.id.guide_button).performClick();
        host.runUntil(() -> false, 100);
        assertFalse(shows(main, "在发现里看看园区活动和资讯"));

        main.getTabView(DISCOVER).performClick();
        host.runUntil(() -> false, 100);
        assertShown(main, DISCOVER, DiscoverFragment.class);
        main.getTabView(ME).performClick();
        host.runUntil(() -> false, 100);
        assertShown(main, ME, MeFragment.class);
        main.getTabView(HOME).performClick();
        host.runUntil(() -> false, 100);
        assertShown(main, HOME, HomeFragment.class);
        // the activities' "更多" is the Discover tab
        main.findViewById(R.id.active_more).performClick();
        host.runUntil(() -> false, 100);
        assertShown(main, DISCOVER, DiscoverFragment.class);

        // not again, neither after a reload nor at a later start
        main.getTabView(HOME).performClick();
        // Reloads the home data through HomeJobsTest's pull-to-refresh; the guide must not come
        // back afterwards.
        HomeJobsTest.pullToRefresh(host, main);
        assertFalse(shows(main, "点击这里切换项目"));
        // Ends this run before laterStart launches the app again.
        host.endRun();
        MainActivity later = laterStart();
        // Waits for the home tab's vacant layout to show before checking that the guide stays off.
        assertTrue(host.runUntil(() -> later.findViewById(R.id.home_vacant_layout).getVisibility() == View.VISIBLE, 10000));
        assertFalse(shows(later, "点击这里切换项目"));
    }

    @Test
    public void maskingAdPictureOpensItsWebPage() {
        host.openMain(PHONE, PASSWORD, "1001");
        Dialog ad = awaitAd();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_pic_view).getVisibility());
        // A picture ad: the picture view is shown and the coupon view is gone.
        assertEquals(View.GONE, ad.findViewById(R.id.rl_bond_view).getVisibility());

        ad.findViewById(R.id.iv_pic_view).performClick();
        // Tapping the picture closes the dialog before the page starts.
        assertFalse(ad.isShowing());
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.baseUrl() + "files/ad.html", page.getStringExtra(WebViewActivity.WEB_URL));
        assertEquals("园区开放日", page.getStringExtra(WebViewActivity.WEB_ACTIVITY_TITLE));
    }

    @Test
    public void adShownOnceIsNotShownAgainAndItsWeexPageOpens() {
        MainActivity main = host.openMain(PHONE, PASSWORD, "1002");
        // the home coupon: a discount in tenths
        Dialog ad = awaitAd();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.rl_bond_view).getVisibility());
        assertEquals("8.5折", text(ad, R.id.tv_bond_amount_discount));
        ad.findViewById(R.id.icon_close).performClick();
        assertFalse(ad.isShowing());

        // the "me" picture, shown once: its tap opens the Weex page
        main.getTabView(ME).performClick();
        // The same dialog object is shown again for the Me tab, so waiting on it is enough.
        assertTrue(host.runUntil(ad::isShowing, 10000));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.iv_pic_view).getVisibility());
        ad.findViewById(R.id.iv_pic_view).performClick();
        Intent page = nextStarted();
        assertEquals(WXPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString().endsWith("dist/views/activity/avdActivity.js"));

        // back to "me": the server offers it again, the app doesn't show it
        int asked = count(MASKING_ADS);
        main.getTabView(HOME).performClick();
        main.getTabView(ME).performClick();
        assertTrue(host.runUntil(() -> count(MASKING_ADS) > asked, 10000));
        // One more second after the new request gives a dialog time to open; it has to stay
        // closed.
        host.runUntil(() -> false, 1000);
        assertFalse(ad.isShowing());
    }

    @Test
    public void couponClaimShowsSuccessAndARepeatedClaimIsRefused() {
        MainActivity main = host.openMain(PHONE, PASSWORD, "1001");
        Dialog ad = awaitAd();
        ad.findViewById(R.id.icon_close).performClick();

        main.getTabView(ME).performClick();
        // In market 1001 the Me tab shows a coupon, so the wait needs the dialog showing with its
        // coupon view visible.
        assertTrue(host.runUntil(() -> ad.isShowing() && ad.findViewById(R.id.rl_bond_view).getVisibility() == View.VISIBLE, 10000));
        assertEquals("停车券", text(ad, R.id.tv_bond_name));
        assertEquals("¥", text(ad, R.id.price_holder));
        assertEquals("10", text(ad, R.id.tv_bond_amount_discount));
        ad.findViewById(R.id.btn_get_bond).performClick();
        assertTrue(host.runUntil(() -> !ad.isShowing(), 10000));
        // The success toast is read from its own view through AppHost.screen.
        assertTrue(AppHost.screen(ShadowToast.getLatestToast().getView()).contains("领取成功"));

        // the coupon ad shows every time; a second claim is refused with the server's word
        main.getTabView(HOME).performClick();
        main.getTabView(ME).performClick();
        assertTrue(host.runUntil(ad::isShowing, 10000));
        ad.findViewById(R.id.btn_get_bond).performClick();
        assertTrue(host.runUntil(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused claim leaves the dialog open.
        assertTrue(ad.isShowing());
    }

    /** The ad dialog the home tab asks for a second after the main screen opens. */
    private Dialog awaitAd() {
        // One second of main-looper time before polling for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-element array lets the lambda store the dialog it finds.
        Dialog[] ad = {null};
        assertTrue("ad shown", host.runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The picture and the coupon ads both sit in a dialog holding iv_pic_view, so that
                // view marks the ad dialog among all shown dialogs; the last match wins.
                if (dialog.isShowing() && dialog.findViewById(R.id.iv_pic_view) != null) {
                    ad[0] = dialog;
                }
            }
            return ad[0] != null;
        }, 10000));
        return ad[0];
    }

    /** A later start of the app: the splash ad for its seconds, then the main screen. */
    private MainActivity laterStart() {
        host.launch();
        host.runUntil(() -> false, 200);
        // Idles for the splash ad's display time in seconds, after which the main screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConstant.NORMAL.DISPLAY_ADVERTISING_TIME));
        return (MainActivity) host.next();
    }

    private Intent nextStarted() {
        // Lets pending starts go through, then takes the next intent the application recorded.
        host.runUntil(() -> false, 100);
        return shadowOf(app).getNextStartedActivity();
    }

    private int count(String path) {
        // Counts the exact path matches in the request log, with each repeat counted.
        return (int) host.server.state().requests().stream().filter(path::equals).count();
    }

    private static void assertShown(MainActivity main, int tab, Class<? extends Fragment> type) {
        // Checks all three tags: the chosen tab must be a visible fragment of the given type, and
        // every other tab is either never created or hidden.
        for (int i = 0; i < 3; i++) {
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("MAIN_TAB_" + i);
            if (i == tab) {
                assertTrue(type.isInstance(fragment));
                assertTrue(fragment.isVisible());
            } else {
                assertTrue(fragment == null || fragment.isHidden());
            }
        }
    }

    private static boolean shows(MainActivity main, String text) {
        // The text must appear right after a newline and two spaces in the dump that
        // AppHost.screen returns.
        return AppHost.screen(main).contains("\n  " + text);
    }

    /**
     * Reads a dialog TextView's text as a String.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
