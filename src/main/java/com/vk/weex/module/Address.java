/*
 * Plain data holder for one place found by a nearby search: its coordinates, a display name and an
 * address string, exposed through getters and setters for JSON conversion. Unset numbers default
 * to 0, and unset strings to null.
 */
package com.vk.weex.module;

/**
 * 周边搜索结果中的一个地点（POIModule 转成 JSON 返回给 JS）
 */
public class Address {

    private double latitude;
    private double longitude;
    private String name;
    /**
     * 省 + 市 + 区
     */
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
