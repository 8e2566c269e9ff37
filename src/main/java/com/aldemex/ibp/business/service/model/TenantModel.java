/*
 * Holds a tenant's lease figures for a report. The day counts read 0 until set, and the dates and
 * lease term are plain Strings with no parsing, so nothing here checks that residueDay matches
 * startDate and endDate.
 */
package com.aldemex.ibp.business.service.model;

/***************************
 * 描述: 租客信息
 */
public class TenantModel {
    //消费天数
    private int consumeDay;
    //租赁期
    private String leaseTerm;
    //租期开始时间
    private String startDate;
    //租期结束时间
    private String endDate;
    //租期剩余天数
    private int residueDay;

    public int getConsumeDay() {
        return consumeDay;
    }

    public void setConsumeDay(int consumeDay) {
        this.consumeDay = consumeDay;
    }

    public int getResidueDay() {
        return residueDay;
    }

    public void setResidueDay(int residueDay) {
        this.residueDay = residueDay;
    }

    public String getLeaseTerm() {
        return leaseTerm;
    }

    public void setLeaseTerm(String leaseTerm) {
        this.leaseTerm = leaseTerm;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
