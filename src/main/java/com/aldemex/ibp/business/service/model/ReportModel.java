/*
 * Groups the four sections of a tenant bill report: tenant details, arrears, basic bill data, and
 * repair and complaint counts. Every section is null until set, and the getters hand back the
 * stored object, so edits made through them change this report.
 */
package com.aldemex.ibp.business.service.model;

public class ReportModel {
    //租客信息
    private TenantModel tenantInfo;
    //欠费信息
    private ArrearsModel arrears;
    //账单基本信息
    private BillBaseModel billInfo;
    //维修与投诉
    private BillOtherModel otherInfo;

    public TenantModel getTenantInfo() {
        return tenantInfo;
    }

    public void setTenantInfo(TenantModel tenantInfo) {
        this.tenantInfo = tenantInfo;
    }

    public ArrearsModel getArrears() {
        return arrears;
    }

    public void setArrears(ArrearsModel arrears) {
        this.arrears = arrears;
    }

    public BillBaseModel getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(BillBaseModel billInfo) {
        this.billInfo = billInfo;
    }

    public BillOtherModel getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(BillOtherModel otherInfo) {
        this.otherInfo = otherInfo;
    }
}
