package com.aldemex.ibp.login.view;

import com.aldemex.ibp.login.model.LoginModel;

public interface IRegisterView {
    /**
     * 显示正在注册进度对话框
     */
    void showLoginProgress();

    /**
     * 隐藏正在注册进度对话框
     */
    void hideLoginProgress();

    /**
     * 显示toast提醒，修改用户信息时显示更明确的提醒文字
     *
     * @param times       显示时间
     * @param Description 提醒内容
     */
    void showToastUtils(int times, String Description);

    /**
     * 用户已存在
     */
    void notifyUserExist();

    /**
     * 登录信息回调
     *
     * @param loginResponseModel 登录信息
     */
    void registerSuccess(LoginModel loginResponseModel);

    /**
     * 验证码已发送，开启倒计时
     *
     * @param seconds 倒计时间
     */
    void sendButtonCountdown(int seconds);

    /**
     * 发送验证码成功回调
     *
     * @param success 是否成功
     * @param msg     响应消息
     */
    void sendSMSReturn(boolean success, String msg);

    void notifySMSError();

    void notifySMSError(String Description);
}
