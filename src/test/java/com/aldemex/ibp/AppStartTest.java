/*
 * Drives the launcher through three starts against AppHost's local server: a fresh install, a
 * later start with a saved login and market, and a start whose city list request fails. A local
 * receiver registered before each test collects ACTION_GET_MARKET_RETURN broadcasts in
 * marketReturns, which the tests read by index to tell the splash screen's broadcast from the
 * picker's. Each test waits with runUntil for start data written off the main thread, passes the
 * guide as a user does, and checks the stored preferences, files and next activity, printing each
 * screen's texts. Test methods run in name order.
 */
package com.aldemex.ibp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.business.home.HomeFragment;
import com.aldemex.ibp.guide.AdvertisingModel;
import com.aldemex.ibp.guide.SplashActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.SelectCityProjectActivity;
import com.aldemex.ibp.main.model.CityProjectListModel;
import com.aldemex.ibp.service.db.UpdateDao;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app started as its users start it here (see the README): the launcher under Robolectric with the
 * stand-in server. Prints each screen it passes, the starts in the README's order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {

    /**
     * These paths are matched against the requests the server recorded, and CITY_LIST is also the
     * path made to fail.
     */
    private static final String CITY_LIST = "/servers.api/homeApi/getCityList";
    private static final String USER_LOGIN = "/servers.api/usersApi/userLogin";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This reads the same preferences the app writes, so the assertions see what the start stored.
     */
    private final SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(app);
    /** ACTION_GET_MARKET_RETURN broadcasts, as the market picker receives them */
    private final List<Intent> marketReturns = new CopyOnWriteArrayList<>();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new host, with its own server on a free port; tearDown stops it and
        // clears the server property.
        host = new AppHost();
        // Registered before any launch, so index 0 is always the splash screen's broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                marketReturns.add(intent);
            }
        }, new IntentFilter("ACTION_GET_MARKET_RETURN"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void freshInstallStoresTheStartDataAndShowsTheGuideThenTheLoginScreen() throws IOException {
        Activity splash = host.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        // The start data lands in several places from background work, so the test polls
        // startDataStored until every piece is present, for up to 10 s.
        assertTrue("start data stored", host.runUntil(this::startDataStored, 10000));
        System.out.println("-- fresh install:\n" + AppHost.screen(splash));

        String base = host.server.baseUrl();
        // Three cities for the four markets that startDataStored waits for, so at least one city
        // holds more than one market.
        assertEquals("cities with markets", 3, MarketHelper.getCityAndProjectList().size());
        CityProjectListModel sent = (CityProjectListModel) marketReturns.get(0).getSerializableExtra("CityProjectListModel");
        assertEquals(3, sent.getCityList().size());
        assertTrue("register cities", sp.getString("REGISTER_CITY").contains("杭州"));
        // The base URL ends with a slash, so paths are appended to it without one.
        assertEquals(base + "files/ibp.apk", sp.getString("APK_URL"));
        AdvertisingModel ad = JSON.parseObject(sp.getString("ADVERTISING_INFO"), AdvertisingModel.class);
        assertEquals(base + "files/ad.html", ad.getAdUrl());
        assertTrue("ad image cached", new File(ad.getLocalCacheImagePath()).isFile());
        assertEquals("the version check's download row", base + "files/ibp.apk",
                new UpdateDao(app).queryDownloadInfo("1.2.0").getRemotePath());
        // The whole text of the copied version.json is compared with the asset's.
        assertEquals("JS bundles copied", assetVersion(), jsVersion());
        // Without a saved account, the start sends no login request.
        assertFalse("no auto-login without an account", host.server.state().requests().contains(USER_LOGIN));

        // With no login saved, passing the guide leads to the login screen.
        Activity login = passGuide(splash);
        assertEquals(UserActivity.class, login.getClass());
        System.out.println(AppHost.screen(login));
    }

    @Test
    public void laterStartShowsTheAdThenMainForALoggedInUserWithAMarket() throws IOException {
        Activity splash = host.launch();
        assertTrue("start data stored", host.runUntil(this::startDataStored, 10000));
        passGuide(splash);
        // endRun closes screens and services but keeps stored data, so the markets and files from
        // this first launch serve the later start.
        host.endRun();
        // as a login leaves it: the user, the account, the login flags and the chosen market
        UserModel user = new UserModel();
        user.setType(1);
        user.setUserId("10001");
        user.setAccount("13800000001");
        UserHelper.saveRegisterUserInfo(user);
        UserHelper.saveAccountPassword("13800000001", "Park2024ok");
        UserHelper.setVisitorLogin(false);
        sp.putBoolean("IS_LOGIN", true);
        sp.putBoolean("KEY_IS_LOGIN", true);
        // Market "1001" is looked up among the markets stored by the first launch, which is why
        // that launch and its wait come first.
        MarketHelper.saveMarketInfo("10001", MarketHelper.getMarketInfoByMarketId("1001"));
        // bundles of an older version are replaced
        Files.writeString(jsVersionFile().toPath(), "{\"date\": \"2019-01-01\", \"version\": \"0.9.0\"}");

        // the ad for its seconds, then the home page
        splash = host.launch();
        // The ad shows right at launch, before any waiting.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_image).getVisibility());
        // The saved account makes the splash screen log in by itself while the ad shows.
        assertTrue("auto-login requested", host.runUntil(() -> host.server.state().requests().contains(USER_LOGIN), 10000));
        // peek leaves the queue untouched; null means the splash has not moved on yet.
        assertNull("the ad still shows", shadowOf(app).peekNextStartedActivity());
        // This advances the paused looper's clock by 3 s without real waiting, so the delayed move
        // past the ad runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = host.next();
        assertEquals(MainActivity.class, main.getClass());
        // The main screen opens on its first tab, found by the tag "MAIN_TAB_0".
        assertTrue("home tab", ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("MAIN_TAB_0") instanceof HomeFragment);
        // The older version.json written above must be replaced by the asset's copy within 5 s.
        assertTrue("JS bundles updated", host.runUntil(() -> assetVersion().equals(jsVersion()), 5000));
        System.out.println("-- later start, logged in, park chosen: the ad for 3 s, then\n" + AppHost.screen(main));
        host.endRun();

        // a tap on the ad opens its link over the home page
        splash = host.launch();
        // The tap comes before the looper clock is advanced, so it happens while the ad is still
        // up.
        splash.findViewById(R.id.splash_ad_image).performClick();
        Activity web = host.next();
        assertEquals(WebViewActivity.class, web.getClass());
        // The link opened is the ad URL stored at the first launch.
        assertEquals(host.server.baseUrl() + "files/ad.html", web.getIntent().getStringExtra(WebViewActivity.WEB_URL));
        System.out.println("-- later start, a tap on the ad: WebViewActivity " + web.getIntent().getStringExtra(WebViewActivity.WEB_URL));
        // The main screen is started too, so a second next() brings it up under the web page.
        assertEquals(MainActivity.class, host.next().getClass());
    }

    @Test
    public void startDataErrorStoresNoMarketsAndThePickerShowsNone() {
        // Only the city list request fails; the other start requests are still answered.
        host.server.state().failWith(CITY_LIST, 50000);
        Activity splash = host.launch();
        // On failure, the broadcast is still sent, but with no model in it.
        assertTrue("markets answered", host.runUntil(() -> !marketReturns.isEmpty(), 10000));
        assertNull(marketReturns.get(0).getSerializableExtra("CityProjectListModel"));
        // Nothing was saved, so the visitor path below has no market and goes to the picker.
        assertEquals(0, MarketHelper.getMarketCount());

        // login screen, "游客访问": no market, so the picker
        passGuide(splash).findViewById(R.id.visitor).performClick();
        Activity picker = host.next();
        assertEquals(SelectCityProjectActivity.class, picker.getClass());
        // The picker makes its own request and broadcast, so a size of 2 means the splash's plus
        // the picker's.
        assertTrue("picker answered", host.runUntil(() -> marketReturns.size() == 2, 10000));
        assertNull(marketReturns.get(1).getSerializableExtra("CityProjectListModel"));
        // An empty list shows no rows, and the side bar is hidden.
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.city_project_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, picker.findViewById(R.id.side_bar).getVisibility());
        System.out.println("-- the city list answered with an error, visitor:\n" + AppHost.screen(picker));
    }

    /** The user swipes to the guide's last page and taps its button: the next screen. */
    private Activity passGuide(Activity splash) {
        ((ViewPager) splash.findViewById(R.id.guide_view_pager)).setCurrentItem(2);
        splash.findViewById(R.id.guide_start_button).performClick();
        // next() runs the looper briefly, then brings up what the tap started.
        return host.next();
    }

    /**
     * Every piece of start data must be present; any one missing keeps runUntil waiting.
     */
    private boolean startDataStored() {
        // the seed's four markets: the save runs on its own thread
        return MarketHelper.getMarketCount() == 4 && !marketReturns.isEmpty()
                && !sp.getString("REGISTER_CITY").isEmpty() && !sp.getString("APK_URL").isEmpty()
                && !sp.getString("ADVERTISING_INFO").isEmpty()
                && new UpdateDao(app).queryDownloadInfo("1.2.0") != null && jsVersionFile().isFile();
    }

    private File jsVersionFile() {
        // The bundles are copied under the app's files directory, next to where the asset's
        // version is read from.
        return new File(app.getFilesDir(), "js_catalog/dist/version.json");
    }

    private String jsVersion() {
        try {
            return Files.readString(jsVersionFile().toPath());
        } catch (IOException e) {
            // A missing file gives null, so the comparisons inside runUntil just stay false until
            // the copy lands, instead of throwing.
            return null;
        }
    }

    private String assetVersion() {
        try {
            return new String(app.getAssets().open("dist/version.json").readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The asset ships with the app, so failing to read it ends the test at once.
            throw new IllegalStateException(e);
        }
    }
}
