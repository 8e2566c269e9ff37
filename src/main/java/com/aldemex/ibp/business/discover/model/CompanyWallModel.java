/*
 * A bean with a no-arg constructor and an accessor pair for companyWallList, which stays null
 * until it is set.
 */
package com.aldemex.ibp.business.discover.model;

import java.util.List;

/**
 * 企业风采墙列表
 */
public class CompanyWallModel {

    private List<Object> companyWallList;

    public CompanyWallModel() {
    }

    public List<Object> getCompanyWallList() {
        return companyWallList;
    }

    public void setCompanyWallList(List<Object> companyWallList) {
        this.companyWallList = companyWallList;
    }
}
