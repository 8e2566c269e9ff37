/*
 * Holds one entry of a user's market history as four string fields with getters and setters. None
 * of them is parsed or checked here.
 */
package com.aldemex.ibp.main.model;

/**
 * 用户最近访问的商场
 */
public class MarketHistoryModel {

    private String userId;
    private String marketId;
    private String marketName;
    /**
     * The time is kept as raw text and never parsed in this class.
     */
    private String modifyTime;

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

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
