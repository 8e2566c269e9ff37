/*
 * Drives the login screen, UserActivity, through Robolectric against the server held by AppHost:
 * the test types into fields, taps views, then waits for what the user would see. setUp starts
 * PublicService and waits until cities and markets are stored. Each test opens one or more login
 * screens through openLogin, which records them so tearDown can end those still alive. Results are
 * read from the screen, dialogs, toasts and shared preferences, and from the server's state. That
 * state also hands out the SMS and WeChat codes and can move its clock forward to expire codes and
 * tokens.
 */
package com.aldemex.ibp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.base.dao.FunctionPermissionDao;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.login.user.UserViewModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.SelectCityProjectActivity;
import com.aldemex.ibp.service.PublicService;
import com.aldemex.ibp.sh.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The login jobs as a user does them on the login screen (UserActivity), against the stand-in server:
 * the app started as the launcher starts it (PublicService loads cities and markets), then typing and
 * tapping; the SMS code is read from the server, as the user reads the SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The seed account the server already knows, with user id 10001.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Park2024ok";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that openLogin builds; tearDown ends those still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PublicService.startPublicService(app);
        // A stored REGISTER_CITY and at least one stored market show that PublicService has
        // finished loading; every test starts after this.
        assertTrue("cities and markets loaded", host.runUntil(
                () -> !prefs().getString("REGISTER_CITY").isEmpty() && MarketHelper.getMarketCount() > 0, 10000));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Skips screens already destroyed, since a test may destroy its own.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        host.stop();
    }

    @Test
    public void passwordLogin() {
        Activity login = openLogin().get();
        // an account nobody has, then a wrong password: the server's message, the password cleared
        logIn(login, "13900000000", PASSWORD);
        assertTrue(waitFor(() -> "用户不存在".contentEquals(text(login, R.id.login_error_msg))));
        logIn(login, PHONE, "Wrong2024ok");
        assertTrue(waitFor(() -> "账号或密码错误".contentEquals(text(login, R.id.login_error_msg))));
        // The password field is emptied after the refusal.
        assertEquals("", text(login, R.id.passwordEditText).toString());

        logIn(login, PHONE, PASSWORD);
        // The right password starts the city and park choice and finishes the login screen.
        assertStarted(SelectCityProjectActivity.class);
        assertTrue(login.isFinishing());
        // The login is kept in preferences: the flag, user id, a non-empty token, the bill
        // permission stored for the user, and the signed-in market naming the first park.
        assertTrue(prefs().getBoolean("IS_LOGIN"));
        assertEquals("10001", UserHelper.getUserId());
        String token = prefs().getString("KEY_ACCESS_TOKEN");
        assertFalse(token.isEmpty());
        assertTrue(new FunctionPermissionDao(app).queryFunctionPermission("10001").hasBillPermission());
        assertTrue(prefs().getString("KEY_SIGN_IN_MARKET").contains("张江科创园"));

        // a later start logs in again with the stored account
        PublicService.startPublicService(app);
        // The new run of PublicService must replace the token, which shows it logged in again
        // rather than reusing the stored one.
        assertTrue(waitFor(() -> !token.equals(prefs().getString("KEY_ACCESS_TOKEN"))));
        assertTrue(prefs().getBoolean("IS_LOGIN"));
    }

    @Test
    public void visitor() {
        Activity login = openLogin().get();
        tap(login, R.id.visitor);
        assertStarted(SelectCityProjectActivity.class);
        assertTrue(login.isFinishing());
        // The visitor's user id is the fixed VISITOR_USER_ID.
        assertTrue(UserHelper.isVisitorLogin());
        assertEquals(UserHelper.VISITOR_USER_ID, UserHelper.getUserId());
    }

    @Test
    public void codeLoginRegistersANewPhoneThatSetsAPassword() {
        String phone = "13900000002";
        Activity login = openLogin().get();
        tap(login, R.id.code_login_textview);
        // The same screen switches to code login, shown by its title.
        assertTrue(waitFor(() -> "登录/注册".contentEquals(text(login, R.id.title_text))));

        // city, phone, consent
        tap(login, R.id.selectCityView);
        pickCity("苏州");
        assertEquals("苏州", text(login, R.id.selectCityView));
        type(login, R.id.phoneEdit, phone);
        // Without consent the code button stays disabled, and tap() would fail on it.
        assertFalse(login.findViewById(R.id.smsCodeBtn).isEnabled());
        tap(login, R.id.agereeBtn);
        String code = sendCode(login, phone);
        // Once a code is sent, the countdown text must reach its resend state.
        assertTrue(waitFor(() -> text(login, R.id.countDownText).toString().startsWith("重新发送")));

        // a wrong code, then the right one once it has expired, then back for a new code
        enterCode(login, code.equals("000000") ? "111111" : "000000");
        assertTrue(waitFor(() -> dialogShown("验证码错误")));
        // Six minutes on the server's clock expire the sent code, so even the right code is now
        // refused.
        host.server.state().advanceClock(Duration.ofMinutes(6));
        enterCode(login, code);
        assertTrue(waitFor(() -> dialogShown("验证码已过期，请重新获取")));
        // Back to the phone screen for a fresh code; the wait is on the code button returning.
        tap(login, R.id.backButton);
        assertTrue(waitFor(() -> login.findViewById(R.id.smsCodeBtn) != null));
        enterCode(login, sendCode(login, phone));

        // registered without a password: set one (the rule first), then on to the market choice
        assertTrue(waitFor(() -> "设置密码".contentEquals(text(login, R.id.titleText))));
        // The user counts as logged in before any password is set.
        assertTrue(prefs().getBoolean("IS_LOGIN"));
        setPassword(login, "password1");
        // password1 has no capital letter, so the rule is shown as a toast and nothing starts.
        assertTrue(waitFor(() -> "密码长度最少8位，需同时包含数字和大小写字母".equals(ShadowToast.getTextOfLatestToast())));
        setPassword(login, "Suzhou2024");
        assertStarted(SelectCityProjectActivity.class);
        assertTrue(login.isFinishing());

        // the set password logs in
        Activity again = openLogin().get();
        logIn(again, phone, "Suzhou2024");
        assertStarted(SelectCityProjectActivity.class);
        // The stored account is the new phone.
        assertEquals(phone, prefs().getString("KEY_ACCOUNT"));
    }

    @Test
    public void forgottenPassword() {
        Activity login = openLogin().get();
        tap(login, R.id.forget_password_textview);
        assertTrue(waitFor(() -> "找回密码".contentEquals(text(login, R.id.title_text))));

        // a phone with no account gets no code
        type(login, R.id.phoneEdit, "13900000003");
        tap(login, R.id.smsCodeBtn);
        // An unknown phone is refused with a dialog, and the server holds no SMS code for it.
        assertTrue(waitFor(() -> dialogShown("用户不存在")));
        assertNull(host.server.state().lastSmsCode("13900000003"));

        type(login, R.id.phoneEdit, PHONE);
        enterCode(login, sendCode(login, PHONE));
        assertTrue(waitFor(() -> "设置新密码".contentEquals(text(login, R.id.titleText))));
        setPassword(login, "Reset2024ok");
        assertStarted(SelectCityProjectActivity.class);

        Activity again = openLogin().get();
        // The old password now fails and the new one logs in.
        logIn(again, PHONE, PASSWORD);
        assertTrue(waitFor(() -> "账号或密码错误".contentEquals(text(again, R.id.login_error_msg))));
        logIn(again, PHONE, "Reset2024ok");
        assertStarted(SelectCityProjectActivity.class);
    }

    @Test
    public void weChatLogin() {
        // Needed before weChatAuthorizes, which expects the auth request to go to WeChat's
        // package.
        host.installWeChat();
        String phone = "13900000004";

        // a WeChat user with no phone bound: bind one with a code (registered without a password)
        ActivityController<UserActivity> first = openLogin();
        // An openid the server has not bound to a phone leads to the bind-phone screen.
        weChatAuthorizes(first, "wx-openid-new");
        Activity login = first.get();
        assertTrue(waitFor(() -> "绑定手机号".contentEquals(text(login, R.id.title_text))));
        type(login, R.id.phoneEdit, phone);
        tap(login, R.id.agereeBtn);
        enterCode(login, sendCode(login, phone));
        assertTrue(waitFor(() -> "设置密码".contentEquals(text(login, R.id.titleText))));
        // Binding stores the phone as the account before any password exists.
        assertEquals(phone, prefs().getString("KEY_ACCOUNT"));

        // left without setting it: the next WeChat login asks for the password
        ActivityController<UserActivity> second = openLogin();
        // A fresh screen with the same openid goes straight to set-password, since none was set.
        weChatAuthorizes(second, "wx-openid-new");
        assertTrue(waitFor(() -> "设置密码".contentEquals(text(second.get(), R.id.titleText))));
        setPassword(second.get(), "Wechat2024");
        assertStarted(SelectCityProjectActivity.class);

        // a WeChat user bound to an account with a password is logged in
        ActivityController<UserActivity> third = openLogin();
        // An openid bound to the seed account logs in as user 10001 with no further screens.
        weChatAuthorizes(third, "wx-openid-10001");
        assertStarted(SelectCityProjectActivity.class);
        assertEquals("10001", UserHelper.getUserId());
    }

    @Test
    public void agreementsAndTerms() {
        Activity login = openLogin().get();
        tap(login, R.id.code_login_textview);
        // The terms links belong to the code-login screen, so the test switches to it first.
        assertTrue(waitFor(() -> login.findViewById(R.id.register_terms_of_service_click1) != null));

        // The first link opens the privacy policy in a WebViewActivity whose WEB_URL extra ends in
        // agreement.html.
        tap(login, R.id.register_terms_of_service_click1);
        Activity privacy = host.next();
        assertEquals(WebViewActivity.class, privacy.getClass());
        assertTrue(privacy.getIntent().getStringExtra("WEB_URL").endsWith("/agreement.html"));
        assertTrue(AppHost.screen(privacy).contains("隐私政策"));

        // The second link opens the service agreement the same way.
        tap(login, R.id.register_terms_of_service_click2);
        Activity service = host.next();
        assertTrue(service.getIntent().getStringExtra("WEB_URL").endsWith("/serviceAgreement.html"));
        assertTrue(AppHost.screen(service).contains("服务协议"));

        // the terms row is hidden in every mode of the phone screen; its click still opens the terms
        login.findViewById(R.id.serviceContainer).performClick();
        Activity terms = host.next();
        assertEquals(TermsOfServiceActivity.class, terms.getClass());
        assertTrue(AppHost.screen(terms).contains("服务条款"));
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogin() {
        // a new phone logs in with a code and is left on the set-password screen
        String phone = "13900000005";
        Activity login = openLogin().get();
        tap(login, R.id.code_login_textview);
        assertTrue(waitFor(() -> login.findViewById(R.id.phoneEdit) != null));
        type(login, R.id.phoneEdit, phone);
        tap(login, R.id.agereeBtn);
        enterCode(login, sendCode(login, phone));
        assertTrue(waitFor(() -> "设置密码".contentEquals(text(login, R.id.titleText))));
        // Logged in, with a token that the clock change below will outlast.
        assertTrue(prefs().getBoolean("IS_LOGIN"));

        // a week later the token has run out: the server answers 10004, the user is logged out
        host.server.state().advanceClock(Duration.ofDays(8));
        // The set-password request carries the expired token and brings the logout. UserActivity
        // starts again, and the login flag, token and user id are emptied in preferences.
        setPassword(login, "Later2024ok");
        assertStarted(UserActivity.class);
        assertFalse(prefs().getBoolean("IS_LOGIN"));
        assertEquals("", prefs().getString("KEY_ACCESS_TOKEN"));
        assertEquals("", prefs().getString("KEY_USER_ID"));
    }

    @Test
    public void backFromTheCodeScreenShowsTheConsentGiven() {
        Activity login = openLogin().get();
        tap(login, R.id.code_login_textview);
        assertTrue(waitFor(() -> login.findViewById(R.id.phoneEdit) != null));
        type(login, R.id.phoneEdit, "13900000006");
        tap(login, R.id.agereeBtn);
        sendCode(login, "13900000006");
        // the phone screen's observers went with its view
        UserViewModel model = ViewModelProviders.of((FragmentActivity) login).get(UserViewModel.class);
        assertFalse(model.getCityList().hasObservers());

        tap(login, R.id.backButton);
        assertTrue(waitFor(() -> login.findViewById(R.id.agereeBtn) != null));
        ImageView consent = login.findViewById(R.id.agereeBtn);
        // The consent box keeps its checked icon, compared by the drawable resource it was created
        // from.
        assertEquals(R.drawable.icon_check, shadowOf(consent.getDrawable()).getCreatedFromResId());
        // Observers are attached again with the phone view.
        assertTrue(model.getCityList().hasObservers());
    }

    @Test
    public void newPasswordAnsweredAfterTheLoginScreenWentAway() {
        ActivityController<UserActivity> screen = openLogin();
        Activity login = screen.get();
        tap(login, R.id.forget_password_textview);
        assertTrue(waitFor(() -> login.findViewById(R.id.phoneEdit) != null));
        type(login, R.id.phoneEdit, PHONE);
        enterCode(login, sendCode(login, PHONE));
        assertTrue(waitFor(() -> "设置新密码".contentEquals(text(login, R.id.titleText))));

        // the user leaves and Android ends the screen before the answer comes
        setPassword(login, "Reset2024ok");
        // Destroyed before the server's answer is handled.
        screen.pause().stop().destroy();
        host.settle();
        // host.settle() runs the pending work, late answer included, with the screen gone; the
        // request must still have reached the server.
        assertTrue(host.server.state().requests().contains("/servers.api/usersApi/initUserPwd"));
    }

    // ---- the user's hands ----

    private ActivityController<UserActivity> openLogin() {
        // setup() takes the activity through create, start and resume, and the 50 ms pause lets
        // its first views appear.
        ActivityController<UserActivity> login = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class)).setup();
        screens.add(login);
        host.runUntil(() -> false, 50);
        return login;
    }

    private void logIn(Activity login, String account, String password) {
        type(login, R.id.usernameEditText, account);
        type(login, R.id.passwordEditText, password);
        tap(login, R.id.login_submit);
    }

    /** Taps 获取验证码 and reads the SMS: the code the server sent to the phone. */
    private String sendCode(Activity login, String phone) {
        // The last code before the tap may be null for a phone never sent one. The new code must
        // differ from it, so a resend that sent nothing is caught.
        String before = host.server.state().lastSmsCode(phone);
        tap(login, R.id.smsCodeBtn);
        assertTrue("code screen", waitFor(() -> login.findViewById(R.id.verificationcodeview) != null));
        // The code screen shows the phone the code went to.
        assertEquals(phone, text(login, R.id.phoneText).toString());
        String code = host.server.state().lastSmsCode(phone);
        assertNotNull(code);
        assertNotEquals(before, code);
        return code;
    }

    /** Types the code into the six boxes (their input field). */
    private void enterCode(Activity login, String code) {
        ViewGroup codeView = login.findViewById(R.id.verificationcodeview);
        ((EditText) codeView.getChildAt(1)).setText(code);
        host.runUntil(() -> false, 100);
    }

    private void setPassword(Activity login, String password) {
        type(login, R.id.passwordEditText, password);
        // The same set-password screen serves registration, WeChat binding and reset; each caller
        // first waits for its title.
        tap(login, R.id.submitButton);
    }

    private void pickCity(String name) {
        // Waits until the city dialog is shown.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup cities = dialog.findViewById(R.id.city_group);
        // Gives the city group a size by hand, 1080 by 1920, before its children are read.
        cities.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cities.layout(0, 0, 1080, 1920);
        for (int i = 0; i < cities.getChildCount(); i++) {
            View item = cities.getChildAt(i);
            if (name.contentEquals(((TextView) item.findViewById(R.id.city_name)).getText())) {
                item.performClick();
                host.runUntil(() -> false, 50);
                // Picking a city must close the dialog.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // A name not in the dialog fails the test.
        throw new AssertionError("no city " + name);
    }

    // ---- WeChat's part ----

    /**
     * The user taps the WeChat button; WeChat, in front, reads the app's auth request, its user agrees,
     * and it answers the app's WXEntryActivity with a code for that user; back in the app, the login
     * screen is in front again when WXEntryActivity goes.
     */
    private void weChatAuthorizes(ActivityController<UserActivity> login, String openid) {
        tap(login.get(), R.id.wxLoginButton);
        // The auth request leaves the app as an activity intent, read here from the application's
        // queue; it must target WeChat's package.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request is rebuilt from the intent's extras to read its state, which the response
        // must carry back.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        // The login screen goes to the background while WeChat is in front.
        login.pause().stop();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The server issues a code tied to the given openid, which the app exchanges when it logs
        // in.
        resp.code = host.server.state().issueWxCode(openid);
        resp.state = req.state;
        // Builds the intent WeChat would send to WXEntryActivity from the request and this
        // response.
        Intent answer = host.weChatAnswers(request, resp, WXEntryActivity.class);
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // WXEntryActivity must finish itself once it has handled the response.
        assertTrue("the response was handled", entry.get().isFinishing());
        // The login screen resumes before the entry activity is destroyed, the order Android uses
        // when a finishing activity uncovers another.
        login.restart().resume();
        entry.pause().stop().destroy();
        host.runUntil(() -> false, 50);
    }

    /** A tap: only on a view that is shown and enabled. */
    private void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick would run the listener even on a hidden or disabled view. These checks make
        // the test fail wherever a user could not tap.
        assertTrue(view.isShown());
        assertTrue(view.isEnabled());
        view.performClick();
    }

    // ---- reading the screen ----

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing or hidden view reads as empty, so waits can poll a screen while its layout is
        // being swapped without a null pointer.
        return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText();
    }

    private static boolean dialogShown(String message) {
        // Any shown dialog whose dialog_msg matches counts, not just the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_msg);
            if (text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    private void assertStarted(Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        // Drains the started intents until one names the class, dropping intents for other
        // activities. The one-element array holds the match because the lambda cannot assign a
        // local.
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        }));
    }

    private boolean waitFor(BooleanSupplier condition) {
        // Every wait in these tests gives up after 10 s.
        return host.runUntil(condition, 10000);
    }

    private SharedPreferencesHelper prefs() {
        // The app's shared preferences, where login state, tokens and the account are checked.
        return SharedPreferencesHelper.getInstance(app);
    }
}
