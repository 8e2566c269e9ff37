package com.aldemex.ibp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.aldemex.ibp.guide.SplashActivity;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.main.MarketHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app started as its users start it here (see the README): the launcher under Robolectric with the
 * stand-in server. Prints each screen it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
    public void freshInstallShowsTheGuideThenTheLoginScreen() {
        Activity splash = host.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue("markets stored", host.runUntil(() -> MarketHelper.getMarketCount() > 0, 10000));
        System.out.println(AppHost.screen(splash));

        // the user swipes to the last guide page and taps its button
        ((ViewPager) splash.findViewById(R.id.guide_view_pager)).setCurrentItem(2);
        splash.findViewById(R.id.guide_start_button).performClick();
        Activity login = host.next();
        assertEquals(UserActivity.class, login.getClass());
        System.out.println(AppHost.screen(login));
    }
}
