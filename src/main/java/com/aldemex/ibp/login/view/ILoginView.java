/*
 * Declares the callbacks a login screen implements to show or hide progress and report success,
 * failure or a message.
 */
package com.aldemex.ibp.login.view;

/**
 * 登录View接口 ILoginView
 */
public interface ILoginView {
    /**
     * 显示登陆加载进度条
     */
    void showLoginProgress();

    /**
     * 关闭登陆加载进度条
     */
    void hideLoginProgress();

    /**
     * 登录成功
     */
    void loginShowSuccess();

    /**
     * 登录失败
     */
    void loginShowFail(int code, String msg);

    void showToast(String info);
}
