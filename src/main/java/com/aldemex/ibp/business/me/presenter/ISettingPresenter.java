/*
 * Settings screen actions: clear cache, log out, load data, toggle notifications.
 */
package com.aldemex.ibp.business.me.presenter;

public interface ISettingPresenter {

    /**
     * 清除缓存
     */
    void clearCache();

    /**
     * 退出登录
     */
    void logout();

    void loadData();

    void changeNotificationSwitch();
}
