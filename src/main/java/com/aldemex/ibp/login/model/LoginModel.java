/*
 * Plain data holder for the login response. It has one private field per value, each with a getter
 * and setter and no other logic.
 */
package com.aldemex.ibp.login.model;

import com.aldemex.ibp.main.model.ContractModel;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

/**
 * 登录、注册、验证码登录等接口返回的数据
 */
public class LoginModel {

    /**
     * Identity and token of the logged-in account, stored as plain strings.
     */
    private String userId;
    private String userName;
    private String accessToken;
    /**
     * Three roles share UserModel. The same fields describe the plain user, the tenant
     * certification or the default company, depending on which getter is used.
     */
    private UserModel userInfo;//用户信息
    private UserModel userTenantInfo;//租户认证信息
    private UserModel userTenantOutput;//默认企业认证信息
    /**
     * A single comma-separated string, so callers must split it to test one right.
     */
    private String permission;//功能权限，如 BILL,REPORT
    private List<MarketModel> myCompanyMarketList;//所属企业的项目
    private List<ContractModel> contractList;//合同列表
    private String url;//积分商城地址
    /**
     * Left unset it stays 0, the Java default, so it reads as not set.
     */
    private int isPwd;//是否已设置密码 1已设置
    private String openid;//微信openid

    public LoginModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserModel userInfo) {
        this.userInfo = userInfo;
    }

    public UserModel getUserTenantInfo() {
        return userTenantInfo;
    }

    public void setUserTenantInfo(UserModel userTenantInfo) {
        this.userTenantInfo = userTenantInfo;
    }

    public UserModel getUserTenantOutput() {
        return userTenantOutput;
    }

    public void setUserTenantOutput(UserModel userTenantOutput) {
        this.userTenantOutput = userTenantOutput;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * List getters return the stored list itself, so changes made through it change this model.
     * Either list is null until set.
     */
    public List<MarketModel> getMyCompanyMarketList() {
        return myCompanyMarketList;
    }

    public void setMyCompanyMarketList(List<MarketModel> myCompanyMarketList) {
        this.myCompanyMarketList = myCompanyMarketList;
    }

    public List<ContractModel> getContractList() {
        return contractList;
    }

    public void setContractList(List<ContractModel> contractList) {
        this.contractList = contractList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsPwd() {
        return isPwd;
    }

    public void setIsPwd(int isPwd) {
        this.isPwd = isPwd;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
