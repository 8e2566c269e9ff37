/*
 * Holds one activity as received, with its times as strings, and derives typed values from them on
 * demand. The sign-up times are parsed to longs, and the activity times are turned into formatted
 * text, the first time they are asked for. The results are then cached in extra fields. The flags
 * are ints, and isFree and isTop treat only 1 as true.
 */
package com.aldemex.ibp.business.discover.model;

import android.text.TextUtils;

import com.aldemex.general.util.common.Utils;

public class ActiveModel {

    private String actId;
    private String actImg;//图片路径
    private String actImgPath;//图片路径前缀
    private String actTitle;
    private String actAddress;//地址
    private String actBegTime;//活动开始时间
    private String actEndTime;//活动结束时间
    private double actPrice;//活动价格
    private String statusCN;//状态
    private String actLabel;//标签
    private String signBegTime;//报名开始时间
    private String signEndTime;//报名结束时间
    private int isFree;//是否免费
    private int isRegForm;//是否需要报名
    private int alreadyReg;//是否已经报名
    private int isSign;//是否可以报名
    private int visitNumber;//参与人数
    /**
     * Zero by default; sortActive in DiscoverModel sets and clears this flag so that one entry of
     * a list is marked.
     */
    private int isTop = 0;//是否置顶
    /**
     * A value of -1 means not parsed yet; after the first getter call the field holds the parsed
     * number or 0.
     */
    private long longSignStartTime = -1;//转化成Long类型的报名开始时间
    private long longSignEndTime = -1;//转换成Long类型的报名结束时间

    /**
     * Cache for getStartTime and getEndTime; null or empty means the text has not been formatted
     * yet.
     */
    private String startTime;
    private String endTime;

    public String getStatusCN() {
        return statusCN;
    }

    public String getActImgPath() {
        return actImgPath;
    }

    public void setActImgPath(String actPicPrefix) {
        this.actImgPath = actPicPrefix;
    }

    public void setStatusCN(String statusCN) {
        this.statusCN = statusCN;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getActImg() {
        return actImg;
    }

    public void setActImg(String actImg) {
        this.actImg = actImg;
    }

    public String getActTitle() {
        return actTitle;
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public String getActAddress() {
        return actAddress;
    }

    public void setActAddress(String actAddress) {
        this.actAddress = actAddress;
    }

    public String getActBegTime() {
        return actBegTime;
    }

    public void setActBegTime(String actBegTime) {
        this.actBegTime = actBegTime;
    }

    public String getActEndTime() {
        return actEndTime;
    }

    public void setActEndTime(String actEndTime) {
        this.actEndTime = actEndTime;
    }

    public double getActPrice() {
        return actPrice;
    }

    public void setActPrice(double actPrice) {
        this.actPrice = actPrice;
    }

    public String getActLabel() {
        return actLabel;
    }

    public void setActLabel(String actLabel) {
        this.actLabel = actLabel;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public int getIsRegForm() {
        return isRegForm;
    }

    public void setIsRegForm(int isRegForm) {
        this.isRegForm = isRegForm;
    }

    public int getAlreadyReg() {
        return alreadyReg;
    }

    public void setAlreadyReg(int alreadyReg) {
        this.alreadyReg = alreadyReg;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public String getSignBegTime() {
        return signBegTime;
    }

    public void setSignBegTime(String signBegTime) {
        this.signBegTime = signBegTime;
    }

    public String getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(String signEndTime) {
        this.signEndTime = signEndTime;
    }

    public long getLongSignStartTime() {
        // Parses signBegTime once and keeps the result, so "1500" gives 1500, while an empty
        // string or text such as "abc" gives 0. A later call to setSignBegTime does not change a
        // value that is already cached.
        if (longSignStartTime == -1) {
            try {
                if (!TextUtils.isEmpty(signBegTime)) {
                    longSignStartTime = Long.parseLong(signBegTime);
                } else {
                    longSignStartTime = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                longSignStartTime = 0;
            }
        }
        return longSignStartTime;
    }

    public long getLongSignEndTime() {
        // Follows the same parse-once rule as getLongSignStartTime, applied to signEndTime.
        if (longSignEndTime == -1) {
            try {
                if (!TextUtils.isEmpty(signEndTime)) {
                    longSignEndTime = Long.parseLong(signEndTime);
                } else {
                    longSignEndTime = 0;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                longSignEndTime = 0;
            }
        }
        return longSignEndTime;
    }

    public boolean isFree() {
        // Only 1 counts as free; 0, 2 or any other value does not.
        return getIsFree() == 1;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        // Only 1 counts as top.
        return getIsTop() == 1;
    }

    public String getStartTime() {
        // Parses actBegTime as a number, formats it with Utils.formatTime and the given pattern,
        // and caches the text. If actBegTime is null or not a number, or formatting throws, the
        // raw string is kept instead, so "soon" comes back unchanged. A null result is tried again
        // on the next call.
        if (TextUtils.isEmpty(startTime)) {
            try {
                startTime = Utils.formatTime(Long.parseLong(actBegTime), "yyyy-MM-dd HH:mm");
            } catch (Exception e) {
                startTime = actBegTime;
            }
        }
        return startTime;
    }

    public String getEndTime() {
        // Mirrors getStartTime for actEndTime, with the same fallback to the raw string.
        if (TextUtils.isEmpty(endTime)) {
            try {
                endTime = Utils.formatTime(Long.parseLong(actEndTime), "yyyy-MM-dd HH:mm");
            } catch (Exception e) {
                endTime = actEndTime;
            }
        }
        return endTime;
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public void setVisitNumber(int visitNumber) {
        this.visitNumber = visitNumber;
    }
}
