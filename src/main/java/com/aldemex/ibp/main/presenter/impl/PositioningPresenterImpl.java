/*
 * Chooses a market from the locally stored list using the user's GPS position, unless the user has
 * picked one by hand. loadLocalMarket must fill marketModels before gpsPosition can choose.
 * gpsPosition asks findNearestMarket for an index and tells the view only when that index differs
 * from selectMarketIndex. manuallySelectMarket sets a flag that makes gpsPosition ignore fixes
 * until rePositioning clears it. selectMarketIndex indexes marketModels and is kept across
 * reloads, so every reader checks its bounds.
 */
package com.aldemex.ibp.main.presenter.impl;

import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.socks.library.KLog;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.presenter.IPositioningPresenter;
import com.aldemex.ibp.main.view.IPositioningView;

import java.util.List;

public class PositioningPresenterImpl implements IPositioningPresenter {

    private Context context;

    private List<MarketModel> marketModels;
    /**
     * 上一次切换商场时的定位点
     */
    private DPoint oldGPSPosition = null;

    private IPositioningView positioningView;

    /**
     * -1 means nothing has been chosen yet, and getSelectMarket returns null in that case.
     */
    private int selectMarketIndex = -1;

    private boolean isManuallySelect = false;


    public PositioningPresenterImpl(Context context, IPositioningView positioningView) {
        this.positioningView = positioningView;
        this.context = context;
    }

    @Override
    public void rePositioning() {
        // 重置手动选择的开关，激活gps定位
        isManuallySelect = false;
    }

    @Override
    public void gpsPosition(double latitude, double longitude, String city) {
        // 手动选择了商场后不再根据GPS切换商场
        if (isManuallySelect) {
            KLog.d("marvin", "手动选择，不在计算GPS");
            return;
        }

        // A zero latitude or longitude is taken as no fix, and the check runs before the city is
        // refreshed.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        // 刷新当前城市
        positioningView.refreshPositioningCity(city);
        // 本地存在商场信息
        if (marketModels == null) {
            return;
        }
        DPoint dPoint = new DPoint(latitude, longitude);
        int index = findNearestMarket(dPoint);
        // -1 covers two cases: the user moved too little from the selected market, or no market is
        // in range. Either way the current selection is kept.
        if (index < 0) {
            if (selectMarketIndex >= 0 && selectMarketIndex < marketModels.size()) {
                KLog.d("marvin", "位置改动小于最小移动距离，不切换商场   当前商场为：" + marketModels.get(selectMarketIndex).getMarketName());
            }
            return;
        }
        oldGPSPosition = dPoint;
        // 刷新选择的商场
        if (selectMarketIndex != index) {
            selectMarketIndex = index;
            positioningView.refreshSelectMarket(selectMarketIndex);
        }
    }

    @Override
    public void manuallySelectMarket(int index) {
        // The flag is set even when the index is unchanged, so GPS switching stops either way.
        isManuallySelect = true;
        if (selectMarketIndex != index) {
            selectMarketIndex = index;
            positioningView.refreshSelectMarket(selectMarketIndex);
        }
    }

    @Override
    public boolean loadLocalMarket() {
        if (marketModels != null) {
            // The previous list is emptied before the new one is fetched. A null or empty result
            // returns false without updating the view, leaving marketModels empty or null.
            marketModels.clear();
        }
        marketModels = MarketHelper.getMarketList();
        if (marketModels == null || marketModels.size() == 0) {
            return false;
        }

        positioningView.showMarketView(marketModels);
        return true;
    }

    @Override
    public MarketModel getSelectMarket() {
        if (marketModels == null) {
            return null;
        }
        int size = marketModels.size();
        if (selectMarketIndex < 0 || selectMarketIndex >= size) {
            return null;
        }
        return marketModels.get(selectMarketIndex);
    }

    @Override
    public void saveSelectMarket(MarketModel selectMarket) {
        MarketHelper.saveMarketInfo(UserHelper.getUserId(), selectMarket);
    }

    @Override
    public void done(MarketModel selectItem) {

    }

    @Override
    public void cancel() {

    }


    /**
     * 查找离当前位置最近的商场
     *
     * @param sourceDPoint 当前用户的位置 高德地图坐标系
     */
    private int findNearestMarket(DPoint sourceDPoint) {
        int index = -1;
        int marketSize = marketModels.size();
        // With a single market, index 0 is returned at once. The movement check and the distance
        // limit are skipped, even when that market has no coordinates.
        if (marketSize == 1) {
            return 0;
        }

        // 如果已选中商场，判断当前位置与选中商场是否相差超过100米
        if (!canCheckUpdate(sourceDPoint)) {
            return -1;
        }

        int minMarketDistance = Integer.MAX_VALUE;
        for (int i = 0; i < marketSize; i++) {
            MarketModel marketModel = marketModels.get(i);

            // 没有配置商场的GPS信息
            if (marketModel.getLatitude() == 0.0 || marketModel.getLongitude() == 0.0) {
                continue;
            }
            // 计算商场GPS点距离当前位置的距离（限10KM内）
            int distance = (int) CoordinateConverter.calculateLineDistance(sourceDPoint, marketModel.getMarketGPSPoint());
            KLog.d("marvin", "商场：" + marketModel.getMarketName() + " " + distance);
            // Keeps the closest market that is strictly under the maximum valid distance, and ties
            // keep the earlier index. Example: distances 3000, 500 and 500, all under the limit,
            // give index 1.
            if (distance < AppConstant.MARKET_SELECT_CON.MAX_MARKET_VALID_DISTANCE && minMarketDistance > distance) {
                index = i;
                minMarketDistance = distance;
            }
        }
        return index;
    }

    /**
     * 检测距离算法，检测当前定位与选中商场相差多少米，如果不超过100m，则不进行定位查找
     */
    private boolean canCheckUpdate(DPoint sourceDPoint) {
        // With no selection yet, or one past the end of a reloaded list, a search always runs.
        if (selectMarketIndex < 0 || selectMarketIndex >= marketModels.size()) {
            return true;
        }
        MarketModel marketModel = marketModels.get(selectMarketIndex);
        int distance = (int) CoordinateConverter.calculateLineDistance(sourceDPoint, marketModel.getMarketGPSPoint());
        KLog.d("marvin", "移动距离：" + distance);
        // Returns true only when the fix is strictly farther than the minimum move distance from
        // the selected market's point. An equal distance counts as not moved.
        return distance > AppConstant.MARKET_SELECT_CON.MIN_GPS_MOVE_DISTANCE;
    }

}
