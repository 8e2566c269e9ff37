/*
 * Holds the arrears part of a report: a total plus amounts broken down by rent, property,
 * utilities, bond, other income, relief and late fee. The total is a String carried as received,
 * and nothing here derives it from the float parts, so it is not guaranteed to equal their sum.
 * Until their setters are called, the float fields read 0.0 and costAmount reads null, so a
 * missing value cannot be told apart from a real zero. There is no logic beyond getters and
 * setters.
 */
package com.aldemex.ibp.business.service.model;

public class ArrearsModel {
    //欠费总计
    private String costAmount;
    //租金
    private float paidInRent;
    //物业
    private float paidInProperty;
    //水电
    private float paidInHydropower;
    //保证金
    private float paidInBond;
    //其它收入
    private float paidInOther;
    //减免金额
    private float paidInReliefAmount;
    //滞纳金
    private float lateFee;

    public String getCostAmount() {
        return costAmount;
    }

    public void setCostAmount(String costAmount) {
        this.costAmount = costAmount;
    }

    public float getPaidInRent() {
        return paidInRent;
    }

    public void setPaidInRent(float paidInRent) {
        this.paidInRent = paidInRent;
    }

    public float getPaidInProperty() {
        return paidInProperty;
    }

    public void setPaidInProperty(float paidInProperty) {
        this.paidInProperty = paidInProperty;
    }

    public float getPaidInHydropower() {
        return paidInHydropower;
    }

    public void setPaidInHydropower(float paidInHydropower) {
        this.paidInHydropower = paidInHydropower;
    }

    public float getPaidInBond() {
        return paidInBond;
    }

    public void setPaidInBond(float paidInBond) {
        this.paidInBond = paidInBond;
    }

    public float getPaidInOther() {
        return paidInOther;
    }

    public void setPaidInOther(float paidInOther) {
        this.paidInOther = paidInOther;
    }

    public float getPaidInReliefAmount() {
        return paidInReliefAmount;
    }

    public void setPaidInReliefAmount(float paidInReliefAmount) {
        this.paidInReliefAmount = paidInReliefAmount;
    }

    public float getLateFee() {
        return lateFee;
    }

    public void setLateFee(float lateFee) {
        this.lateFee = lateFee;
    }
}
