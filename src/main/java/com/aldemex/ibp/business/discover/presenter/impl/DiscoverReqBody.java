/*
 * Request body for one page of discover activities: the market, page number and page size come
 * from the caller, and the user id is read once at construction. actName is always sent as an
 * empty string.
 */
package com.aldemex.ibp.business.discover.presenter.impl;

import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.net.ReqBody;

class DiscoverReqBody extends ReqBody {

    private String marketId;
    private String userId;
    private String actName = "";
    private int pageNo;
    private int pageSize;

    public DiscoverReqBody(String marketId, int pageNo, int pageSize) {
        this.marketId = marketId;
        this.userId = UserHelper.getUserId();
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getActName() {
        return actName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }
}
