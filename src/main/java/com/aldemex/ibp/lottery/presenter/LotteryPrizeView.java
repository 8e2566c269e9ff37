/*
 * Winnings-list screen contract; adds a list background setter to the inherited callbacks.
 */
package com.aldemex.ibp.lottery.presenter;

import android.graphics.drawable.Drawable;

public interface LotteryPrizeView extends BaseContract.BaseView, IBaseRecyclerView, IRefreshView{
    void setRecyclerViewBackground(Drawable background);
}
