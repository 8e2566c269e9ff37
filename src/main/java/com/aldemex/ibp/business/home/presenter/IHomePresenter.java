/*
 * Lists the actions the home screen asks of its presenter: GPS receiver registration and location
 * lookup, loading and refreshing server data and unread counts, market selection, and handling
 * taps on banners, activities, providers, vacant shops, notices and the merchant.
 */
package com.aldemex.ibp.business.home.presenter;

import android.app.Activity;
import android.widget.ImageView;

import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.business.home.model.HomeBannerModel;
import com.aldemex.ibp.business.home.model.ProviderModel;
import com.aldemex.ibp.business.home.model.VacantModel;
import com.aldemex.ibp.business.service.model.FunctionData;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

public interface IHomePresenter {
    void openFunctionLink(Activity activity, FunctionData info);

    void registerGpsReceiver();

    void unregisterGpsReceiver();

    List<FunctionData> getHomeLinkFunctionDataList();

    void discernLocation(double lat, double lon);

    void loadHomeLinkFunction();

    /**
     * Receives a count from the caller, unlike requestUnreadCount, which takes no argument.
     */
    void updateHomeLinkFunctionUnread(int unreadCount);

    void refreshing();

    void getMessageCount();

    void requestServerData();

    void requestUnreadCount();

    boolean isVisitor();

    /**
     * Paired with getMarketInfo, while changeMarket is a separate entry point for switching
     * markets.
     */
    void setMarketInfo(MarketModel market);

    MarketModel getMarketInfo();

    void changeMarket(MarketModel marketModel);

    void clickBanner(int position);

    void signUpActive(ActiveModel model);

    void clickActive(ActiveModel model);

    void clickProvider(ProviderModel model);

    void openAnnouncement();

    void clickVacant(VacantModel entity);

    /**
     * Leaves image loading for a banner to the presenter, with the view passed in by the caller.
     */
    void loadBannerImage(HomeBannerModel bannerModel, ImageView view);

    void openMerchants();
}
