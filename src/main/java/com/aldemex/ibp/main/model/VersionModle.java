/*
 * Holds a date and a version string; only the version has a getter.
 */
package com.aldemex.ibp.main.model;

public class VersionModle {

    private String date;
    private String version;

    public String getVersion() {
        return version;
    }

}
