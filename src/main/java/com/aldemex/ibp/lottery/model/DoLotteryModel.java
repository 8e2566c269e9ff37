/*
 * Holds the result of a draw: the id of the awarded activity prize and the lottery activity it
 * belongs to. Both are exposed through plain accessors with no validation.
 */
package com.aldemex.ibp.lottery.model;

public class DoLotteryModel {
    private String mbLotteryActiveAwardId;

    public String getMbLotteryActiveAwardId() {
        return mbLotteryActiveAwardId;
    }

    public void setMbLotteryActiveAwardId(String mbLotteryActiveAwardId) {
        this.mbLotteryActiveAwardId = mbLotteryActiveAwardId;
    }

    private LotteryActiveModel mbLotteryActive;

    public LotteryActiveModel getMbLotteryActive() {
        return mbLotteryActive;
    }

    public void setMbLotteryActive(LotteryActiveModel mbLotteryActive) {
        this.mbLotteryActive = mbLotteryActive;
    }
}
