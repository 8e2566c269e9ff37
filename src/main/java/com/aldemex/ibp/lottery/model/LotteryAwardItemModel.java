/*
 * Holds one entry of the member's prize list as string fields with getters and setters.
 */
package com.aldemex.ibp.lottery.model;

/**
 * 我的奖品列表中的一项
 */
public class LotteryAwardItemModel {

    private String awardName;//奖品名称
    /**
     * The type is a string code, so compare it as text ("0", "1", "2").
     */
    private String awardSource;//奖品类型 0实物 1积分 2优惠券
    private String code;//兑奖码
    /**
     * The status is a string code, so compare it with "0" or "1" as text.
     */
    private String status;//兑换状态 0未兑换 1已兑换

    public LotteryAwardItemModel() {
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardSource() {
        return awardSource;
    }

    public void setAwardSource(String awardSource) {
        this.awardSource = awardSource;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
