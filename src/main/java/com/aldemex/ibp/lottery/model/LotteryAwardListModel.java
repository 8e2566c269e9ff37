/*
 * Wraps the list of won awards that LotteryAwardsAdapter renders. The list reference is stored and
 * returned as given, so it may be null.
 */
package com.aldemex.ibp.lottery.model;

import java.util.List;

public class LotteryAwardListModel {

    private List<LotteryAwardItemModel> mbLotteryItems;

    public List<LotteryAwardItemModel> getMbLotteryItems() {
        return mbLotteryItems;
    }

    public void setMbLotteryItems(List<LotteryAwardItemModel> mbLotteryItems) {
        this.mbLotteryItems = mbLotteryItems;
    }
}
