/*
 * Response body for the door-open request, where isOpen true means the door opened.
 */
package com.aldemex.ibp.business.me.model;

public class OpenDoorModel {

    /**
     * 是否开门成功 true成功
     */
    private boolean isOpen;

    public boolean isIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

}
