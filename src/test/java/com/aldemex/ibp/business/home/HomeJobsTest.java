/*
 * Drives the home tab of MainActivity under Robolectric against the HTTP server of a fresh AppHost
 * per test. Most tests call openHome, which logs the fixed account into a park and waits until the
 * provider row has children, the sign that the home data is bound. Tests then tap views and read
 * the next started Intent through nextStarted, which first lets the app run for 100 ms. They also
 * inspect dialogs through ShadowDialog and count request paths in the server's log. pullToRefresh
 * is public and static so other tests can drive the same pull.
 */
package com.aldemex.ibp.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.business.home.activity.ServerActivity;
import com.aldemex.ibp.business.home.model.CustomMenuConfigModel;
import com.aldemex.ibp.business.service.FunctionHelper;
import com.aldemex.ibp.constant.ActionConstant;
import com.aldemex.ibp.constant.KeyConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.widget.banner.Banner;
import com.orhanobut.hawk.Hawk;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's jobs against the stand-in server: the home data and its taps, pull-to-refresh, the
 * message red point, the shortcuts with their approval badge, and the GPS offer to switch parks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Park2024ok";
    /**
     * Request path of the home data, counted by count.
     */
    private static final String INDEX_INFO = "/servers.api/homeApi/indexInfo";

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
    public void homeDataShowsSortedAndEachTapOpensItsPage() {
        MainActivity main = openHome("1001");
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());

        // banners: a link opens as a web page, an activity as its detail page
        Banner banner = main.findViewById(R.id.first_fragment_banner);
        // Park 1001's home data has three banners.
        assertEquals(3, banner.getViewPager().getAdapter().getCount());
        // tapBanner selects the page without animation and clicks the child on screen.
        tapBanner(banner, 0);
        // A link banner opens WebViewActivity with the link resolved against the server's base
        // URL.
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.baseUrl() + "files/ad.html", page.getStringExtra(WebViewActivity.WEB_URL));
        tapBanner(banner, 1);
        assertWeexPage(WeexJumpConstant.JUMP_ACTIVE_DETAIL, "\"actId\":\"A1002\"");

        // notices in the marquee
        assertEquals("园区5月停水通知,春季消防演练安排", notices(main));
        ((ViewFlipper) main.findViewById(R.id.viewFlipper)).getChildAt(0).performClick();
        // A null param skips the params check; only the page is compared.
        assertWeexPage(WeexJumpConstant.JUMP_MARKET_NOTICE, null);

        // activity cards, the top one first; the signed-up one in the reminder strip
        ViewGroup actives = main.findViewById(R.id.home_active_layout);
        // Two activity cards, and the first card's text includes the signed-up activity, the same
        // one shown in the reminder strip.
        assertEquals(2, actives.getChildCount());
        assertTrue(AppHost.screen(actives.getChildAt(0)).contains("企业招聘会"));
        assertTrue(AppHost.screen(main.findViewById(R.id.convenientBanner)).contains("企业招聘会"));
        // The second card opens the detail page of the other activity.
        actives.getChildAt(1).findViewById(R.id.active_layout).performClick();
        assertWeexPage(WeexJumpConstant.JUMP_ACTIVE_DETAIL, "\"actId\":\"A1001\"");

        // vacant shops and providers in their order
        ViewGroup shops = main.findViewById(R.id.home_vacant_layout);
        // As the literal shows, AppHost.screen puts each text on its own line after a newline and
        // two spaces, in view order: name then area for each shop.
        assertEquals("\n  一号楼101\n  120m²\n  二号楼208\n  86m²\n  三号楼305\n  240m²", AppHost.screen(shops));
        shops.getChildAt(0).findViewById(R.id.vacantItemContainer).performClick();
        assertWeexPage(WeexJumpConstant.JUMP_EMPTY_SHOP_DETAIL, "\"id\":\"V1001\"");
        ViewGroup providers = main.findViewById(R.id.home_provider_layout);
        assertEquals("\n  安心财税\n  财税服务\n  首单8折\n  捷达快印\n  办公服务", AppHost.screen(providers));
        // Index 1 is the second provider; its detail page gets that provider's id.
        providers.getChildAt(1).findViewById(R.id.providerItemContainer).performClick();
        assertWeexPage(WeexJumpConstant.JUMP_SERVICE_PROVIDER_DETAIL, "\"id\":\"P1002\"");
    }

    @Test
    public void homeWithNoActivitiesHidesTheirSections() {
        // Park 1002 has no activities.
        MainActivity main = openHome("1002");
        assertEquals(View.GONE, main.findViewById(R.id.active_title_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_active_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.convenientBanner).getVisibility());
        // The empty view stays hidden because shops and providers are still shown.
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());
        assertTrue(AppHost.screen(main.findViewById(R.id.home_vacant_layout)).contains("A座1201"));
        assertTrue(AppHost.screen(main.findViewById(R.id.home_provider_layout)).contains("绿植租摆"));
    }

    @Test
    public void emptyMarketShowsTheEmptyViewAndPullToRefreshAlwaysStops() {
        // Opened directly rather than through openHome, whose wait for providers would never end
        // for park 3001.
        MainActivity main = host.openMain(PHONE, PASSWORD, "3001");
        assertTrue(host.runUntil(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, main.findViewById(R.id.first_fragment_banner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.marqueeTextView).getVisibility());

        // a pull reloads and stops, also when the server fails
        int asked = count(INDEX_INFO);
        pullToRefresh(host, main);
        assertEquals(asked + 1, count(INDEX_INFO));
        // From here the server answers the home-data path with code 50000.
        host.server.state().failWith(INDEX_INFO, 50000);
        // pullToRefresh asserts the refresh ended, so this proves the refresh stops on a server
        // error too.
        pullToRefresh(host, main);
        assertEquals(asked + 2, count(INDEX_INFO));
    }

    @Test
    public void messageRedPointAndMessageCentre() {
        MainActivity main = openHome("1001");
        // The red point appears once the unread message count has come in.
        assertTrue(host.runUntil(() -> main.findViewById(R.id.red_point).getVisibility() == View.VISIBLE, 10000));
        main.findViewById(R.id.my_message_container).performClick();
        // The message icon opens the message centre page.
        assertTrue(nextStarted().getDataString().endsWith("dist/views/msgCenter/message.js"));
    }

    @Test
    public void visitorGetsTheNoLoginDialogFromTheMessageIcon() {
        // Null account and password open the app as a visitor.
        MainActivity main = host.openMain(null, null, "1001");
        // A visitor is waited on by the vacant-shop section instead of the provider row.
        assertTrue(host.runUntil(() -> main.findViewById(R.id.home_vacant_layout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, main.findViewById(R.id.red_point).getVisibility());
        main.findViewById(R.id.my_message_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.screen(dialog.getWindow().getDecorView()).contains("尚未登录"));
        // The dialog replaces the page: nothing was started.
        assertNull(nextStarted());
    }

    @Test
    public void shortcutsFromTheMenuConfigOrSavedWithTheApprovalBadge() {
        MainActivity main = openHome("1001");
        RecyclerView grid = main.findViewById(R.id.home_function_link);
        // no saved shortcuts: the park's home menu, then "更多"
        assertTrue(host.runUntil(() -> shortcuts(grid).equals("报事报修,审批表单 2,在线账单,更多"), 10000));
        // The menu config fetched for the park is stored in Hawk under this key.
        CustomMenuConfigModel config = Hawk.get(KeyConstant.HAWK_KEY.MENU_CONFIG_MODEL);
        assertEquals("1001", config.getMarketId());
        assertEquals(4, config.getManageList().size());
        // Cell 3 is the more cell, which opens ServerActivity.
        grid.getChildAt(3).performClick();
        assertEquals(ServerActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the user's saved shortcuts, shown when the menu permissions are refreshed
        FunctionHelper.saveHomeLinkMenu(app, "10001", "1001", "105,206");
        // The menu-permission broadcast makes the home tab rebuild the grid, now from the saved
        // ids.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActionConstant.PUBLIC_SERVICE.ACTION_MENU_PERMISSION));
        // The saved shortcuts replace the park menu, and the approval badge is kept.
        assertTrue(host.runUntil(() -> shortcuts(grid).equals("意见反馈,审批表单 2,更多"), 10000));
    }

    @Test
    public void gpsFixNearAnotherParkOffersToSwitch() {
        // Granted before opening, so the home tab can listen for location from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = openHome("1001");

        // standing at 漕河泾创业园
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.16900);
        fix.setLongitude(121.39760);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered location listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until the latest dialog is an AlertDialog and showing.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screen(dialog.getWindow().getDecorView()).contains("检测到当前的位置在漕河泾创业园附近，是否切换到漕河泾创业园"));

        // The positive button accepts the switch.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> false, 100);
        // The new park is saved as user 10001's selection.
        assertEquals("1002", MarketHelper.getSelectMarketInfo("10001").getMarketId());
        assertEquals("漕河泾创业园", ((TextView) main.findViewById(R.id.location_text_view)).getText().toString());
        // The notices reload for the new park.
        assertTrue(host.runUntil(() -> notices(main).equals("漕河泾园区电梯检修通知"), 10000));
    }

    /** The seed user's home tab with the park's home data shown. */
    private MainActivity openHome(String marketId) {
        MainActivity main = host.openMain(PHONE, PASSWORD, marketId);
        // The provider row filling is taken as the sign that the home data is bound.
        assertTrue("home data shown", host.runUntil(
                () -> ((ViewGroup) main.findViewById(R.id.home_provider_layout)).getChildCount() > 0, 10000));
        return main;
    }

    /** The user pulls the home page down: it reloads, and the refresh ends. */
    public static void pullToRefresh(AppHost host, MainActivity main) {
        SmartRefreshLayout refresh = main.findViewById(R.id.home_refreshLayout);
        // autoRefresh starts the pull as if dragged.
        refresh.autoRefresh();
        // Moves the main looper clock 1 s so the refresh animation runs and the reload is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("refresh stopped", host.runUntil(() -> {
            // Each poll moves the clock another 500 ms, so the finishing animation can bring the
            // state back to None.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return refresh.getState() == RefreshState.None;
        }, 10000));
    }

    private static void tapBanner(Banner banner, int position) {
        // No animation, so the scroll lands at once.
        banner.getViewPager().setCurrentItem(position, false);
        ViewGroup pager = banner.getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Children need not be in adapter order, so the page on screen is found as the one
            // whose left edge equals the pager's scroll.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        // No child lines up with the scroll.
        throw new AssertionError("no banner page at " + position);
    }

    private void assertWeexPage(String page, String param) {
        Intent intent = nextStarted();
        assertNotNull(intent);
        // The data string doubles as the failure message.
        assertTrue(intent.getDataString(), intent.getDataString().endsWith(page));
        if (param != null) {
            assertTrue(intent.getStringExtra("params"), intent.getStringExtra("params").contains(param));
        }
    }

    /** The notices in the marquee, comma-separated. */
    private static String notices(MainActivity main) {
        ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            items.add(((TextView) flipper.getChildAt(i)).getText().toString());
        }
        return String.join(",", items);
    }

    /** The shortcuts shown: name and badge, comma-separated. */
    private static String shortcuts(RecyclerView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Joins a cell's lines with spaces, so a name and its badge read as one item.
            items.add(AppHost.screen(grid.getChildAt(i)).replace("\n  ", " ").trim());
        }
        return String.join(",", items);
    }

    private Intent nextStarted() {
        // Runs the app for 100 ms first, so a start posted by the click is done before the queue
        // is read.
        host.runUntil(() -> false, 100);
        return shadowOf(app).getNextStartedActivity();
    }

    private int count(String path) {
        // count() returns long, so it is cast for comparison with int.
        return (int) host.server.state().requests().stream().filter(path::equals).count();
    }
}
