/*
 * Plain data holder for one home banner: its id, image, link, numeric type and the id of an
 * activity.
 */
package com.aldemex.ibp.business.home.model;

public class HomeBannerModel {
    private String banId;
    private String banImg;
    private String banUrl;
    /**
     * An int, so it reads 0 when never set, which callers cannot tell apart from a real type 0.
     */
    private int bannerType;
    private String activeId;
    public String getBanImg() {
        return banImg;
    }

    public void setBanImg(String banImg) {
        this.banImg = banImg;
    }

    public String getBanId() {
        return banId;
    }

    public void setBanId(String banId) {
        this.banId = banId;
    }

    public String getBanUrl() {
        return banUrl;
    }

    public void setBanUrl(String banUrl) {
        this.banUrl = banUrl;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }
}
