/*
 * Loads pages of activities for the user's selected market into one DiscoverModel and hands the
 * combined list to an IDiscoverView, and opens an activity's detail page on click or sign-up.
 * refreshing and loadMore set pageNum and then call requestServerData. pageNum is shared state
 * that is moved back whenever a load-more page is not loaded: no market, an error, or a
 * non-success answer. Nothing is requested while updateMarketInfo has found no market.
 */
package com.aldemex.ibp.business.discover.presenter.impl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.general.track.TrackManager;
import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.business.discover.model.DiscoverModel;
import com.aldemex.ibp.business.discover.presenter.IDiscoverPresenter;
import com.aldemex.ibp.business.discover.view.IDiscoverView;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;

public class DiscoverPresenterImpl implements IDiscoverPresenter {

    /**
     * Sent as the page size. A page that returns at least this many items is taken to mean more
     * may follow.
     */
    private final int ACTIVE_SIZE_PRE_PAGE = 10;
    private IDiscoverView discoverView;
    /**
     * Holds the activities of every loaded page; only a refresh clears it.
     */
    private DiscoverModel discoverModel;
    private MarketModel marketModel;
    /**
     * One-based page to request next; refreshing resets it to 1 and loadMore bumps it before
     * requesting, and takes it back when that page is not loaded.
     */
    private int pageNum = 1;

    public DiscoverPresenterImpl(IDiscoverView discoverView) {
        this.discoverView = discoverView;
        discoverModel = new DiscoverModel();
        // The market is looked up once here. If it is null, every request is skipped until
        // updateMarketInfo is called again and finds one.
        updateMarketInfo();
    }

    @Override
    public void updateMarketInfo() {
        marketModel = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
    }

    @Override
    public void requestServerData(final boolean isRefresh) {
        // With no market, loadMore's increment is undone so the next loadMore asks for the same
        // page again. No progress is shown and the view is not told.
        if (marketModel == null) {
            if (!isRefresh) {
                pageNum--;
            }
            return;
        }
        discoverView.showRequestProgress();
        DiscoverReqBody discoverReqBody = new DiscoverReqBody(marketModel.getMarketId(), pageNum, ACTIVE_SIZE_PRE_PAGE);
        IbpHttpManager.RequestAsyncManager.requestPost(AppConstant.SERVER_URL.URL_DISCOVER_INFO, discoverReqBody,
                DiscoverModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        // The list is cleared before the success check, so a refresh that gets a
                        // non-success answer hands the view an empty list.
                        if (isRefresh) {
                            discoverModel.clearActiveList();
                        }
                        if (responseModel.isSuccess()) {
                            DiscoverModel responseModelBody = (DiscoverModel) responseModel.getBody();
                            int activeListSize = 0;
                            if (responseModelBody != null) {
                                if (responseModelBody.getActiveList() != null) {
                                    activeListSize = responseModelBody.getActiveList().size();
                                }
                            }
                            if (activeListSize > 0) {
                                discoverModel.addActiveList(responseModelBody.getActiveList());
                            }
                            // For example, 10 items keep load-more enabled, while 7 or 0 disable
                            // it. A non-success answer leaves the flag as it was.
                            discoverView.setRefreshViewLoadMore(activeListSize >= ACTIVE_SIZE_PRE_PAGE);
                        } else if (!isRefresh) {
                            pageNum--;
                        }
                        // Sorting runs on the combined list, so display order comes from
                        // sortActive and not from the order in which pages arrived.
                        discoverModel.sortActive();
                        discoverView.showServerData(discoverModel);
                        discoverView.hideRequestProgress();
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        // On error the accumulated list and the shown data stay unchanged. Only
                        // the page number is restored and the progress is hidden.
                        if (!isRefresh) {
                            pageNum--;
                        }
                        discoverView.hideRequestProgress();
                    }
                }, "json/discover.json");
    }

    @Override
    public void clickActive(Context context, ActiveModel activeModel) {
        // clickActive and signUpActive open the same page with the same actId and differ only in
        // the tracked event name.
        JSONObject param = WeexJumpConstant.getToWeexBaseParams();
        param.put("actId", activeModel.getActId());
        WeexJumpConstant.toWeexPage(context, "dist/views/activity/activityDetail.js", param.toJSONString());
        TrackManager.getInstance().event(context,
                "open_active_detail",
                "活动列表");

    }

    @Override
    public void signUpActive(Context context, ActiveModel activeModel) {
        JSONObject param = WeexJumpConstant.getToWeexBaseParams();
        param.put("actId", activeModel.getActId());
        WeexJumpConstant.toWeexPage(context, "dist/views/activity/activityDetail.js", param.toJSONString());
        TrackManager.getInstance().event(context,
                "active_sign_in",
                "活动列表");
    }

    @Override
    public void refreshing() {
        pageNum = 1;
        requestServerData(true);
    }

    @Override
    public void loadMore() {
        // The page is bumped before the request and taken back if it is not loaded. For example,
        // pageNum 2 becomes 3, and an error returns it to 2.
        pageNum++;
        requestServerData(false);
    }
}
