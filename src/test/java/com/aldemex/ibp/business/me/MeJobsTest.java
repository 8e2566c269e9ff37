/*
 * Drives the Me tab (MainActivity tab index 2) and the settings, about and scanner screens under
 * Robolectric against the HTTP server of a fresh AppHost per test. openMe logs in, taps the tab,
 * lets the host settle and drops every start queued so far, so later intent checks see only what
 * the test's own taps cause. openSettings and scan build on openMe and take the screens the app
 * opens from host.next. Views are looked up under the Me fragment's own view, and every wait is
 * host.runUntil with a 10 s limit.
 */
package com.aldemex.ibp.business.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.aldemex.general.QR.activity.QRCodeScanActivity;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.PermissionManager;
import com.aldemex.http.VKHttp;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.lottery.LotteryActivity;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.vk.weex.WXPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The Me tab's jobs as a user does them, from MainActivity's "我的" tab against the stand-in server:
 * the member's data and entries, QR sign-in and door opening through the scanner, settings, about.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Park2024ok";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    /**
     * Set by openMe; scan returns the scanner's result to it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void meShowsTheMemberAndOpensEachEntry() {
        openMe(PHONE, PASSWORD, "1001");
        // points, level and the market's lottery from the member centre; the certified company
        assertTrue(waitFor(() -> "银卡会员".contentEquals(text(R.id.vip_text_view))));
        assertEquals("张晓明", text(R.id.me_fragment_user_name));
        // The points are stored in the saved user info as a string.
        assertEquals("500", UserHelper.getRegisterUserInfo().getIntegrationSum());
        assertTrue(waitFor(() -> "上海星辰科技有限公司".contentEquals(text(R.id.tenant_certified))));
        assertEquals("幸运大转盘", text(R.id.lottery_active_name));

        // Each entry opens a WXPageActivity whose page URI ends with the given bundle path.
        assertOpensPage(R.id.member_layout, "dist/views/member/memberCenter.js");
        assertOpensPage(R.id.coupon_layout, "dist/views/coupon/myCoupon.js");
        assertOpensPage(R.id.shipping_address_layout, "dist/views/address/addressList.js");
        assertOpensPage(R.id.my_bill, "dist/views/onlineBill/billHistory.js");
        assertOpensPage(R.id.my_repair, "dist/views/MyRevision/list.js");
        assertOpensPage(R.id.my_orders, "dist/views/myOrder/list.js");
        assertOpensPage(R.id.my_message, "dist/views/msgCenter/message.js");
        assertOpensPage(R.id.my_feedback, "dist/views/ComplaintOpinion/list.js");
        assertOpensPage(R.id.tenant_certified, "dist/views/myMessage/tenementList.js");

        // the user-info page returns a new name and photo: shown and stored
        Intent userInfo = assertOpensPage(R.id.me_fragment_photo, "dist/views/myMessage/userMessage.js");
        String photo = host.server.baseUrl() + "files/market.png";
        Intent changed = new Intent().putExtra("userName", "张小明").putExtra("photoPath", photo);
        // Delivers RESULT_OK with the new name and photo as if the user-info page had finished.
        shadowOf(main).receiveResult(userInfo, Activity.RESULT_OK, changed);
        assertEquals("张小明", text(R.id.me_fragment_user_name));
        // The new photo is stored in the saved user info as well.
        assertEquals(photo, UserHelper.getRegisterUserInfo().getPhotoPath());

        tap(R.id.lottery_container);
        Intent lottery = nextStarted();
        assertEquals(LotteryActivity.class.getName(), lottery.getComponent().getClassName());
        // The lottery's name from the member centre is passed as the lottery screen's title.
        assertEquals("幸运大转盘", lottery.getCharSequenceExtra("lotteryTitle").toString());
    }

    @Test
    public void messageCountShowsTheRedPoint() {
        openMe(PHONE, PASSWORD, "1001");
        // the seed user has unread messages (messageApi/getMsgCount, served with the home page's data)
        assertTrue(waitFor(() -> me().findViewById(R.id.red_point).getVisibility() == View.VISIBLE));
    }

    @Test
    public void invoiceFollowsTheMarketSwitch() {
        openMe(PHONE, PASSWORD, "1001");
        // Park 1001 has e-invoicing, so the invoice page opens.
        assertOpensPage(R.id.my_invoice_layout, "dist/views/Invoicing/index.js");

        // the user changes to a park whose e-invoice is off (the park picker saves the choice so)
        MarketHelper.saveMarketInfo(UserHelper.getUserId(), MarketHelper.getMarketInfoByMarketId("1002"));
        tap(R.id.my_invoice_layout);
        assertTrue(waitFor(() -> dialogShown(R.id.dialog_content, "该项目尚未开通电子发票，如需开票请联系物业运营人员")));
        // With e-invoicing off, the dialog is shown and nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void evaluationAndBankCardOpenTheirWebPages() {
        openMe(PHONE, PASSWORD, "1001");
        tap(R.id.pingjia);
        Intent evaluate = nextStarted();
        assertEquals(WebViewActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("评价", evaluate.getStringExtra("WEB_ACTIVITY_TITLE"));
        // The page URL ends with the logged-in user's id, 10001.
        assertTrue(evaluate.getStringExtra("WEB_URL").endsWith("/files/evaluate.html?userId=10001"));

        // the bank card asks for consent first; once granted it opens straight away
        tap(R.id.my_card_layout);
        assertTrue(waitFor(() -> dialogShown(R.id.dialog_content, "即将打开万生活页面，您在使用该服务时，应同意万生活的服务规则，并受其约束。")));
        // Accepting consent opens the bank-card page.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_done).performClick();
        Intent card = nextStarted();
        assertEquals("我的银行卡", card.getStringExtra("WEB_ACTIVITY_TITLE"));
        assertTrue(card.getStringExtra("WEB_URL").endsWith("/files/mpay.html?userId=10001"));
        // Cleared so the null check below proves the second tap shows no dialog at all.
        ShadowDialog.reset();
        tap(R.id.my_card_layout);
        assertTrue(nextStarted().getStringExtra("WEB_URL").endsWith("/files/mpay.html?userId=10001"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void visitorGetsTheNoLoginDialogForMemberEntries() {
        openMe(null, null, "1001");
        assertEquals("未登录", text(R.id.me_fragment_user_name));
        assertEquals(View.VISIBLE, me().findViewById(R.id.no_login_text_view).getVisibility());
        tap(R.id.my_orders);
        assertTrue(waitFor(() -> dialogShown(R.id.dialog_title, "尚未登录")));
        // A visitor tapping orders gets the dialog and no page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void qrSignInOncePerActivity() {
        openMe(PHONE, PASSWORD, "1001");
        // The JSON text is the QR code's content, handed back as if the camera had read it.
        scan("{\"actId\":\"A1001\"}");
        assertTrue(waitFor(() -> dialogShown(R.id.sign_in_result_detail, "签到成功：园区春季健步走")));
        // The result dialog is closed before the next scan.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_done).performClick();

        scan("{\"actId\":\"A1001\"}");
        // Same activity again: the repeat sign-in message.
        assertTrue(waitFor(() -> dialogShown(R.id.sign_in_result_detail, "您已签到，请勿重复签到")));

        scan("{\"actId\":\"A9999\"}");
        // An unknown activity id.
        assertTrue(waitFor(() -> dialogShown(R.id.sign_in_result_detail, "无效的签到码")));
    }

    @Test
    public void openDoorShowsTheServersMessage() {
        openMe(PHONE, PASSWORD, "1001");
        // A door code carries the device serial, park and building; the server's message is shown.
        scan("{\"devSn\":\"DL1001-301\",\"marketId\":\"1001\",\"buildName\":\"1号楼\"}");
        assertTrue(waitFor(() -> dialogShown(R.id.dialog_content, "开门成功：1号楼301会议室")));
        // a lock of another park
        scan("{\"devSn\":\"DL1002-101\",\"marketId\":\"1001\"}");
        assertTrue(waitFor(() -> dialogShown(R.id.dialog_content, "门禁设备不存在")));
    }

    @Test
    public void settingsSwitchNotificationsAndClearTheCache() throws IOException {
        // Collects every alias broadcast the settings screen sends.
        List<Intent> alias = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alias.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("ACTION_SET_JPUSH_ALIAS");
        filter.addAction("ACTION_DELETE_JPUSH_ALIAS");
        // Registered before the settings screen opens, so no broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        File cached = new File(app.getCacheDir(), "me-test.bin");
        // A 64 KiB file in the cache directory, so the shown cache size is above zero.
        Files.write(cached.toPath(), new byte[64 * 1024]);

        Activity settings = openSettings();
        TextView cacheSize = settings.findViewById(R.id.setting_cache_size);
        assertFalse("0 K".contentEquals(cacheSize.getText()));
        CompoundButton notify = settings.findViewById(R.id.setting_notification_switch);
        assertTrue(notify.isChecked());

        // Drops anything sent while the screen opened, so the indexes below count only the switch
        // taps.
        alias.clear();
        notify.performClick();
        assertFalse(notify.isChecked());
        assertTrue(waitFor(() -> alias.size() == 1));
        // Turning notifications off asks for the alias to be deleted.
        assertEquals("ACTION_DELETE_JPUSH_ALIAS", alias.get(0).getAction());
        notify.performClick();
        assertTrue(notify.isChecked());
        assertTrue(waitFor(() -> alias.size() == 2));
        assertEquals("ACTION_SET_JPUSH_ALIAS", alias.get(1).getAction());
        // Turning them back on sets the alias to the user's id.
        assertEquals("10001", alias.get(1).getStringExtra("JPUSH_ALIAS"));

        settings.findViewById(R.id.setting_clear_cache).performClick();
        // Clearing the cache shows 0 K and deletes the file written above.
        assertTrue(waitFor(() -> "0 K".contentEquals(cacheSize.getText())));
        assertFalse(cached.exists());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void logoutEndsTheLogin() throws IOException {
        Activity settings = openSettings();
        // Token read before logout so the server can be asked about it afterwards.
        String token = SharedPreferencesHelper.getInstance(app).getString("KEY_ACCESS_TOKEN");
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(waitFor(settings::isFinishing));
        // Logout ends the settings screen and opens the login screen.
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(UserHelper.getRegisterUserInfo());
        // The saved login flag is false after logout.
        assertFalse(SharedPreferencesHelper.getInstance(app).getBoolean("IS_LOGIN"));
        // the server no longer takes the old token
        assertEquals(10004, post("servers.api/usersApi/grant", token, "{\"grantType\":\"vsh\"}"));
    }

    @Test
    public void aRefusedLogoutHidesTheProgressAndSaysWhy() {
        Activity settings = openSettings();
        // From here the server answers the logout path with code 40001.
        host.server.state().failWith("/servers.api/usersApi/loginOut", 40001);
        settings.findViewById(R.id.setting_logout).performClick();
        assertTrue(waitFor(() -> "服务异常".equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog, the progress shown while logging out, is hidden again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isFinishing());
        // The user stays logged in.
        assertTrue(SharedPreferencesHelper.getInstance(app).getBoolean("IS_LOGIN"));
    }

    @Test
    public void aLogoutWithoutNetworkHidesTheProgressAndSaysSo() {
        Activity settings = openSettings();
        // the network is gone
        System.setProperty(VKHttp.SERVER_PROPERTY, "http://127.0.0.1:1/");
        settings.findViewById(R.id.setting_logout).performClick();
        // Any toast counts, since only the fact of a message is checked here.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheApkLinksQrCode() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        Activity about = host.next();
        ImageView qr = about.findViewById(R.id.about_qr_code);
        // Waits until the image view holds a bitmap, which happens once the QR image is ready.
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads every pixel as ARGB for ZXing.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the shown image with ZXing's QR reader; it throws if no code is found.
        Result decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // The code holds the APK link saved in preferences.
        assertEquals(SharedPreferencesHelper.getInstance(app).getString("APK_URL"), decoded.getText());
        assertTrue(decoded.getText().endsWith("/files/ibp.apk"));
    }

    // ---- going through the app ----

    private void openMe(String account, String password, String marketId) {
        main = host.openMain(account, password, marketId);
        // Tab index 2 is the Me tab.
        main.getTabView(2).performClick();
        // the Me tab's ad comes before the test's dialogs
        host.settle();
        // Each call removes one queued start; the loop empties the queue so later checks see only
        // new starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start left
        }
    }

    private Activity openSettings() {
        openMe(PHONE, PASSWORD, "1001");
        tap(R.id.setting);
        // host.next gives the activity the tap just started.
        Activity settings = host.next();
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /** The scanner reads the text from a QR code and hands it back to the Me tab. */
    private void scan(String text) {
        // Cleared so dialogShown sees only this scan's dialogs.
        ShadowDialog.reset();
        // the user has allowed the camera in the system settings
        shadowOf(app).grantPermissions(PermissionManager.CAMERA_PERMISSIONS);
        tap(R.id.scan_QR);
        Activity scanner = host.next();
        assertEquals(QRCodeScanActivity.class, scanner.getClass());
        DecoratedBarcodeView view = scanner.findViewById(R.id.qrcode_scan_view);
        // what the decoder thread sends the view when it has read a code
        Handler results = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        // A decode-succeeded message carrying a BarcodeResult with the given text, as if a frame
        // had been read.
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // The scanner finishes once it has its code.
        assertTrue(waitFor(scanner::isFinishing));
        // Hands the scanner's result back to main as the answer to its start.
        host.returnResult(main, scanner);
    }

    /** The Me tab's own views (the home page has views of the same ids). */
    private View me() {
        // requireView throws if the Me fragment has no view, so a missing tab fails here.
        return main.getSupportFragmentManager().findFragmentByTag("MAIN_TAB_2").requireView();
    }

    private void tap(int id) {
        me().findViewById(id).performClick();
    }

    private Intent assertOpensPage(int id, String page) {
        tap(id);
        Intent intent = nextStarted();
        assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getData() + " opens " + page, intent.getData().toString().endsWith(page));
        return intent;
    }

    private Intent nextStarted() {
        // A one-element array, because the lambda can only change captured state through it.
        Intent[] next = new Intent[1];
        assertTrue("a screen started", waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            // Keeps a start once seen, so the wait ends at the first one.
            next[0] = started == null ? next[0] : started;
            return next[0] != null;
        }));
        return next[0];
    }

    private CharSequence text(int id) {
        return ((TextView) me().findViewById(id)).getText();
    }

    private static boolean dialogShown(int id, String text) {
        // Checks every dialog shown so far, not only the latest, since another dialog may have
        // opened after the one sought.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(id);
            // Must be showing, contain a view with that id, and show exactly that text.
            if (dialog.isShowing() && view != null && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    private boolean waitFor(BooleanSupplier condition) {
        return host.runUntil(condition, 10000);
    }

    /** A request of another client holding the token; the reply's res.code. */
    private int post(String path, String token, String body) throws IOException {
        // A separate HTTP client straight to the server, not through the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        // The request envelope: the token in the head, the given JSON as the body.
        String data = "{\"head\":{\"accessToken\":\"" + token + "\"},\"body\":" + body + "}";
        try (OutputStream out = connection.getOutputStream()) {
            // Sent form-encoded as a single data field.
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Returns the code from the reply's res object.
        return JSON.parseObject(reply).getJSONObject("res").getIntValue("code");
    }
}
