/*
 * Extends WheelTime with a year-to-second picker whose wheels are clipped to the start and end
 * bounds held in inherited fields. setDefaultPicker must run first: it gives all six wheels a
 * NumericWheelAdapter built from the range helpers, picks their initial items and attaches their
 * listeners. When the year, month, day or hour wheel settles, the matching changed*Wheel method
 * rebuilds the wheels below it through the reset helpers, so reaching a bound on one level narrows
 * the next. Minutes come from defaultMinuteRange or customMinuteRange rather than a contiguous
 * span, so that wheel holds an explicit array. getSelectTime turns the current indices back into
 * values.
 */
package com.aldemex.general.plugin.picker.time.view;

import android.view.View;

import com.aldemex.general.plugin.picker.time.adapter.NumericWheelAdapter;
import com.aldemex.general.plugin.picker.time.util.TimeRangeUtil;
import com.aldemex.general.plugin.wheel.listener.OnItemSelectedListener;

public class WheelTimeControlView extends WheelTime {


    public WheelTimeControlView(View view, boolean[] type, int gravity, int textSize) {
        super(view, type, gravity, textSize);
    }

    /**
     * Each value is its range's lower bound plus the wheel index, with each range recomputed from
     * the values already resolved above it. With startYear 2020 and startMonthFrom1 5, year index
     * 0 and month index 2 give 2020-7. Parts are unpadded, as in 2020-7-3 9:5:0.
     */
    public String getSelectTime() {

        StringBuilder sb = new StringBuilder();
        int year = startYear + wv_year.getCurrentItem();
        sb.append(year).append("-");
        int[] monthRange = getMonthOfYear(year);
        int month = monthRange[0] + wv_month.getCurrentItem();
        sb.append(month).append("-");
        int[] dayRange = getDayOfMonth(year, month);
        int day = dayRange[0] + wv_day.getCurrentItem();
        sb.append(day).append(" ");
        int[] hourRange = getHourOfDay(year, month, day);
        int hours = hourRange[0] + wv_hours.getCurrentItem();
        sb.append(hours).append(":");

        int[] minuteRange = getMinuteOfHour(year, month, day, hours);
        int itemIndex = wv_minutes.getCurrentItem();
        // Minutes are looked up by index because the array need not be contiguous; an index
        // outside it is used as the minute itself.
        int minutes = (minuteRange != null && itemIndex >= 0 && itemIndex < minuteRange.length)
                ? minuteRange[itemIndex] : itemIndex;

        sb.append(minutes).append(":");

        // The seconds wheel spans 0 to 59, so its index is the second.
        sb.append(wv_seconds.getCurrentItem());
        return sb.toString();
    }

