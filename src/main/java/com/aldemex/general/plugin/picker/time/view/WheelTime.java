/*
 * Holds the six time wheels found in a given layout, plus the selectable range and minute choices
 * that a subclass uses to fill them. The constructor sets visibility, gravity and text size for
 * each wheel and prepares the full minute list. setRangDate, setMinuteRange, setLabels and
 * setCyclic then set state before the subclass's setDefaultPicker fills the wheels. getWheels
 * fixes the order year, month, day, hour, minute, second, and type, labels and setCyclic all index
 * by that order.
 */
package com.aldemex.general.plugin.picker.time.view;

import android.view.View;

import com.aldemex.general.R;
import com.aldemex.general.plugin.picker.time.listener.ISelectTimeCallback;
import com.aldemex.general.plugin.wheel.view.WheelView;

import java.util.Calendar;

/**
 * 年、月、日、时、分、秒六个滚轮及可选时间的起止范围。
 * 子类负责按范围填充滚轮（setDefaultPicker）和读出选中时间（getSelectTime）。
 */
public abstract class WheelTime {

    /**
     * getSelectTime 返回的时间格式，各部分不补零
     */
    public static final String TIME_PATTERN = "yyyy-M-d H:m:s";

    /**
     * Used when setRangDate gets null for an end. Together with the default months, days, hours
     * and minutes below, they make the range run from the first minute of 1900 to the last minute
     * of 2100.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    protected WheelView wv_year;
    protected WheelView wv_month;
    protected WheelView wv_day;
    protected WheelView wv_hours;
    protected WheelView wv_minutes;
    protected WheelView wv_seconds;

    protected int startYear = DEFAULT_START_YEAR;
    protected int endYear = DEFAULT_END_YEAR;
    protected int currentYear;
    // 月份从 1 开始
    protected int startMonthFrom1 = 1;
    protected int endMonthFrom1 = 12;
    protected int startDay = 1;
    protected int endDay = 31;
    protected int startHours = 0;
    protected int endHours = 23;
    protected int startMinute = 0;
    protected int endMinute = 59;

    /**
     * 调用方给定的分钟选项，为空时用 defaultMinuteRange（0～59）
     */
    protected int[] customMinuteRange;
    protected int[] defaultMinuteRange;
    /**
     * 分钟滚轮当前的选项
     */
    protected int[] minuteRange;

    protected ISelectTimeCallback mSelectChangeCallback;

    /**
     * @param view     包含六个滚轮的布局
     * @param type     六个滚轮（年月日时分秒）是否显示
     * @param gravity  滚轮文字的对齐方式
     * @param textSize 滚轮文字大小(sp)
     */
    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        // The layout must contain all six ids; a missing one leaves a null field, and the loop
        // below throws.
        wv_year = view.findViewById(R.id.picker_year);
        wv_month = view.findViewById(R.id.picker_month);
        wv_day = view.findViewById(R.id.picker_day);
        wv_hours = view.findViewById(R.id.picker_hour);
        wv_minutes = view.findViewById(R.id.picker_min);
        wv_seconds = view.findViewById(R.id.picker_second);
        WheelView[] wheels = getWheels();
        for (int i = 0; i < wheels.length; i++) {
            // A wheel is shown only if type has a true entry at its position; the default {true,
            // true, true, false, false, false} shows year, month and day.
            wheels[i].setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setGravity(gravity);
            wheels[i].setTextSize(textSize);
        }
        // Filled with 0 to 59, so each index equals its minute value.
        defaultMinuteRange = new int[60];
        for (int i = 0; i < defaultMinuteRange.length; i++) {
            defaultMinuteRange[i] = i;
        }
    }

    WheelView[] getWheels() {
        // Returns a new array on each call, always in the same order, because callers index it by
        // position.
        return new WheelView[]{wv_year, wv_month, wv_day, wv_hours, wv_minutes, wv_seconds};
    }

    /**
     * 设置可选时间的起止值（到分钟），为 null 的一端保持默认（1900 年初 / 2100 年底）
     */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        // Only a non-null end is read, and seconds are ignored at both ends.
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
            startMonthFrom1 = startDate.get(Calendar.MONTH) + 1;
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
            startHours = startDate.get(Calendar.HOUR_OF_DAY);
            startMinute = startDate.get(Calendar.MINUTE);
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
            endMonthFrom1 = endDate.get(Calendar.MONTH) + 1;
            endDay = endDate.get(Calendar.DAY_OF_MONTH);
            endHours = endDate.get(Calendar.HOUR_OF_DAY);
            endMinute = endDate.get(Calendar.MINUTE);
        }
    }

    /**
     * @param minuteRange 可选的分钟值，升序，如 {0, 15, 30, 45}
     */
    public void setMinuteRange(int[] minuteRange) {
        this.customMinuteRange = minuteRange;
    }

    /**
     * 六个滚轮的单位，null 为不显示
     */
    public void setLabels(String... labels) {
        WheelView[] wheels = getWheels();
        // Stops at the shorter of the two arrays, so extra labels are ignored and wheels beyond
        // the given labels keep their previous label.
        for (int i = 0; i < wheels.length && i < labels.length; i++) {
            wheels[i].setLabel(labels[i]);
        }
    }

    /**
     * @param cyclicYear 年滚轮是否循环
     * @param cyclic     其余滚轮是否循环
     */
    public void setCyclic(boolean cyclicYear, boolean cyclic) {
        WheelView[] wheels = getWheels();
        wheels[0].setCyclic(cyclicYear);
        for (int i = 1; i < wheels.length; i++) {
            wheels[i].setCyclic(cyclic);
        }
    }

    /**
     * @return 选中的时间，格式为 TIME_PATTERN
     */
    public abstract String getSelectTime();

    /**
     * 按起止范围填充各滚轮并选中给定时间，月份从 1 开始
     */
    public abstract void setDefaultPicker(int year, int month, int day, int hours, int minutes, int seconds);
}
