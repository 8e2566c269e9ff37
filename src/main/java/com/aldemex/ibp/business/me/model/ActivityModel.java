/*
 * Holds the single url field returned after activity sign-in, read and written through its getter
 * and setter.
 */
package com.aldemex.ibp.business.me.model;

/**
 * 活动签到返回：签到后打开的页面
 */
public class ActivityModel {

    private String url;

    public ActivityModel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
