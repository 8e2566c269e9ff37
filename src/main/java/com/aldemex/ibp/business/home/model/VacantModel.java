/*
 * Data holder for one vacant-shop card on the home page: its id, title, area text, thumbnail URL
 * and index order. Comparing two cards orders them by indexOrder, so sorting a list of them
 * arranges the cards by that number.
 */
package com.aldemex.ibp.business.home.model;

/**
 * 首页空铺
 */
public class VacantModel implements Comparable<VacantModel> {

    private String id;//空铺ID
    private String title;//标题
    private String jzmj;//建筑面积
    private String smallUrl;//缩略图
    private int indexOrder;//序号

    public VacantModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJzmj() {
        return jzmj;
    }

    public void setJzmj(String jzmj) {
        this.jzmj = jzmj;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public int getIndexOrder() {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder) {
        this.indexOrder = indexOrder;
    }

    /**
     * 按序号从小到大排列
     */
    @Override
    public int compareTo(VacantModel vacantModel) {
        // Integer.compare returns the sign without subtracting, so extreme values cannot overflow;
        // for example, 3 against 7 gives a negative result, and equal orders give 0.
        return Integer.compare(indexOrder, vacantModel.indexOrder);
    }
}
