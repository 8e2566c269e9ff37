/*
 * Callbacks that the lottery presenter drives: chance, cost, description and countdown texts, the
 * wheel's label, color and bitmap lists, button state, spin target, winner notices and the winner
 * list.
 */
package com.aldemex.ibp.lottery.presenter;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.View;

import java.util.List;

public interface LotteryView extends BaseContract.BaseView, IBaseRecyclerView {
    void showChanceText(String content);

    void setActiveDescText(String descr);

    void showLotteryView(List<String> itemMarkers, List<Integer> colors, List<Bitmap> bitmaps);

    void setCountDownContent(String day, String hour, String minute, String second);

    void setLotteryButtonClickable(boolean clickable);

    /**
     * selectPosition follows getPositionFromDoLottery's numbering, where 0 means no award matched.
     */
    void startRotate(int selectPosition);

    void showAwardsList(boolean isShow);

    void notificationStart();

    void addNoticeItem(View noticeView);

    void setAwardPeopleCount(Spannable builder);

    void showIntegrationTextText(String integrationText);
}
