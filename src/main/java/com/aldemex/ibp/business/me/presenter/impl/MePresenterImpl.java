/*
 * Drives the personal-centre view. loadData reads the visitor flag and registered user from
 * UserHelper, and the show methods then render level, points, name and photo from that state, so
 * loadData must run before them. Results returned by the profile and certification screens are
 * applied to the cached user models and saved back through UserHelper. A scanned QR payload either
 * opens a door, when it carries devSn, or posts an activity sign-in. Other requests fetch message
 * count, member points and level, a payment portal URL and invoice permission through
 * RequestAsyncManager callbacks, which usually hide the progress indicator they showed.
 */
package com.aldemex.ibp.business.me.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.business.me.SettingActivity;
import com.aldemex.ibp.business.me.model.ActivityModel;
import com.aldemex.ibp.business.me.model.InvoicePermissionModel;
import com.aldemex.ibp.business.me.model.OpenDoorModel;
import com.aldemex.ibp.business.me.presenter.IMePresenter;
import com.aldemex.ibp.business.me.view.IMeView;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.model.MessageModel;
import com.aldemex.ibp.net.IbpHttpManager.IbpHttpCallback;
import com.aldemex.ibp.net.IbpHttpManager.RequestAsyncManager;
import com.aldemex.ibp.net.ResponseModel;
import com.vk.weex.widget.NormalDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MePresenterImpl implements IMePresenter {

    /**
     * Receives every display callback, including progress, messages, profile fields, red point and
     * sign-in results.
     */
    private IMeView meView;
    /**
     * Used to start activities and Weex pages; getMPayPortale casts it to Activity, so on that
     * path it has to be an Activity.
     */
    private Context context;
    /**
     * Keeps only one portal-URL request in flight; pushtoVSH sets it and both of its callbacks
     * clear it.
     */
    private boolean isMPayPortaleCalling = false;

    public MePresenterImpl(Context context, IMeView meView) {
        this.meView = meView;
        this.context = context;
    }

    /**
     * Stays false until loadData runs.
     */
    private boolean isVisitor;
    /**
     * Loaded by loadData for registered users only, then mutated in place by changeUserInfo and
     * getUserByRelationId before being saved.
     */
    private UserModel registerUserModel;

    @Override
    public boolean isVisitor() {
        return isVisitor;
    }

    @Override
    public void showLevel() {
        // Visitors get an empty level rather than a value from the model.
        if (isVisitor) {
            meView.showLevel("");
        } else {
            meView.showLevel(registerUserModel.getLevel());
        }
    }

    @Override
    public UserModel getRegisterUserModel() {
        return registerUserModel;
    }

    /**
     * Shows the company only when a certified record exists, its status is 1 and its company is
     * non-empty. Every other case passes "", which clears any company shown earlier; for example,
     * status 0 (pending or rejected) yields "".
     */
    public void isCertifiedUser(){
        UserModel model = UserHelper.getCertifiedUserInfo();
        if (model != null) {
            if (model.getStatus() == 1){//审核通过
                if (!TextUtils.isEmpty(model.getCompany())){
                    meView.showCompany(model.getCompany());
                }else{
                    meView.showCompany("");
                }
            }else{//当未通过或者待审核时，不显示公司信息
                meView.showCompany("");
            }
        }else{//当未认证时，不显示公司信息
            meView.showCompany("");
        }
    }

    @Override
    public void loadData() {
        // Re-read on every call; when the user is now a visitor, registerUserModel keeps whatever
        // it held before.
        isVisitor = UserHelper.isVisitorLogin();
        if (!isVisitor) {
            registerUserModel = UserHelper.getRegisterUserInfo();
        }
    }

    @Override
    public void showUserIntegral() {
        if (isVisitor) {
            meView.showUserIntegral("");
        } else {
            meView.showUserIntegral(registerUserModel.getIntegrationSum());
        }
    }

    @Override
    public void showUserName() {
        if (isVisitor) {
            // Visitors see a fixed not-logged-in label.
            meView.updateUserName("未登录");
        } else {
            // A registered user whose model was never loaded leaves the name untouched, and a null
            // name is shown as "".
            if (registerUserModel != null) {
                meView.updateUserName(registerUserModel.getUserName() == null ? "" :
                        registerUserModel.getUserName());
            }
        }
    }

    @Override
    public void showUserPhoto() {
        if (!isVisitor) {
            // Prefers the server photo path and falls back to the local path when the server path
            // is null or empty.
            String uri = TextUtils.isEmpty(registerUserModel.getPhotoPath()) ?
                    registerUserModel.getLocalPhotoPath() : registerUserModel.getPhotoPath();
            meView.updateUserPhoto(uri);
        }
    }

    @Override
    public void toUserInfo(Fragment fragment, int requestCode) {
        // Opens the profile Weex page with the base parameters serialized as JSON; requestCode
        // lets the fragment match the returned result.
        WeexJumpConstant.toWeexPageForResult(fragment, requestCode, "dist/views/myMessage/userMessage.js", WeexJumpConstant.getToWeexBaseParams().toJSONString());
    }

    @Override
    public void toCertifiedCenter(Fragment fragment, int requestCode) {
        WeexJumpConstant.toWeexPageForResult(fragment, requestCode, "dist/views/myMessage/tenementList.js", WeexJumpConstant.getToWeexBaseParams().toJSONString());
    }

    @Override
    public void toSetting(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), SettingActivity.class));
    }

    @Override
    public void changeUserInfo(Intent data) {
        // Set by any recognised extra, so the model is saved once at the end and only when
        // something changed; an intent carrying only "gender" updates and saves the model without
        // refreshing the UI.
        boolean isSaveData = false;
        if (data.hasExtra("photoPath")) {
            String photoPath = data.getStringExtra("photoPath");
            registerUserModel.setPhotoPath(photoPath);
            // Name and photo are re-rendered immediately; gender and birthday changes are stored
            // without a view update.
            showUserPhoto();
            isSaveData = true;
        }
        if (data.hasExtra("userName")) {
            String userName = data.getStringExtra("userName");
            registerUserModel.setUserName(userName);
            showUserName();
            isSaveData = true;
        }
        if (data.hasExtra("gender")) {
            int gender = data.getIntExtra("gender", 1);
            registerUserModel.setGender(gender);
            isSaveData = true;
        }
        if (data.hasExtra("birthday")) {
            String birthday = data.getStringExtra("birthday");
            registerUserModel.setBirthdayString(birthday);
            isSaveData = true;
        }
        if (data.hasExtra("phone")) {
            String phone = data.getStringExtra("phone");
            registerUserModel.setAccount(phone);
            // After the account changes to the new phone, the stored password is saved again under
            // that phone, which keeps the saved credentials paired.
            String password = SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_PASSWORD");
            UserHelper.saveAccountPassword(phone, password);
            isSaveData = true;
        }
        if (isSaveData) {
            UserHelper.saveRegisterUserInfo(registerUserModel);
        }
    }

    @Override
    public void changeTenantCertified(Intent data) {
        UserModel certifiedUserModel = UserHelper.getCertifiedUserInfo();
        // Without an existing certified record there is nothing to update, so the returned data is
        // ignored.
        if (certifiedUserModel == null) {
            return;
        }
        if (data.hasExtra("userTrueName")) {
            String userTrueName = data.getStringExtra("userTrueName");
            // An empty true name means the certification was removed, so the record for this user
            // is deleted and nothing else is saved.
            if (TextUtils.isEmpty(userTrueName)) {
                UserHelper.deleteCertifiedUserInfo(registerUserModel.getUserId());
                return;
            }
            certifiedUserModel.setUserName(userTrueName);
        }
        if (data.hasExtra("email")) {
            String email = data.getStringExtra("email");
            certifiedUserModel.setEmail(email);
        }
        if (data.hasExtra("company")) {
            String company = data.getStringExtra("company");
            certifiedUserModel.setCompany(company);
        }
        if (data.hasExtra("companyId")) {
            String companyId = data.getStringExtra("companyId");
            certifiedUserModel.setCompanyId(companyId);
        }
        if (data.hasExtra("department")) {
            String department = data.getStringExtra("department");
            certifiedUserModel.setDepartment(department);
        }
        // Fields whose extras were absent keep their previous values in the saved record.
        UserHelper.saveCertifiedUserInfo(certifiedUserModel);
    }

    public void openDoorAction(String marketId, String devSn, String buildName) {
        Map<String, String> map = new HashMap<>();
        map.put("marketId", marketId);
        map.put("devSn", devSn);
        // buildName is sent only when non-empty; marketId and devSn are always put, even if null.
        if (buildName != null && buildName.length() > 0) {
            map.put("buildName", buildName);
        }
        // Progress is shown before the request and hidden in both callbacks.
        meView.showRequestProgress();
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_MEETINGDOOR_OPENDOOR, map, OpenDoorModel.class, new IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Success shows the server's message whatever the body holds.
                meView.showMessage(responseModel.getResMessage());
                meView.hideRequestProgress();
            }

            @Override
            public void onError(ResponseModel responseModel) {
                // A null response falls back to a generic try-again message.
                if (responseModel != null) {
                    meView.showMessage(responseModel.getErrorMessage());
                } else {
                    meView.showMessage("未知错误,请稍后再试");
                }
                meView.hideRequestProgress();
            }


        });
    }

    @Override
    public void scanQRBack(Intent data) {
        // A null intent or missing extras are ignored silently, while an empty "scan_result"
        // reports a scan failure to the user.
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        String result = extras.getString("scan_result");
        if (TextUtils.isEmpty(result)) {
            meView.showMessage("扫码失败，请联系现场工作人员");
            return;
        }

        // Backslashes are stripped before parsing, so an escaped payload such as
        // {\"devSn\":\"A1\"} becomes {"devSn":"A1"}.
        if (result.contains("\\")) result = result.replace("\\", "");
        JSONObject jObject = null;
        try {
            // Parse errors are logged and leave jObject null, which leads to the same failure
            // message below.
            jObject = JSON.parseObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jObject == null) {
            meView.showMessage("扫码失败，请联系现场工作人员");
            return;
        }
        KLog.d("qrscan", "devSn   " + result);
        // The presence of devSn decides the branch: a door-open request, otherwise an activity
        // sign-in.
        if (jObject.get("devSn") != null) {
            KLog.d("qrscan", "devSn   " + jObject.get("devSn"));
            openDoorAction((String) jObject.get("marketId"), (String) jObject.get("devSn"), (String) jObject.get("buildName"));
        } else {
            //活动签到
            UserModel userModel = UserHelper.getRegisterUserInfo();
            MarketModel marketModel = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
            // Sign-in needs a selected market for cityId and marketId; without one it reports a
            // scan failure.
            if (marketModel == null) {
                meView.showMessage("扫码失败，请联系现场工作人员");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("userId", registerUserModel.getUserId());
            params.put("cityId", marketModel.getCityId());
            params.put("marketId", marketModel.getMarketId());
            params.put("phone", userModel.getPhone());
            params.put("userName", userModel.getUserName());
            // The whole parsed QR object is forwarded unchanged as "data".
            params.put("data", jObject);
            meView.showRequestProgress();
            RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_ACTIVE_SIGN_IN, params, ActivityModel.class, new IbpHttpCallback() {
                @Override
                public void onSuccess(ResponseModel responseModel) {
                    String message = responseModel.getResMessage();
                    // A null message is reported as a failed sign-in (code 2). A body opens the
                    // Weex page at its URL when that URL is non-empty. A missing body reports 1 on
                    // success and 2 otherwise, along with the server message.
                    if (message != null) {
                        if (responseModel.getBody() != null) {
                            ActivityModel model = (ActivityModel) responseModel.getBody();
                            if (!TextUtils.isEmpty(model.getUrl())) {
                                WeexJumpConstant.toWeexPage(context, model.getUrl());
                            }
                        } else {
                            meView.signInResult(responseModel.isSuccess() ? 1 : 2, "", responseModel.getResMessage());
                        }
                    } else {
                        meView.signInResult(2, "", "扫码失败");
                    }
                    meView.hideRequestProgress();
                }

                @Override
                public void onError(ResponseModel responseModel) {
                    if (responseModel != null) {
                        meView.showMessage(responseModel.getErrorMessage());
                    } else {
                        meView.showMessage("未知错误,请稍后再试");
                    }
                    meView.hideRequestProgress();
                }
            });
        }
    }

    @Override
    public void getMessageCount() {
        // Visitors have no message count, so no request is made.
        if (UserHelper.isVisitorLogin()) {
            return;
        }
        String userId = UserHelper.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_MESSAGE_COUNT, params,
                MessageModel.class, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        // The red point is shown when msgCount is above zero, for example 3 gives
                        // true and 0 gives false; failures and errors leave the view unchanged.
                        if (responseModel.isSuccess()){
                            if (responseModel.getBody() != null) {
                                MessageModel messageModel = (MessageModel) responseModel.getBody();
                                meView.showRedPoint(messageModel.getMsgCount() > 0);
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                    }
                });
    }
    /**
     * 获取用户积分，等级,抽奖活动
     */
    @Override
    public void getUserByRelationId() {
        // Uses the visitor flag cached by loadData rather than a fresh check, and a missing
        // selected market aborts the request.
        if (!isVisitor) {
            String userId = UserHelper.getUserId();
            MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
            if (marketModel == null) {
                return;
            }
            String marketId = marketModel.getMarketId();
            String memberCode = registerUserModel.getMemberCode();

            Map<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("memberCode", memberCode);
            params.put("marketId", marketId);
            // No model class is given, so the raw response content is parsed here instead.
            RequestAsyncManager.requestPostMap("https://member-api.example/member.api/mbCenterApi/getUserByRelationId", params,
                    null, new IbpHttpCallback() {
                        @Override
                        public void onSuccess(ResponseModel responseModel) {
                            if (responseModel.isSuccess()) {
                                try {
                                    JSONObject bodyJson = JSON.parseObject(responseModel.getResponseContent());
                                    JSONObject jsonObject  = bodyJson.getJSONObject("body");
                                    // A missing body resets points to "0" and level to "", then
                                    // the updated model is persisted before the view is refreshed.
                                    registerUserModel.setIntegrationSum(jsonObject == null ? "0": jsonObject.getString("integrationSum"));
                                    registerUserModel.setLevel(jsonObject == null ? "": jsonObject.getString("level"));
                                    UserHelper.modifyUserInfo(registerUserModel);
                                    showUserIntegral();
                                    showLevel();
                                    // Company display is refreshed here as part of the member-info
                                    // update.
                                    isCertifiedUser();
                                    // The lottery activity name is shown only when the response
                                    // has a body.
                                    if (jsonObject != null) {
                                        String lotteryActiveName = jsonObject.getString("lotteryActiveName");
                                        meView.showLotteryActive(lotteryActiveName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(ResponseModel responseModel) {
                        }
                    });
        }
    }

    @Override
    public void getMPayPortale() {
        // Once the grant has been recorded, the portal opens directly. Otherwise a consent dialog
        // runs first, and only its confirm button triggers the grant request.
        if (UserHelper.getVSHType()){
            pushtoVSH();
        } else{
            Activity activity = (Activity)this.context;
            NormalDialog dialog = new NormalDialog(activity, R.style.notify_positioning_dialog_style);
            dialog.setData("",  "即将打开万生活页面，您在使用该服务时，应同意万生活的服务规则，并受其约束。").setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {

                @Override
                public boolean onClickDone() {
                    grantTypeAction("vsh");
                    return true;
                }

                @Override
                public boolean onClickCancel() {
                    return true;
                }
            }).setDoneText("同意").show();
        }
    }

    /**
     * Records a grant of the given type on the server. For "vsh" it saves the grant flag, so later
     * getMPayPortale calls skip the dialog, and then opens the portal; any other type opens the
     * mall Weex page.
     */
    public void grantTypeAction(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("grantType", type);
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_POST_USERSAPI_GRANT, params,
                null, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        if (responseModel.isSuccess()) {
                            try {
                                if (type.equals("vsh")){
                                    UserHelper.saveVSHType(true);
                                    pushtoVSH();
                                } else{
                                    WeexJumpConstant.toWeexPage(context, "dist/views/ProductionCity/mall.js");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // The toast is centred before the server's error message is shown.
                            ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                            ToastUtils.showShort(responseModel.getRes().getMsg());
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                    }
                });
    }

    public void pushtoVSH(){
        String userId = UserHelper.getUserId();
        // Returns silently when there is no registered user or a request is already running; the
        // flag is set only after both checks pass.
        if (registerUserModel == null || isMPayPortaleCalling) return;
        isMPayPortaleCalling = true;
        String phone = registerUserModel.getAccount();

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("phone", phone);
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_GET_MPAY_PORTALE, params,
                null, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        if (responseModel.isSuccess()) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(responseModel.getResponseContent());
                                // A missing body or url throws inside the try, and the exception
                                // is logged; the flag is still cleared after the catch.
                                String url = jsonObject.getJSONObject("body").getString("url");
                                openWebView(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                            ToastUtils.showShort(responseModel.getRes().getMsg());
                        }
                        isMPayPortaleCalling = false;
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        isMPayPortaleCalling = false;
                    }
                });
    }

    @Override
    public void invoicePermission() {
        // The permission check is made for the currently selected market.
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        Map<String, String> params = new HashMap<>();
        params.put("marketId", marketModel.getMarketId());
        meView.showRequestProgress();
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_CHECK_INVOICE_PERMISSION, params, InvoicePermissionModel.class, new IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Success is judged by comparing the response code with the success constant, and
                // isOpen is then read from the raw JSON body.
                if (responseModel.getResCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseModel.getResponseContent());
                        Boolean isOpen = jsonObject.getJSONObject("body").getBoolean("isOpen");
                        // True opens the invoicing Weex page; false tells the user the project has
                        // no electronic invoicing.
                        if (isOpen) {
                            WeexJumpConstant.toWeexPage(context, "dist/views/Invoicing/index.js");
                        } else {
                            meView.showMessage("该项目尚未开通电子发票，如需开票请联系物业运营人员");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // A failed check shows a toast only when the server supplied a message.
                    if (!TextUtils.isEmpty(responseModel.getRes().getMsg())){
                        Toast.makeText(context, responseModel.getRes().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Progress is hidden on every path, whether the check succeeded or failed.
                meView.hideRequestProgress();
            }

            @Override
            public void onError(ResponseModel responseModel) {
                if (responseModel != null) {
                    meView.showMessage(responseModel.getErrorMessage());
                } else {
                    meView.showMessage("未知错误,请稍后再试");
                }
                meView.hideRequestProgress();
            }
        });
    }

    private void openWebView(String url){
        // Opens the portal URL in the in-app WebViewActivity with a fixed bank-card title.
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra("WEB_ACTIVITY_TITLE", "我的银行卡");
        it.putExtra("WEB_URL", url);
        context.startActivity(it);
    }

    /**
     * Looks up every activity able to view the URL. If any exist it shows a chooser titled with
     * chooserTitle, or a default prompt when that is empty; if none exist it shows a toast asking
     * the user to install a browser.
     */
    public static void openBrowser(Context context, String url, String chooserTitle) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("url", url);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().
                queryIntentActivities(intent, PackageManager.MATCH_ALL);
        boolean canBrowser = resolveInfoList != null && resolveInfoList.size() > 0;
        if (canBrowser) {
            context.startActivity(Intent.createChooser(
                    intent, TextUtils.isEmpty(chooserTitle) ? "請選擇要打開的瀏覽器" : chooserTitle));
        } else {
            Toast.makeText(context, "請先安裝瀏覽器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds no resources to release, so there is nothing to tear down.
     */
    @Override
    public void onDestroy() {

    }
}
