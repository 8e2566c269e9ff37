/*
 * Collects the time picker's range, initial date, labels, visible wheels, minute choices and
 * cycling flags into the shared options. build() passes them to TimePickerView, which applies them
 * in its constructor. The shared setters also return TimePickerBuilder, so both kinds of setter
 * can be chained in any order.
 */
package com.aldemex.general.plugin.picker.time.builder;

import android.content.Context;

import com.aldemex.general.plugin.picker.base.builder.BasePickerBuilder;
import com.aldemex.general.plugin.picker.time.listener.OnTimeSelectListener;
import com.aldemex.general.plugin.picker.time.view.TimePickerView;

import java.util.Calendar;

/**
 * 时间选择器的构建器
 */
public class TimePickerBuilder extends BasePickerBuilder<TimePickerBuilder> {

    /**
     * @param listener 点击确认时收到选中的时间
     */
    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mPickerOptions.context = context;
        mPickerOptions.timeSelectListener = listener;
    }

    @Override
    protected TimePickerBuilder self() {
        return this;
    }

    /**
     * @param cyclicYear 年滚轮是否循环
     * @param cyclic     月、日、时、分、秒滚轮是否循环
     */
    public TimePickerBuilder isCyclic(boolean cyclicYear, boolean cyclic) {
        mPickerOptions.cyclicYear = cyclicYear;
        mPickerOptions.cyclic = cyclic;
        return this;
    }

    /**
     * 可选时间的起止值
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        // Only the year, month, day, hour and minute of each end are read, and seconds are
        // ignored. A null end keeps the default year of 1900 or 2100.
        mPickerOptions.startDate = startDate;
        mPickerOptions.endDate = endDate;
        return this;
    }

    /**
     * 打开时选中的时间，不设置则为当前时间
     */
    public TimePickerBuilder setDate(Calendar date) {
        // TimePickerView takes only its year, month, day, hour, minute and second fields.
        mPickerOptions.date = date;
        return this;
    }

    public TimePickerBuilder setLabel(String labelYear, String labelMonth, String labelDay,
                                      String labelHours, String labelMinutes, String labelSeconds) {
        mPickerOptions.labelYear = labelYear;
        mPickerOptions.labelMonth = labelMonth;
        mPickerOptions.labelDay = labelDay;
        mPickerOptions.labelHours = labelHours;
        mPickerOptions.labelMinutes = labelMinutes;
        mPickerOptions.labelSeconds = labelSeconds;
        return this;
    }

    /**
     * @param type 年、月、日、时、分、秒是否显示
     */
    public TimePickerBuilder setType(boolean[] type) {
        // Read by position in the order year, month, day, hour, minute, second. A null array hides
        // every wheel, and a shorter array hides the wheels it does not reach; for example, {true,
        // true} shows only year and month.
        mPickerOptions.type = type;
        return this;
    }

    /**
     * @param minuteRange 可选的分钟值，升序，如 {0, 15, 30, 45}
     */
    public TimePickerBuilder setMinuteRange(int[] minuteRange) {
        mPickerOptions.minuteRange = minuteRange;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mPickerOptions);
    }
}
