/*
 * Parcelable holder for a notice that has only a title. writeToParcel and the Parcel constructor
 * must handle fields in the same order.
 */
package com.aldemex.ibp.business.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeNoticeModel implements Parcelable {
    /**
     * Used by Android to rebuild notices, and arrays of them, from a Parcel.
     */
    public static final Creator<HomeNoticeModel> CREATOR = new Creator<HomeNoticeModel>() {
        @Override
        public HomeNoticeModel createFromParcel(Parcel in) {
            return new HomeNoticeModel(in);
        }

        @Override
        public HomeNoticeModel[] newArray(int size) {
            return new HomeNoticeModel[size];
        }
    };
    private String noticeTitle;

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the notice holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.noticeTitle);
    }

    public HomeNoticeModel() {
    }

    protected HomeNoticeModel(Parcel in) {
        this.noticeTitle = in.readString();
    }
}
