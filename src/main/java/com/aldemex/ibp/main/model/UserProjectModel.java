/*
 * Plain holder pairing a user id with a market id; both fields stay null until set, and nothing
 * checks or derives them.
 */
package com.aldemex.ibp.main.model;

/**
 * 用户当前选择的商场
 */
public class UserProjectModel {

    private String userId;
    private String marketId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }
}