    /**
     * Must run before any wheel is used: it builds every adapter, sets currentYear, which the
     * changed handlers read, and registers the listeners. Each current item is the value minus its
     * range start, so the arguments are expected to lie inside the configured bounds.
     */
    public void setDefaultPicker(int year, int month, int day, int hours, int minutes, int seconds) {
        // currentYear is the only selected value kept in a field; month, day and hour are later
        // read back from wheel indices.
        currentYear = year;
        // 年
        wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));// 设置"年"的显示数据
        wv_year.setCurrentItem(year - startYear);// 初始化时显示的数据
        // 月
        int[] monthRange = getMonthOfYear(year);
        wv_month.setAdapter(new NumericWheelAdapter(monthRange[0], monthRange[1]));
        // Month 7 with range [5, 12] selects index 2.
        wv_month.setCurrentItem(month - monthRange[0]);
        // 日

        int[] dayRange = getDayOfMonth(year, month);
        wv_day.setAdapter(new NumericWheelAdapter(dayRange[0], dayRange[1]));
        wv_day.setCurrentItem(day - dayRange[0]);
        // 时
        int[] hourRange = getHourOfDay(year, month, day);
        wv_hours.setAdapter(new NumericWheelAdapter(hourRange[0], hourRange[1]));
        wv_hours.setCurrentItem(hours - hourRange[0]);
        // 分

        minuteRange = getMinuteOfHour(year, month, day, hours);
        wv_minutes.setAdapter(new NumericWheelAdapter(minuteRange));

        //找到跟当前分钟最相近的选项作为默认的选中
        int selectIndex = 0;
        // Nearest-minute search: with minuteRange {0, 15, 30, 45} and minutes 22, the distances
        // are 22, 7, 8 and 23, so index 1 (15) is chosen. The strict comparison keeps the earlier
        // option on a tie.
        int interval = Integer.MAX_VALUE;
        for (int i = 0; i < minuteRange.length; i++) {
            int distance = Math.abs(minuteRange[i] - minutes);
            if (interval > distance) {
                selectIndex = i;
                interval = distance;
            }
        }
        wv_minutes.setCurrentItem(selectIndex);
        // 秒
        wv_seconds.setAdapter(new NumericWheelAdapter(0, 59));
        // The adapter starts at 0, so the second value is also its index.
        wv_seconds.setCurrentItem(seconds);
        // 添加"年"监听
        wv_year.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The lower wheels are rebuilt before the callback fires, so the callback sees
                // ranges that match the new year.
                changedYearWheel(index);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
        // 添加"月"监听
        wv_month.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The month change re-clips day, hour and minute before notifying.
                changedMonthWheel(index);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
        // 添加"日"监听
        wv_day.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The day change re-clips hour and minute before notifying.
                changedDayWheel(index);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
        wv_hours.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The hour change re-clips only the minutes before notifying.
                changedHourWheel(index);
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
        // Minutes and seconds have no dependent wheels, so their listeners only notify.
        wv_minutes.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
        wv_seconds.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });

    }

    /**
     * Returns an inclusive [first, last] month pair. With start 2020-5 and end 2022-3: 2020 gives
     * [5, 12], 2021 gives [1, 12] and 2022 gives [1, 3].
     */
    private int[] getMonthOfYear(int year) {
        int[] result = new int[2];
        // When both bounds fall in one year, both clips apply, each kept within 1..12.
        if (this.startYear == this.endYear) {
            result[0] = Math.max(1, this.startMonthFrom1);
            result[1] = Math.min(12, this.endMonthFrom1);
        } else if (year == this.startYear) {
            result[0] = Math.max(1, this.startMonthFrom1);
            result[1] = 12;
        } else if (year == this.endYear) {
            result[0] = 1;
            result[1] = Math.min(12, this.endMonthFrom1);
        } else {
            result[0] = 1;
            result[1] = 12;
        }
        return result;
    }

    /**
     * Returns an inclusive [first, last] day pair, capped at the month length from TimeRangeUtil.
     * If the whole range lies in one month, startDay and endDay both clip: February with endDay 31
     * and maxDay 28 ends at 28.
     */
    private int[] getDayOfMonth(int year, int month) {
        int[] result = new int[2];
        int maxDay = TimeRangeUtil.getMaxDayOfMonth(year, month);
        if (this.startYear == this.endYear && this.startMonthFrom1 == this.endMonthFrom1) {
            result[0] = Math.max(1, this.startDay);
            result[1] = Math.min(this.endDay, maxDay);
        } else if (year == this.startYear && month == this.startMonthFrom1) {
            result[0] = Math.max(1, this.startDay);
            result[1] = maxDay;
        } else if (year == this.endYear && month == this.endMonthFrom1) {
            result[0] = 1;
            result[1] = Math.min(this.endDay, maxDay);
        } else {
            result[0] = 1;
            result[1] = maxDay;
        }
        return result;
    }

    /**
     * The start and end checks are independent, so a day that is both the start and end day is
     * clipped on both sides; startHours 9 and endHours 17 give [9, 17].
     */
    private int[] getHourOfDay(int year, int month, int day) {
        int[] result = new int[2];
        if (year == this.startYear && month == this.startMonthFrom1 && day == this.startDay) {
            result[0] = Math.max(0, this.startHours);
        } else {
            result[0] = 0;
        }
        if (year == this.endYear && month == this.endMonthFrom1 && day == this.endDay) {
            result[1] = Math.min(23, this.endHours);
        } else {
            result[1] = 23;
        }
        return result;
    }

    /**
     * Returns the allowed minute values themselves, not a span. The source array is copied first,
     * so trimming leaves defaultMinuteRange and customMinuteRange untouched; a non-empty custom
     * array wins.
     */
    private int[] getMinuteOfHour(int year, int month, int day, int hour) {
        int[] allMinutes;
        if (customMinuteRange == null || customMinuteRange.length == 0) {
            allMinutes = new int[defaultMinuteRange.length];
            System.arraycopy(defaultMinuteRange, 0, allMinutes, 0, defaultMinuteRange.length);
        } else {
            allMinutes = new int[customMinuteRange.length];
            System.arraycopy(customMinuteRange, 0, allMinutes, 0, customMinuteRange.length);
        }

        int stIndex = 0;
        int invalidCount = 0;
        // In the start hour, leading values below startMinute are counted as invalid. The scan
        // stops at the first value not below it, so the array is treated as ascending.
        if (year == this.startYear && month == this.startMonthFrom1 && day == this.startDay && hour == this.startHours) {
            for (int i = 0; i < allMinutes.length; i++) {
                if (allMinutes[i] < this.startMinute) {
                    invalidCount++;
                } else {
                    stIndex = i;
                    break;
                }
            }
        }
        // In the end hour, trailing values above endMinute are counted from the back.
        if (year == this.endYear && month == this.endMonthFrom1 && day == this.endDay && hour == this.endHours) {
            for (int i = allMinutes.length - 1; i >= 0; i--) {
                if (allMinutes[i] > this.endMinute) {
                    invalidCount++;
                } else {
                    break;
                }
            }
        }
        // With {0, 15, 30, 45}, startMinute 20 and endMinute 40 in the same hour: 0 and 15 fail at
        // the front (stIndex 2) and 45 fails at the back. That gives a length of 1, copied from
        // index 2 as {30}.
        int[] minuteRange = new int[allMinutes.length - invalidCount];
        System.arraycopy(allMinutes, stIndex, minuteRange, 0, minuteRange.length);
        return minuteRange;
    }

    /**
     * 根据月和年计算最大天数，重新逐个设置WhellView
     *
     * @param year  年
     * @param month 月
     */
    private void resetDay(int year, int month) {
        // 设置显示数据
        int currentIndex = wv_day.getCurrentItem();
        // The old index is read before the adapter is replaced, so the selection keeps its offset.
        // It is clamped only when the new list is shorter: index 30 (the 31st) moving into a
        // 30-day month becomes 29.
        int[] dayRange = getDayOfMonth(year, month);
        wv_day.setAdapter(new NumericWheelAdapter(dayRange[0], dayRange[1]));
        if (currentIndex > wv_day.getAdapter().getItemsCount() - 1) {
            //防止最大值变小，导致上次选择值下标大于可选数值
            currentIndex = wv_day.getAdapter().getItemsCount() - 1;
            wv_day.setCurrentItem(currentIndex);
        }
    }

    /**
     * 根据年月日重新设置小时的内容
     */
    private void resetHour(int year, int month, int day) {
        // 设置显示数据
        int currentIndex = wv_hours.getCurrentItem();
        // Same keep-or-clamp rule as resetDay, applied to hours.
        int[] hourRange = getHourOfDay(year, month, day);
        wv_hours.setAdapter(new NumericWheelAdapter(hourRange[0], hourRange[1]));
        if (currentIndex > wv_hours.getAdapter().getItemsCount() - 1) {
            //防止最大值变小，导致上次选择值下标大于可选数值
            currentIndex = wv_hours.getAdapter().getItemsCount() - 1;
            wv_hours.setCurrentItem(currentIndex);
        }
    }

    /**
     * 根据年月日重新设置分钟的内容
     */
    private void resetMinute(int year, int month, int day, int hours) {
        int currentIndex = wv_minutes.getCurrentItem();
        int[] minuteRange = getMinuteOfHour(year, month, day, hours);
        // Same keep-or-clamp rule, applied to the minute array.
        wv_minutes.setAdapter(new NumericWheelAdapter(minuteRange));
        //防止最大值变小，导致上次选择值下标大于可选数值
        if (currentIndex > wv_minutes.getAdapter().getItemsCount() - 1) {
            currentIndex = wv_minutes.getAdapter().getItemsCount() - 1;
            wv_minutes.setCurrentItem(currentIndex);
        }
    }

    /**
     * 年份changed回调
     *
     * @param position 指定年份所在数组的下标
     */
    private void changedYearWheel(int position) {
        // currentYear is updated first because every range lookup below depends on it.
        currentYear = startYear + position;
        //1.年变动
        int currentIndex = wv_month.getCurrentItem();
        //---调整月份
        int[] monthRange = getMonthOfYear(currentYear);
        // The month index was read before this adapter swap and is clamped if the new year offers
        // fewer months.
        wv_month.setAdapter(new NumericWheelAdapter(monthRange[0], monthRange[1]));
        //防止最大值变小，导致上次选择值下标大于可选数值
        if (currentIndex > wv_month.getAdapter().getItemsCount() - 1) {
            currentIndex = wv_month.getAdapter().getItemsCount() - 1;
            wv_month.setCurrentItem(currentIndex);
        }
        //---调整日
        resetDay(currentYear, monthRange[0] + currentIndex);
        // The day index is read only after resetDay so it reflects any clamp. dayRange is
        // recomputed with the same arguments to turn that index into a day.
        int dayIndex = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(currentYear, monthRange[0] + currentIndex);
        //---调整时
        resetHour(currentYear, monthRange[0] + currentIndex, dayRange[0] + dayIndex);
        int hourIndex = wv_hours.getCurrentItem();
        // Hour index and range are likewise read after resetHour, so the minutes are rebuilt for
        // the hour actually shown.
        int[] hourRange = getHourOfDay(currentYear, monthRange[0] + currentIndex, dayRange[0] + dayIndex);
        //---调整分
        resetMinute(currentYear, monthRange[0] + currentIndex, dayRange[0] + dayIndex, hourRange[0] + hourIndex);
    }

    /**
     * 月份changed回调
     *
     * @param position 指定月份所在数组的下标
     */
    private void changedMonthWheel(int position) {
        // The year is unchanged, so the month value is the current year's first month plus the new
        // index.
        int[] monthRange = getMonthOfYear(currentYear);
        //2.月变动
        //---调整日
        resetDay(currentYear, monthRange[0] + position);
        int currentIndex = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(currentYear, monthRange[0] + position);
        //---调整时
        resetHour(currentYear, monthRange[0] + position, dayRange[0] + currentIndex);
        int hourIndex = wv_hours.getCurrentItem();
        int[] hourRange = getHourOfDay(currentYear, monthRange[0] + position, dayRange[0] + currentIndex);
        //---调整分
        resetMinute(currentYear, monthRange[0] + position, dayRange[0] + currentIndex, hourRange[0] + hourIndex);
    }

    /**
     * 日期changed回调
     *
     * @param position 指定日期所在数组的下标
     */
    private void changedDayWheel(int position) {
        //3.日变动
        int currentIndex = wv_month.getCurrentItem();
        // The month is taken from its wheel's current index, since only the day moved.
        int[] monthRange = getMonthOfYear(currentYear);
        int[] dayRange = getDayOfMonth(currentYear, monthRange[0] + currentIndex);
        //---调整时
        resetHour(currentYear, monthRange[0] + currentIndex, dayRange[0] + position);
        int hourIndex = wv_hours.getCurrentItem();
        int[] hourRange = getHourOfDay(currentYear, monthRange[0] + currentIndex, dayRange[0] + position);
        //---调整分
        resetMinute(currentYear, monthRange[0] + currentIndex, dayRange[0] + position, hourRange[0] + hourIndex);
    }

    /**
     * 小时changed回调
     *
     * @param position 指定小时所在数组的下标
     */
    private void changedHourWheel(int position) {
        //4.时变动
        int monthIndex = wv_month.getCurrentItem();
        // Month and day come from their wheels' indices. Only the minute wheel depends on the
        // hour, so only it is rebuilt.
        int[] monthRange = getMonthOfYear(currentYear);
        int dayIndex = wv_day.getCurrentItem();
        int[] dayRange = getDayOfMonth(currentYear, monthRange[0] + monthIndex);
        int[] hourRange = getHourOfDay(currentYear, monthRange[0] + monthIndex, dayRange[0] + dayIndex);
        //---调整分
        resetMinute(currentYear, monthRange[0] + monthIndex, dayRange[0] + dayIndex, hourRange[0] + position);
    }
}
