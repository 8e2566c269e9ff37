/*
 * Backs the city-and-market picker. It receives the market list and location fixes through local
 * broadcasts, builds the flat list the view shows, suggests the nearest market by GPS and keeps a
 * short per-user history of chosen markets. The ACTION_GET_MARKET_RETURN broadcast stores
 * cityProjectList and calls loadLocalMarket, which fills pageShowDataList and historyModels.
 * gpsPosition works only after startPositioning and once that list exists. saveSelectMarket and
 * deleteSelectMarket edit historyModels in memory and write the whole list back through
 * MarketHistoryDao.
 */
package com.aldemex.ibp.main.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.socks.library.KLog;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.dao.MarketHistoryDao;
import com.aldemex.ibp.main.model.BaseDataModel;
import com.aldemex.ibp.main.model.CityProjectListModel;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.main.model.MarketHistoryModel;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.presenter.ISelectCityProjectPresenter;
import com.aldemex.ibp.main.view.ISelectCityProjectView;

import java.util.ArrayList;
import java.util.List;

public class SelectCityProjectPresenterImpl implements ISelectCityProjectPresenter {

    private Context context;

    private ISelectCityProjectView selectCityProjectView;


    /**
     * Holds each city followed by its markets, in server order. The view lists it, and
     * findNearestMarket scans only its MarketModel entries.
     */
    private List<BaseDataModel> pageShowDataList;
    /**
     * 已读历史记录
     */
    private List<MarketHistoryModel> historyModels;

    private CityProjectListModel cityProjectList;

    private BroadcastReceiver receiver;

    //[0] lat 纬度
    //[1] lng 经度
    private double[] preGps = new double[2];

    /**
     * Set by startPositioning and never cleared here, so fixes are used from that point on.
     */
    private boolean positioning = false;

    public SelectCityProjectPresenterImpl(Context context, ISelectCityProjectView selectCityProjectView) {
        this.selectCityProjectView = selectCityProjectView;
        this.context = context;
    }

