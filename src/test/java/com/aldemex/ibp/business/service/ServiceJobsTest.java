/*
 * Drives the app's service screens through Robolectric against the server held by AppHost. Each
 * test logs the seed user in to a park's home page, opens the full service list through the last
 * home shortcut, then taps services and reads back the dialogs, started intents and screens. The
 * helpers below the tests carry the user's path (openHome, openServices, tapService, drag) and
 * read the screen as comma-joined strings, so most checks compare one string. All state lives in
 * the AppHost built before each test and stopped after it. That includes host.server.state(),
 * which tests change before opening the app and query afterwards.
 */
package com.aldemex.ibp.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.home.activity.ServerActivity;
import com.aldemex.ibp.business.service.activity.MarketMapActivity;
import com.aldemex.ibp.business.service.activity.ReportsActivity;
import com.aldemex.ibp.business.service.activity.SelectContractActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.dao.ContractDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The service jobs against the stand-in server, from Home's shortcuts and "更多": all services and the
 * home shortcuts edited and saved, a service opened by each kind of dispatch, the data reports of one or
 * several contracts, and the park map.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * The seed account. USER_ID must be the id the server gives this account, since stored
     * contracts and saved shortcuts are looked up by it.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Park2024ok";
    private static final String USER_ID = "10001";

    /**
     * The Robolectric application, used to build the contract DAO and to read the intents of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test, so server state changed by one test cannot reach the next.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Paired with setUp: each test's host is stopped when that test ends.
        host.stop();
    }

    @Test
    public void allServicesByGroupAndTheHomeShortcutsEditedAndSaved() {
        // Park 1001 with both of the user's contracts stored.
        MainActivity main = openHome("1001", 2);
        RecyclerView homeLinks = main.findViewById(R.id.home_function_link);
        // Before any edit, the home page shows the park's three default shortcuts, the second with
        // a badge of 2, and 更多 last.
        assertTrue(host.runUntil(() -> shortcuts(homeLinks).equals("报事报修,审批表单 2,在线账单,更多"), 10000));
        ServerActivity services = openServices(main);

        // every service of the park's menu config, by group
        ViewGroup groups = services.findViewById(R.id.server_group_container);
        // Three groups. AppHost.screen prints each as its title followed by its services, one per
        // indented line; in the first group the title and the first service share a name.
        assertEquals(3, groups.getChildCount());
        assertEquals("\n  报事报修\n  报事报修\n  意见反馈\n  访客预约\n  地图导航", AppHost.screen(groups.getChildAt(0)));
        assertEquals("\n  停车服务\n  月租缴费\n  车位出租", AppHost.screen(groups.getChildAt(1)));
        assertEquals("\n  物业服务\n  在线账单\n  审批表单\n  数据报表\n  企业充值", AppHost.screen(groups.getChildAt(2)));

        // edit: 在线账单 off the home page, 数据报表 on it and dragged to the front, then done
        services.findViewById(R.id.server_edit_btn).performClick();
        RecyclerView editor = services.findViewById(R.id.server_home_link_edit_view);
        // The condition never holds, so the call only lets the app run for 100 ms, here long
        // enough for the edit grid to lay out its items before they are read.
        host.runUntil(() -> false, 100);
        // Seven children: three shortcuts, then four empty places that names() reads as blanks.
        assertEquals("报事报修,审批表单,在线账单,,,,", names(editor));
        addDeleteButton(editor, "在线账单").performClick();
        host.runUntil(() -> false, 100);
        // The add button is found in the group list, not the editor; each click is followed by a
        // pause so the grid is rebuilt before the next lookup.
        addDeleteButton(groups, "数据报表").performClick();
        host.runUntil(() -> false, 100);
        assertEquals("报事报修,审批表单,数据报表,,,,", names(editor));
        // Moves position 2 to position 0, and the two items before it shift right by one.
        drag(editor, 2, 0);
        assertEquals("数据报表,报事报修,审批表单,,,,", names(editor));
        // The second tap ends editing and saves. The test then waits for the server's stored value
        // for this user and park to become the new list of three.
        services.findViewById(R.id.server_edit_btn).performClick();
        assertTrue(host.runUntil(() -> "201,101,206".equals(host.server.state().serverButtons(USER_ID, "1001")), 10000));

        // back on the home page: the saved shortcuts
        services.findViewById(R.id.head_left_btn).performClick();
        host.closed(services);
        // 在线账单 is gone and 数据报表 leads; the badge stays with 审批表单, and 更多 is still last.
        assertTrue(host.runUntil(() -> shortcuts(homeLinks).equals("数据报表,报事报修,审批表单 2,更多"), 10000));
    }

    @Test
    public void homeShortcutsAllRemovedStayRemoved() {
        MainActivity main = openHome("1001", 2);
        RecyclerView homeLinks = main.findViewById(R.id.home_function_link);
        ServerActivity services = openServices(main);
        services.findViewById(R.id.server_edit_btn).performClick();
        RecyclerView editor = services.findViewById(R.id.server_home_link_edit_view);
        // Each removal re-lays the grid, so the pause comes before each lookup of the next name.
        for (String name : new String[]{"报事报修", "审批表单", "在线账单"}) {
            host.runUntil(() -> false, 100);
            addDeleteButton(editor, name).performClick();
        }
        host.runUntil(() -> false, 100);
        // Seven empty places: seven blank names joined give six commas.
        assertEquals(",,,,,,", names(editor));
        // The second tap saves the empty list.
        services.findViewById(R.id.server_edit_btn).performClick();
        // back on the home page: no shortcuts, the place that opens all services
        services.findViewById(R.id.head_left_btn).performClick();
        host.closed(services);
        // With no shortcuts the grid is GONE, not just empty, and the empty container takes its
        // place.
        assertEquals(View.GONE, homeLinks.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_function_empty_container).getVisibility());
    }

    @Test
    public void aPageOpensWithItsParams() {
        MainActivity main = openHome("1001", 2);
        RecyclerView homeLinks = main.findViewById(R.id.home_function_link);
        assertTrue(host.runUntil(() -> shortcuts(homeLinks).startsWith("报事报修"), 10000));
        // The first shortcut, 报事报修, starts a page whose intent data ends in that service's script
        // path and whose params extra is a JSON string carrying the user's company.
        homeLinks.getChildAt(0).performClick();
        Intent page = nextStarted();
        assertTrue(page.getDataString().endsWith("dist/views/PropertyRepair/form.js"));
        assertTrue(page.getStringExtra("params").contains("\"company\":\"上海星辰科技有限公司\""));
    }

    @Test
    public void serverChecksPassedOpenTheirPages() {
        ServerActivity services = openServices(openHome("1001", 2));

        // the monthly card bound in this park, on the parking system's own envelope
        tapService(services, "月租缴费");
        // Only a passed check starts a page; the refused cases below get a dialog, and
        // nextStarted() returns null for them.
        assertTrue(nextStarted().getDataString().endsWith("dist/views/payForParking/payForParking.js"));

        // the companies the user may recharge for, handed to the recharge page
        tapService(services, "企业充值");
        // The company ids the server allows are appended to the page path as a comma-separated
        // query parameter.
        assertTrue(nextStarted().getDataString().endsWith("dist/views/Recharge/form.js?companyIds=C1001,C1003"));
    }

    @Test
    public void aServerCheckRefusedShowsItsMessage() {
        ServerActivity services = openServices(openHome("1001", 2));
        // The server refuses this service for the user's company, so the refusal text is shown in
        // the dialog and nothing is started.
        tapService(services, "车位出租");
        assertEquals("您所在的企业没有该服务的权限", dialogText(R.id.dialog_content));
        assertNull(nextStarted());
    }

    @Test
    public void anEmptyMonthlyCardAnswerShowsTheNotice() {
        // Set before the app opens: the server answers the monthly-card bind check with an empty
        // answer, which the app must treat as no card.
        host.server.state().answerEmpty("/parkmanager_web/app/bindplatenoapi/checkMyBind");
        ServerActivity services = openServices(openHome("1001", 2));
        tapService(services, "月租缴费");
        // Runs the pending work to its end, so the dialog is read only after the empty answer has
        // been handled.
        host.settle();
        assertEquals("未查到您的停车月卡信息，请先申请开通或咨询物业管理人员。", dialogText(R.id.dialog_content));
        assertNull(nextStarted());
    }

    @Test
    public void aVisitorIsAskedToLogIn() {
        // With no phone and no password the home page is opened as a visitor, so openHome's wait
        // for certification would never hold.
        MainActivity main = host.openMain(null, null, "1001");
        ServerActivity services = openServices(main);
        // A visitor who taps a service gets a dialog titled 尚未登录 in place of the service page.
        tapService(services, "报事报修");
        assertEquals("尚未登录", dialogText(R.id.dialog_title));
        assertNull(nextStarted());
    }

    @Test
    public void theVisitorMiniProgramIsAskedOfWeChat() {
        ServerActivity services = openServices(openHome("1001", 2));
        // Cleared first, so a failure line logged earlier cannot satisfy the wait.
        ShadowLog.clear();
        tapService(services, "访客预约");
        // The WeChat SDK logs a failed send under this tag when its request does not go through.
        // The wait proves only that the app got as far as asking WeChat.
        assertTrue(host.runUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.contains("sendReq failed")), 10000));
        // The visitor lookup must have reached the server, and no page of the app may be started.
        assertTrue(host.server.state().requests().contains("/servers.api/visitorApi/getVisitorRegByParams"));
        assertNull(nextStarted());
    }

    @Test
    public void theParkMapShowsTheMarkets() {
        ServerActivity services = openServices(openHome("1001", 2));
        tapService(services, "地图导航");
        // The page started by 地图导航 must be the market map.
        Activity map = host.next();
        assertTrue(map instanceof MarketMapActivity);
        ListView list = map.findViewById(R.id.market_map_list);
        List<String> names = new ArrayList<>();
        // Each item's String.valueOf, in list order, so the check covers both the names and their
        // order.
        for (int i = 0; i < list.getCount(); i++) {
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        assertEquals("[张江科创园, 漕河泾创业园, 金鸡湖商务园, 中关村软件园]", names.toString());
    }

    @Test
    public void theReportOfTheOnlyContract() {
        // Ending one of the two contracts leaves one, so openHome waits for exactly one stored
        // contract. 数据报表 then goes straight to the report without asking which contract.
        host.server.state().endContract("HT-1002-0047");
        ServerActivity services = openServices(openHome("1001", 1));
        tapService(services, "数据报表");
        Activity report = host.next();
        assertTrue(report instanceof ReportsActivity);
        // The wait is on the first field checked, so the others are read only after the report
        // data has been filled in.
        assertTrue(host.runUntil(() -> text(report, R.id.reports_cost_amount).equals("12800.00"), 10000));
        assertEquals("HT-1001-0012", text(report, R.id.reports_contract_no));
        assertEquals("2024-01-01", text(report, R.id.reports_start_date));
        assertEquals("2026-12-31", text(report, R.id.reports_end_date));
        // The term is shown in whole months: 36 for this contract's three-year span.
        assertEquals("36个月", text(report, R.id.reports_lease_term));
        assertEquals("9600.00", text(report, R.id.reports_paid_in_rent));
        assertEquals("600.00", text(report, R.id.reports_late_fee));
        assertEquals("3", text(report, R.id.reports_repair_num));
        assertEquals("1", text(report, R.id.reports_complaint_num));
    }

    @Test
    public void theReportOfAContractChosenAmongSeveral() {
        ServerActivity services = openServices(openHome("1001", 2));
        tapService(services, "数据报表");
        Activity choice = host.next();
        assertTrue(choice instanceof SelectContractActivity);
        RecyclerView contracts = choice.findViewById(R.id.select_contract_list);
        // A pause so the contract list lays out its rows before they are counted.
        host.runUntil(() -> false, 100);
        // Two contracts, one per row; the second row holds HT-1002-0047, and tapping it opens that
        // contract's report.
        assertEquals(2, contracts.getChildCount());
        assertTrue(AppHost.screen(contracts.getChildAt(1)).contains("HT-1002-0047"));
        contracts.getChildAt(1).performClick();
        Activity report = host.next();
        assertTrue(report instanceof ReportsActivity);
        assertTrue(host.runUntil(() -> text(report, R.id.reports_start_date).equals("2024-07-01"), 10000));
        assertEquals("2028-06-30", text(report, R.id.reports_end_date));
        // 0.00 against 12800.00 for the other contract, so the figures shown belong to the
        // contract picked.
        assertEquals("0.00", text(report, R.id.reports_cost_amount));
        assertEquals("2", text(report, R.id.reports_complaint_num));
    }

    @Test
    public void noContractNoReport() {
        // With both contracts ended the user has none stored, so 数据报表 shows a dialog and starts no
        // page.
        host.server.state().endContract("HT-1001-0012");
        host.server.state().endContract("HT-1002-0047");
        ServerActivity services = openServices(openHome("1001", 0));
        tapService(services, "数据报表");
        assertEquals("无权限或者无数据", dialogText(R.id.dialog_content));
        assertNull(nextStarted());
    }

    // ---- the user's way there ----

    /** The seed user's home page, once the app holds their certification and the contracts the server lists. */
    private MainActivity openHome(String marketId, int contracts) {
        MainActivity main = host.openMain(PHONE, PASSWORD, marketId);
        // Waits until the login has left certified user info and the contract table holds exactly
        // the expected count for USER_ID. Any other count times out after 10 s and fails with this
        // message.
        assertTrue("certified, contracts stored", host.runUntil(() -> UserHelper.getCertifiedUserInfo() != null
                && new ContractDao(app).queryMyContractList(USER_ID).size() == contracts, 10000));
        return main;
    }

    /** "更多" on the home page: all services. */
    private ServerActivity openServices(MainActivity main) {
        RecyclerView homeLinks = main.findViewById(R.id.home_function_link);
        // The second condition also waits for at least one item before 更多, so the grid's last
        // child is the 更多 item itself.
        assertTrue(host.runUntil(() -> shortcuts(homeLinks).endsWith("更多") && homeLinks.getChildCount() > 1, 10000));
        homeLinks.getChildAt(homeLinks.getChildCount() - 1).performClick();
        // The page that 更多 starts must be the service list.
        Activity services = host.next();
        assertTrue(services instanceof ServerActivity);
        // A pause so the groups lay out before callers search them.
        host.runUntil(() -> false, 100);
        return (ServerActivity) services;
    }

    private void tapService(ServerActivity services, String name) {
        ViewGroup groups = services.findViewById(R.id.server_group_container);
        // item() finds the service by its shown name anywhere under the group container. The 300
        // ms pause lets the tap's work run before the caller reads dialogs or started intents.
        item(groups, name).performClick();
        host.runUntil(() -> false, 300);
    }

    /** The grid item (a RecyclerView's child) showing the service's name. */
    private static View item(ViewGroup root, String name) {
        // Depth-first. A name is matched only on a RecyclerView's direct children, and only where
        // edit_function_layout is visible, so empty places are skipped. Any other child ViewGroup
        // is searched in turn; the first match in child order wins, and null means no item was
        // found.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (root instanceof RecyclerView && name.equals(((TextView) child.findViewById(R.id.edit_function_name_view)).getText().toString())
                    && child.findViewById(R.id.edit_function_layout).getVisibility() == View.VISIBLE) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = item((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View addDeleteButton(ViewGroup root, String name) {
        // The item's add or delete button. It must be shown, so a lookup outside edit mode fails
        // here rather than clicking a hidden view.
        View button = item(root, name).findViewById(R.id.edit_function_delete_add_view);
        assertTrue(button.isShown());
        return button;
    }

    /**
     * A long press on the item at from, moved past the middle of the one at to on its row, and let go (kept
     * off the grid's edge: ItemTouchHelper's edge scroll would post a frame after each frame).
     */
    private void drag(RecyclerView grid, int from, int to) {
        View source = grid.getChildAt(from);
        View target = grid.getChildAt(to);
        // Starts at the source's centre: a source at left 300 and width 200 gives x = 400.
        float x = source.getLeft() + source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second of looper time passes the long-press timeout, so the drag starts
        // before any move.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ends a quarter into the target from its left edge. Moving leftwards, that point is past
        // the target's middle: a target at left 0 and width 200 gives toX = 50, beyond its centre
        // at 100.
        float toX = target.getLeft() + target.getWidth() / 4f;
        float toY = target.getTop() + target.getHeight() / 2f;
        // Ten even moves, 50 ms apart. With x = 400 and toX = 50, step 1 is at 365 and step 10 at
        // 50.
        for (int step = 1; step <= 10; step++) {
            float stepX = x + (toX - x) * step / 10;
            float stepY = y + (toY - y) * step / 10;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, stepX, stepY, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Releasing at the end point drops the item; the pause lets the grid settle its moved
        // children.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        host.runUntil(() -> false, 300);
    }

    // ---- reading the screen ----

    /** The edit grid's items: names, blank for an empty place. */
    private static String names(RecyclerView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Reads only the grid's current children, in child order, so it must follow a pause
            // after any change.
            items.add(child.findViewById(R.id.edit_function_layout).getVisibility() == View.VISIBLE
                    ? ((TextView) child.findViewById(R.id.edit_function_name_view)).getText().toString() : "");
        }
        return String.join(",", items);
    }

    /** The shortcuts shown: name and badge, comma-separated. */
    private static String shortcuts(RecyclerView grid) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // An item that AppHost.screen prints as "\n  审批表单\n  2" becomes " 审批表单 2" after the
            // replace and "审批表单 2" after trim.
            items.add(AppHost.screen(grid.getChildAt(i)).replace("\n  ", " ").trim());
        }
        return String.join(",", items);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A text of the dialog shown last. */
    private static String dialogText(int id) {
        // The latest dialog must exist and still be showing before its text is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        // A 200 ms pause first, then the next intent the application recorded, which is removed
        // from its queue. It is null when no activity was started.
        host.runUntil(() -> false, 200);
        return shadowOf(app).getNextStartedActivity();
    }
}
