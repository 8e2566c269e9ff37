package com.aldemex.ibp.main.presenter;

import com.aldemex.ibp.main.model.MarketModel;

/**
 * Backs the city and market picker page. It loads the list from a local broadcast and keeps a
 * short list of recently chosen markets.
 */
public interface ISelectCityProjectPresenter {

    /**
     * Most history entries kept. Saving a new market when four are stored drops the oldest one.
     */
    int ALREADY_HISTORY_MAX_COUNT = 4;

    /**
     * 注册本地广播接收器
     */
    void registerLocalReceiver();

    /**
     * 注销本地广播接收器
     */
    void unregisterLocalReceiver();

    /**
     * 开始定位
     */
    void startPositioning();

    /**
     * GPS定位返回
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param city      所在的城市
     */
    void gpsPosition(double latitude, double longitude, String city);

    /**
     * 加载商场信息
     */
    boolean loadLocalMarket();

    /**
     * 删除已经保存的商场
     */
    void deleteSelectMarket(MarketModel model);

    /**
     * 保存用户选择的商家，并保存记录
     */
    void saveSelectMarket(MarketModel selectMarket);

    /**
     * 取消选择窗口
     */
    void cancel();
}
