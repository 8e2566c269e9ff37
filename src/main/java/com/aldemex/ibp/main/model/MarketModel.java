/*
 * Holds one market's identity, city, coordinates and display fields. It implements BaseDataModel,
 * whose search is used by the selection page's filter. Being Serializable lets it travel in an
 * Intent or Bundle extra.
 */
package com.aldemex.ibp.main.model;

import android.text.TextUtils;
import com.amap.api.location.DPoint;
import java.io.Serializable;

/**
 * 商场（项目）
 */
public class MarketModel implements BaseDataModel, Serializable {

    private String marketId;
    private String marketName;
    private String cityId;
    private String cityName;
    /**
     * Unset coordinates stay 0.0, so getMarketGPSPoint then gives the point (0, 0).
     */
    private double latitude;
    private double longitude;
    private String parking;
    private String img;
    private String userId;

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each call builds a new DPoint in (latitude, longitude) order.
     */
    public DPoint getMarketGPSPoint() {
        return new DPoint(latitude, longitude);
    }

    @Override
    public boolean search(String keyword) {
        // An empty or null keyword, or a market with no name, is never a match.
        if (TextUtils.isEmpty(keyword) || marketName == null) {
            return false;
        }
        // String.contains is case-sensitive: "Plaza" matches "City Plaza", but "plaza" does not.
        return marketName.contains(keyword);
    }
}
