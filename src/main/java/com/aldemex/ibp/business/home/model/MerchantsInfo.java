/*
 * Plain data holder for a merchant's id and image, one of which sits on HomeModel.
 */
package com.aldemex.ibp.business.home.model;

public class MerchantsInfo {
    private String merchantsId;
    private String merchantsImg;

    public String getMerchantsImg() {
        return merchantsImg;
    }

    public void setMerchantsImg(String merchantsImg) {
        this.merchantsImg = merchantsImg;
    }

    public String getMerchantsId() {
        return merchantsId;
    }

    public void setMerchantsId(String merchantsId) {
        this.merchantsId = merchantsId;
    }
}
