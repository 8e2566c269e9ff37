/*
 * Data holder for one supplier entry, with its market, city, type, name, image, label, phone and
 * discount, plus int flag fields. It implements Comparable, so sorting a list of providers orders
 * them by indexOrder, lowest first, and the other fields play no part in that order.
 */
package com.aldemex.ibp.business.home.model;

public class ProviderModel implements Comparable<ProviderModel> {
    private String id;
    private long createTime;
    private String marketId;
    private String cityId;
    /**
     * An int used as a flag, so it reads 0 when the source leaves it out.
     */
    private int isDrop;//是否删除
    private int providerType;//供应商类型
    private String providerNo;//供应商编号
    private String providerName;//供应商名称
    private String providerImgUrl;//图片链接
    private String providerLabel;//标签
    private String phone;//联系电话
    private int isEnable;//是否使用
    private String providerTypeName;//供应商类别名称
    private String providerDiscount;//供应商优惠
    /**
     * Sort key read by compareTo; providers that share a value compare as equal.
     */
    private int indexOrder;//序号

    public int getIndexOrder() {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder) {
        this.indexOrder = indexOrder;
    }

    public String getProviderDiscount() {
        return providerDiscount;
    }

    public void setProviderDiscount(String providerDiscount) {
        this.providerDiscount = providerDiscount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getIsDrop() {
        return isDrop;
    }

    public void setIsDrop(int isDrop) {
        this.isDrop = isDrop;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public String getProviderNo() {
        return providerNo;
    }

    public void setProviderNo(String providerNo) {
        this.providerNo = providerNo;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderImgUrl() {
        return providerImgUrl;
    }

    public void setProviderImgUrl(String providerImgUrl) {
        this.providerImgUrl = providerImgUrl;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public void setProviderLabel(String providerLabel) {
        this.providerLabel = providerLabel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getProviderTypeName() {
        return providerTypeName;
    }

    public void setProviderTypeName(String providerTypeName) {
        this.providerTypeName = providerTypeName;
    }

    @Override
    public int compareTo(ProviderModel providerModel) {
        // Integer.compare gives a sign without the overflow that subtraction could cause; for
        // example 3 against 7 gives a negative result, so 3 sorts first. A null argument throws
        // NullPointerException. Because List.sort is stable, providers with equal indexOrder keep
        // their earlier relative order.
        return Integer.compare(this.indexOrder, providerModel.indexOrder);
    }
}
