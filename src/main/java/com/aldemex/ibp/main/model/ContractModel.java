/*
 * A contract record that Android components pass to each other as a Parcelable, with string fields
 * for the contract, merchant, mall and store. The begin and end dates are held as strings of a
 * whole number, which Utils.formatTime renders with the pattern yyyy-MM-dd. getFormatBeginTime and
 * getFormatEndTime compute that text on first call and cache it in their own fields. The caches
 * are parceled along with the raw dates, so a copy rebuilt from a parcel keeps whatever text was
 * already computed.
 */
package com.aldemex.ibp.main.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aldemex.general.util.common.Utils;

public class ContractModel implements Parcelable {

    private String userId;
    private String contNo;
    private String contractName;
    private String merchantName;
    private String projectNo;
    private String mallId;
    private String mallName;
    private String contBeginDate;
    private String contEndDate;
    private String companyName;
    private String storeNo;
    private String storeName;
    /**
     * These two fields cache the formatted dates: null means not computed yet, and an empty string
     * marks a blank or unparsable date.
     */
    private String formatBeginTime;
    private String formatEndTime;

    public String getContNo() {
        return contNo;
    }

    public void setContNo(String contNo) {
        this.contNo = contNo;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public String getContBeginDate() {
        return contBeginDate;
    }

    public void setContBeginDate(String contBeginDate) {
        this.contBeginDate = contBeginDate;
    }

    public String getContEndDate() {
        return contEndDate;
    }

    public void setContEndDate(String contEndDate) {
        this.contEndDate = contEndDate;
    }

    public String getFormatBeginTime() {
        // Formatting runs only while the cache is null; once it is set, even to an empty string,
        // the cached text is returned and contBeginDate is not read again, so a later
        // setContBeginDate leaves the old text in place.
        if (formatBeginTime == null) {
            if (TextUtils.isEmpty(contBeginDate)) {
                formatBeginTime = "";
            } else {
                try {
                    formatBeginTime = Utils.formatTime(Long.parseLong(contBeginDate), "yyyy-MM-dd");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    formatBeginTime = "";
                }
            }
        }
        return formatBeginTime;
    }

    public void setFormatBeginTime(String formatBeginTime) {
        this.formatBeginTime = formatBeginTime;
    }

    public String getFormatEndTime() {
        // Same lazy, cache-once rule as getFormatBeginTime, applied to contEndDate.
        if (formatEndTime == null) {
            if (TextUtils.isEmpty(contEndDate)) {
                formatEndTime = "";
            } else {
                try {
                    formatEndTime = Utils.formatTime(Long.parseLong(contEndDate), "yyyy-MM-dd");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    formatEndTime = "";
                }
            }
        }
        return formatEndTime;
    }

    public void setFormatEndTime(String formatEndTime) {
        this.formatEndTime = formatEndTime;
    }

    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public int describeContents() {
        // Only strings are written, so no special content such as a file descriptor is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor, which must read the same
        // fields in the same sequence; mallName comes before mallId in both.
        dest.writeString(this.userId);
        dest.writeString(this.contNo);
        dest.writeString(this.contractName);
        dest.writeString(this.merchantName);
        dest.writeString(this.projectNo);
        dest.writeString(this.mallName);
        dest.writeString(this.mallId);
        dest.writeString(this.contBeginDate);
        dest.writeString(this.contEndDate);
        dest.writeString(this.companyName);
        dest.writeString(this.storeNo);
        dest.writeString(this.storeName);
        // The caches are written even when null, so an uncomputed value stays null on the
        // receiving side and is computed there on first read.
        dest.writeString(this.formatBeginTime);
        dest.writeString(this.formatEndTime);
    }

    public ContractModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A new field must be added at the
     * same spot in both methods, or every later field is read into the wrong slot.
     */
    protected ContractModel(Parcel in) {
        this.userId = in.readString();
        this.contNo = in.readString();
        this.contractName = in.readString();
        this.merchantName = in.readString();
        this.projectNo = in.readString();
        this.mallName = in.readString();
        this.mallId = in.readString();
        this.contBeginDate = in.readString();
        this.contEndDate = in.readString();
        this.companyName = in.readString();
        this.storeNo = in.readString();
        this.storeName = in.readString();
        this.formatBeginTime = in.readString();
        this.formatEndTime = in.readString();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<ContractModel> CREATOR = new Creator<ContractModel>() {
        @Override
        public ContractModel createFromParcel(Parcel source) {
            return new ContractModel(source);
        }

        @Override
        public ContractModel[] newArray(int size) {
            return new ContractModel[size];
        }
    };
}
