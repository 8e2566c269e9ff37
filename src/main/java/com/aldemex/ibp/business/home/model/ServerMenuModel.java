/*
 * Plain data holder for one menu entry configured on the server: its number, name, icon path, page
 * path, type and sort order, each read and written through a getter and setter. HomePresenterImpl
 * reads lists of these from the menu config and wraps each one in a FunctionData to build home
 * shortcuts.
 */
package com.aldemex.ibp.business.home.model;

/**
 * 服务菜单(服务端配置)
 */
public class ServerMenuModel {

    private String serverNo;//菜单编号，数字
    private String serverName;//菜单名称
    private String serverIcon;//图标相对路径
    private String serverPath;//页面路径
    private int serverType;//菜单类型
    /**
     * An int field, so it is 0 until setSortOrder is called.
     */
    private int sortOrder;//排序

    public ServerMenuModel() {
    }

    public String getServerNo() {
        return serverNo;
    }

    public void setServerNo(String serverNo) {
        this.serverNo = serverNo;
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

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
