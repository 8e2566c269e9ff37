/*
 * Display contract for the home screen: show and hide request progress, show toasts, render a
 * HomeModel, refresh the home link, switch market, show an approval count, plus the inherited
 * red-point callback.
 */
package com.aldemex.ibp.business.home.view;

import com.aldemex.ibp.business.home.model.HomeModel;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.view.RedPointView;

public interface IHomeView extends RedPointView {

    void showRequestProgress();

    void hideRequestProgress();

    void showToast(String msg);

    void showServerData(HomeModel homeModel);

    void refreshHomeLink();

    void showChangeMarket(MarketModel marketModel);

    void showApprovalCount(int num);

}
