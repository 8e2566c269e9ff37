package com.aldemex.ibp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.dao.FunctionPermissionDao;
import com.aldemex.ibp.business.discover.fragment.ActiveFragment;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.dao.MarketHistoryDao;
import com.aldemex.ibp.main.model.MarketHistoryModel;
import com.aldemex.ibp.main.model.MarketModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the park (market) on the picker, as the app reaches it: after "游客访问" on the login screen
 * with no park chosen yet, and from the home page's park name to change it; by the list, the search and a
 * location fix. Against the stand-in server's cities and parks.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketChoiceTest {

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

    /** A screen low enough that the list of seven rows scrolls under the letter bar. */
    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void pickFromTheListAfterTheLetterBar() {
        Activity picker = openPickerAsVisitor();
        RecyclerView list = picker.findViewById(R.id.city_project_list);
        // each city, then its parks; the city without parks is left out
        assertTrue(AppHost.screen(picker).contains("全部项目\n  S　上海\n  2个项目\n  张江科创园\n  漕河泾创业园"));
        assertEquals(7, list.getAdapter().getItemCount());
        assertNull("北京 below the fold", row(list, "B　北京"));

        touchLetter(picker, 1, 2);
        assertTrue(AppHost.screen(picker).contains("B　北京\n  1个项目\n  中关村软件园"));
        touchLetter(picker, 0, 2);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        row(list, "漕河泾创业园").performClick();
        assertChosen("1002", UserHelper.VISITOR_USER_ID);
        assertHome(host.next(), "漕河泾创业园");
    }

    @Test
    public void pickBySearch() {
        Activity picker = openPickerAsVisitor();
        RecyclerView results = picker.findViewById(R.id.search_project_list);

        // no park or city by that name: an empty result in place of the list
        type(picker, "深圳");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.city_project_list).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        type(picker, "鸡湖");
        assertEquals(1, results.getAdapter().getItemCount());
        row(results, "金鸡湖商务园").performClick();
        assertChosen("2001", UserHelper.VISITOR_USER_ID);
        assertHome(host.next(), "金鸡湖商务园");
    }

    @Test
    public void pickByLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity picker = openPickerAsVisitor();
        TextView gpsMarket = picker.findViewById(R.id.gps_market_view);
        assertEquals("正在定位…", gpsMarket.getText().toString());

        // 12 km west of 漕河泾创业园, the nearest park: none offered, a tap does nothing
        fix(locationManager, 31.16889, 121.27160);
        assertEquals("附近10公里内没有项目", gpsMarket.getText().toString());
        gpsMarket.performClick();
        assertFalse(picker.isFinishing());

        // 1 km east of it
        fix(locationManager, 31.16889, 121.40810);
        assertEquals("漕河泾创业园", gpsMarket.getText().toString());
        gpsMarket.performClick();
        assertChosen("1002", UserHelper.VISITOR_USER_ID);
        assertHome(host.next(), "漕河泾创业园");
    }

    @Test
    public void changeFromHome() {
        MainActivity main = host.openMain("13800000001", "Park2024ok", "1001");
        FunctionPermissionDao permissions = new FunctionPermissionDao(app);
        assertTrue(permissions.queryFunctionPermission("10001").hasBillPermission());
        // Discover opened once, then back to the home page
        main.getTabView(1).performClick();
        host.runUntil(() -> false, 500);
        main.getTabView(0).performClick();

        // a park of another company: the home page shows it, Discover lists it, no menu permissions there
        Activity picker = changePark(main);
        assertEquals(View.GONE, picker.findViewById(R.id.already_read_container).getVisibility());
        row(picker.findViewById(R.id.city_project_list), "金鸡湖商务园").performClick();
        returnResult(main, picker);
        assertChosen("2001", "10001");
        assertEquals("金鸡湖商务园", ((TextView) main.findViewById(R.id.location_text_view)).getText().toString());
        assertEquals("2001", discoverMarket(main).getMarketId());
        assertTrue("permissions of the new park", host.runUntil(
                () -> !permissions.queryFunctionPermission("10001").hasBillPermission(), 10000));

        // back to a park of the user's company, from the list under the recent choice
        picker = changePark(main);
        assertEquals(List.of("金鸡湖商务园"), texts(picker.findViewById(R.id.already_read_list)));
        row(picker.findViewById(R.id.city_project_list), "漕河泾创业园").performClick();
        returnResult(main, picker);
        assertTrue(host.runUntil(() -> permissions.queryFunctionPermission("10001").hasBillPermission(), 10000));
        assertEquals("1002", discoverMarket(main).getMarketId());

        // the newest choice first
        picker = changePark(main);
        assertEquals(List.of("漕河泾创业园", "金鸡湖商务园"), texts(picker.findViewById(R.id.already_read_list)));
    }

    /** The first start, the guide, "游客访问" on the login screen: no park yet, so the picker with the parks. */
    private Activity openPickerAsVisitor() {
        Activity splash = host.launch();
        assertTrue(host.runUntil(() -> MarketHelper.getMarketCount() == 4, 10000));
        ((ViewPager) splash.findViewById(R.id.guide_view_pager)).setCurrentItem(2);
        splash.findViewById(R.id.guide_start_button).performClick();
        host.next().findViewById(R.id.visitor).performClick();
        return nextPicker();
    }

    /** A tap on the park's name on the home page: the picker, its parks listed. */
    private Activity changePark(MainActivity main) {
        main.findViewById(R.id.location_text_view).performClick();
        return nextPicker();
    }

    /** The picker the app started, once the parks from the server are listed. */
    private Activity nextPicker() {
        Activity picker = host.next();
        assertTrue(picker instanceof SelectCityProjectActivity);
        RecyclerView list = picker.findViewById(R.id.city_project_list);
        assertTrue("parks listed", host.runUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        settle();
        return picker;
    }

    /** The picker finished with its result: Android hands it to the activity that started it. */
    private void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        host.runUntil(() -> false, 200);
    }

    private void assertChosen(String marketId, String userId) {
        assertEquals(marketId, MarketHelper.getSelectMarketInfo(userId).getMarketId());
        List<MarketHistoryModel> history = new MarketHistoryDao(app).queryAlreadyReadMarketList(userId);
        assertEquals(marketId, history.get(0).getMarketId());
    }

    private void assertHome(Activity next, String marketName) {
        assertTrue(next instanceof MainActivity);
        assertEquals(marketName, ((TextView) next.findViewById(R.id.location_text_view)).getText().toString());
    }

    /** The market Discover's activity list asks the server for. */
    private MarketModel discoverMarket(MainActivity main) {
        Fragment discover = main.getSupportFragmentManager().findFragmentByTag("MAIN_TAB_1");
        for (Fragment page : discover.getChildFragmentManager().getFragments()) {
            if (page instanceof ActiveFragment) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(page, "discoverPresenter"), "marketModel");
            }
        }
        throw new AssertionError("no activity list");
    }

    /** A finger down and up on the letter bar's index-th of count letters. */
    private void touchLetter(Activity picker, int index, int count) {
        View sideBar = picker.findViewById(R.id.side_bar);
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        float y = sideBar.getHeight() * (index + 0.5f) / count;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sideBar.getWidth() / 2f, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sideBar.getWidth() / 2f, y, 0));
        settle();
    }

    private void type(Activity picker, String text) {
        ((EditText) picker.findViewById(R.id.search_edit)).setText(text);
        settle();
    }

    /** The main thread's work done and a frame drawn, so the lists show what they were given. */
    private void settle() {
        host.runUntil(() -> false, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void fix(LocationManager locationManager, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        host.runUntil(() -> false, 100);
    }

    /** The row of the list that shows the text, or null when none is laid out. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (TextView view : textViews(row)) {
                if (view.isShown() && text.contentEquals(view.getText())) {
                    return row;
                }
            }
        }
        return null;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
