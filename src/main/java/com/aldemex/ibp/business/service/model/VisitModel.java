/*
 * Wraps a visitor list of unspecified element type; it is null until setVisitorList is called.
 */
package com.aldemex.ibp.business.service.model;

import java.util.List;

public class VisitModel {
    private List<?> visitorList;

    public List<?> getVisitorList() {
        return visitorList;
    }

    public void setVisitorList(List<?> visitorList) {
        this.visitorList = visitorList;
    }
}
