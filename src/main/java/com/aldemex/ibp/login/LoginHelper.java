/*
 * Static helpers for the login flows. Password login, SMS-code login and wx code login each post a
 * form through IbpHttpManager and report progress to a callback. On a successful response, all
 * three run the same session setup: saveUserInfo stores the user, token and credentials, two local
 * broadcasts go out, menu permissions and signed markets are stored, and login flags and a mall
 * URL are written to shared preferences. Failures arrive either as an unsuccessful response,
 * reported with the server's message, or through onError, whose text is normalised the same way in
 * every flow. The class also shows the not-logged-in dialog, requests SMS codes and opens the
 * login screen.
 */
package com.aldemex.ibp.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.socks.library.KLog;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.model.LoginModel;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.login.user.UserActivity;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.receiver.NotificationHelper;
import com.vk.weex.widget.NormalDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginHelper {

    /**
     * This is a key name, separate from the type codes "1" to "5" declared after it, which are
     * plain strings rather than numbers.
     */
    public static final String SMS_TYPE = "sms_type"; //获取验证码的类型

    /**
     * 注册类型
     */
    public static final String REGISTER_TYPE = "1";
    /**
     * 重置密码类型
     */
    public static final String RESET_PASSWORD_TYPE = "2";
    /**
     * 修改手机号类型
     */
    public static final String CHANGE_PHONE_TYPE = "3";
    /**
     * 登录类型
     */
    public static final String LOGIN_TYPE = "4";
    /**
     * 微信登录类型
     */
    public static final String WX_LOGIN_TYPE = "5";

    /**
     * 未输入手机号
     */
    public static final String PHONE_INPUT_STATUS = "phone_input_status";

    /**
     * 未登录提示
     */
    public static void showNoLoginDialog(final Activity activity) {
        // Confirming does not open the login screen directly; it sends the ACTION_AGAIN_LOGIN
        // local broadcast and leaves the reaction to whichever receiver listens for it. Both
        // button handlers return true.
        new NormalDialog(activity,R.style.notify_positioning_dialog_style)
                .setData("尚未登录", "是否跳转到登录?")
                .setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                    @Override
                    public boolean onClickDone() {
                        sendAgainLoginBroadcast(activity);
                        return true;
                    }

                    @Override
                    public boolean onClickCancel() {
                        return true;
                    }
                })
                .show();
    }


    /**
     * 跳转登录
     *
     * @param context
     */
    public static void toLoginActivity(final Context context) {
        // The activity is started from a plain Context, so FLAG_ACTIVITY_NEW_TASK is added;
        // Android expects this flag when the context is not an Activity.
        Intent intent = new Intent(context, UserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KLog.e("ibp_debug","LoginHelper.toLoginActivity     22222");
        context.startActivity(intent);
    }

    /**
     * 微信登录
     */
    public static void wxLogin(String jsCode, final WxLoginCallback callback) {
        // startLogin fires before the request is built, so the caller can show progress at once. A
        // null callback is tolerated throughout this method.
        if (callback != null) {
            callback.startLogin();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsCode", jsCode);
        // jsCode is passed through exactly as given, and channel is always APP.
        params.put("channel", "APP");

        // 发送请求
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.WX_LOGIN, params,
                LoginModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            // 微信登录返回是否已绑定手机号
                            LoginModel loginModel = (LoginModel) response.getBody();
                            // A non-empty user id means the account is already linked to a user.
                            // Otherwise no session data is stored, and the callback gets the
                            // openid so that a phone number can be bound.
                            if (!TextUtils.isEmpty(loginModel.getUserId())) {
                                // Unlike password login, the stored account and password come from
                                // the server's user info, not from what the user typed.
                                saveUserInfo(loginModel.getUserInfo().getAccount(), loginModel.getUserInfo().getPassword(), loginModel);
                                // 通知租赁合同有更新
                                sendUpdateContractBroadcast();
                                // 用户登录成功后把用户ID发送到jpush
                                sendRegisterPushBroadcast(loginModel.getUserInfo().getUserId());
                                setFunctionPermission(loginModel.getUserInfo().getUserId(), loginModel.getPermission());
                                saveSignInMarket(loginModel.getUserInfo().getUserId(), loginModel.getMyCompanyMarketList());
                                // KEY_IS_LOGIN is written in addition to IS_LOGIN, which
                                // saveUserInfo has already set; both keys end up true.
                                SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("KEY_IS_LOGIN", true);
                                SharedPreferencesHelper.getInstance(Utils.getApp()).putString("SH_CREDIT_MALL_URL", loginModel.getUrl());
                                UserHelper.saveMHLMType(loginModel.getUserInfo().isSendToMHLM());
                                UserHelper.saveVSHType(loginModel.getUserInfo().isSendToVSH());
                                // isPwd 1 means a login password already exists. Any other value,
                                // e.g. 0, hands the model to setPassword instead of finishing the
                                // login. Session data has been stored in both cases.
                                if(loginModel.getIsPwd()==1){
                                    //已设置登陆密码
                                    if (callback != null) {
                                        callback.loginSuccess();
                                    }
                                }else{
                                    if (callback != null) {
                                        callback.setPassword(loginModel);
                                    }
                                }

                            } else {
                                if (callback != null) {
                                    callback.bindPhone(loginModel.getOpenid());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // A response that arrives but is not marked successful is reported
                                // with the server's own message, always with type 1.
                                callback.loginFail(1, response.getRes().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseModel response) {
                        // With no callback there is nobody to notify, so the error is dropped.
                        if (callback == null)
                            return;

                        // Every outcome reports type 1. An error text containing "5xx" is replaced
                        // by a fixed service-error message, an empty text becomes an empty
                        // message, and a null response gets a fixed unknown-error message.
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.getErrorMessage())) {
                                if (response.getErrorMessage().contains("5xx")) {
                                    callback.loginFail(1, "网络服务异常，请稍后再试~");
                                } else {
                                    callback.loginFail(1, response.getErrorMessage());
                                }
                            } else {
                                callback.loginFail(1, "");
                            }
                        } else {
                            callback.loginFail(1, "未知错误");
                        }
                    }
                }, "json/login.json"
        );
    }

    /**
     * 校验登录
     *
     * @param inputUserName 用户名
     * @param inputPW       密码
     */
    public static void login(final String inputUserName, final String inputPW, final LoginCallback callback) {
        // A phone number or password that is blank or only whitespace stops here, with a message
        // and no startLogin call, so no request is sent.
        if (!checkValidity(inputUserName, inputPW)) {
            if (callback != null) {
                callback.showMessage("手机号或密码不能为空");
            }
            return;
        }

        if (callback != null) {
            callback.startLogin();
        }

        // The account is sent exactly as typed, including any surrounding spaces, because
        // checkValidity trims only for its own test.
        Map<String, String> params = new HashMap<>();
        params.put("account", inputUserName);
        // The request carries the result of encode() rather than the typed text; saveUserInfo
        // below receives inputPW as typed.
        params.put("password", encode(inputPW));

        // 发送请求
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_LOGIN, params,
                LoginModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            // The body is cast to LoginModel, which matches the class passed to
                            // requestPostMap; the steps below also read its user info.
                            LoginModel loginModel = (LoginModel) response.getBody();
                            // 保存帐号密码和用户信息
                            saveUserInfo(inputUserName, inputPW, loginModel);
                            // 通知租赁合同有更新
                            sendUpdateContractBroadcast();
                            // 用户登录成功后把用户ID发送到jpush
                            sendRegisterPushBroadcast(loginModel.getUserInfo().getUserId());
                            setFunctionPermission(loginModel.getUserInfo().getUserId(), loginModel.getPermission());
                            saveSignInMarket(loginModel.getUserInfo().getUserId(), loginModel.getMyCompanyMarketList());
                            SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("KEY_IS_LOGIN", true);
                            SharedPreferencesHelper.getInstance(Utils.getApp()).putString("SH_CREDIT_MALL_URL", loginModel.getUrl());
                            KLog.d("ibp_debug", "saveVSHType   " + loginModel.getUserInfo().isSendToVSH());
                            UserHelper.saveMHLMType(loginModel.getUserInfo().isSendToMHLM());
                            UserHelper.saveVSHType(loginModel.getUserInfo().isSendToVSH());
                            // Password login finishes directly, with no isPwd check, unlike the
                            // other two flows.
                            if (callback != null) {
                                callback.loginSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.loginFail(1, response.getRes().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseModel response) {
                        if (callback == null)
                            return;

                        if (response != null) {
                            if (!TextUtils.isEmpty(response.getErrorMessage())) {
                                if (response.getErrorMessage().contains("5xx")) {
                                    callback.loginFail(1, "网络服务异常，请稍后再试~");
                                } else {
                                    callback.loginFail(1, response.getErrorMessage());
                                }
                            } else {
                                callback.loginFail(1, "");
                            }
                        } else {
                            callback.loginFail(1, "未知错误");
                        }
                    }
                }, "json/login.json"
        );
    }


    /**
     * 验证码登录
     *
     * @param inputUserName 用户名
     * @param inputCode     验证码
     */
    public static void vaildLogin(final String inputUserName, final String inputCode,
                                  String openid, String cityId, String type,
                                  final WxLoginCallback callback) {
        // The code takes the password's place in the blank check, so a blank code stops here with
        // a message and no request.
        if (!checkValidity(inputUserName, inputCode)) {
            if (callback != null) {
                callback.showMessage("手机号或验证码不能为空");
            }
            return;
        }

        if (callback != null) {
            callback.startLogin();
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", inputUserName);
        params.put("vaildCode", inputCode); // 验证码
        // openid is sent only when it is non-empty, while cityId and type are always put into the
        // map, even when they are null.
        if (openid != null && !openid.isEmpty())
            params.put("openid", openid);
        params.put("cityId", cityId);
        params.put("type", type);


        // 发送请求
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.VAILD_SEND_SMS, params,
                LoginModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            // The saved account is the phone number as typed, but the password
                            // comes from the server's user info, since the user entered none.
                            LoginModel loginModel = (LoginModel) response.getBody();
                            // 保存
                            saveUserInfo(inputUserName, loginModel.getUserInfo().getPassword(), loginModel);
                            // 通知租赁合同有更新
                            sendUpdateContractBroadcast();
                            // 用户登录成功后把用户ID发送到jpush
                            sendRegisterPushBroadcast(loginModel.getUserInfo().getUserId());
                            setFunctionPermission(loginModel.getUserInfo().getUserId(), loginModel.getPermission());
                            saveSignInMarket(loginModel.getUserInfo().getUserId(), loginModel.getMyCompanyMarketList());
                            SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("KEY_IS_LOGIN", true);
                            SharedPreferencesHelper.getInstance(Utils.getApp()).putString("SH_CREDIT_MALL_URL", loginModel.getUrl());
                            UserHelper.saveMHLMType(loginModel.getUserInfo().isSendToMHLM());
                            UserHelper.saveVSHType(loginModel.getUserInfo().isSendToVSH());

                            // The same split as in wxLogin: isPwd 1 completes the login, and any
                            // other value asks the caller to set a password using the returned
                            // model.
                            if (loginModel.getIsPwd() == 1) {
                                //已设置登陆密码
                                if (callback != null) {
                                    callback.loginSuccess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.setPassword(loginModel);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.loginFail(1, response.getRes().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseModel response) {
                        if (callback == null)
                            return;

                        if (response != null) {
                            if (!TextUtils.isEmpty(response.getErrorMessage())) {
                                if (response.getErrorMessage().contains("5xx")) {
                                    callback.loginFail(1, "网络服务异常，请稍后再试~");
                                } else {
                                    callback.loginFail(1, response.getErrorMessage());
                                }
                            } else {
                                callback.loginFail(1, "");
                            }
                        } else {
                            callback.loginFail(1, "未知错误");
                        }
                    }
                }, "json/login.json"
        );
    }

    /**
     * 校验帐号密码是否满足条件
     */
    private static boolean checkValidity(String account, String pw) {
        // Both values must contain a non-whitespace character; e.g. account "  " fails, while
        // password " a " passes. Null counts as empty here.
        if (TextUtils.isEmpty(account))
            return false;

        String newAccount = account.trim();
        if (TextUtils.isEmpty(newAccount))
            return false;

        if (TextUtils.isEmpty(pw))
            return false;

        pw = pw.trim();
        return !TextUtils.isEmpty(pw);
    }

    /**
     * 获取token的时候对密码进行加密
     *
     * @param password 原始输入给用户的密码
     */
    private static String encode(String password) {
        // The result depends on Utils.md5 and both fixed arguments, so changing either one changes
        // what the server receives for the same password.
        return Utils.md5(password, "aldemex-huge", 6);
    }

    /**
     * 保存用户信息
     *
     * @param userCode 用户代码
     * @param password 用户密码
     * @param model    用户信息
     */
    private static void saveUserInfo(String userCode, String password, LoginModel model) {
        // Changes the response's user objects before storing them: the user is marked type 1 and
        // given the login account, and a tenant record, when present, is marked type 2.
        UserModel tenant = model.getUserTenantInfo();
        UserModel user = model.getUserInfo();
        user.setType(1);
        // 保存用户登录的账户名
        user.setAccount(userCode);
        // 保存当前登录用户是住户或是租户的信息
        if (tenant != null) {
            tenant.setType(2);
            UserHelper.saveCertifiedUserInfo(tenant);
        } else {
            // With no tenant record, any certified info stored under this user id is deleted, so
            // data from an earlier session does not stay behind.
            UserHelper.deleteCertifiedUserInfo(user.getUserId());
        }

        // Stores whatever password the caller passed, which differs by flow: typed text for
        // password login, and server-supplied values for the wx and code flows.
        UserHelper.saveAccountPassword(userCode, password);
        // 保存accessToken
        UserHelper.saveAccessToken(model.getAccessToken());
        UserHelper.saveRegisterUserInfo(user);
        // The session is stored as a registered, non-visitor login; the IS_LOGIN flag that follows
        // is separate from the KEY_IS_LOGIN flag set by the callers.
        UserHelper.setVisitorLogin(false);
        // 保存登录状态
        SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("IS_LOGIN", true);
    }

    /**
     * 通知租赁合同有更新
     */
    private static void sendUpdateContractBroadcast() {
        // This is an action-only broadcast with no extras; it reaches only receivers registered
        // through LocalBroadcastManager in this process.
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_CONTRACT");
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
    }


    /**
     * 用户登录成功后把用户ID发送到jpush
     *
     * @param userId
     */
    private static void sendRegisterPushBroadcast(String userId) {
        // The switch defaults to true when it has never been stored; if it was turned off, no
        // alias broadcast is sent at all.
        boolean NOTIFICATION_SWITCH = SharedPreferencesHelper.getInstance(Utils.getApp()).getBoolean("NOTIFICATION_SWITCH", true); //设置用户推送开关是否允许，默认是允许的

        if (!NOTIFICATION_SWITCH) {
            return;
        }
        Intent intent = new Intent("ACTION_SET_JPUSH_ALIAS");
        intent.putExtra("JPUSH_ALIAS", userId);
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(Utils.getApp());
        // This line is reached only when the switch is true or unset, so it stores the default
        // explicitly.
        sharedPreferencesHelper.putBoolean("NOTIFICATION_SWITCH", true);

    }

    /**
     * 设置各个功能模块权限
     */
    private static void setFunctionPermission(String userId, String permission) {
        // The permission string from the login response is passed on unchanged, keyed by the user
        // id.
        NotificationHelper.menuPermission(Utils.getApp(), userId, permission);
    }

    /**
     * 保存签约的市场列表
     */
    private static void saveSignInMarket(String userId, List<MarketModel> markets) {
        // A null or empty list writes nothing, so any list stored by an earlier login stays under
        // KEY_SIGN_IN_MARKET.
        if (markets == null || markets.size() == 0) {
            return;
        }
        // 将user对象插入到商圈对象中
        for (MarketModel model : markets) {
            // Stamps the user id onto each market object of the response before serialization,
            // modifying those objects.
            model.setUserId(userId);
        }

        // fastjson turns the whole list into one JSON array string, which is stored under a single
        // preference key.
        JSONArray jsonArray = new JSONArray(markets.size());
        jsonArray.addAll(markets);
        String json = jsonArray.toJSONString();
        // 保存数据
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_SIGN_IN_MARKET", json);
    }

    /**
     * 重新登录广播
     */
    public static void sendAgainLoginBroadcast(final Context context) {
        Intent intent = new Intent("ACTION_AGAIN_LOGIN");
        KLog.e("ibp_debug","LoginHelper.toLoginActivity     444444");
        // The broadcast goes through LocalBroadcastManager, so only in-process receivers see
        // ACTION_AGAIN_LOGIN; nothing here starts an activity.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 请求发送短信功能
     *
     * @param params   参数
     * @param callback 返回
     */
    public static void sendSMS(HashMap<String, String> params, final SmsCallback callback) {
        // The caller builds the whole parameter map. No model class is passed, and only success or
        // failure is reported.
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_SEND_SMS, params,
                null, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            // A successful response always reports the same fixed text, whatever
                            // the server returned.
                            callback.success("发送成功");
                        } else {
                            callback.fail(response.getRes().getMsg());
                        }
                    }

                    @Override
                    public void onError(ResponseModel response) {
                        // The callback is used without a null check, so it must not be null. A
                        // null response falls back to a fixed failure text, while a present
                        // response passes its error message, which may be empty.
                        if (response != null) {
                            callback.fail(response.getErrorMessage());
                        } else {
                            callback.fail("发送失败");
                        }
                    }
                }, "json/sms.json"
        );
    }

}
