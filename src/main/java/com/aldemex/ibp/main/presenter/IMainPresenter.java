/*
 * Declares the main screen's actions: delayed startup, fetching and claiming masking ads, and
 * following an ad's link.
 */
package com.aldemex.ibp.main.presenter;

public interface IMainPresenter {

    /**
     * 启动请求
     */
    void start();

    /**
     * 请求广告资源
     */
    void requestMaskingAds(String displayPosition);

    /**
     * 调用领取优惠券
     */
    void callToGetAds();

    /**
     * 点击广告对话框
     */
    void handleAdsClickJump(String link, String title);
}
