/*
 * Receives the stages of a WeChat-authorised login, from just before the authorisation request is
 * sent through to local success or a coded failure, plus messages to show.
 */
package com.aldemex.ibp.login;

import com.aldemex.ibp.login.model.LoginModel;

public interface WxLoginCallback {
    /**
     * 开始登录，发送微信授权的网络请求之前
     */
    void startLogin();

    /**
     * 用户依据此手机号是否有绑定过用户
     */
    void bindPhone(String phone);

    /**
     * 本地登录成功
     */
    void loginSuccess();

    /**
     * 使用此手机号登录
     */
    void setPassword(LoginModel loginModel);

    /**
     * 登录失败
     */
    void loginFail(int errorCode, String errorMsg);

    void showMessage(String msg);
}
