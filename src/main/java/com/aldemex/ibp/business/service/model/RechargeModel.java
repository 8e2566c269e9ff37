package com.aldemex.ibp.business.service.model;

/**
 * 充值权限返回的数据(调用方直接读原始 JSON 中的 companyList)
 */
public class RechargeModel {

    public RechargeModel() {
    }
}
