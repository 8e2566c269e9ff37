/*
 * Wraps one nested bean, MbMaskingAdsBean, which carries an ad's identifiers, timing, image, link
 * and coupon details as plain fields with getters and setters. The only logic is
 * isDisplayPosition, an exact test of where the ad is shown. Most values, including the begin and
 * end times, are kept as strings, and nothing here parses or validates them.
 */
package com.aldemex.ibp.main.model;

public class MaskingAdsModel {

    /**
     * Null until set; the wrapper supplies no default bean, so callers get null back if it was
     * never assigned.
     */
    private MbMaskingAdsBean mbMaskingAds;

    public MbMaskingAdsBean getMbMaskingAds() {
        return mbMaskingAds;
    }

    public void setMbMaskingAds(MbMaskingAdsBean mbMaskingAds) {
        this.mbMaskingAds = mbMaskingAds;
    }

    /**
     * Static nested class, so a bean can be created without an enclosing MaskingAdsModel instance.
     */
    public static class MbMaskingAdsBean {
        private String id; // 开屏广告id
        private String marketId; // 项目id
        private String cityId; //城市id
        /**
         * An int, so it reads 0 when never set; this class gives no meaning to particular values.
         */
        private int isDrop; // 是否删除
        private String maskName; // 广告名称
        /**
         * Both times are raw text exactly as set; nothing in this class parses or compares them.
         */
        private String beginTime; //活动开始时间
        private String endTime; //活动结束时间
        /**
         * Held as one string exactly as set, with no splitting or checking here.
         */
        private String involveMbTypes; // 会员身份
        private String displayPosition; // 曝光位置
        private String imgPath; // 广告图片
        private String displayCondition; // 使用条件
        private String maskLink; // app内链接地址
        private String bondActiveId; // 优惠券活动id
        /**
         * A plain string with no enum or check, so any value set is returned unchanged.
         */
        private String maskType; // 加载类型
        private String templateId; // 模板id
        private String bondType; // 优惠券类型
        private String bondName; // 优惠券名称
        private String descr; //优惠券描述
        private String discountMode; // 优惠方式
        private String amountDiscount; // 优惠类型
        /**
         * A boolean read through isPerm; it is false unless set.
         */
        private boolean perm;
        /**
         * Plain text stored and returned unchanged by its getter and setter.
         */
        private String reason;

        /**
         * Exact, case-sensitive equality with the stored position. A null stored position never
         * matches, and a null argument against a non-null position gives false because
         * String.equals(null) is false.
         */
        public boolean isDisplayPosition(String position) {
            return displayPosition != null && displayPosition.equals(position);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMarketId() {
            return marketId;
        }

        public void setMarketId(String marketId) {
            this.marketId = marketId;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        /**
         * Returns the raw int with no mapping, so callers compare it against whatever values they
         * expect.
         */
        public int getIsDrop() {
            return isDrop;
        }

        public void setIsDrop(int isDrop) {
            this.isDrop = isDrop;
        }

        public String getMaskName() {
            return maskName;
        }

        public void setMaskName(String maskName) {
            this.maskName = maskName;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getInvolveMbTypes() {
            return involveMbTypes;
        }

        public void setInvolveMbTypes(String involveMbTypes) {
            this.involveMbTypes = involveMbTypes;
        }

        public String getDisplayPosition() {
            return displayPosition;
        }

        public void setDisplayPosition(String displayPosition) {
            this.displayPosition = displayPosition;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getDisplayCondition() {
            return displayCondition;
        }

        public void setDisplayCondition(String displayCondition) {
            this.displayCondition = displayCondition;
        }

        public String getMaskLink() {
            return maskLink;
        }

        public void setMaskLink(String maskLink) {
            this.maskLink = maskLink;
        }

        public String getBondActiveId() {
            return bondActiveId;
        }

        public void setBondActiveId(String bondActiveId) {
            this.bondActiveId = bondActiveId;
        }

        public String getMaskType() {
            return maskType;
        }

        public void setMaskType(String maskType) {
            this.maskType = maskType;
        }

        public String getTemplateId() {
            return templateId;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public String getBondType() {
            return bondType;
        }

        public void setBondType(String bondType) {
            this.bondType = bondType;
        }

        public String getBondName() {
            return bondName;
        }

        public void setBondName(String bondName) {
            this.bondName = bondName;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public String getDiscountMode() {
            return discountMode;
        }

        public void setDiscountMode(String discountMode) {
            this.discountMode = discountMode;
        }

        public String getAmountDiscount() {
            return amountDiscount;
        }

        public void setAmountDiscount(String amountDiscount) {
            this.amountDiscount = amountDiscount;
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
    }
}
