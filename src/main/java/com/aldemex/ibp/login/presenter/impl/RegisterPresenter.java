/*
 * Backs the registration screen. It validates phone numbers and passwords, requests an SMS code
 * while running a 60-second button countdown on a Handler, and submits the registration. A
 * successful registration stores the account, token, user and certification info through
 * UserHelper and sets login flags in shared preferences before notifying the view. The selectable
 * cities come from a preferences entry, loaded by loadRegisterCity or on a local broadcast once
 * registerCityReceiver has been called; unregisterCityReceiver pairs with it. getRegisterCity
 * returns null until one of these has filled the list.
 */
package com.aldemex.ibp.login.presenter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.RegexUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.TermsOfServiceActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.LoginModel;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.login.presenter.IRegisterPresenter;
import com.aldemex.ibp.login.view.IRegisterView;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterPresenter implements IRegisterPresenter {

    private IRegisterView registerView;
    private Context context;
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the
     * presenter, and that thread must have a Looper.
     */
    private Handler handler;
    /**
     * Null until loadRegisterCity parses a stored list or the receiver adds the default city.
     */
    private List<CityProjectModel> cityList;

    public RegisterPresenter(Context context, IRegisterView registerView) {
        this.registerView = registerView;
        this.context = context;
        handler = new Handler();
    }

    @Override
    public List<CityProjectModel> getRegisterCity() {
        return cityList;
    }

    /**
     * 服务条款
     */
    public void termsOfService(Activity activity) {
        Intent intent = new Intent(activity, TermsOfServiceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean checkPhoneNumberValidity(String phoneNumber) {
        return RegexUtils.isMobileSimple(phoneNumber);
    }

    /**
     * 检查密码是否有效
     *
     * @param password
     * @return
     */
    @Override
    public boolean checkPasswordValidity(String password) {
        // Accepts only 6 to 20 ASCII letters or digits; "abc12" (5 characters) fails and "abc123"
        // passes.
        return RegexUtils.isMatch("^[A-Za-z0-9]{6,20}$", password);
    }

    /**
     * 发送手机验证码
     *
     * @param phoneNumber
     */
    @Override
    public void sendSMS(final String phoneNumber) {
        // The view shows 60 at once and the first tick comes a second later, so the button counts
        // 60, 59 … 0 over about 60 seconds while the request is running.
        countdownSecond = IRegisterPresenter.COUNTDOWN_MAX_SECOND;
        registerView.sendButtonCountdown(countdownSecond);
        handler.postDelayed(countdownRunnable, 1000);

        Map<String, String> reqBody = new HashMap<>();
        reqBody.put("account", phoneNumber);
        reqBody.put("type", LoginHelper.REGISTER_TYPE);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_SEND_SMS, reqBody, null, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (responseModel.isSuccess()) {
                    registerView.sendSMSReturn(true, "发送成功");
                } else {
                    // A rejected send stops the countdown, so the button is usable again right
                    // away.
                    cancelCountdown();
                    registerView.sendSMSReturn(false, responseModel.getRes().getMsg());
                }
            }

            @Override
            public void onError(ResponseModel errorRequest) {
                // Any error cancels the countdown. A known error goes to a toast; otherwise the
                // view gets a failed send result.
                cancelCountdown();
                if (errorRequest != null) {
                    registerView.showToastUtils(1, errorRequest.getErrorMessage());
                } else {
                    registerView.sendSMSReturn(false, "发送失败");
                }
            }
        }, "json/sms.json");
    }

    /**
     * Shared by sendSMS, the tick runnable and cancelCountdown; the runnable and cancelCountdown
     * change it while holding the presenter's lock.
     */
    private int countdownSecond = IRegisterPresenter.COUNTDOWN_MAX_SECOND;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (RegisterPresenter.this) {
                countdownSecond--;
                registerView.sendButtonCountdown(countdownSecond);
                // The tick reschedules itself only while seconds remain, so it stops after showing
                // 0.
                if (countdownSecond > 0) {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };

    @Override
    public void doRegister(final String phoneNumber, String vcode, final String passwordString, String cityId) {
        registerView.showLoginProgress();

        Map<String, String> reqBody = new HashMap<>();
        reqBody.put("account", phoneNumber);
        reqBody.put("cityId", cityId);
        reqBody.put("regCode", vcode);
        // The password is sent hashed by encode, while registerSuccess stores the plain value the
        // user typed.
        reqBody.put("password", encode(passwordString));
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_REGISTER_USER, reqBody, LoginModel.class, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // Only code 10000 stores the session. Codes 10001 and 40003 report an SMS error,
                // with the server message if there is one, and 40001 reports an existing user. Any
                // other code only hides the progress.
                switch (responseModel.getResCode()) {
                    case 10000:
                        LoginModel loginModel = (LoginModel) responseModel.getBody();
                        registerSuccess(phoneNumber, passwordString, loginModel);
                        // registerSuccess runs first, so the stored user data and both login flags
                        // are in place before the view is told.
                        SharedPreferencesHelper.getInstance(context).putBoolean("KEY_IS_LOGIN", true);
                        SharedPreferencesHelper.getInstance(context).putBoolean("IS_LOGIN", true);
                        registerView.registerSuccess(loginModel);
                        break;
                    case 10001:
                    case 40003:
                        if (!TextUtils.isEmpty(responseModel.getResMessage())) {
                            registerView.notifySMSError(responseModel.getResMessage());
                        } else {
                            registerView.notifySMSError();
                        }
                        break;
                    case 40001:
                        registerView.notifyUserExist();
                        break;
                }

                registerView.hideLoginProgress();
            }

            @Override
            public void onError(ResponseModel errorRequest) {
                if (errorRequest != null) {
                    registerView.showToastUtils(1, errorRequest.getErrorMessage());
                } else {
                    registerView.showToastUtils(1, "未知错误");
                }
                registerView.hideLoginProgress();
            }
        }, "json/register.json");
    }

    /**
     * Builds the local user record with type 1 from the response, using an empty name when the
     * server sends none.
     */
    private void registerSuccess(String account, String password, LoginModel loginModel) {
        UserModel userInfo = new UserModel();
        userInfo.setAccount(account);
        userInfo.setUserName(loginModel.getUserName() == null ? "" : loginModel.getUserName());
        userInfo.setUserId(loginModel.getUserId());
        userInfo.setType(1);
        if (loginModel.getUserInfo() != null && !TextUtils.isEmpty(loginModel.getUserInfo().getMemberCode())) {
            userInfo.setMemberCode(loginModel.getUserInfo().getMemberCode());
        }

        // Tenant info, when present, is saved as a separate certified record with type 2;
        // otherwise any certified record stored for this user id is deleted.
        UserModel cerModel = loginModel.getUserTenantInfo();
        if (cerModel != null) {
            cerModel.setType(2);
            UserHelper.saveCertifiedUserInfo(cerModel);
        } else {
            UserHelper.deleteCertifiedUserInfo(userInfo.getUserId());
        }

        UserHelper.saveAccountPassword(account, password);
        UserHelper.saveAccessToken(loginModel.getAccessToken());
        UserHelper.saveRegisterUserInfo(userInfo);
        // Visitor mode is switched off once the registered session is stored.
        UserHelper.setVisitorLogin(false);
    }

    private void cancelCountdown() {
        synchronized (this) {
            // Removing the pending tick and then setting 0 ends the countdown, and the view shows
            // 0.
            handler.removeCallbacks(countdownRunnable);
            countdownSecond = 0;
            registerView.sendButtonCountdown(countdownSecond);
        }
    }

    private String encode(String str) {
        // Hashes the password with the shared Utils.md5 helper and fixed extra arguments.
        return Utils.md5(str, "aldemex-huge", 6);
    }

    public boolean checkPasswordInput(String input) {
        // Uses the same whole-string letters-and-digits rule as the login screen, so an empty
        // input fails.
        return Pattern.matches("^[A-Za-z0-9]+$", input);
    }

    private LocalReceiver receiver;

    /**
     * 注册获取当前注册城市事件通知
     */
    @Override
    public void registerCityReceiver() {
        // Each call creates a new receiver and replaces the stored one; unregisterCityReceiver
        // later removes the stored one.
        receiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GET_REGISTER_CITY");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, filter);
    }

    /**
     * 注销获取当前注册城市事件通知
     */
    @Override
    public void unregisterCityReceiver() {
        // Does nothing if registerCityReceiver was never called.
        if (null != receiver) {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(receiver);
        }
    }

    /**
     * 事件广播接收
     */
    private class LocalReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_GET_REGISTER_CITY".equals(action)) {
                // When no stored list exists, one default city entry is added. A later broadcast
                // then finds that entry, loadRegisterCity returns true, and no duplicate is added.
                if (!loadRegisterCity()) {
                    CityProjectModel cityProjectModel = new CityProjectModel();
                    cityProjectModel.setFirstLetter("S");
                    cityProjectModel.setCityName("上海");
                    cityProjectModel.setCityId("021");
                    if (cityList == null) {
                        cityList = new ArrayList<>();
                    }
                    cityList.add(cityProjectModel);
                }
            }
        }
    }

    /**
     * 加载注册城市
     *
     * @return
     */
    @Override
    public boolean loadRegisterCity() {
        String registerCityList = SharedPreferencesHelper.getInstance(context).getString("REGISTER_CITY");
        if (!TextUtils.isEmpty(registerCityList)) {
            // An empty preference leaves cityList unchanged, so a default added earlier still
            // counts.
            cityList = JSON.parseArray(registerCityList, CityProjectModel.class);
        }
        // True only for a non-empty list; for example, a stored "[]" parses to an empty list and
        // returns false.
        return cityList != null && cityList.size() > 0;
    }

}
