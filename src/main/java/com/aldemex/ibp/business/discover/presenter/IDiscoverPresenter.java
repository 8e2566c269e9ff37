/*
 * Actions a discover screen calls on its presenter: paged loading through refresh or load-more,
 * reloading the selected market, and opening an activity on click or sign-up.
 */
package com.aldemex.ibp.business.discover.presenter;

import android.content.Context;

import com.aldemex.ibp.business.discover.model.ActiveModel;

public interface IDiscoverPresenter {

    void requestServerData(boolean isRefresh);

    void clickActive(Context context, ActiveModel activeModel);

    void signUpActive(Context context, ActiveModel activeModel);

    void refreshing();

    void loadMore();

    void updateMarketInfo();
}
