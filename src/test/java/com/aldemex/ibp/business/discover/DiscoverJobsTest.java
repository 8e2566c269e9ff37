/*
 * Drives the Discover tab of MainActivity under Robolectric, using a fresh AppHost that logs a
 * user in with a chosen park and runs the app against its HTTP server. Every test starts with
 * openDiscover, which taps tab index 1 and waits for both the activity-list and company-wall
 * requests and for the first rows or the empty view. It then keeps the fragment's root view in the
 * discover field. Each test acts on that view as a user would and checks adapter contents, tab
 * titles, pager pages, the Weex page intents the app starts, and how many requests the server
 * logged.
 */
package com.aldemex.ibp.business.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.http.VKHttp;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.discover.fragment.ForumFragment;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.adapter.SectionsPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.taobao.weex.RenderContainer;
import com.vk.weex.WXPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Discover tab's jobs as a user meets them: the app started by a user who logged in and chose a
 * park, the 发现 tab tapped on the main screen, against the stand-in server (activities and company
 * wall from discover.json: park 1001 has 13 activities and a company wall, 1002 two activities and no
 * wall, 2001 neither).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    /**
     * Paths as they appear in the server's request log; count matches them exactly, so they must
     * match what the app sends character for character.
     */
    private static final String ACTIVE_LIST = "/servers.api/activeApi/getActiveListByMarketId";
    private static final String COMPANY_WALL = "/servers.api/companyWallApi/getCompanyWallsByMarketId";

    /**
     * Robolectric's application; the queue of started activities and the files directory used for
     * the Weex page paths both come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made new in setUp and stopped in tearDown, so the server's request log and any failures set
     * on it belong to one test only.
     */
    private AppHost host;
    private MainActivity main;
    /**
     * Root view of the DiscoverFragment, set by openDiscover; every view helper below searches
     * under it, so it stays null until openDiscover has run.
     */
    private View discover;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void activitiesPageOnUntilTheLastPageAndRefresh() {
        openDiscover("13800000001", "Park2024ok", "1001");
        RecyclerView list = discover.findViewById(R.id.discover_list_view);
        SmartRefreshLayout refresh = discover.findViewById(R.id.refreshLayout);
        // Park 1001 has 13 activities and only 10 show at first, so the first page holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        // the pinned activity first, then the latest start first
        assertEquals("创业者午餐会：融资那些事", title(list, 0));
        assertEquals("园区春季健步走", title(list, 1));

        // the last page: three more, then no more to load
        assertTrue(refresh.autoLoadMore());
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13));
        assertEquals("新春联欢会", title(list, 12));
        // Request count taken once the last page is in, to prove nothing more is asked for
        // afterwards.
        int requests = count(ACTIVE_LIST);
        // Waits for the layout to be back at rest, so the false returned on the next line comes
        // from paging having ended and not from a load still running.
        assertTrue(waitFor(() -> refresh.getState() == RefreshState.None));
        assertFalse(refresh.autoLoadMore());
        // A condition that never holds makes runUntil simply run the app for 500 ms, giving any
        // stray page request time to reach the server.
        host.runUntil(() -> false, 500);
        assertEquals(requests, count(ACTIVE_LIST));

        // pull to refresh: the first page again, and more to load
        assertTrue(refresh.autoRefresh());
        // Refresh replaces the 13 rows with the first page again, not appending to them.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 10));
        // Exactly one list request for the refresh.
        assertEquals(requests + 1, count(ACTIVE_LIST));
        assertTrue(waitFor(() -> refresh.getState() == RefreshState.None));
        // After the refresh the layout accepts load-more again, so refreshing resets the paging
        // and the end-of-list state.
        assertTrue(refresh.autoLoadMore());
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13));
    }

    @Test
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() {
        openDiscover("13800000001", "Park2024ok", "1001");
        // the network is gone while the next page loads
        System.setProperty(VKHttp.SERVER_PROPERTY, "http://127.0.0.1:1/");
        RecyclerView list = discover.findViewById(R.id.discover_list_view);
        SmartRefreshLayout refresh = discover.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoLoadMore());
        // The failed load still ends and the layout returns to rest, with no rows added.
        assertTrue(waitFor(() -> refresh.getState() == RefreshState.None));
        assertEquals(10, list.getAdapter().getItemCount());

        // back again: the second page
        System.setProperty(VKHttp.SERVER_PROPERTY, host.server.baseUrl());
        assertTrue(refresh.autoLoadMore());
        // Reaching 13 with the last activity at row 12 shows the retry asked for page two, not a
        // later page and not the first page again.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13));
        assertEquals("新春联欢会", title(list, 12));
    }

    @Test
    public void aParkWithoutActivitiesShowsTheNoContentView() {
        // Park 2001 has no activities, so openDiscover's wait ends on the empty view instead of on
        // rows.
        openDiscover("13800000001", "Park2024ok", "2001");
        assertEquals(View.VISIBLE, discover.findViewById(R.id.discover_active_null_view).getVisibility());
        assertEquals(View.GONE, discover.findViewById(R.id.discover_list_view).getVisibility());
        assertEquals("暂无活动，点击刷新", ((TextView) discover.findViewById(R.id.discover_active_null_view)).getText().toString());
    }

    @Test
    public void aCardAndItsSignUpButtonOpenTheActivityPage() {
        openDiscover("13800000001", "Park2024ok", "1001");
        RecyclerView list = discover.findViewById(R.id.discover_list_view);
        // Row 0 holds the pinned activity, the same one the first test sees first.
        View card = list.findViewHolderForAdapterPosition(0).itemView;

        // assertWeexPage takes the next started intent from the queue, so each click here is
        // matched with its own intent.
        card.findViewById(R.id.active_layout).performClick();
        JSONObject params = assertWeexPage("dist/views/activity/activityDetail.js");
        assertEquals("A1002", params.getString("actId"));
        // The current park's id is sent with the activity id.
        assertEquals("1001", params.getString("marketId"));

        assertEquals("立即报名", ((TextView) card.findViewById(R.id.active_sign_up_btn)).getText().toString());
        // The sign-up button opens the same detail page as the card, with the same activity id.
        card.findViewById(R.id.active_sign_up_btn).performClick();
        assertEquals("A1002", assertWeexPage("dist/views/activity/activityDetail.js").getString("actId"));
    }

    @Test
    public void searchOpensTheSearchPage() {
        openDiscover("13800000001", "Park2024ok", "1001");
        discover.findViewById(R.id.search).performClick();
        // Search opens the search page with the current park.
        JSONObject params = assertWeexPage("dist/views/findSearch/search.js");
        assertEquals("1001", params.getString("marketId"));
    }

    @Test
    public void theInformationTabShowsTheInformationPage() {
        openDiscover("13800000001", "Park2024ok", "1001");
        // Tab index 1 is the information tab; clicking the tab's view switches the pager to it.
        tabLayout().getTabAt(1).view.performClick();
        ViewPager pager = discover.findViewById(R.id.discover_fragment_container);
        assertEquals(1, pager.getCurrentItem());
        // pages() reads the fragments from the pager's adapter; the cast relies on that adapter
        // holding ForumFragment pages here.
        ForumFragment page = (ForumFragment) pages().get(1);
        // The page URI is the storage scheme followed by the absolute files path of js_catalog and
        // the bundle path.
        assertEquals("storage://" + jsCatalog() + "dist/views/consult/index.js", page.getArguments().getString("URI"));
        // the page bundle copied to files/js_catalog at start-up, rendered
        ViewGroup container = page.getView().findViewById(R.id.container);
        // One child in the container means Weex has rendered into it; the child is checked to be a
        // RenderContainer next.
        assertTrue(waitFor(() -> container.getChildCount() == 1));
        assertTrue(container.getChildAt(0) instanceof RenderContainer);
        // The progress view is hidden once the page has rendered.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aParkWithACompanyWallHasItsTab() {
        openDiscover("13800000001", "Park2024ok", "1001");
        // Park 1001 has a company wall, so a third tab is added after the two fixed ones.
        assertEquals(List.of("活动", "资讯", "企业墙"), tabTitles());
        tabLayout().getTabAt(2).view.performClick();
        ViewPager pager = discover.findViewById(R.id.discover_fragment_container);
        assertEquals(2, pager.getCurrentItem());
        ForumFragment wall = (ForumFragment) pages().get(2);
        // The wall tab's page loads the company-wall bundle from the same catalog.
        assertEquals("storage://" + jsCatalog() + "dist/views/companyWall/index.js", wall.getArguments().getString("URI"));
    }

    @Test
    public void changingToAParkWithoutACompanyWallRemovesItsTab() {
        openDiscover("13800000001", "Park2024ok", "1001");
        // Park 1001 starts with three tabs.
        assertEquals(3, tabTitles().size());

        // back on 首页, the park changed on its location prompt (saved, then the main screen told), then 发现
        main.getTabView(0).performClick();
        // Wall request count before the change, so the wait below needs a fresh probe for the new
        // park.
        int probes = count(COMPANY_WALL);
        // Saves park 1002 as the current user's choice and then tells the main screen, in that
        // order, as the home location prompt does.
        MarketHelper.saveMarketInfo(UserHelper.getUserId(), MarketHelper.getMarketInfoByMarketId("1002"));
        main.refreshMarket();
        main.getTabView(1).performClick();
        // Both must hold: the app asked again about the wall, and the tab strip lost the wall tab.
        assertTrue(waitFor(() -> count(COMPANY_WALL) > probes && tabTitles().size() == 2));
        assertEquals(List.of("活动", "资讯"), tabTitles());
        ViewPager pager = discover.findViewById(R.id.discover_fragment_container);
        // The pager drops the page too, so tabs and pages stay at two each.
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView list = discover.findViewById(R.id.discover_list_view);
        // The activity list is reloaded for park 1002, which has two activities.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("漕河泾企业开放日", title(list, 0));
    }

    /** The main screen of that user and park, the 发现 tab tapped, its first answers in. */
    private void openDiscover(String account, String password, String marketId) {
        // main is kept for later tab taps.
        main = host.openMain(account, password, marketId);
        main.getTabView(1).performClick();
        // Both first requests have reached the server, but their answers may still be binding,
        // hence the second wait below.
        assertTrue(waitFor(() -> count(ACTIVE_LIST) > 0 && count(COMPANY_WALL) > 0));
        // The main screen tags its tab fragments by index; MAIN_TAB_1 is the Discover tab.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("MAIN_TAB_1");
        assertTrue(fragment instanceof DiscoverFragment);
        discover = fragment.getView();
        RecyclerView list = discover.findViewById(R.id.discover_list_view);
        View noContent = discover.findViewById(R.id.discover_active_null_view);
        // Either rows or the empty view, so this covers parks with and without activities.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() > 0 || noContent.getVisibility() == View.VISIBLE));
    }

    /** The WXPageActivity the app started last: its page under files/js_catalog, its params. */
    private JSONObject assertWeexPage(String page) {
        // getNextStartedActivity removes the oldest start not yet read and returns null when none
        // is left, which assertNotNull catches.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("storage://" + jsCatalog() + page, intent.getDataString());
        // The params extra is a JSON string, parsed so tests can read single fields.
        return JSON.parseObject(intent.getStringExtra("params"));
    }

    private String jsCatalog() {
        // Ends with a slash so the page paths can be appended directly.
        return app.getFilesDir().getAbsolutePath() + "/js_catalog/";
    }

    private TabLayout tabLayout() {
        return discover.findViewById(R.id.tabLayout);
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        TabLayout tabs = tabLayout();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles come from each tab's custom TextView, not from the tab's own text.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        return titles;
    }

    private List<Fragment> pages() {
        List<Fragment> pages = new ArrayList<>();
        ViewPager pager = discover.findViewById(R.id.discover_fragment_container);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(((SectionsPagerAdapter) pager.getAdapter()).getItem(i));
        }
        return pages;
    }

    /** The title a row of the list shows at that position. */
    private static String title(RecyclerView list, int position) {
        // Creates and binds a fresh holder of view type 0 instead of reading an on-screen row, so
        // positions off screen, such as 12, can still be read. This assumes type 0 is the activity
        // row.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.active_title_view)).getText().toString();
    }

    private int count(String path) {
        // The request log holds one entry per request, so frequency gives the number of times that
        // path was asked for.
        return Collections.frequency(host.server.state().requests(), path);
    }

    /** Runs the app (its animations too) until the condition holds, for up to 10 s. */
    private boolean waitFor(BooleanSupplier condition) {
        // A wall-clock limit of 10 s, measured across all rounds.
        long deadline = System.currentTimeMillis() + 10000;
        // Each round lets the host run for up to 50 ms and stops as soon as the condition holds.
        while (!host.runUntil(condition, 50)) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // Then moves the main looper's clock 100 ms ahead, so animations and delayed posts
            // advance between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }
}
