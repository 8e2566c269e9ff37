/*
 * Describes one menu entry, built either from a server menu record or from a local name, icon
 * resource and type. The type picks which screen opens and cannot change after construction,
 * because there is no setter for it. getCloneFunction yields a copy with its own Bundle, so
 * arguments added to the copy leave the original untouched. The server fields keep the raw record
 * values, and serverName is filled in both construction paths.
 */
package com.aldemex.ibp.business.service.model;

import android.os.Bundle;

import com.aldemex.ibp.business.home.model.ServerMenuModel;

public class FunctionData implements Cloneable {

    //菜单位置，是编辑还是首页
    private int from;
    //角标，如果大于0，则显示，否则不显示
    private int subscript = 0;
    //如果是首页Link菜单
    private boolean isHomeLink = false;
    private String functionName;//功能名称
    private int functionImageResId;//功能图片ID
    private int type;//根据type进入相应的Fragment
    private Bundle bundle;//进入Fragment或者Activity所带的参数

    //服务器下发的菜单数据
    private String serverPath;
    private int serverType;
    private String serverNo;
    private int sortOrder;
    private String serverName;
    private String serverIcon;


    /**
     * Copies every server field and takes functionName from serverName; functionImageResId, from
     * and subscript stay 0 and bundle stays null, so callers must find the icon through
     * serverIcon.
     */
    public FunctionData(ServerMenuModel menu) {
        serverPath = menu.getServerPath();
        serverType = menu.getServerType();
        serverNo = menu.getServerNo();
        sortOrder = menu.getSortOrder();
        serverName = menu.getServerName();
        serverIcon = menu.getServerIcon();

        // serverNo must be a decimal integer string such as "12", which gives type 12; null or
        // text like "a1" makes Integer.valueOf throw NumberFormatException and aborts
        // construction.
        type = Integer.valueOf(menu.getServerNo());
        functionName = menu.getServerName();
    }

    public FunctionData(String functionName, int functionImageResId, int type) {
        this.functionName = functionName;
        this.functionImageResId = functionImageResId;
        this.type = type;
        // serverName mirrors functionName so getServerName works for local entries too;
        // serverPath, serverNo and serverIcon stay null, and serverType and sortOrder stay 0.
        serverName = functionName;
    }

    public boolean isHomeLink() {
        return isHomeLink;
    }

    public void setHomeLink(boolean homeLink) {
        isHomeLink = homeLink;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFunctionImageResId() {
        return functionImageResId;
    }

    public int getType() {
        return type;
    }

    public int getFrom() {
        return from;
    }

    public int getSubscript() {
        return subscript;
    }

    public void setSubscript(int subscript) {
        this.subscript = subscript;
    }

    /**
     * Returns null if clone throws CloneNotSupportedException, so callers that dereference the
     * result rely on the class staying Cloneable.
     */
    public FunctionData getCloneFunction() {
        FunctionData functionData = null;
        try {
            functionData = (FunctionData) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return functionData;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field, so Strings are shared and the bundle reference would be
        // shared too without the next step.
        FunctionData functionData = (FunctionData) super.clone();
        if (bundle != null)
            functionData.setBundle((Bundle) bundle.clone());
        return functionData;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getServerNo() {
        return serverNo;
    }

    public void setServerNo(String serverNo) {
        this.serverNo = serverNo;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerIcon() {
        return serverIcon;
    }

    public void setServerIcon(String serverIcon) {
        this.serverIcon = serverIcon;
    }
}
