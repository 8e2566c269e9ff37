/*
 * Callbacks the discover presenter drives: progress around a request, the combined list to show,
 * and whether load-more stays enabled.
 */
package com.aldemex.ibp.business.discover.view;

import com.aldemex.ibp.business.discover.model.DiscoverModel;

public interface IDiscoverView {

    void showServerData(DiscoverModel discoverModel);

    void showToast(String info);

    void showRequestProgress();

    void hideRequestProgress();

    void setRefreshViewLoadMore(boolean hasMore);
}
