/*
 * Drives the lottery screens end to end under Robolectric. Each test builds an AppHost, whose
 * server state the tests seed, fail or inspect. The test then logs in on the main screen for a
 * market id and starts LotteryActivity with a title extra. The shared helpers wait on
 * host.runUntil for conditions on the screen, advance the main looper so wheel and pull animations
 * finish, and lay out RecyclerView rows so their texts can be read. openLottery only returns once
 * the wheel has sector names and the chance text is filled, so any click on the wheel or its
 * buttons comes after loading.
 */
package com.aldemex.ibp.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.http.VKHttp;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.main.MainActivity;
import com.norteria.lotterylib.WheelSurfPanView;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

/**
 * The lottery jobs against the stand-in server: the seeded user, logged in with a chosen park, opens the
 * lottery as the Me tab's entry opens it (LotteryActivity with the active's name as title), loads the
 * wheel, draws, and opens my prizes from there.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryJobsTest {

    /**
     * Request path of the draw call, searched in the server's recorded requests to prove that a
     * refused draw still reached the server.
     */
    private static final String DO_LOTTERY = "/member.api/mbLotteryApi/doLottery";
    /**
     * Request path of the my-prizes page call, which the refusal test makes the server fail.
     */
    private static final String MY_PRIZES = "/member.api/mbLotteryApi/getMbLotteryItemByMemberCode";

    /**
     * A fresh host for each test, built in setUp and stopped in tearDown, so no server state or
     * open activity carries over from one test to the next.
     */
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
    public void loadShowsWheelChancesCountDownAndWinners() {
        Activity lottery = openLottery("1001");
        assertEquals("幸运大转盘", text(lottery, R.id.header_name));

        WheelSurfPanView wheel = lottery.findViewById(R.id.lottery_wheel);
        // Sector names in wheel order; topSector indexes into this same list to find the sector
        // under the pointer.
        assertEquals(Arrays.asList("iPad", "100积分", "10元优惠券", "谢谢参与", "蓝牙耳机", "20积分"), wheel.getmDeses());
        int a = Color.parseColor("#FFEAC8");
        int b = Color.parseColor("#FFE0A9");
        // The six sectors alternate between the two colors, starting with the first.
        assertEquals(Arrays.asList(a, b, a, b, a, b), wheel.getmColors());
        // The sector icons are read through reflection; six entries with no null means a bitmap
        // was produced for every sector.
        List<Bitmap> icons = ReflectionHelpers.getField(wheel, "mListBitmap");
        assertEquals(6, icons.size());
        assertFalse(icons.contains(null));
        assertEquals("您今日还有3次抽奖机会", text(lottery, R.id.lottery_chance_text));
        assertEquals("免费", text(lottery, R.id.lottery_integration_text));
        assertTrue(text(lottery, R.id.lottery_active_desc).startsWith("1. 园区会员每人每天可免费抽奖3次"));

        // the countdown ticks each second to 2099-12-31 23:59:59
        assertTrue(host.runUntil(() -> !text(lottery, R.id.lottery_count_down).isEmpty(), 5000));
        // Days from the date the test runs on to the end date, so the expected text follows the
        // real clock; from 2099-12-01, for example, it is 30, and the pattern then wants "距活动结束
        // 30天" followed by two-digit hours, minutes and seconds.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31));
        assertTrue(text(lottery, R.id.lottery_count_down),
                text(lottery, R.id.lottery_count_down).matches("距活动结束 " + days + "天\\d{2}时\\d{2}分\\d{2}秒"));

        // the winners, newest first, phones masked; the list shows the first four of six
        ViewFlipper notices = lottery.findViewById(R.id.lottery_notice_flipper);
        assertEquals(View.VISIBLE, notices.getVisibility());
        // All six winners become flipper children, while the list below shows only four of them.
        assertEquals(6, notices.getChildCount());
        assertEquals("恭喜 “150****8888” 抽中 20积分", ((TextView) notices.getChildAt(0).findViewById(R.id.notice_item_text)).getText().toString());
        // Child 5 is the last of the six, the oldest winner.
        assertEquals("恭喜 “139****5678” 抽中 100积分", ((TextView) notices.getChildAt(5).findViewById(R.id.notice_item_text)).getText().toString());
        assertEquals("累计中奖 6人", text(lottery, R.id.lottery_award_people_count));
        RecyclerView winners = lottery.findViewById(R.id.lottery_awards_list);
        assertEquals(4, winners.getAdapter().getItemCount());
        // A row's views exist only after layout, so layoutRow scrolls to the row and measures the
        // list before the texts are read.
        View first = layoutRow(winners, 0);
        assertEquals("150****8888", text(first, R.id.lottery_phone));
        assertEquals("抽中20积分", text(first, R.id.lottery_award));
        assertEquals("2024.03.07", text(first, R.id.lottery_date));
        assertEquals("158****1111", text(layoutRow(winners, 3), R.id.lottery_phone));
    }

    @Test
    public void drawWinsAndTheWheelStopsOnTheAward() {
        // Seeding the lottery state before the screen opens fixes the draw result that this test
        // then checks.
        host.server.state().lottery().seed(12);
        Activity lottery = openLottery("1001");
        WheelSurfPanView wheel = lottery.findViewById(R.id.lottery_wheel);

        lottery.findViewById(R.id.lottery_start_btn).performClick();
        // The chance count going from 3 to 2 marks that the draw answer came back; the wheel may
        // still be turning at this point.
        assertTrue(host.runUntil(() -> "您今日还有2次抽奖机会".equals(text(lottery, R.id.lottery_chance_text)), 10000));
        // Draws the server recorded for this active and member; exactly one means the single click
        // made a single draw.
        List<JSONObject> draws = host.server.state().lottery().draws("LA1001", "M10001");
        assertEquals(1, draws.size());
        JSONObject prize = draws.get(0);
        assertEquals("蓝牙耳机", prize.getString("awardName"));
        // The prize carries a code of eight characters.
        assertEquals(8, prize.getString("code").length());

        // The wheel stops, and the result dialog opens, only after the main looper has idled past
        // the spin animation.
        spin();
        assertEquals("蓝牙耳机", topSector(wheel));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("恭喜，\n获得蓝牙耳机~", ((TextView) result.findViewById(R.id.tv_ads_title)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.dialog_center_image).getVisibility());
        // The dialog's button closes it.
        result.findViewById(R.id.btn_get_bond).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void drawWithNoChancesLeftShowsTheServersReason() {
        // market 1002: two chances in all at 20 points each, one used before
        host.server.state().lottery().seed(1);
        Activity lottery = openLottery("1002");
        WheelSurfPanView wheel = lottery.findViewById(R.id.lottery_wheel);
        // With one chance left the text drops "今日", the cost shows as minus 20 points instead of
        // free, and this market hides the awards container.
        assertEquals("您还有1次抽奖机会", text(lottery, R.id.lottery_chance_text));
        assertEquals("-20积分", text(lottery, R.id.lottery_integration_text));
        assertEquals(View.GONE, lottery.findViewById(R.id.lottery_awards_container).getVisibility());

        lottery.findViewById(R.id.lottery_start_btn).performClick();
        assertTrue(host.runUntil(() -> "您还有0次抽奖机会".equals(text(lottery, R.id.lottery_chance_text)), 10000));
        spin();
        // Closing this result dialog matters: the later check expects the latest dialog to be
        // closed, which only holds if the refused draw opens no new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_bond).performClick();
        // 480 points after this draw; the same figure at the end shows the refused draw took no
        // points.
        assertEquals(480, host.server.state().lottery().points("M10001"));
        // The rotation where the wheel stopped; it is compared after the refused draw to show the
        // wheel did not turn.
        float stoppedAt = wheel.getRotation();

        // The request count before the refused click, so that only the requests made after it are
        // searched.
        int requests = host.server.state().requests().size();
        lottery.findViewById(R.id.lottery_start_btn).performClick();
        assertTrue(host.runUntil(() -> "您的抽奖次数已用完".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The draw call was still sent: the refusal comes from the server's answer, not from the
        // app's own chance count.
        assertTrue(host.server.state().requests().subList(requests, host.server.state().requests().size()).contains(DO_LOTTERY));
        spin();
        // A zero delta makes the comparison exact, so a turn of any size fails.
        assertEquals(stoppedAt, wheel.getRotation(), 0f);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Two draws: the one used before this test plus this test's first; the refused click
        // recorded none.
        assertEquals(2, host.server.state().lottery().draws("LA1002", "M10001").size());
        assertEquals(480, host.server.state().lottery().points("M10001"));
    }

    @Test
    public void myPrizesPageByPage() {
        Activity lottery = openLottery("1001");
        lottery.findViewById(R.id.lottery_my_prize).performClick();
        // host.next() returns the activity that the click started.
        Activity prizes = host.next();
        assertTrue(prizes instanceof LotteryPrizeActivity);
        assertEquals("我的奖品", text(prizes, R.id.header_name));
        RecyclerView list = prizes.findViewById(R.id.lottery_prize_list);
        // The first page holds 20 prizes.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 20, 10000));
        View newest = layoutRow(list, 0);
        assertEquals("50积分", text(newest, R.id.award_title));
        assertEquals("可在会员中心查看", text(newest, R.id.award_desc));
        assertNotNull(list.getBackground());

        // pulled up: the second page, the oldest prize with its redeem code
        SmartRefreshLayout refresh = prizes.findViewById(R.id.lottery_prize_refresh);
        // The pull is only taken once the earlier animations are over.
        settle();
        refresh.autoLoadMore();
        // The second page adds a single prize, 21 in all.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 21, 10000));
        View oldest = layoutRow(list, 20);
        assertEquals("iPad", text(oldest, R.id.award_title));
        assertEquals("兑奖码：30190000", text(oldest, R.id.award_desc));
        assertEquals("未兑换", text(oldest, R.id.award_status));

        settle();
        refresh.autoLoadMore();
        // A third pull finds nothing more: the app says so in a toast and the list keeps its 21
        // items.
        assertTrue(host.runUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void winnersAnsweredWithoutTheirListStillShowTheCount() {
        // From here the server answers the winners call with the count but without the list.
        host.server.state().lottery().leaveOutWinnersList();
        Activity lottery = openLottery("1001");
        assertTrue(host.runUntil(() -> "累计中奖 6人".equals(text(lottery, R.id.lottery_award_people_count)), 10000));
        // With no list the flipper stays empty, while the count is still shown.
        assertEquals(0, ((ViewFlipper) lottery.findViewById(R.id.lottery_notice_flipper)).getChildCount());
    }

    @Test
    public void myPrizesLoadMoreFailingOfflineThenLoadsTheNextPage() throws IOException {
        Activity prizes = openMyPrizes();
        RecyclerView list = prizes.findViewById(R.id.lottery_prize_list);
        SmartRefreshLayout refresh = prizes.findViewById(R.id.lottery_prize_refresh);

        // no network as the user pulls up: told so, and the list stops loading
        int closedPort;
        // Binding port 0 picks a free port, and the try block closes the socket at once, so
        // connections to that port find no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Pointing VKHttp's server property at the closed port makes the next request fail to
        // connect.
        System.setProperty(VKHttp.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        // Toasts are counted before the pull, so the wait needs a new toast rather than any
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        settle();
        refresh.autoLoadMore();
        assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        settle();
        // After the failure the layout is back to None, not stuck loading, so another pull can
        // start.
        assertEquals(RefreshState.None, refresh.getState());

        // the network back, the next pull brings the second page
        System.setProperty(VKHttp.SERVER_PROPERTY, host.server.baseUrl());
        refresh.autoLoadMore();
        // 21 items means the second page came in, even after the failed pull.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 21, 10000));
    }

    @Test
    public void myPrizesRefreshTheServerRefusesStopsRefreshing() {
        Activity prizes = openMyPrizes();
        SmartRefreshLayout refresh = prizes.findViewById(R.id.lottery_prize_refresh);
        // From here every my-prizes call is answered with the error value 50000.
        host.server.state().failWith(MY_PRIZES, 50000);
        // The request count before the refresh, so only later requests are searched for the page
        // call.
        int asked = host.server.state().requests().size();

        settle();
        refresh.autoRefresh();
        settle();
        assertTrue(host.runUntil(() -> host.server.state().requests().subList(asked, host.server.state().requests().size()).contains(MY_PRIZES), 10000));
        host.settle();
        settle();
        // The layout stops refreshing, and the list keeps its 20 first-page items after the
        // refused answer.
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals(20, ((RecyclerView) prizes.findViewById(R.id.lottery_prize_list)).getAdapter().getItemCount());
    }

    /** The lottery screen as the Me tab's entry starts it, loaded. */
    private Activity openLottery(String marketId) {
        // Logs in with the seeded phone and password and picks the market id passed in.
        MainActivity main = host.openMain("13800000001", "Park2024ok", marketId);
        // The cast selects the CharSequence overload of putExtra, so the title is stored as a
        // CharSequence extra; the header shows this text.
        main.startActivity(new Intent(main, LotteryActivity.class).putExtra("lotteryTitle", (CharSequence) "幸运大转盘"));
        Activity lottery = host.next();
        assertTrue(lottery instanceof LotteryActivity);
        WheelSurfPanView wheel = lottery.findViewById(R.id.lottery_wheel);
        // Loaded means the wheel has its sector names and the chance text is filled; every test
        // relies on both.
        assertTrue(host.runUntil(() -> wheel.getmDeses() != null && !text(lottery, R.id.lottery_chance_text).isEmpty(), 10000));
        return lottery;
    }

    /** My prizes as the lottery screen's entry opens it, their first page shown. */
    private Activity openMyPrizes() {
        openLottery("1001").findViewById(R.id.lottery_my_prize).performClick();
        Activity prizes = host.next();
        RecyclerView list = prizes.findViewById(R.id.lottery_prize_list);
        // Returns only once the first page of 20 prizes is in the list.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 20, 10000));
        return prizes;
    }

    /** Lets the wheel's animation run to its end. */
    private void spin() {
        // Ten seconds of main-looper time, long enough for the wheel animation in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Lets the list's pull-to-refresh animations end, as a user waits before pulling again. */
    private void settle() {
        // Two seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The sector under the pointer at the top after the wheel turned clockwise. */
    private static String topSector(WheelSurfPanView wheel) {
        int count = wheel.getmDeses().size();
        // The rotation folded into one turn.
        float turned = wheel.getRotation() % 360;
        // Six sectors are 60 degrees each. A rotation of 780 leaves 60, (360 - 60) % 360 = 300,
        // and 300 / 60 gives index 5. A rotation of 0 gives (360 % 360) / 60 = 0, index 0. The
        // final % count folds a round-up back to 0: with 1 turned, 359 / 60 = 5.98 rounds to 6,
        // and 6 % 6 = 0.
        int index = Math.round((360 - turned) % 360 / (360f / count)) % count;
        return wheel.getmDeses().get(index);
    }

    /** The row at position, scrolled to and laid out. */
    private static View layoutRow(RecyclerView list, int position) {
        // Scrolling first makes the next layout create a holder for this position.
        list.scrollToPosition(position);
        // An exact width of 1080 and a height of at most 1920 give the list a size, since nothing
        // else lays it out in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // The holder is null when the position was not laid out, and the assertion message names
        // the row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Reads a TextView's text as a String; the cast fails if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
