/*
 * Carries no bill data: it has no fields, just a public no-argument constructor.
 */
package com.aldemex.ibp.business.service.model;

/**
 * 账单基本信息
 */
public class BillBaseModel {

    public BillBaseModel() {
    }
}
