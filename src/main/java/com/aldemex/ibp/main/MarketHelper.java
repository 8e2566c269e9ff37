/*
 * Static helpers that store the city and market lists from the server, record the market each user
 * has selected, and read this data back. Each call builds a fresh DAO over the application
 * context. Every method that reads or refills MARKET locks the class, except saveMarketInfo, which
 * writes only the user-project row. getSelectMarketInfo reads the user-project row without the
 * lock and then looks up the market through the locked getMarketInfoByMarketId.
 */
package com.aldemex.ibp.main;

import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.main.dao.CityDao;
import com.aldemex.ibp.main.dao.MarketDao;
import com.aldemex.ibp.main.dao.UserProjectDao;
import com.aldemex.ibp.main.model.CityProjectListModel;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.model.UserProjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MarketHelper {

    /**
     * This is an upsert. An existing row for the user is reused so that only its market id
     * changes, and a new row is created when none exists. market must be non-null.
     */
    public static void saveMarketInfo(String userId, MarketModel market) {
        UserProjectDao dbService = new UserProjectDao(Utils.getApp());
        UserProjectModel userProjectDo = dbService.queryByUserId(userId);
        if (userProjectDo == null) {
            userProjectDo = new UserProjectModel();
            userProjectDo.setUserId(userId);
        }
        userProjectDo.setMarketId(market.getMarketId());
        dbService.insertOrUpdate(userProjectDo);
    }

    public static synchronized MarketModel getMarketInfoByMarketId(String marketId) {
        MarketDao dbService = new MarketDao(Utils.getApp());
        return dbService.queryByMarketId(marketId);
    }

    /**
     * Returns null without touching the database when userId is null, and also returns null when
     * the user has no saved project row.
     */
    public static MarketModel getSelectMarketInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserProjectDao dbService = new UserProjectDao(Utils.getApp());
        UserProjectModel userProject = dbService.queryByUserId(userId);
        if (userProject == null) {
            return null;
        }
        return getMarketInfoByMarketId(userProject.getMarketId());
    }

    /**
     * Markets are wiped before the insert, so markets of cities missing from the valid list are
     * dropped. The methods that read MARKET hold the same lock, so they never see it half refilled.
     */
    public static synchronized void saveCityProjectList(CityProjectListModel cityMarketListDo){
        // Only cities in the valid list are stored, and only their markets are collected below.
        List<CityProjectModel> list = cityMarketListDo.getValidCityList();

        CityDao cityDao = new CityDao(Utils.getApp());
        //存储大区、城市地理信息
        cityDao.insertList(list);

        // 100 is only a starting capacity; the list grows to hold every city's markets.
        List<MarketModel> marketList = new ArrayList<>(100);
        for(CityProjectModel city: list) {
            marketList.addAll(city.getMarketList());
        }

        MarketDao marketDao = new MarketDao(Utils.getApp());
        marketDao.deleteAll();
        marketDao.insertList(marketList);
    }

    public static synchronized List<MarketModel> getMarketList() {
        MarketDao dbService = new MarketDao(Utils.getApp());
        return dbService.queryAll();
    }

    /**
     * Cities are sorted by the natural order of their first letter. Collections.sort is stable, so
     * cities with the same letter keep the DAO's order. Each city's market list is then replaced
     * by a query on MARKET for its city id, one query per city, so the lists match what
     * saveCityProjectList last stored.
     */
    public static synchronized List<CityProjectModel> getCityAndProjectList(){
        CityDao cityDao = new CityDao(Utils.getApp());
        List<CityProjectModel> cityproject = cityDao.queryAll();
        Collections.sort(cityproject, new Comparator<CityProjectModel>() {
            @Override
            public int compare(CityProjectModel lhs, CityProjectModel rhs) {
                return lhs.getFirstLetter().compareTo(rhs.getFirstLetter());
            }
        });
        MarketDao marketDao = new MarketDao(Utils.getApp());
        for (CityProjectModel cityProjectModel:cityproject){
            List<MarketModel> marketModelList = marketDao.queryMarketListByCityId(cityProjectModel.getCityId());
            cityProjectModel.setMarketList(marketModelList);
        }
        return cityproject;
    }

    public static synchronized int getMarketCount() {
        MarketDao dbService = new MarketDao(Utils.getApp());
        return dbService.getMarketCount();
    }
}
