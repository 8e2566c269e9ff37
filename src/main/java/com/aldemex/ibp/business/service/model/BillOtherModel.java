/*
 * Carries the repair and complaint counts for a report; both read 0 until set, so "none" and "not
 * supplied" look the same.
 */
package com.aldemex.ibp.business.service.model;

public class BillOtherModel {
    //维修数量
    private int repairNum;
    //投诉数量
    private int complaintNum;

    public int getRepairNum() {
        return repairNum;
    }

    public void setRepairNum(int repairNum) {
        this.repairNum = repairNum;
    }

    public int getComplaintNum() {
        return complaintNum;
    }

    public void setComplaintNum(int complaintNum) {
        this.complaintNum = complaintNum;
    }
}
