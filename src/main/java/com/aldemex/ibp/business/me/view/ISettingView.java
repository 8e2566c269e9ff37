/*
 * Contract the settings presenter drives for progress, cache size, notification switch and
 * closing.
 */
package com.aldemex.ibp.business.me.view;

public interface ISettingView {
    void showHandleProgress(String message);

    void hideHandleProgress();

    void showCacheSize(String sizeStr);

    void showNotificationSwitch(boolean isOpen);

    void closeView();
}
