/*
 * Holds a user's edited menu layout for one market, one String per menu area, in the
 * comma-separated name and number form described on housekeeperMenu. The two-argument constructor
 * fills only the user and market ids, and the no-argument one fills nothing, so every menu string
 * stays null until its setter is called. Each field is plain state with no parsing or validation,
 * so the list format must be produced by whoever sets the strings.
 */
package com.aldemex.ibp.business.service.model;

/**
 * 保存修改的拟定模块菜单
 */
public class CustomMenu {
    private String userId;
    //菜单名称【名称，编号，名称，编号，......】
    private String housekeeperMenu;
    private String parkServiceMenu;
    private String parkHelpMenu;
    private String homeLinkMenu;
    private String marketId;

    /**
     * Goes through the setters rather than assigning fields, so any logic later added to setUserId
     * or setMarketId also applies here.
     */
    public CustomMenu(String userId, String marketId) {
        setUserId(userId);
        setMarketId(marketId);
    }

    public CustomMenu() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHousekeeperMenu() {
        return housekeeperMenu;
    }

    public void setHousekeeperMenu(String housekeeperMenu) {
        this.housekeeperMenu = housekeeperMenu;
    }

    public String getParkServiceMenu() {
        return parkServiceMenu;
    }

    public void setParkServiceMenu(String parkServiceMenu) {
        this.parkServiceMenu = parkServiceMenu;
    }

    public String getParkHelpMenu() {
        return parkHelpMenu;
    }

    public void setParkHelpMenu(String parkHelpMenu) {
        this.parkHelpMenu = parkHelpMenu;
    }

    public String getHomeLinkMenu() {
        return homeLinkMenu;
    }

    public void setHomeLinkMenu(String homeLinkMenu) {
        this.homeLinkMenu = homeLinkMenu;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }
}
