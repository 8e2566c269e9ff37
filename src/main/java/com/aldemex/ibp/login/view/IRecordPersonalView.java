/*
 * Declares what a personal-information screen provides: its Context, progress display, a submit
 * result flag and toast messages.
 */
package com.aldemex.ibp.login.view;

import android.content.Context;

/**
 * 个人信息录入View接口 IRecordPersonalView
 */
public interface IRecordPersonalView {
    /**
     * 获取上下文
     *
     * @return 上下文
     */
    Context getThisContext();
    /**
     * 显示登陆加载进度条
     */
    void showLoginProgress();

    /**
     * 关闭登陆加载进度条
     */
    void hideLoginProgress();

    void submitPersonalComplete(boolean success);

    void showToast(String info);
}
