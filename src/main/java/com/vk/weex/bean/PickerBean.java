/*
 * Holds the options of a date/time picker: which of the six columns show, the unit text after each
 * value, a minute step, start and end limits, and the time finally chosen. The show methods read
 * the 0/1 flags, the unit getters turn null into empty text, and isValid tells whether any column
 * would appear at all.
 */
package com.vk.weex.bean;

public class PickerBean {
    //显示年，月，日，时，分,秒为 1（  0为隐藏）
    public int year = 0, month = 0, day = 0, hours = 0, minute = 0, second = 0;
    //年，月，日，时，分单位
    public String yearUnit = null, monthUnit = null, dayUnit = null, hoursUnit = null, minuteUnit = null;
    //分钟间隔
    public String minuteRange;
    //起止时间
    public int beginYear = -1, beginMonth = -1, beginDay = -1, beginHours = -1, beginMinute = -1, beginSecond = -1;
    /**
     * Like the begin fields above, every end field starts at -1, and so does every chosen value
     * below, so -1 marks a field nobody has set; only the hour, minute and second limits also have
     * getters and setters.
     */
    public int endYear = -1, endMonth = -1, endDay = -1, endHours = -1, endMinute = -1, endSecond = -1;
    //完成选择后的时间
    public int setYear = -1, setMonth = -1, setDay = -1, setHours = -1, setMinute = -1, setSecond = -1;

    /**
     * A column shows only when its flag is exactly 1; 0, 2 or -1 all hide it.
     */
    public boolean showYear() {
        return year == 1;
    }

    public boolean showMonth() {
        return month == 1;
    }

    public boolean showDay() {
        return day == 1;
    }

    public boolean showHours() {
        return hours == 1;
    }

    public boolean showMinute() {
        return minute == 1;
    }

    public boolean showSecond() {
        return second == 1;
    }

    /**
     * Null units become empty strings, so a caller appending the unit to a value gets e.g. "12"
     * rather than "12null".
     */
    public String getYearUnit() {
        return yearUnit == null ? "" : yearUnit;
    }

    public String getMonthUnit() {
        return monthUnit == null ? "" : monthUnit;
    }

    public String getDayUnit() {
        return dayUnit == null ? "" : dayUnit;
    }

    public String getHoursUnit() {
        return hoursUnit == null ? "" : hoursUnit;
    }

    public String getMinuteUnit() {
        return minuteUnit == null ? "" : minuteUnit;
    }

    public int getBeginHours() {
        return beginHours;
    }

    public void setBeginHours(int beginHours) {
        this.beginHours = beginHours;
    }

    public int getBeginMinute() {
        return beginMinute;
    }

    public void setBeginMinute(int beginMinute) {
        this.beginMinute = beginMinute;
    }

    public int getBeginSecond() {
        return beginSecond;
    }

    public void setBeginSecond(int beginSecond) {
        this.beginSecond = beginSecond;
    }

    public int getEndHours() {
        return endHours;
    }

    public void setEndHours(int endHours) {
        this.endHours = endHours;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getEndSecond() {
        return endSecond;
    }

    public void setEndSecond(int endSecond) {
        this.endSecond = endSecond;
    }

    /**
     * False only when all six flags differ from 1, e.g. a bean left at its defaults, where the
     * picker would have no column to show.
     */
    public boolean isValid() {
        return showYear() || showMonth() || showDay() || showHours() || showMinute() || showSecond();
    }
}
