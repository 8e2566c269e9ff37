/*
 * Exercises the Weex modules a page calls, by calling them through the page's WXSDKInstance the
 * way page JS would. setUp opens the consult bundle in a WXPageActivity, waits for it to render
 * and reads the fragment's instance. Each test then calls a module method and plays the part of
 * whatever the module starts: it hands back activity results with returned or host.returnResult,
 * grants or denies permissions, clicks dialogs, or answers as WeChat. Whatever the module passes
 * to the callback is collected in answers and read back in order with answer().
 */
package com.aldemex.ibp.weex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.general.QR.activity.QRCodeScanActivity;
import com.aldemex.general.plugin.photo.PhotoPagerActivity;
import com.aldemex.general.plugin.photo.PhotoPickerActivity;
import com.aldemex.general.service.LocationService;
import com.aldemex.general.util.PermissionManager;
import com.aldemex.general.video.SimplePlayer;
import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.sh.wxapi.WXEntryActivity;
import com.aldemex.ibp.sh.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lcw.library.imagepicker.ImagePicker;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vk.weex.OpenWeexHelper;
import com.vk.weex.R;
import com.vk.weex.WXPageActivity;
import com.vk.weex.WeexFragment;
import com.vk.weex.camera.CameraActivity;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The device and service modules a Weex page calls by their registered names, on a page the app opens
 * (WXPageActivity): each does its job and answers the page's callback; results of the screens they start
 * come back to the module through the page's instance.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexDeviceModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every value a module passes to callback is appended here, oldest first; answer() removes
     * them in that order.
     */
    private final List<Object> answers = new ArrayList<>();
    private final JSCallback callback = answers::add;
    private AppHost host;
    /**
     * The WXPageActivity the modules run on; results of started screens are delivered to it.
     */
    private Activity page;
    /**
     * Read by reflection from the fragment's mInstance field, since the test calls modules through
     * it directly.
     */
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // FileProvider keeps its roots per authority; each test has a data directory of its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Opens the same bundle the app ships as its consult page; host.next() yields the activity
        // this start created.
        OpenWeexHelper.openWeexPageInNewTask(app, "dist/views/consult/index.js", null);
        page = host.next();
        ViewGroup container = page.findViewById(R.id.container);
        // Waits up to 5000 ms for the render to add a view, so that the instance exists before it
        // is read below.
        assertTrue(host.runUntil(() -> container.getChildCount() > 0, 5000));
        WeexFragment fragment = (WeexFragment) ((WXPageActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.wx_page_container);
        instance = ReflectionHelpers.getField(fragment, "mInstance");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A JS call on the page: the module registered under that name, the method, its arguments. */
    private void call(String module, String method, Object... args) {
        // callModuleMethod dispatches as a JS call would; running the loopers for 100 ms with a
        // condition that never holds lets posted work happen before the test checks anything.
        instance.callModuleMethod(module, method, args);
        host.runUntil(() -> false, 100);
    }

    private Object answer() {
        // Waits up to 10000 ms and takes the oldest answer, so a second call in the same test
        // reads its own answer next.
        assertTrue("the page got an answer", host.runUntil(() -> !answers.isEmpty(), 10000));
        return answers.remove(0);
    }

    private JSONObject answerObject() {
        return (JSONObject) answer();
    }

    /**
     * Pops the next started activity and checks that it is the expected screen, leaving any later
     * ones for the next check.
     */
    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen a module started returns to the page, as Android hands its result back. */
    private void returned(Intent started, int resultCode, Intent data) {
        // receiveResult uses the request code the page started the intent with, so the module sees
        // the result of its own request.
        shadowOf(page).receiveResult(started, resultCode, data);
        host.runUntil(() -> false, 100);
    }

    private File image(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // A 40×30 JPEG in the cache directory; because the size isn't square, a square crop result
        // shows the crop was applied.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static List<Object> photos(JSONObject answer) {
        return answer.getJSONArray("photos");
    }

    // ---- general ----

    @Test
    public void generalToastsDialsAndSetsTheBrightness() {
        call("general", "toast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        // The number passes through unchanged as a tel: URI to a dial screen, so no call is
        // placed.
        call("general", "call", "021-12345678");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-12345678", dial.getDataString());

        // The answer carries the brightness before the change, not the 0.8 that is set.
        float before = page.getWindow().getAttributes().screenBrightness;
        call("general", "setBrightness", "{\"brightness\":0.8}", callback);
        assertEquals(0.8f, page.getWindow().getAttributes().screenBrightness, 1e-6);
        assertEquals(before, answerObject().getFloatValue("brightness"), 1e-6);
    }

    @Test
    public void openImagePickerAnswersThePickedPhotos() {
        // With storage granted, the picker opens at once without a permission prompt.
        shadowOf(app).grantPermissions(PermissionManager.STORAGE_PERMISSIONS);
        call("general", "openImagePicker", 3, callback);
        Intent picker = started(PhotoPickerActivity.class);
        // The page's count of 3 becomes the picker's MAX_COUNT limit.
        assertEquals(3, picker.getIntExtra("MAX_COUNT", 0));

        // SELECTED_PHOTOS is the list the picker returns; the module answers these paths as they
        // are.
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        returned(picker, Activity.RESULT_OK, picked);
        JSONObject answer = answerObject();
        // res is 1 for picked photos; the cancelled pick below answers 0 with an empty list.
        assertEquals(1, answer.getIntValue("res"));
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), photos(answer));
    }

    @Test
    public void aCancelledPickAnswersNoPhotos() {
        shadowOf(app).grantPermissions(PermissionManager.STORAGE_PERMISSIONS);
        call("general", "openImagePicker", 1, callback);
        returned(started(PhotoPickerActivity.class), Activity.RESULT_CANCELED, null);
        JSONObject answer = answerObject();
        assertEquals(0, answer.getIntValue("res"));
        assertTrue(photos(answer).isEmpty());
    }

    @Test
    public void withoutStorageThePickerOffersTheSettings() {
        // With storage denied, the module shows a dialog offering the app's settings screen and
        // sends no answer.
        shadowOf(app).denyPermissions(PermissionManager.STORAGE_PERMISSIONS);
        call("general", "openImagePicker", 1, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.screen(dialog.getWindow().getDecorView()).contains("存储权限"));
        dialog.findViewById(R.id.open_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The callback is still waiting: neither the dialog nor the settings screen answers the
        // page.
        assertTrue(answers.isEmpty());
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE; it writes the photo where the app asked. */
    private Intent cameraTakes() throws IOException {
        // The output URI's last segment is used as the file name under the cache's img directory,
        // so the photo is written where the module expects it.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(image("shot.jpg").toPath(), new File(app.getCacheDir(), "img/" + output.getLastPathSegment()).toPath());
        return capture;
    }

    /**
     * Registers a camera that resolves ACTION_IMAGE_CAPTURE and grants the camera permissions, so
     * the module starts the capture instead of failing.
     */
    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(PermissionManager.CAMERA_PERMISSIONS);
    }

    @Test
    public void takePictureAnswersThePhotoPath() throws IOException {
        installCamera();
        call("general", "takePicture", callback);
        returned(cameraTakes(), Activity.RESULT_OK, null);
        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        String path = (String) photos(answer).get(0);
        // The answered path is the file the camera wrote under the cache's img directory.
        assertTrue(path.startsWith(new File(app.getCacheDir(), "img").getPath()));
        assertTrue(new File(path).exists());
    }

    @Test
    public void uploadFileSendsThePhotoToTheGivenUrl() throws IOException {
        File photo = image("upload.jpg");
        byte[] bytes = Files.readAllBytes(photo.toPath());
        JSONObject param = new JSONObject();
        param.put("file", photo.getPath());
        // The upload goes to the URL given by the page, here the test server's upload endpoint.
        param.put("URL", host.server.baseUrl() + "servers.api/fileApi/uploadFile");
        param.put("reqJson", "{\"head\":{},\"body\":{\"type\":\"repair\"}}");
        call("general", "uploadFile", param.toJSONString(), callback);

        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        // returnJson is the server's reply as a string, parsed here; code 10000 is what this
        // server sends on success.
        JSONObject reply = JSON.parseObject(answer.getString("returnJson"));
        assertEquals(10000, reply.getJSONObject("res").getIntValue("code"));
        assertNotNull(reply.getJSONObject("body").getString("id"));
        // Downloading the returned URL gives back the same bytes, showing the file was uploaded
        // unchanged.
        try (InputStream in = new URL(reply.getJSONObject("body").getString("url")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takeEditPictureAnswersTheCroppedPhoto() throws IOException {
        shadowOf(app).grantPermissions(PermissionManager.STORAGE_PERMISSIONS);
        // With false the module opens the picker; the test below passes true and gets the camera
        // instead.
        call("general", "takeEditPicture", false, callback);
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(image("edit.jpg").getPath())));
        returned(started(PhotoPickerActivity.class), Activity.RESULT_OK, picked);

        // The picked photo goes straight to UCropActivity.
        Activity crop = host.next();
        assertEquals(UCropActivity.class, crop.getClass());
        GestureCropImageView photo = crop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        assertTrue("the photo is loaded", host.runUntil(() -> photo.getDrawable() != null, 10000));
        // The crop menu item saves the image; the activity finishes only after the save is done.
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        assertTrue("the crop is saved", host.runUntil(crop::isFinishing, 10000));
        // Hands the crop screen's result to the page, where the module reads it.
        host.returnResult(page, crop);

        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        File cropped = new File((String) photos(answer).get(0));
        // The cropped photo is always written to the same file in the cache directory.
        assertEquals(new File(app.getCacheDir(), "SampleCropImage.jpeg"), cropped);
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        // A 40×30 source comes out with equal width and height.
        assertEquals(square.getWidth(), square.getHeight());
    }

    @Test
    public void aCancelledCameraForAnEditedPictureAnswersNoPhotos() {
        installCamera();
        call("general", "takeEditPicture", true, callback);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        returned(capture, Activity.RESULT_CANCELED, null);
        JSONObject answer = answerObject();
        assertEquals(0, answer.getIntValue("res"));
        assertTrue(photos(answer).isEmpty());
        // After a cancelled capture no crop screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- imagePreview ----

    @Test
    public void previewShowsThePageListFromItsIndex() {
        JSONArray urls = JSON.parseArray("[\"http://a/1.png\",\"http://a/2.png\",\"http://a/3.png\"]");
        // Index 1 selects the second URL as the first one shown.
        call("imagePreview", "preview", urls, 1);
        Intent preview = started(PhotoPagerActivity.class);
        assertEquals(urls, preview.getStringArrayListExtra("PHOTOS"));
        assertEquals(1, preview.getIntExtra("CURRENT_ITEM", -1));
    }

    @Test
    public void videoPreviewPlaysTheSource() {
        call("imagePreview", "videoPreview", "http://a/v.mp4");
        assertEquals("http://a/v.mp4", started(SimplePlayer.class).getStringExtra("source"));
    }

    @Test
    public void doCameraAnswersTheVideoChosenInTheCamera() throws IOException {
        // CameraActivity needs storage, microphone and camera before it opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        call("imagePreview", "doCamera", callback);
        Activity camera = host.next();
        assertEquals(CameraActivity.class, camera.getClass());
        // the album button: a video picked there comes back as the camera's video result
        ViewGroup bar = (ViewGroup) ((ViewGroup) camera.findViewById(com.aldemex.ibp.R.id.camera_view)).getChildAt(0);
        bar.getChildAt(2).performClick();
        Intent album = shadowOf(app).getNextStartedActivity();
        File video = image("clip.mp4");
        // Only the path is checked, so the file's contents don't matter; the album result ends the
        // camera screen.
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, new ArrayList<>(Arrays.asList(video.getPath()))));
        assertTrue(camera.isFinishing());
        host.returnResult(page, camera);
        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        assertEquals(video.getPath(), photos(answer).get(0));
    }

    // ---- wxQRCode ----

    @Test
    public void createQRCodeWritesAPngReusedByContent() {
        call("wxQRCode", "createQRCode", "{\"width\":200,\"height\":200,\"content\":\"https://park.example/v/1\"}", callback);
        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        File png = new File(answer.getString("path"));
        assertEquals(200, BitmapFactory.decodeFile(png.getPath()).getWidth());
        // Marks the PNG so a rewrite would show as a changed timestamp.
        png.setLastModified(1000);

        // Same content but size 400: the module answers the existing file, so files are reused by
        // content and the new size is ignored.
        call("wxQRCode", "createQRCode", "{\"width\":400,\"height\":400,\"content\":\"https://park.example/v/1\"}", callback);
        assertEquals(png.getPath(), answerObject().getString("path"));
        assertEquals(1000, png.lastModified());
    }

    @Test
    public void scanQRCodeAnswersTheScannedText() {
        shadowOf(app).grantPermissions(PermissionManager.CAMERA_PERMISSIONS);
        call("wxQRCode", "scanQRCode", callback);
        Activity scanner = host.next();
        assertEquals(QRCodeScanActivity.class, scanner.getClass());
        DecoratedBarcodeView view = scanner.findViewById(com.aldemex.ibp.R.id.qrcode_scan_view);
        // The barcode view's result handler is read by reflection; posting a decode-succeeded
        // message simulates a scan without camera frames.
        Handler results = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result("PARK-GATE-7", null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // The scanner finishes once it has a result, within 3000 ms.
        assertTrue(host.runUntil(scanner::isFinishing, 3000));
        host.returnResult(page, scanner);
        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        assertEquals("PARK-GATE-7", answer.getString("result"));
    }

    // ---- location, localSearch, sms ----

    @Test
    public void startLocationAnswersTheFirstFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // An enabled GPS provider is needed for the service to register, so that the simulated fix
        // reaches it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call("location", "startLocation", callback);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf(locations).simulateLocation(fix);

        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("res"));
        assertEquals(31.2304, answer.getJSONObject("data").getDoubleValue("latitude"), 1e-9);
        assertEquals(121.4737, answer.getJSONObject("data").getDoubleValue("longitude"), 1e-9);
        // The location service is stopped after the first fix, so the page gets one answer.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aDeniedLocationAnswersMinusOne() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call("location", "startLocation", callback);
        // The module asked through the page; the test answers both permissions as denied, using
        // the page's own request code.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(page).getLastRequestedPermission().requestCode;
        page.onRequestPermissionsResult(requestCode, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        JSONObject answer = answerObject();
        assertEquals(-1, answer.getIntValue("res"));
        assertEquals("没有定位权限", answer.getString("data"));
    }

    @Test
    public void localSearchRunsAndAnswersItsFailure() {
        call("localSearch", "startLocalSearch", "{\"latitude\":31.2304,\"longitude\":121.4737}", callback);
        JSONObject answer = answerObject();
        assertEquals(0, answer.getIntValue("res"));
        // the search runs (AMap's privacy consent given at the app's start) and fails to reach AMap's server
        assertEquals("获取数据失败", answer.getString("data"));
        // An empty parameter is rejected before any search is made.
        call("localSearch", "startLocalSearch", "", callback);
        assertEquals("参数为null，查找失败", answerObject().getString("data"));
    }

    @Test
    public void smsOpensTheMessageScreenWithTheBody() {
        // The comma-separated numbers become semicolon-separated in the smsto: URI, and the text
        // goes in the sms_body extra.
        call("sms", "sendSMS", "13800000001,13800000002", "您的访客已到");
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000001;13800000002", sms.getDataString());
        assertEquals("您的访客已到", sms.getStringExtra("sms_body"));
    }

    // ---- timePicker, normalPicker ----

    private void confirmPicker() {
        // Confirms the latest dialog without changing it, so the preset or first choice is
        // answered.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.picker_submit).performClick();
        assertFalse(picker.isShowing());
    }

    @Test
    public void openTimePickerAnswersTheChosenDateAsAsked() {
        // With no scrolling, the preset setYear, setMonth and setDay are answered as a yyyy-MM-dd
        // string, not as a JSON object.
        call("timePicker", "openTimePicker",
                "{\"year\":1,\"month\":1,\"day\":1,\"beginYear\":2020,\"endYear\":2030,\"setYear\":2025,\"setMonth\":6,\"setDay\":18}", callback);
        confirmPicker();
        assertEquals("2025-06-18", answer());

        // Malformed JSON is answered with an error string instead of a date.
        call("timePicker", "openTimePicker", "{year:", callback);
        assertEquals("参数错误", answer());
    }

    @Test
    public void normalPickerAnswersTheChosenOption() {
        call("normalPicker", "openDialog", "{\"title\":\"选择楼层\",\"options\":[\"1F\",\"2F\",\"3F\"]}", callback);
        assertTrue(AppHost.screen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("选择楼层"));
        confirmPicker();
        // With no scrolling, the first option is answered.
        assertEquals("1F", answer());
    }

    // ---- pay ----

    @Test
    public void aliPayAnswersUnpaid() {
        call("pay", "aliPay", "app_id=2021000000000000&biz_content=%7B%7D&sign=x", callback);
        JSONObject answer = answerObject();
        // The payment can't complete in the test, so only a status other than 1 and a message are
        // required.
        assertTrue(answer.getIntValue("status") != 1);
        assertNotNull(answer.getString("message"));
    }

    @Test
    public void wxPayAnswersWhatWeChatReturns() {
        // With WeChat shown as installed, the request is sent to WeChat's package.
        host.installWeChat();
        call("pay", "wxPay", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}", callback);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user cancel delivered through the pay callback screen becomes status 0 with a cancel
        // message.
        weChatAnswers(request, resp, WXPayEntryActivity.class);
        JSONObject answer = answerObject();
        assertEquals(0, answer.getIntValue("status"));
        assertEquals("支付取消", answer.getString("message"));
    }

    @Test
    public void wxPayWithoutOrderAnswersAParameterError() {
        // An empty order is rejected with -1 before WeChat is involved, so no install is needed.
        call("pay", "wxPay", "", callback);
        JSONObject answer = answerObject();
        assertEquals(-1, answer.getIntValue("status"));
        assertEquals("参数错误，全部不能为空", answer.getString("message"));
    }

    @Test
    public void pingpayAnswersUnpaid() {
        call("pay", "pingpay", "{\"id\":\"ch_1\"}", callback);
        JSONObject answer = answerObject();
        assertEquals(0, answer.getIntValue("status"));
        assertEquals("支付取消", answer.getString("message"));
    }

    // ---- share ----

    @Test
    public void ibpShareSendsTheWebPageAndAnswersWeChatsResult() {
        host.installWeChat();
        // shareType 1 sends to the timeline scene; the Req is rebuilt from the intent extras, the
        // way WeChat would read it.
        call("share", "IBPShare", "{\"shareType\":1,\"shareData\":{\"webpageUrl\":\"https://park.example/a/1\",\"title\":\"园区活动\",\"description\":\"周末市集\"}}", callback);
        Intent request = shadowOf(app).getNextStartedActivity();
        SendMessageToWX.Req req = new SendMessageToWX.Req(request.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("园区活动", req.message.title);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(request, resp, WXEntryActivity.class);
        JSONObject answer = answerObject();
        assertEquals(1, answer.getIntValue("status"));
        assertEquals("分享成功", answer.getString("message"));
    }

    @Test
    public void ibpShareQRcodeSharesTheCapturedCardAsAnImage() {
        host.installWeChat();
        // The module loads the QR image from the server and draws it into a card before sharing,
        // so the start comes later and is waited for.
        call("share", "IBPShareQRcode", "{\"shareData\":{\"title1\":\"张江科创园\",\"QRcode\":\""
                + host.server.baseUrl() + "files/market.png\"}}", callback);
        assertTrue(host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }

    /** WeChat answers at the app's callback screen, which hands the result on and closes. */
    private void weChatAnswers(Intent request, BaseResp resp, Class<? extends Activity> entry) {
        // The entry screen is built with WeChat's answer, must pass the result on and finish at
        // once; then the loopers run so the callback is delivered.
        Intent answer = host.weChatAnswers(request, resp, entry);
        assertTrue(Robolectric.buildActivity(entry, answer).setup().get().isFinishing());
        host.runUntil(() -> false, 100);
    }
}
