/*
 * Opens a date/time wheel picker configured from a JSON string and returns the chosen time,
 * formatted as text, to the script. openTimePicker parses the parameters into a PickerBean,
 * falling back to a field-by-field read when the bean reports itself invalid. It then derives the
 * selectable range with getBeginRange and getEndRange, builds the initially selected Calendar and
 * clamps it into that range. getTimeFormat builds the pattern that the selection listener uses to
 * format the result. Both range methods return six ints in Calendar order (year, 0-based month,
 * day, hour, minute, second), which is the layout the Calendar.set calls expect.
 */
package com.vk.weex.module;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.pickers.WXPickersModule;
import com.taobao.weex.bridge.JSCallback;
import com.aldemex.general.plugin.picker.time.builder.TimePickerBuilder;
import com.aldemex.general.plugin.picker.time.listener.OnTimeSelectListener;
import com.aldemex.general.plugin.picker.time.util.TimeRangeUtil;
import com.vk.weex.bean.PickerBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerModule extends WXPickersModule {

    /**
     * 打开时间选择控件
     */
    @JSMethod(uiThread = true)
    public void openTimePicker(String params, final JSCallback callback) {
        // readableMap内容解析
        PickerBean bean = null;
        try {
            // Unparseable JSON is caught and leaves bean null, which the next check reports to the
            // script as a parameter error.
            bean = JSON.parseObject(params, PickerBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bean == null) {
            callback("参数错误", callback);
            return;
        }

        // Re-reads the same string key by key when the bean says it is invalid, replacing the bean
        // parsed above.
        if (!bean.isValid()) {
            bean = manualParseJson(params);
        }

        // 提取时间格式
        final String format = getTimeFormat(bean);
        // 提取设置可选时间
        int[] bRanges = getBeginRange(bean);
        int[] eRanges = getEndRange(bean);
        Calendar startCal = Calendar.getInstance();
        // Calendar.set leaves milliseconds at the current time's value, so these range bounds keep
        // today's milliseconds.
        startCal.set(bRanges[0], bRanges[1], bRanges[2], bRanges[3], bRanges[4], bRanges[5]);
        Calendar endCal = Calendar.getInstance();
        endCal.set(eRanges[0], eRanges[1], eRanges[2], eRanges[3], eRanges[4], eRanges[5]);

        Calendar selectCal = Calendar.getInstance();
        // -1 marks a selected field as unset, so it keeps the current time's value; setMonth is
        // 1-based, e.g. 3 becomes Calendar month 2.
        if (bean.setYear != -1) {
            selectCal.set(Calendar.YEAR, bean.setYear);
        }
        if (bean.setMonth != -1) {
            selectCal.set(Calendar.MONTH, bean.setMonth - 1);
        }
        if (bean.setDay != -1) {
            selectCal.set(Calendar.DAY_OF_MONTH, bean.setDay);
        }
        if (bean.setHours != -1) {
            selectCal.set(Calendar.HOUR_OF_DAY, bean.setHours);
        }
        if (bean.setMinute != -1) {
            selectCal.set(Calendar.MINUTE, bean.setMinute);
        }
        if (bean.setSecond != -1) {
            selectCal.set(Calendar.SECOND, bean.setSecond);
        }
        // 选中值的修正
        if (selectCal.before(startCal)) {
            selectCal = startCal;
        } else if (selectCal.after(endCal)) {
            selectCal = endCal;
        }


        // The listener formats the chosen Date with the pattern from getTimeFormat, so hidden
        // columns are left out of the result text.
        TimePickerBuilder opBuilder = new TimePickerBuilder(mWXSDKInstance.getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                TimePickerModule.this.callback(sdf.format(date), callback);
            }
        })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setTitleText("选择日期")
                .setTitleSize(16)
                .setSubCalSize(14)
                .setOutSideCancelable(false)
                .isCyclic(false, false)
                .setSubmitColor(0xFF0087FF)
                .setCancelColor(0xFF333333)
                .setTitleBgColor(0xFFFFFFFF)
                .setBgColor(0xFFFFFFFF)
                .isCenterLabel(false)
                .setDividerColor(0xFFE1E2E3)
                .setTextColorOut(0xFFBEC0C8)
                .setTextColorCenter(0xFF333333)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.2f)
                .isDialog(false)
                .setRangDate(startCal, endCal);
        // Label and column flags follow the order year, month, day, hour, minute, second; the
        // seconds label is fixed.
        TimePickerBuilder timeBuilder = opBuilder
                .setDate(selectCal)
                .setLabel(bean.getYearUnit(), bean.getMonthUnit(), bean.getDayUnit(),
                        bean.getHoursUnit(), bean.getMinuteUnit(), "秒")
                .setType(new boolean[]{bean.showYear(), bean.showMonth(), bean.showDay(),
                        bean.showHours(), bean.showMinute(), bean.showSecond()});

        // 特殊设定
        if (bean.minuteRange != null) {
            // A value such as "0,15,30,45" becomes [0, 15, 30, 45]; one bad entry, such as " 15"
            // or an empty string, throws in the loop and no minute range is applied at all.
            String[] ranges = bean.minuteRange.split(",");
            try {
                if (ranges.length > 0) {
                    int[] rag = new int[ranges.length];
                    for (int i = 0; i < ranges.length; i++) {
                        rag[i] = Integer.parseInt(ranges[i]);
                    }
                    timeBuilder = timeBuilder.setMinuteRange(rag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The builder chain is only shown after the optional minute range has been applied.
        timeBuilder.build().show();
    }

    /**
     * 计算可选时间的起始值：
     * 年月日未设定时默认为1900年1月1日，若设定了时分秒则默认为当天。
     */
    private int[] getBeginRange(PickerBean bean) {
        // Returns {year, month 0-11, day, hour, minute, second} for the earliest selectable
        // moment.
        int[] res = new int[6];
        // Any positive begin time moves unset date parts to today, e.g. only beginHours=8 gives
        // today at 08:00:00 instead of 1900-01-01.
        boolean hasPickTime = bean.beginHours > 0 || bean.beginMinute > 0 || bean.beginSecond > 0;

        Calendar cal = Calendar.getInstance();
        if (bean.beginYear > 0) {
            // Years are clamped to 1900..2099, e.g. 1850 becomes 1900.
            res[0] = Math.max(1900, bean.beginYear);
            res[0] = Math.min(2099, res[0]);
        } else {
            res[0] = hasPickTime ? cal.get(Calendar.YEAR) : 1900;
        }
        if (bean.beginMonth > 0) {
            // Converts a 1-based month to 0-based and clamps it, e.g. 14 becomes 13, then 11.
            res[1] = Math.max(0, bean.beginMonth - 1);
            res[1] = Math.min(11, res[1]);
        } else {
            res[1] = hasPickTime ? cal.get(Calendar.MONTH) : 0;
        }

        // TimeRangeUtil gets the 1-based month back, and its maximum caps beginDay, e.g. 31 in a
        // month whose maximum is 30 becomes 30.
        int daysOfMonth = TimeRangeUtil.getMaxDayOfMonth(res[0], res[1] + 1);
        if (bean.beginDay > 0) {
            res[2] = Math.max(1, bean.beginDay);
            res[2] = Math.min(daysOfMonth, res[2]);
        } else {
            res[2] = hasPickTime ? cal.get(Calendar.DAY_OF_MONTH) : 1;
        }

        // 时分秒限制在有效范围内
        res[3] = Math.max(0, bean.beginHours);
        // Out-of-range times are clamped, e.g. beginHours 30 becomes 23 and -5 becomes 0.
        res[3] = Math.min(23, res[3]);
        res[4] = Math.max(0, bean.beginMinute);
        res[4] = Math.min(59, res[4]);
        res[5] = Math.max(0, bean.beginSecond);
        res[5] = Math.min(59, res[5]);

        return res;
    }


    /**
     * 计算可选时间的结束值：
     * 年月日未设定时默认为2099年12月最后一天，若设定了时分秒则默认为当天。
     */
    private int[] getEndRange(PickerBean bean) {
        // Same layout as getBeginRange, for the latest selectable moment.
        int[] res = new int[6];
        // As with the begin range, any positive end time makes unset date parts default to today
        // instead of the last day of 2099; an explicit 0 does not count.
        boolean hasPickTime = bean.endHours > 0 || bean.endMinute > 0 || bean.endSecond > 0;

        Calendar cal = Calendar.getInstance();
        if (bean.endYear > 0) {
            res[0] = Math.max(1900, bean.endYear);
            res[0] = Math.min(2099, res[0]);
        } else {
            // The default end year is 2099, matching the upper clamp.
            res[0] = hasPickTime ? cal.get(Calendar.YEAR) : 2099;
        }

        if (bean.endMonth > 0) {
            res[1] = Math.max(0, bean.endMonth - 1);
            res[1] = Math.min(11, res[1]);
        } else {
            // The default end month is 11, i.e. December in Calendar terms.
            res[1] = hasPickTime ? cal.get(Calendar.MONTH) : 11;
        }

        int daysOfMonth = TimeRangeUtil.getMaxDayOfMonth(res[0], res[1] + 1);
        if (bean.endDay > 0) {
            res[2] = Math.max(1, bean.endDay);
            res[2] = Math.min(daysOfMonth, res[2]);
        } else {
            // With no endDay and no end time, the end day is the month's last day as reported by
            // TimeRangeUtil.
            res[2] = hasPickTime ? cal.get(Calendar.DAY_OF_MONTH) : daysOfMonth;
        }

        // 时分秒为负时取最大值
        res[3] = (bean.endHours >= 0) ? Math.min(23, bean.endHours) : 23;
        res[4] = (bean.endMinute >= 0) ? Math.min(59, bean.endMinute) : 59;
        res[5] = (bean.endSecond >= 0) ? Math.min(59, bean.endSecond) : 59;

        return res;
    }

    /**
     * Field-by-field read; absent int keys become 0 through getIntValue, which the ranges take as
     * unset, except the end time and the selected values, which keep the bean's -1; absent strings
     * are null.
     */
    private PickerBean manualParseJson(String params) {
        // getIntValue yields 0 for an absent key, which the range methods read as unset for date
        // parts and begin times.
        PickerBean bean = new PickerBean();
        JSONObject jsonObj = JSON.parseObject(params);

        // 解析Picker内容
        bean.year = jsonObj.getIntValue("year");
        bean.month = jsonObj.getIntValue("month");
        bean.day = jsonObj.getIntValue("day");
        bean.hours = jsonObj.getIntValue("hours");
        bean.minute = jsonObj.getIntValue("minute");
        bean.second = jsonObj.getIntValue("second");
        // 解析单位
        bean.yearUnit = jsonObj.getString("yearUnit");
        bean.monthUnit = jsonObj.getString("monthUnit");
        bean.dayUnit = jsonObj.getString("dayUnit");
        bean.hoursUnit = jsonObj.getString("hoursUnit");
        bean.minuteUnit = jsonObj.getString("minuteUnit");
        // 解析可选时间的起始值
        bean.beginYear = jsonObj.getIntValue("beginYear");
        bean.beginMonth = jsonObj.getIntValue("beginMonth");
        bean.beginDay = jsonObj.getIntValue("beginDay");
        bean.beginHours = jsonObj.getIntValue("beginHours");
        bean.beginMinute = jsonObj.getIntValue("beginMinute");
        bean.beginSecond = jsonObj.getIntValue("beginSecond");
        // 解析可选时间的结束值
        bean.endYear = jsonObj.getIntValue("endYear");
        bean.endMonth = jsonObj.getIntValue("endMonth");
        bean.endDay = jsonObj.getIntValue("endDay");
        // intValue keeps the bean's own default when the key is absent, so a missing key is told
        // apart from an explicit 0, which is a real end hour or minute here.
        bean.endHours = intValue(jsonObj, "endHours", bean.endHours);
        bean.endMinute = intValue(jsonObj, "endMinute", bean.endMinute);
        bean.endSecond = intValue(jsonObj, "endSecond", bean.endSecond);
        // 解析选中值
        bean.setYear = intValue(jsonObj, "setYear", bean.setYear);
        bean.setMonth = intValue(jsonObj, "setMonth", bean.setMonth);
        bean.setDay = intValue(jsonObj, "setDay", bean.setDay);
        bean.setHours = intValue(jsonObj, "setHours", bean.setHours);
        bean.setMinute = intValue(jsonObj, "setMinute", bean.setMinute);
        bean.setSecond = intValue(jsonObj, "setSecond", bean.setSecond);

        bean.minuteRange = jsonObj.getString("minuteRange");

        return bean;
    }

    /**
     * Returns the parsed int only when the key is present, otherwise the supplied fallback.
     */
    private static int intValue(JSONObject jsonObj, String key, int absent) {
        return jsonObj.containsKey(key) ? jsonObj.getIntValue(key) : absent;
    }

    /**
     * Builds the output pattern from the visible columns, e.g. all date parts plus hours and
     * minutes give "yyyy-MM-dd HH:mm".
     */
    private String getTimeFormat(PickerBean bean) {
        StringBuilder dateB = new StringBuilder();
        StringBuilder timeB = new StringBuilder();
        if (bean.showYear()) {
            dateB.append("yyyy-");
        }
        if (bean.showMonth()) {
            dateB.append("MM-");
        }
        if (bean.showDay()) {
            dateB.append("dd");
        } else if (dateB.length() > 0) {
            dateB.deleteCharAt(dateB.length() - 1);
        }
        if (bean.showHours()) {
            timeB.append("HH");
        }
        if (bean.showMinute()) {
            timeB.append(":mm");
        }
        // 秒不参与格式化
        return dateB.toString() + (timeB.length() > 0 ? " " : "")
                + timeB.toString();
    }

    /**
     * A null result reaches the script as "back is null!"; a null callback is skipped.
     */
    private void callback(String back, JSCallback callback) {
        if (callback != null) {
            callback.invoke(back == null ? "back is null!" : back);
        }
    }

}
