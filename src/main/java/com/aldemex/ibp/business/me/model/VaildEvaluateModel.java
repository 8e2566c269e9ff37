/*
 * Holds the single url field of the evaluation-entry response, read and written through its getter
 * and setter.
 */
package com.aldemex.ibp.business.me.model;

/**
 * 评价入口返回：评价页面地址
 */
public class VaildEvaluateModel {

    private String url;

    public VaildEvaluateModel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
