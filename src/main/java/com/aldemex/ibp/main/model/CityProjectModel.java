/*
 * A city entry that owns a list of market models and can be matched by city name. A city is valid
 * only when its market list is non-null and non-empty. writeCityIdToMarketModel loops over that
 * list, so it needs a non-null list; the list model calls it only after removing invalid cities.
 * getFirstLetter and getMarketSize return an empty string or zero in place of a null letter or
 * list.
 */
package com.aldemex.ibp.main.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class CityProjectModel implements BaseDataModel, Serializable {

    private String cityName;
    private String cityId;
    private String firstLetter;
    private List<MarketModel> marketList;

    public boolean cityIsValid() {
        if (marketList != null && marketList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public List<MarketModel> getMarketList() {
        return marketList;
    }

    public void setMarketList(List<MarketModel> marketList) {
        this.marketList = marketList;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getFirstLetter() {
        // The letter is upper-cased on each read, so a stored "b" is returned as "B".
        return firstLetter == null ? "" : firstLetter.toUpperCase();
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void writeCityIdToMarketModel() {
        for (MarketModel marketModel : marketList) {
            marketModel.setCityId(cityId);
        }
    }

    public int getMarketSize() {
        return marketList == null ? 0 : marketList.size();
    }

    @Override
    public boolean search(String keyword) {
        // A null or empty keyword matches nothing; any other keyword is a case-sensitive substring
        // test on cityName.
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        return cityName.contains(keyword);
    }
}
