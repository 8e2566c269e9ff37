/*
 * Receives login progress: start, success, failure with a code and message, and validation
 * messages.
 */
package com.aldemex.ibp.login;

public interface LoginCallback {
    /**
     * 开始登录
     */
    void startLogin();

    /**
     * 成功的回调
     */
    void loginSuccess();

    /**
     * 失败的回调
     */
    void loginFail(int type, String msg);

    void showMessage(String error);


}