    @Override
    public void registerLocalReceiver() {
        // The receiver is an inner class that writes this presenter's fields.
        // unregisterLocalReceiver removes this same instance.
        receiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GET_MARKET_RETURN");
        filter.addAction("ACTION_LOCATION_CHANGE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void startPositioning() {
        positioning = true;
    }

    @Override
    public void gpsPosition(double latitude, double longitude, String city) {
        if (!positioning) {
            return;
        }
        // A zero coordinate, which is the default of the broadcast extras, means no fix.
        if (latitude == 0 || longitude == 0) {
            return;
        }
        // 本地存在商场信息
        if (pageShowDataList == null) {
            return;
        }
        DPoint dPoint = new DPoint(latitude, longitude);

        // 刷新选择的商场
        MarketModel findMarket = findNearestMarket(dPoint);
        // findMarket is null when no market lies within range, and that null is passed on to the
        // view.
        selectCityProjectView.refreshGpsMarket(findMarket);
    }

    @Override
    public boolean loadLocalMarket() {
        // The same list object is reused across reloads. It is cleared even when the method then
        // returns false.
        if (pageShowDataList != null) {
            pageShowDataList.clear();
        } else {
            pageShowDataList = new ArrayList<>(100);
        }
        List<CityProjectModel> serverCitys = null;
        if (cityProjectList != null) {
            serverCitys = cityProjectList.getCityList();
        }
        // Without a received city list there is nothing to show, and the view is not updated.
        if (serverCitys == null || serverCitys.size() == 0) {
            return false;
        }
        List<String> letters = new ArrayList<>(serverCitys.size());
        // letters keeps each first letter once, in order of first appearance. For example, cities
        // with letters B, B, S give [B, S].
        for (CityProjectModel cpm : serverCitys) {
            if (!letters.contains(cpm.getFirstLetter())) {
                letters.add(cpm.getFirstLetter());
            }
            pageShowDataList.add(cpm);
            pageShowDataList.addAll(cpm.getMarketList());
        }
        MarketHistoryDao marketHistoryDao = new MarketHistoryDao(context.getApplicationContext());
        // History is read again from storage on every list load, replacing the in-memory list.
        historyModels = marketHistoryDao.queryAlreadyReadMarketList(UserHelper.getUserId());
        refreshAlreadyHistory();

        selectCityProjectView.showMarketView(pageShowDataList);
        selectCityProjectView.showLetterLink(letters);
        return true;
    }

    @Override
    public void deleteSelectMarket(MarketModel model) {
        if (historyModels == null) {
            return;
        }

        int index = -1;

        // Entries are matched by marketId and only the first match is removed. An unknown market
        // leaves storage untouched.
        for (int i = 0; i < historyModels.size(); i++) {
            MarketHistoryModel history = historyModels.get(i);

            if (history.getMarketId().equals(model.getMarketId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        historyModels.remove(index);

        MarketHistoryDao marketHistoryDao = new MarketHistoryDao(context.getApplicationContext());
        // The shortened list is written back whole, and then the view's history row is rebuilt.
        marketHistoryDao.addMarketHistory(UserHelper.getUserId(), historyModels);

        refreshAlreadyHistory();
    }

    @Override
    public void saveSelectMarket(MarketModel selectMarket) {
        // The selection is saved before the history is updated. This does not need an earlier
        // loadLocalMarket, because a null history starts as an empty list.
        MarketHelper.saveMarketInfo(UserHelper.getUserId(), selectMarket);

        if (historyModels == null) {
            historyModels = new ArrayList<>(1);
        }

        int index = -1;

        for (int i = 0; i < historyModels.size(); i++) {
            MarketHistoryModel history = historyModels.get(i);

            if (history.getMarketId().equals(selectMarket.getMarketId())) {
                index = i;
                break;
            }
        }
        String formatTime = Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        MarketHistoryModel mhm;

        if (index == -1) {
            // A new market goes to the front, and when ALREADY_HISTORY_MAX_COUNT (4) entries
            // already exist the last one is dropped first. Example: [A, B, C, D] plus E gives [E,
            // A, B, C].
            if (historyModels.size() >= ALREADY_HISTORY_MAX_COUNT) {
                historyModels.remove(historyModels.size() - 1);
            }
            mhm = new MarketHistoryModel();
            mhm.setModifyTime(formatTime);
            mhm.setUserId(UserHelper.getUserId());
            mhm.setMarketId(selectMarket.getMarketId());
            mhm.setMarketName(selectMarket.getMarketName());
        } else {
            // A market already in the history is moved to the front with a new time. Example: [A,
            // B, C, D] choosing C gives [C, A, B, D].
            mhm = historyModels.remove(index);
            mhm.setModifyTime(formatTime);
        }

        historyModels.add(0, mhm);

        MarketHistoryDao marketHistoryDao = new MarketHistoryDao(context.getApplicationContext());
        // The whole reordered list is written for the current user id.
        marketHistoryDao.addMarketHistory(UserHelper.getUserId(), historyModels);
    }


    @Override
    public void cancel() {

    }

    /**
     * 查找离当前位置最近的商场
     *
     * @param sourceDPoint 当前用户的位置 高德地图坐标系
     */
    private MarketModel findNearestMarket(DPoint sourceDPoint) {
        MarketModel findMarket = null;
        int marketDistance = Integer.MAX_VALUE;
        // The fix is recorded in preGps, which canCheckUpdate measures against.
        preGps[0] = sourceDPoint.getLatitude();
        preGps[1] = sourceDPoint.getLongitude();

        for (BaseDataModel model : pageShowDataList) {
            if (!(model instanceof MarketModel)) {
                continue;
            }
            MarketModel mm = (MarketModel) model;

            // 没有配置商场的GPS信息
            if (mm.getLatitude() == 0.0 || mm.getLongitude() == 0.0) {
                continue;
            }
            double lat = mm.getLatitude();
            double lng = mm.getLongitude();

            // Markets with out-of-range coordinates are skipped, as well as those with a zero
            // coordinate.
            if (lat > 90.0 || lat < -90.0 || lng > 180.0 || lng < -180.0) {
                continue;
            }
            // 计算商场GPS点距离当前位置的距离（限10KM内）
            int distance = (int) CoordinateConverter.calculateLineDistance(sourceDPoint, mm.getMarketGPSPoint());
            KLog.d("marvin", "商场：" + mm.getMarketName() + " " + mm.getLatitude() + " " + mm.getLongitude() + " " + distance);
            // Both comparisons are strict: a market exactly at the limit is not chosen, and on
            // equal distances the one earlier in the list wins.
            if (distance < AppConstant.MARKET_SELECT_CON.MAX_MARKET_VALID_DISTANCE && marketDistance > distance) {
                findMarket = mm;
                marketDistance = distance;
            }
        }
        return findMarket;
    }

    /**
     * 检测距离算法，检测当前定位与之前定位的点相差多少米，如果不超过100m，则不进行定位查找
     */
    private boolean canCheckUpdate(DPoint sourceDPoint) {
        // Measures from the fix last recorded by findNearestMarket. Before any search, preGps
        // holds (0, 0).
        int distance = (int) CoordinateConverter.calculateLineDistance(sourceDPoint, new DPoint(preGps[0], preGps[1]));
        KLog.d("marvin", "移动距离：" + distance);
        return distance > AppConstant.MARKET_SELECT_CON.MIN_GPS_MOVE_DISTANCE;
    }

    private void refreshAlreadyHistory() {
        List<MarketModel> hms = null;
        if (historyModels != null) {
            hms = new ArrayList<>(historyModels.size());
            for (MarketHistoryModel mhm : historyModels) {
                // History entries are turned into full market objects, and ids that MarketHelper
                // cannot find are dropped. A null history passes null to the view.
                MarketModel mm = MarketHelper.getMarketInfoByMarketId(mhm.getMarketId());
                if (mm != null) {
                    hms.add(mm);
                }
            }
        }
        selectCityProjectView.showAlreadyReadMarket(hms);
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_GET_MARKET_RETURN".equals(action)) {
                // A missing extra leaves the current list untouched.
                CityProjectListModel projectCityList = (CityProjectListModel) intent.getSerializableExtra("CityProjectListModel");
                if (projectCityList == null) {
                    return;
                }
                SelectCityProjectPresenterImpl.this.cityProjectList = projectCityList;
                loadLocalMarket();
            } else if ("ACTION_LOCATION_CHANGE".equals(action)) {
                // Missing coordinates default to 0, which gpsPosition then rejects.
                double latitude = intent.getDoubleExtra("LATITUDE", 0);
                double longitude = intent.getDoubleExtra("LONGITUDE", 0);
                KLog.e("marvin", "进入选择商场 Gps:" + action + "(" + latitude + ", " + longitude + ")");
                String city = intent.getStringExtra("CITY");
                gpsPosition(latitude, longitude, city);
            }
        }
    }
}
