/*
 * Drives the app's Weex pages under Robolectric. Each test opens a page by its path the way the
 * app does, waits in rendered() until its bundle is on screen, and then calls modules on that
 * page's WXSDKInstance by their registered names. It checks what follows: the activities started,
 * the dialogs shown, the requests the host's server saw, and the values handed to callback, which
 * land in answers in call order. rendered() is the gate for every module call: a page counts as
 * rendered once its container holds a single RenderContainer and its progress view is INVISIBLE.
 * Tests that need a logged-in user call host.openMain before opening a page.
 */
package com.aldemex.ibp.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.general.track.ITrack;
import com.aldemex.general.util.PermissionManager;
import com.aldemex.general.track.TrackManager;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.main.MainActivity;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.vk.weex.OpenWeexHelper;
import com.vk.weex.WXPageActivity;
import com.vk.weex.WeexFragment;
import com.vk.weex.component.WXEditView;
import com.vk.weex.extend.component.RichTextComponent;
import com.vk.weex.extend.component.SignatureComponent;
import com.vk.weex.extend.component.WXAMapView;
import com.vk.weex.extend.component.WXMask;
import com.vk.weex.extend.component.dom.WXMaskDomObject;
import com.vk.weex.extend.component.web.CustomWeb;
import com.vk.weex.extend.component.web.VKWeb;
import com.vk.weex.extend.view.SignatureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Weex pages as the app opens them (WeexJumpConstant, OpenWeexHelper) and the page-side modules called by
 * their registered names, as a page's JS calls them through the engine (the stand-in plays the call).
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest {

    private static final String USER = "13800000001";
    private static final String PASSWORD = "Park2024ok";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every value a module passes to callback, in call order. JUnit builds a new test object for
     * each test method, so each test starts with an empty list, and asserts such as answers.get(1)
     * depend on the order of the calls that answered.
     */
    private final List<Object> answers = new ArrayList<>();
    /**
     * Any invoke(data) on this callback only appends data to answers. A module that answers
     * several times therefore adds several entries.
     */
    private final JSCallback callback = answers::add;
    /**
     * Built afresh in setUp and paired with host.stop() in tearDown, so each test gets its own
     * host.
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
    public void pagesOpenFromAssetsBeforeStartUpCopiedThemAndFromStorageAfter() throws Exception {
        WXPageActivity page = open(WeexJumpConstant.JUMP_MEMBER, null);
        assertEquals("assets://assets/dist/views/member/memberCenter.js", page.getIntent().getDataString());
        WXSDKInstance instance = rendered(page);
        // a page opens another by its path through the event module
        instance.callModuleMethod("event", "openURL", WeexJumpConstant.JUMP_MY_COUPON);
        assertEquals("assets://assets/dist/views/coupon/myCoupon.js", host.next().getIntent().getDataString());
        // every page the app opens by name has its bundle
        for (Field field : WeexJumpConstant.class.getFields()) {
            if (field.getName().startsWith("JUMP_")) {
                app.getAssets().open((String) field.get(null)).close();
            }
        }

        Activity splash = host.launch();
        File copied = new File(app.getFilesDir(), "js_catalog/" + WeexJumpConstant.JUMP_MY_BILL);
        assertTrue(host.runUntil(copied::isFile, 10000));
        WeexJumpConstant.toWeexPage(splash, WeexJumpConstant.JUMP_MY_BILL);
        page = (WXPageActivity) host.next();
        assertEquals("storage://" + copied.getAbsolutePath(), page.getIntent().getDataString());
        rendered(page);
    }

    @Test
    public void anHttpPageIsFetchedFromTheServer() {
        // An http path makes the page fetch its bundle over the network. The request path recorded
        // by the host's server shows that the fetch happened.
        OpenWeexHelper.openWeexPageInNewTask(app, "http://api.example/files/ad.html", null);
        rendered((WXPageActivity) host.next());
        assertTrue(host.server.state().requests().contains("/files/ad.html"));
    }

    @Test
    public void pushOpensAPageForItsResultAndACloseLevelClosesTheChain() {
        WXPageActivity first = open(WeexJumpConstant.JUMP_MY_BILL, "{\"marketId\":\"1001\"}");
        // A push with only a url answers WX_SUCCESS and starts the new page for a result, using
        // WEEX_INSIDE_REQUEST_CODE and the Weex intent category.
        rendered(first).callModuleMethod("navigator", "push", "{\"url\":\"assets://assets/" + WeexJumpConstant.JUMP_BILL_DETAIL + "\"}", callback);
        assertEquals(List.of("WX_SUCCESS"), answers);
        ShadowActivity.IntentForResult started = shadowOf(first).peekNextStartedActivityForResult();
        assertEquals(WXPageActivity.WEEX_INSIDE_REQUEST_CODE, started.requestCode);
        assertTrue(started.intent.hasCategory("com.taobao.android.intent.category.WEEX"));
        // The first page's own params are carried into the pushed page's "params" extra, even
        // though the push JSON named none.
        assertEquals("{\"marketId\":\"1001\"}", started.intent.getStringExtra("params"));
        WXPageActivity second = (WXPageActivity) host.next();

        // the third page replaces the second and closes the first with it
        rendered(second).callModuleMethod("navigator", "push", "{\"url\":\"assets://assets/" + WeexJumpConstant.JUMP_ONLINE_BILL + "\",\"closeLevel\":3}", callback);
        assertNotNull(host.next());
        assertTrue(second.isFinishing());
        // Handing the second page's result back to the first makes the first finish too. Its own
        // result then carries WEEX_INSIDE_CLOSE_PAGE_COUNT 1, so the close request keeps passing
        // down the chain.
        host.returnResult(first, second);
        assertTrue(first.isFinishing());
        assertEquals(1, shadowOf(first).getResultIntent().getIntExtra(WXPageActivity.WEEX_INSIDE_CLOSE_PAGE_COUNT, 0));
    }

    @Test
    public void popHandsTheBackResultsDownAndClosesLevels() {
        WXPageActivity first = open(WeexJumpConstant.JUMP_SHIPPING_ADDRESS, null);
        rendered(first).callModuleMethod("navigator", "push", "{\"url\":\"assets://assets/" + WeexJumpConstant.JUMP_MY_ORDERS + "\"}", callback);
        WXPageActivity second = (WXPageActivity) host.next();
        WXSDKInstance instance = rendered(second);
        // setParams is called without a callback, so answers gets only the push and the pop (two
        // WX_SUCCESS). The stored params come back later as the first page's result.
        instance.callModuleMethod("wxBack", "setParams", "{\"addressId\":\"A7\",\"count\":2}");
        instance.callModuleMethod("navigator", "pop", "{}", callback);
        assertEquals(List.of("WX_SUCCESS", "WX_SUCCESS"), answers);
        assertTrue(second.isFinishing());
        // With no closeLevel, the returned result leaves the first page open.
        host.returnResult(first, second);
        assertFalse(first.isFinishing());
        // Its back press sets the result it hands down. The string and the number from setParams
        // keep their types, so the count is read with getIntExtra.
        first.onBackPressed();
        Intent back = shadowOf(first).getResultIntent();
        assertEquals("A7", back.getStringExtra("addressId"));
        assertEquals(2, back.getIntExtra("count", 0));

        WXPageActivity third = open(WeexJumpConstant.JUMP_SHIPPING_ADDRESS, null);
        // A lone page popped with closeLevel 2 finishes itself and hands down a close count of 1
        // for the page below.
        rendered(third).callModuleMethod("navigator", "pop", "{\"closeLevel\":2}", callback);
        assertTrue(third.isFinishing());
        assertEquals(1, shadowOf(third).getResultIntent().getIntExtra(WXPageActivity.WEEX_INSIDE_CLOSE_PAGE_COUNT, 0));
    }

    @Test
    public void backFromAPageWithOnlyAnObjectResultLeavesThePageBelowOpen() {
        WXPageActivity first = open(WeexJumpConstant.JUMP_SHIPPING_ADDRESS, null);
        rendered(first).callModuleMethod("navigator", "push", "{\"url\":\"assets://assets/" + WeexJumpConstant.JUMP_MY_ORDERS + "\"}", callback);
        WXPageActivity second = (WXPageActivity) host.next();
        // The only back param is a nested JSON object; the assert below checks that the page
        // underneath stays open in this case.
        rendered(second).callModuleMethod("wxBack", "setParams", "{\"address\":{\"id\":\"A7\"}}");
        second.onBackPressed();
        assertTrue(second.isFinishing());
        host.returnResult(first, second);
        assertFalse(first.isFinishing());
    }

    @Test
    public void aWxpagePageStopsCollectingItsIdsWhenDestroyed() {
        // The wxpage scheme opens the same page activity as an http URL.
        OpenWeexHelper.openWeexPageInNewTask(app, "wxpage://api.example/files/ad.html", null);
        WXPageActivity page = (WXPageActivity) host.next();
        rendered(page);
        View container = page.findViewById(R.id.container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the container's content description holds "{}", the ids collected so
        // far (none).
        assertEquals("{}", container.getContentDescription());
        host.endRun();
        // Once the run has ended, the description is cleared. Four more idle seconds leave it
        // null, which shows that nothing writes it after the page is destroyed.
        container.setContentDescription(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(container.getContentDescription());
    }

    @Test
    public void aWebViewPushOpensTheWebPageAndAsksConsentFirstWhenTheCodeSaysSo() {
        host.openMain(USER, PASSWORD, "1001");
        WXPageActivity page = open(WeexJumpConstant.JUMP_MEMBER, null);
        WXSDKInstance instance = rendered(page);
        // isPushToWebView sends the push to WebViewActivity with Weburl as its WEB_URL extra.
        // Without closeLevel the Weex page stays open.
        instance.callModuleMethod("navigator", "push", "{\"isPushToWebView\":true,\"Weburl\":\"http://api.example/files/ad.html\",\"title\":\"活动\"}", callback);
        assertWebPage("http://api.example/files/ad.html");
        assertFalse(page.isFinishing());

        instance.callModuleMethod("navigator", "push", "{\"isPushToWebView\":true,\"Weburl\":\"http://api.example/files/vsh.html\",\"title\":\"万生活\",\"isVSH\":true,\"closeLevel\":2}", callback);
        // The condition is never true, so this only lets the host run for 200 ms, long enough for
        // the consent dialog to appear.
        host.runUntil(() -> false, 200);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screen(consent.getWindow().getDecorView()).contains("即将打开万生活页面"));
        consent.findViewById(R.id.dialog_done).performClick();
        // Confirming consent leads to the grant request and sets the VSH flag on the user. The
        // page then finishes with close count 1, which comes from closeLevel 2, and the web page
        // opens after that.
        assertTrue(host.runUntil(page::isFinishing, 5000));
        assertTrue(host.server.state().requests().contains("/servers.api/usersApi/grant"));
        assertTrue(UserHelper.getVSHType());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra(WXPageActivity.WEEX_INSIDE_CLOSE_PAGE_COUNT, 0));
        assertWebPage("http://api.example/files/vsh.html");
    }

    @Test
    public void wxBackRefreshesTheDefaultCompanyAndAsksForALoginAgain() {
        host.openMain(USER, PASSWORD, "1001");
        WXSDKInstance instance = rendered(open(WeexJumpConstant.JUMP_COMPANY_LIST, null));
        // Counted before the call, so the wait below passes only on a new tenant request, not on
        // one made while logging in.
        int tenantRequests = count("/servers.api/usersApi/getUserTenantByUserId");
        instance.callModuleMethod("wxBack", "setParams", "{\"boolUserTrueName\":true}");
        assertTrue(host.runUntil(() -> count("/servers.api/usersApi/getUserTenantByUserId") > tenantRequests, 5000));

        // A login value of "2" asks before leaving the page. Confirming starts UserActivity and
        // leaves the stored user id empty.
        instance.callModuleMethod("wxBack", "setParams", "{\"login\":\"2\"}");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screen(ask.getWindow().getDecorView()).contains("是否跳转到登录?"));
        ask.findViewById(R.id.dialog_done).performClick();
        host.runUntil(() -> false, 200);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", UserHelper.getUserId());
    }

    @Test
    public void toastShowsEachKindOnThePageAndConfirmAnswersTheChoice() {
        WXSDKInstance instance = rendered(open(WeexJumpConstant.JUMP_MY_BILL, null));
        for (String method : new String[]{"showMessage", "showSuccessMessage", "showErrorMessage", "showAlertMessage"}) {
            // Each toast kind shows its text in dialog_msg. The 1.5 is the duration in seconds.
            instance.callModuleMethod("toast", method, method, 1.5);
            assertEquals(method, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        // 1.5 seconds is 1500 ms, so idling 1600 ms has to have dismissed the last toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(shown.isShowing());
        instance.callModuleMethod("toast", "showLoadingMessage", "加载中");
        Dialog loading = ShadowDialog.getLatestDialog();
        // Only the loading kind is checked for a visible dialog_type. It stays up until the toast
        // module's close method dismisses it.
        assertEquals(View.VISIBLE, loading.findViewById(R.id.dialog_type).getVisibility());
        instance.callModuleMethod("toast", "close");
        assertFalse(loading.isShowing());

        instance.callModuleMethod("toast", "showConfirm", "{\"title\":\"提示\",\"message\":\"确认删除?\",\"cancelTitle\":\"取消\",\"confirmTitle\":\"删除\"}", callback);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the message followed by both button titles. Pressing
        // dialog_done answers the Integer 1.
        assertTrue(AppHost.screen(confirm.getWindow().getDecorView()).contains("确认删除?\n  取消\n  删除"));
        confirm.findViewById(R.id.dialog_done).performClick();
        assertEquals(List.of(1), answers);
    }

    @Test
    public void analyticsEventsReachTheTrackers() throws Exception {
        List<String> tracked = new ArrayList<>();
        // The live list inside the TrackManager singleton. That singleton outlives this test,
        // which is why the recorder is removed in the finally block.
        List<ITrack> trackers = trackers();
        ITrack recorder = new ITrack() {
            public void pageIn(Context context, String pageName) {
            }

            public void pageOut(Context context, String pageName) {
            }

            // The Map form comes from eventAttribute. The JSONObject's entries show up here as a
            // map string such as {goods=G1}.
            public void event(Context context, String event, Map<String, String> parm) {
                tracked.add(event + " " + parm);
            }

            public void event(Context context, String event, String label) {
                tracked.add(event + " " + label);
            }

            public void event(Context context, String event) {
                tracked.add(event);
            }
        };
        trackers.add(recorder);
        try {
            WXSDKInstance instance = rendered(open(WeexJumpConstant.JUMP_MEMBER, null));
            instance.callModuleMethod("analytics", "event", "member_open");
            instance.callModuleMethod("analytics", "eventLabel", "member_tab", "积分");
            instance.callModuleMethod("analytics", "eventAttribute", "member_buy", JSON.parseObject("{\"goods\":\"G1\"}"));
            assertEquals(List.of("member_open", "member_tab 积分", "member_buy {goods=G1}"), tracked);
        } finally {
            trackers.remove(recorder);
        }
    }

    @Test
    public void resultsAskedForByADiscoverPageReachItsModules() {
        MainActivity main = host.openMain(USER, PASSWORD, "1001");
        WXSDKInstance instance = instance(forum(main));

        // With camera permission already granted, scanQRCode can start the scanner without asking
        // first.
        shadowOf(app).grantPermissions(PermissionManager.CAMERA_PERMISSIONS);
        // Drains the results that the main screen asked for earlier, so the next peek returns the
        // scan request.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // what the main screen asked for before (the home page's location permission)
        }
        instance.callModuleMethod("wxQRCode", "scanQRCode", callback);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // A RESULT_OK with scan_result answers a JSONObject with res 1 and the scanned text under
        // "result".
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "ACT:1001"));
        assertEquals(1, ((JSONObject) answers.get(0)).getIntValue("res"));
        assertEquals("ACT:1001", ((JSONObject) answers.get(0)).getString("result"));

        instance.callModuleMethod("location", "startLocation", callback);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Denying the requested location permissions answers res -1 with a message under "data",
        // not a location.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(-1, ((JSONObject) answers.get(1)).getIntValue("res"));
        assertEquals("没有定位权限", ((JSONObject) answers.get(1)).getString("data"));
    }

    @Test
    public void aDiscoverPageStillHandsItsParamsOnAfterAnotherPageClosed() {
        MainActivity main = host.openMain(USER, PASSWORD, "1001");
        WeexFragment forum = forum(main);
        WXPageActivity other = open(WeexJumpConstant.JUMP_MEMBER, "{\"from\":\"notice\"}");
        rendered(other);
        other.finish();
        // The other page is finished and reported closed before the Discover page pushes. The
        // assert then shows that its params did not replace the Discover page's own.
        host.closed(other);
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // what the main screen asked for before
        }
        instance(forum).callModuleMethod("navigator", "push", "{\"url\":\"assets://assets/" + WeexJumpConstant.JUMP_MY_BILL + "\"}", callback);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Both sides are compared as parsed JSON, so key order and spacing don't matter. The
        // pushed page gets the fragment's "Params" argument.
        assertEquals(JSON.parseObject(forum.requireArguments().getString("Params")), JSON.parseObject(started.getStringExtra("params")));
    }

    @Test
    public void theShareModuleRegisteredAtStartUpAsksWeChat() {
        WXSDKInstance instance = rendered(open(WeexJumpConstant.JUMP_ACTIVE_DETAIL, null));
        // Clearing the log first means that only a sendReq logged after this call, under the share
        // SDK's tag, can satisfy the wait.
        ShadowLog.clear();
        instance.callModuleMethod("share", "IBPShare", "{\"shareType\":1,\"shareData\":{\"webpageUrl\":\"http://api.example/files/ad.html\",\"title\":\"园区活动\"}}", callback);
        assertTrue(host.runUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.contains("sendReq")), 10000));
    }

    @Test
    public void richTextShowsTheHtmlAndReportsItsHeightAtPageStartAndFinish() {
        // The listener is installed before the page opens, so every event the component fires is
        // caught.
        List<String> events = firedEvents();
        WXPageActivity notice = open(WeexJumpConstant.JUMP_MARKET_NOTICE, null);
        RichTextComponent richText = (RichTextComponent) rendered(notice).createComponent("vk-wx-richtext", null);
        WebView web = richText.getHostView();
        renderContainer(notice).addView(web);
        // The HTML is loaded inside a body styled with word-break:break-all.
        richText.setText("<p>园区公告</p>");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body style=\"word-break:break-all\"><p>园区公告</p></body>"));

        // At page start the client loads a javascript: URL that calls
        // AndroidFunction.onPageStarted with the body's height.
        shadowOf(web).getWebViewClient().onPageStarted(web, null, null);
        assertEquals("javascript:AndroidFunction.onPageStarted(document.body.getBoundingClientRect().height)", shadowOf(web).getLastLoadedUrl());
        RichTextComponent.WebAppInterface page = (RichTextComponent.WebAppInterface) shadowOf(web).getJavascriptInterface("AndroidFunction");
        // pagestart reports the raw height plus 20 (100 → 120.0). pagefinish scales its second
        // value to a 750-wide layout and then adds 20; for example, a 1500-pixel-wide screen with
        // WebView scale 1 turns 400 into 400 × 0.5 + 20 = 220. The first value, 320, does not
        // appear in either event.
        page.onPageStarted(100f);
        page.onPageFinished(320f, 400f);
        // Lets the main looper run what is queued on it before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        float scale = 750f / app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(List.of("pagestart {webHeight=120.0}", "pagefinish {webHeight=" + (400f * scale * web.getScale() + 20) + "}"), events);
    }

    @Test
    public void aSignatureDrawnIsSavedAsAnImageUntilItIsClearedAgain() {
        WXPageActivity receipt = open(WeexJumpConstant.JUMP_RECEIPT_SLICES, null);
        SignatureComponent signature = (SignatureComponent) rendered(receipt).createComponent("signature", null);
        SignatureView pad = signature.getHostView();
        renderContainer(receipt).addView(pad);
        // Measuring and laying out at 300×200 gives the pad a size to draw on. Before any stroke,
        // the image request answers res 0.
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 200);
        signature.getSignatureImage(callback);
        // One down/move/up stroke is enough for the next request to answer res 1, with an image
        // file saved in the cache directory.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 120, 0));
        signature.getSignatureImage(callback);
        // reSignature clears the stroke, so the third request answers res 0 again.
        signature.reSignature();
        signature.getSignatureImage(callback);

        assertEquals(0, ((JSONObject) answers.get(0)).getIntValue("res"));
        JSONObject saved = (JSONObject) answers.get(1);
        assertEquals(1, saved.getIntValue("res"));
        File image = new File(saved.getString("image"));
        assertEquals(app.getCacheDir(), image.getParentFile());
        assertTrue(image.length() > 0);
        assertEquals(0, ((JSONObject) answers.get(2)).getIntValue("res"));
    }

    @Test
    public void anInputIsFilledReadMaskedAndClearedAndMapMarkersAreAddedAndRemovedById() {
        WXSDKInstance instance = rendered(open(WeexJumpConstant.JUMP_MODIFY_PASSWORD, null));
        WXEditView input = (WXEditView) instance.createComponent("input", null);
        input.fill("Park2024ok");
        input.getTextCustomVk(callback);
        // show(false) masks the text with PasswordTransformationMethod. show(true) swaps that for
        // HideReturnsTransformationMethod, so the text is visible.
        input.show(false);
        assertTrue(input.getHostView().getTransformationMethod() instanceof PasswordTransformationMethod);
        input.show(true);
        assertTrue(input.getHostView().getTransformationMethod() instanceof HideReturnsTransformationMethod);
        input.clear();
        input.getTextCustomVk(callback);
        assertEquals(List.of("Park2024ok", ""), answers);

        answers.clear();
        WXAMapView map = (WXAMapView) instance.createComponent("mapComponent", null);
        // Two markers answer one string of two ids joined by a comma. clearMark takes the ids in
        // the same comma form under "ids".
        map.mark("[{\"latitude\":31.23,\"longitude\":121.47},{\"latitude\":31.24,\"longitude\":121.48}]", callback);
        String[] ids = ((String) answers.get(0)).split(",");
        assertEquals(2, ids.length);
        map.clearMark("{\"ids\":\"" + ids[0] + "\"}", false, callback);
        assertEquals("删除成功", answers.get(1));
    }

    @Test
    public void maskParallaxSyncAndWebComponentsAreMadeAsRegistered() {
        WXSDKInstance instance = rendered(open(WeexJumpConstant.JUMP_MEMBER, null));
        WXMask mask = (WXMask) instance.createComponent("mask", null);
        // The mask component is built with its own dom object type.
        assertTrue(mask.getDomObject() instanceof WXMaskDomObject);
        // Showing the mask puts its host view as the first child of a dialog's content.
        // setShow(false) dismisses that same dialog.
        mask.setShow(true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(mask.getHostView(), ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
        mask.setShow(false);
        assertFalse(shown.isShowing());

        for (String type : new String[]{"parallax", "synccomponent"}) {
            WXVContainer container = (WXVContainer) instance.createComponent(type, null);
            // Created with the container as its parent, the child becomes the container's child at
            // index 0. This proves that both names build a WXVContainer.
            WXComponent child = instance.createComponent("vkweb", container);
            assertEquals(child, container.getChild(0));
        }
        CustomWeb web = (CustomWeb) instance.createComponent("vkweb", null);
        web.setSrc("http://api.example/files/ad.html");
        assertEquals("http://api.example/files/ad.html", shadowOf(web.getHostView()).getLastLoadedUrl());
        VKWeb file = (VKWeb) instance.createComponent("file-web", null);
        assertTrue(file.getHostView().getSettings().getAllowFileAccess());
        file.setSrc("file:///android_asset/dist/version.json");
        assertEquals("file:///android_asset/dist/version.json", shadowOf(file.getHostView()).getLastLoadedUrl());
    }

    /** The page the app opens by that path with those params (as from a notification), brought up. */
    private WXPageActivity open(String path, String params) {
        // Opens with the application context in a new task, as from a notification, then takes the
        // page the host brings up next.
        WeexJumpConstant.inNewTaskOpenWeex(app, path, params);
        return (WXPageActivity) host.next();
    }

    /** The Discover tab's Weex page once it rendered. */
    private WeexFragment forum(MainActivity main) {
        // Selects tab index 1, then polls for up to 10 seconds for a rendered WeexFragment among
        // the children of the fragment tagged MAIN_TAB_1.
        main.getTabView(1).performClick();
        // A one-slot array lets the polling lambda store its find. If several children qualify,
        // the last one checked is kept.
        WeexFragment[] forum = new WeexFragment[1];
        assertTrue(host.runUntil(() -> {
            Fragment discover = main.getSupportFragmentManager().findFragmentByTag("MAIN_TAB_1");
            for (Fragment child : discover.getChildFragmentManager().getFragments()) {
                if (child instanceof WeexFragment && isRendered((WeexFragment) child)) {
                    forum[0] = (WeexFragment) child;
                }
            }
            return forum[0] != null;
        }, 10000));
        return forum[0];
    }

    /** The page's instance once its bundle rendered into its container. */
    private WXSDKInstance rendered(WXPageActivity page) {
        // The page's WeexFragment sits in wx_page_container. The wait allows the bundle 5 seconds
        // to render.
        WeexFragment fragment = (WeexFragment) page.getSupportFragmentManager().findFragmentById(R.id.wx_page_container);
        assertTrue(host.runUntil(() -> isRendered(fragment), 5000));
        return instance(fragment);
    }

    private static boolean isRendered(WeexFragment fragment) {
        View view = fragment.getView();
        // Before the fragment has a view, getView() returns null, so the page counts as not
        // rendered and the poll keeps waiting.
        ViewGroup container = view == null ? null : view.findViewById(R.id.container);
        // The progress view must be INVISIBLE exactly. Exactly one child, and that child a
        // RenderContainer, is also what renderContainer() relies on.
        return container != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof RenderContainer
                && view.findViewById(R.id.progress).getVisibility() == View.INVISIBLE;
    }

    private static WXSDKInstance instance(WeexFragment fragment) {
        try {
            // mInstance is private, so it is read by reflection. Failures are rethrown unchecked
            // so that callers need not declare them.
            Field field = WeexFragment.class.getDeclaredField("mInstance");
            field.setAccessible(true);
            return (WXSDKInstance) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<ITrack> trackers() throws ReflectiveOperationException {
        Field field = TrackManager.class.getDeclaredField("trackList");
        field.setAccessible(true);
        // Returned live, not copied, so adding to it registers a tracker with TrackManager itself.
        return (List<ITrack>) field.get(TrackManager.getInstance());
    }

    private void assertWebPage(String url) {
        // Gives the push 300 ms to start the web page, then takes the next activity started from
        // the application.
        host.runUntil(() -> false, 300);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("WEB_URL"));
    }

    private int count(String path) {
        // Counts exact path matches only, so a request for a longer path is not counted.
        return (int) host.server.state().requests().stream().filter(path::equals).count();
    }

    /** Where the page's components show: its render container. */
    private static ViewGroup renderContainer(WXPageActivity page) {
        // The container's only child, which isRendered requires to be the RenderContainer.
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
    }

    /** The events components fire, as the page's JS gets them. */
    private static List<String> firedEvents() {
        List<String> events = new ArrayList<>();
        // Replaces the listener on the WXSDKManager singleton. Each event is recorded as its type
        // followed by its params map.
        WXSDKManager.getInstance().setEventListener((instanceId, ref, type, params, domChanges) -> events.add(type + " " + params));
        return events;
    }
}
