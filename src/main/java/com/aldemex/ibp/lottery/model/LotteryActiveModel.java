/*
 * Holds one lottery activity's settings and the member's remaining draws as plain fields. The
 * no-argument constructor creates it empty, and the setters fill it in.
 */
package com.aldemex.ibp.lottery.model;

/**
 * 抽奖活动
 */
public class LotteryActiveModel {

    private String id;
    /**
     * Defaults to false, so a model whose field was never set reads as having no draw permission.
     */
    private boolean perm;//是否有抽奖权限
    private String reason;//没有权限的原因
    /**
     * This is a string code, so compare it with "1" or "0" and not with numbers.
     */
    private String isShowList;//是否显示中奖名单 1显示 0隐藏
    /**
     * This is also a string code, compared as text.
     */
    private String type;//0每日 1一次
    /**
     * Defaults to 0 when unset, which reads the same as no draws left.
     */
    private int num;//剩余抽奖次数
    private int integration;//每次抽奖消耗积分
    private String descr;//活动说明
    /**
     * Kept as raw text and never parsed in this class.
     */
    private String endTime;//结束日期 yyyyMMdd

    public LotteryActiveModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPerm() {
        return perm;
    }

    public void setPerm(boolean perm) {
        this.perm = perm;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIsShowList() {
        return isShowList;
    }

    public void setIsShowList(String isShowList) {
        this.isShowList = isShowList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getIntegration() {
        return integration;
    }

    public void setIntegration(int integration) {
        this.integration = integration;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
