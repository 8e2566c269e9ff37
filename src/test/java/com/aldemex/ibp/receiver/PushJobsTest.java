/*
 * Checks the app's handling of push. AppHost launches the app and logs in against its server,
 * host.push delivers JPush broadcasts, and JPushInterface.serviceAlias reads back the alias the
 * app last set. A notification that is opened is judged by the next Intent the application
 * started. A notification that is received is judged by the server paths the app requested while
 * handling it, taken from the server's request log by asked. Each test builds a new AppHost in
 * setUp and stops it in tearDown.
 */
package com.aldemex.ibp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.me.SettingActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.SelectCityProjectActivity;
import com.aldemex.ibp.main.dao.ContractDao;
import com.vk.weex.WXPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Push against the JPush stand-in and the stand-in server: the alias set at login and deleted at
 * switch-off and logout (a timed-out call retried), an opened notification routed by its type, one
 * received while the app runs refreshing data, and one opened while logged out opened after login.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Park2024ok";
    /**
     * The id this phone and password log in as: it is both the expected alias and the ibp_user_id
     * a notification must carry to be acted on.
     */
    private static final String USER_ID = "10001";
    /**
     * Paths as the server's request log records them, with a leading slash; they are matched with
     * contains.
     */
    private static final String CONTRACTS = "/servers.api/contractApi/getContractList";
    private static final String TENANT = "/servers.api/usersApi/getUserTenantByUserId";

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
    public void aliasSetAtLoginDeletedAtSwitchOffAndLogoutTimeOutsRetried() {
        MainActivity main = host.openMain(PHONE, PASSWORD, "1001");
        assertEquals(USER_ID, JPushInterface.serviceAlias());
        // Tab 2 hosts the fragment tagged MAIN_TAB_2, whose view holds the setting entry.
        main.getTabView(2).performClick();
        // The condition never holds, so this just runs the looper for 300 ms while the tab's
        // fragment is created.
        host.runUntil(() -> false, 300);
        main.getSupportFragmentManager().findFragmentByTag("MAIN_TAB_2").requireView().findViewById(R.id.setting).performClick();
        Activity settings = host.next();
        assertEquals(SettingActivity.class, settings.getClass());

        // The next alias call times out once, so the alias ends up deleted only if the app retries
        // it.
        JPushInterface.timeOutNextAliasCall();
        settings.findViewById(R.id.setting_notification_switch).performClick();
        assertTrue(host.runUntil(() -> JPushInterface.serviceAlias() == null, 5000));
        JPushInterface.timeOutNextAliasCall();
        // Switching back on sets the user id as the alias again, also through one timed-out call.
        settings.findViewById(R.id.setting_notification_switch).performClick();
        assertTrue(host.runUntil(() -> USER_ID.equals(JPushInterface.serviceAlias()), 5000));

        // Logout deletes the alias even though notifications are switched on.
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(host.runUntil(() -> JPushInterface.serviceAlias() == null, 5000));
    }

    @Test
    public void anOpenedNotificationOpensThePageOfItsType() {
        host.openMain(PHONE, PASSWORD, "1001");
        // Discards the activity starts left over from launch and login, so each open below reads
        // only the Intent its own notification started.
        drainStarted();
        // Types 1 and 3 get their page with no appUrl given, while types 2, 4 and 7 are sent with
        // one.
        assertPage(open(1, USER_ID, null, "B1"), "dist/views/onlineBill/billDetails.js", "B1");
        assertPage(open(2, USER_ID, "dist/views/MyRevision/details.js", "R1"), "dist/views/MyRevision/details.js", "R1");
        assertPage(open(3, USER_ID, null, "F1"), "dist/views/ComplaintOpinion/details.js", "F1");
        Intent active = open(4, USER_ID, "dist/views/activity/activityDetail.js", "A1");
        assertPage(active, "dist/views/activity/activityDetail.js", "A1");
        // Activity notifications carry the id a second time, as actId in params.
        assertTrue(active.getStringExtra("params").contains("\"actId\":\"A1\""));
        assertPage(open(7, USER_ID, "dist/views/meetingRoom/roomOrderDetails.js", "M1"), "dist/views/meetingRoom/roomOrderDetails.js", "M1");
        // Type 9 opens the message list, and no id is checked for it.
        assertPage(open(9, USER_ID, null, "X1"), "dist/views/msgCenter/message.js", null);
        // another user's notification is dropped
        assertNull(open(1, "10002", null, "B2"));
    }

    @Test
    public void receivedWhileRunningCertificationAndPermissionsRefresh() {
        host.openMain(PHONE, PASSWORD, "1001");
        ContractDao contracts = new ContractDao(app);
        // Waits for the certified user info and the two stored contracts, so the count below
        // starts at 2.
        assertTrue(host.runUntil(() -> UserHelper.getCertifiedUserInfo() != null
                && contracts.queryMyContractList(USER_ID).size() == 2, 10000));
        // Ends one of the two contracts on the server only; the local list keeps 2 entries until a
        // refresh fetches it again.
        host.server.state().endContract("HT-1002-0047");

        // a certification status no refresh is made for
        List<String> asked = asked(() -> received(5, "3"));
        assertTrue(asked.toString(), !asked.contains(CONTRACTS) && !asked.contains(TENANT));
        // certified: the contracts and the default company
        asked = asked(() -> received(5, "1"));
        // The count drops from 2 to 1 because the refreshed list no longer has the ended contract.
        assertTrue(host.runUntil(() -> contracts.queryMyContractList(USER_ID).size() == 1, 5000));
        assertTrue(asked.toString(), asked.contains(TENANT));
        // menu permissions: the contracts and the permissions in the park
        asked = asked(() -> received(6, null));
        assertTrue(asked.toString(), asked.contains(CONTRACTS) && asked.contains("/servers.api/usersApi/getPermissionByUserId"));
    }

    @Test
    public void openedWhileLoggedOutIsOpenedAfterLogin() {
        // Nobody is logged in, so after the guide the app goes to the login screen, not the
        // picker.
        Activity splash = host.launch();
        host.runUntil(() -> MarketHelper.getMarketCount() > 0, 10000);
        ((ViewPager) splash.findViewById(R.id.guide_view_pager)).setCurrentItem(2);
        splash.findViewById(R.id.guide_start_button).performClick();
        assertEquals(UserActivity.class, host.next().getClass());

        // The notification is opened while logged out: the login screen comes up again, and the
        // notification is kept under NOTIFICATION_SAVE.
        host.push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra(1, USER_ID, null, "B1"));
        Activity login = host.next();
        assertEquals(UserActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(PHONE);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(host.runUntil(() -> SharedPreferencesHelper.getInstance(app).getBoolean("KEY_IS_LOGIN"), 10000));
        // With no park chosen after login, the app opens the picker; onMarketClick is called
        // directly instead of tapping a row.
        SelectCityProjectActivity picker = (SelectCityProjectActivity) host.next();
        picker.onMarketClick(MarketHelper.getMarketInfoByMarketId("1001"));
        assertEquals(MainActivity.class, host.next().getClass());

        // The kept notification is opened only after the home page, with the same routing as for a
        // running app.
        assertPage(shadowOf(app).getNextStartedActivity(), "dist/views/onlineBill/billDetails.js", "B1");
        // Once opened, the kept entry reads as empty.
        assertEquals("", SharedPreferencesHelper.getInstance(app).getString("NOTIFICATION_SAVE"));
    }

    // ---- the push service's part ----

    private static String extra(int type, String userId, String appUrl, String id) {
        // For example, extra(1, "10001", null, "B1") gives
        // {"ibp_notification_type":1,"ibp_user_id":"10001","ibp_id":"B1"}; the appUrl pair is
        // added only when appUrl is not null.
        return "{\"ibp_notification_type\":" + type + ",\"ibp_user_id\":\"" + userId + "\",\"ibp_id\":\"" + id + "\""
                + (appUrl == null ? "" : ",\"appUrl\":\"" + appUrl + "\"") + "}";
    }

    /** The notification tapped: the screen it started, or null. */
    private Intent open(int type, String userId, String appUrl, String id) {
        host.push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra(type, userId, appUrl, id));
        // Robolectric removes each start as it is read, oldest first, which is why drainStarted
        // runs first; the result is null when the notification started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void received(int type, String status) {
        // Unlike extra, there is no ibp_id here; ibp_status is a bare number and is left out when
        // status is null, as for type 6.
        host.push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"ibp_notification_type\":" + type
                + ",\"ibp_user_id\":\"" + USER_ID + "\"" + (status == null ? "" : ",\"ibp_status\":" + status) + "}");
    }

    /** The server paths the app asked for while the push was handled. */
    private List<String> asked(Runnable push) {
        // Position in the server's request log before the push; only entries added after it are
        // returned.
        int before = host.server.state().requests().size();
        push.run();
        // Gives the refresh requests one second of looper time to reach the server; any sent later
        // are not counted.
        host.runUntil(() -> false, 1000);
        // subList is only a view of the log, so copying it keeps the result fixed while the app
        // goes on making requests.
        return List.copyOf(host.server.state().requests().subList(before, host.server.state().requests().size()));
    }

    private static void assertPage(Intent intent, String page, String id) {
        assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getDataString(), intent.getDataString().endsWith(page));
        // Every page opened from a notification must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A null id skips the params check, as for the message list page.
        if (id != null) {
            assertTrue(intent.getStringExtra("params").contains("\"id\":\"" + id + "\""));
        }
    }

    private void drainStarted() {
        // Each call removes one queued start, so the loop stops at the first null.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start left
        }
    }
}
