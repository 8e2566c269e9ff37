package com.aldemex.ibp.main.presenter;

import com.aldemex.ibp.main.model.MarketModel;

/**
 * Picks a market from GPS until the user picks one by hand. rePositioning turns GPS choice back
 * on.
 */
public interface IPositioningPresenter {


    /**
     * 重新定位，恢复根据GPS自动选择商场
     */
    void rePositioning();

    /**
     * GPS定位返回
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param city      所在的城市
     */
    void gpsPosition(double latitude, double longitude, String city);

    /**
     * 手动选择商场
     */
    void manuallySelectMarket(int index);

    /**
     * 加载本地商场信息
     */
    boolean loadLocalMarket();

    /**
     * 获取当前选择的商场信息
     */
    MarketModel getSelectMarket();

    /**
     * 保存用户选择的商家
     */
    void saveSelectMarket(MarketModel selectMarket);

    /**
     * 完成选择窗口
     *
     * @param selectItem 当前选中的商家
     */
    void done(MarketModel selectItem);

    /**
     * 取消选择窗口
     */
    void cancel();
}
