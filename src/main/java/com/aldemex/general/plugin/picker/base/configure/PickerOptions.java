/*
 * Plain mutable settings object: builders write its public fields, and the picker views read them
 * when building their layouts, when shown and when confirmed. The defaults here apply whenever the
 * matching builder setter is not called.
 */
package com.aldemex.general.plugin.picker.base.configure;

import android.content.Context;

import com.aldemex.general.plugin.picker.base.listener.OnOptionsSelectListener;
import com.aldemex.general.plugin.picker.time.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * 选择器的配置，由 Builder 填写，选择器视图读取。
 */
public class PickerOptions {

    public Context context;

    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    // 标题栏
    public String textContentConfirm = "确认";
    public String textContentCancel = "取消";
    public String textContentTitle = "";
    /**
     * Colours are ARGB ints, passed straight to Android's setTextColor and setBackgroundColor.
     */
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int bgColorTitle = 0xFFF5F5F5;
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;

    // 滚轮
    public int bgColorWheel = 0xFFFFFFFF;
    public int textSizeContent = 18;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;
    public int dividerColor = 0xFFD5D5D5;
    public float lineSpacingMultiplier = 1.6f;
    public boolean isCenterLabel = true;

    public boolean outSideCancelable = true;
    public boolean isDialog = false;

    // 时间选择器
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    /**
     * When date is null, TimePickerView selects the current time. A null start or end date leaves
     * WheelTime's default of 1900 or 2100 for that end.
     */
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String labelYear, labelMonth, labelDay, labelHours, labelMinutes, labelSeconds;
    public boolean cyclicYear = false;
    public boolean cyclic = false;
    public int[] minuteRange;
}
