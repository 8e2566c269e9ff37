/*
 * Holds one user's id and seven feature-permission flags, each of which is false until it is set.
 * FunctionPermissionDao fills an instance from a row through the setters and writes it back
 * through the has getters, so adding a flag needs matching changes in both of its mapping methods.
 * The accessors for the parking-manager and parking-coupon flags spell the middle word in lower
 * case, unlike their fields.
 */
package com.aldemex.ibp.base.model;

public class FunctionPermission {


    /**
     * String names for each permission; the first three equal DAO column names, while the DAO
     * keeps the last four flags in BLANK1 to BLANK4.
     */
    public static final String REVENUE_PERMISSION = "REVENUE";
    public static final String BILL_PERMISSION = "BILL";
    public static final String REPORT_PERMISSION = "REPORT";
    public static final String VERIFICATION_PERMISSION = "VERIFICATION";//核销
    public static final String APPROVE_PERMISSION = "APPROVE";//审核
    public static final String PARKMANAGER_PERMISSION = "PARKMANAGER";//停车管理
    public static final String PARKINGCOUPON_PERMISSION = "PARKINGCOUPON";//停车验优惠券


    /**
     * Key the DAO uses to find and update this user's row; null until setUserId is called.
     */
    private String userId;
    /**
     * 是否有收益权限
     */
    private boolean hasRevenuePermission;
    /**
     * 是否有账单权限
     */
    private boolean hasBillPermission = false;
    /**
     * 是否有报表权限
     */
    private boolean hasReportPermission = false;
    //核销
    private boolean hasVerificationPermission = false;
    //审核
    private boolean hasApprovePermission = false;
    //停车管理
    private boolean hasParkManagerPermission = false;
    //停车验优惠券
    private boolean hasParkingCouponPermission = false;

    /**
     * Sets every flag to false explicitly, the same value the field initializers and Java defaults
     * already give.
     */
    public FunctionPermission() {
        hasRevenuePermission = false;
        hasBillPermission = false;
        hasReportPermission = false;
        hasVerificationPermission = false;
        hasApprovePermission = false;
        hasParkManagerPermission = false;
        hasParkingCouponPermission = false;
    }

    public String getUserId() {
        return userId;
    }

    public boolean hasParkmanagerPermission() {
        return hasParkManagerPermission;
    }

    public void setParkmanagerPermission(boolean hasParkmanagerPermission) {
        this.hasParkManagerPermission = hasParkmanagerPermission;
    }

    public boolean hasParkingcouponPermission() {
        return hasParkingCouponPermission;
    }

    public void setParkingcouponPermission(boolean hasParkingcouponPermission) {
        this.hasParkingCouponPermission = hasParkingcouponPermission;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean hasBillPermission() {
        return hasBillPermission;
    }

    public void setBillPermission(boolean hasBillPermission) {
        this.hasBillPermission = hasBillPermission;
    }

    public boolean hasReportPermission() {
        return hasReportPermission;
    }

    public void setReportPermission(boolean hasReportPermission) {
        this.hasReportPermission = hasReportPermission;
    }

    public boolean hasRevenuePermission() {
        return hasRevenuePermission;
    }

    public void setRevenuePermission(boolean hasRevenuePermission) {
        this.hasRevenuePermission = hasRevenuePermission;
    }

    public boolean hasVerificationPermission() {
        return hasVerificationPermission;
    }

    public void setVerificationPermission(boolean hasVerificationPermission) {
        this.hasVerificationPermission = hasVerificationPermission;
    }

    public boolean hasApprovePermission() {
        return hasApprovePermission;
    }

    public void setApprovePermission(boolean hasApprovePermission) {
        this.hasApprovePermission = hasApprovePermission;
    }
}
