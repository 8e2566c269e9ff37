/*
 * Holds one advertisement record (an id, an image reference, a target URL and a local cached image
 * path) and lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the four strings in the same order. CREATOR is what the platform calls
 * to rebuild instances, one at a time or as typed arrays.
 */
package com.aldemex.ibp.guide;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisingModel implements Parcelable {


    /**
     * adId : string
     * adImg : string
     * adUrl : string
     */

    private String adId;
    private String adImg;
    private String adUrl;

    /**
     * Not among the three documented data keys above; it is set separately, yet it still travels
     * through the parcel like the others.
     */
    private String localCacheImagePath;

    public String getAdImg() {
        return adImg;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getLocalCacheImagePath() {
        return localCacheImagePath;
    }

    public void setLocalCacheImagePath(String localCacheImagePath) {
        this.localCacheImagePath = localCacheImagePath;
    }

    public AdvertisingModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (image, id, URL, cache path) must match the reads in the Parcel
        // constructor, or values come back in the wrong fields.
        dest.writeString(this.adImg);
        dest.writeString(this.adId);
        dest.writeString(this.adUrl);
        dest.writeString(this.localCacheImagePath);
    }

    protected AdvertisingModel(Parcel in) {
        this.adImg = in.readString();
        this.adId = in.readString();
        this.adUrl = in.readString();
        this.localCacheImagePath = in.readString();
    }

    public static final Creator<AdvertisingModel> CREATOR = new Creator<AdvertisingModel>() {
        @Override
        public AdvertisingModel createFromParcel(Parcel source) {
            return new AdvertisingModel(source);
        }

        @Override
        public AdvertisingModel[] newArray(int size) {
            return new AdvertisingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
