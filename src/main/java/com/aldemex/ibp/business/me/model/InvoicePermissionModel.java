/*
 * Response body for the invoice-permission check, where isOpen true means invoicing is enabled.
 */
package com.aldemex.ibp.business.me.model;

public class InvoicePermissionModel {

    /**
     * 是否有开票权限 true有
     */
    private boolean isOpen;

    public boolean isIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

}
