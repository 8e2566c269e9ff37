/*
 * Holds the home page data as separate lists (banners, notices, activities, providers, vacant
 * shops) plus one merchant entry. sortActive reorders activeList in place so that one pinned
 * activity comes first.
 */
package com.aldemex.ibp.business.home.model;

import com.aldemex.ibp.business.discover.model.ActiveModel;

import java.util.List;

public class HomeModel {
    private List<HomeBannerModel> bannerList;
    private List<HomeNoticeModel> noticeList;
    private List<ActiveModel> activeList;
    private List<ActiveModel> mindOrderList;
    private List<ProviderModel> providerList;
    private List<VacantModel> vacantShopList;
    private MerchantsInfo merchant;

    public List<ProviderModel> getProviderList() {
        return providerList;
    }

    public void setProviderList(List<ProviderModel> providerList) {
        this.providerList = providerList;
    }

    public List<ActiveModel> getMindOrderList() {
        return mindOrderList;
    }

    public void setMindOrderList(List<ActiveModel> mindOrderList) {
        this.mindOrderList = mindOrderList;
    }

    public List<VacantModel> getVacantShopList() {
        return vacantShopList;
    }

    public void setVacantShopList(List<VacantModel> vacantShopList) {
        this.vacantShopList = vacantShopList;
    }

    public List<HomeBannerModel> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<HomeBannerModel> bannerList) {
        this.bannerList = bannerList;
    }

    public List<ActiveModel> getActiveList() {
        return activeList;
    }

    public void setActiveList(List<ActiveModel> activeList) {
        this.activeList = activeList;
    }

    public List<HomeNoticeModel> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<HomeNoticeModel> noticeList) {
        this.noticeList = noticeList;
    }

    public MerchantsInfo getMerchant() {
        return merchant;
    }

    public void setMerchant(MerchantsInfo merchant) {
        this.merchant = merchant;
    }

    /***
     *  将置顶的活动移到列表首位
     */
    public void sortActive() {
        // A null list is treated as empty.
        int num = activeList == null ? 0 : activeList.size();
        // With fewer than two entries there is nothing to move.
        if (num < 2) return;
        int topIndex = -1;
        // Stops at the first pinned entry, so if several are pinned only the earliest one moves.
        for (int i = 0; i < num; i++) {
            ActiveModel entity = activeList.get(i);
            if (entity.isTop()) {
                topIndex = i;
                break;
            }
        }
        if (topIndex == -1) return;
        // The list must accept remove and add; for example [A, B, T, C] becomes [T, A, B, C], and
        // the others keep their order.
        ActiveModel topActive = activeList.remove(topIndex);
        activeList.add(0, topActive);
    }
}
