/*
 * Request body built on ReqBody that holds four separate menu lists, one for each menu group, plus
 * a market id. Each getter returns the stored list itself, so a caller who changes the returned
 * list also changes the model.
 */
package com.aldemex.ibp.business.home.model;

import com.aldemex.ibp.net.ReqBody;

import java.util.List;

/**
 * Inherits whatever common request fields ReqBody defines, so it is sent with those fields
 * alongside the lists below.
 */
public class CustomMenuConfigModel extends ReqBody {
    private List<ServerMenuModel> indexList;//首页菜单
    private List<ServerMenuModel> manageList;//物业
    private List<ServerMenuModel> parkList;//停车
    private List<ServerMenuModel> feedbackList;//报事报修
    private String marketId;

    public List<ServerMenuModel> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<ServerMenuModel> indexList) {
        this.indexList = indexList;
    }

    public List<ServerMenuModel> getManageList() {
        return manageList;
    }

    public void setManageList(List<ServerMenuModel> manageList) {
        this.manageList = manageList;
    }

    public List<ServerMenuModel> getParkList() {
        return parkList;
    }

    public void setParkList(List<ServerMenuModel> parkList) {
        this.parkList = parkList;
    }

    public List<ServerMenuModel> getFeedbackList() {
        return feedbackList;
    }

    public void setFeedbackList(List<ServerMenuModel> feedbackList) {
        this.feedbackList = feedbackList;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }
}
