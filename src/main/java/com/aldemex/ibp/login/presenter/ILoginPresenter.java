package com.aldemex.ibp.login.presenter;

import android.text.InputFilter;

public interface ILoginPresenter {
    /**
     * 登录
     * @param username
     * @param password
     */
    void doLogin(String username, String password);

    /**
     * 游客模式
     */
    void visitor();

    /**
     * 服务条款
     */
    void termsOfService();

    /**
     * 集团或员工帐号输入框的检验
     * @return
     */
    InputFilter[] getAccountInputFilter();

    /**
     * 密码输入框input检验
     * @param password
     * @return
     */
    boolean checkPasswordInput(String password);
}
