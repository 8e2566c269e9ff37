package com.aldemex.general.plugin.picker.time.util;

/**
 * 时间范围计算
 */
public class TimeRangeUtil {

    private TimeRangeUtil() {
    }

    /**
     * 某年某月的天数
     *
     * @param year  年
     * @param month 月，从 1 开始
     * @return 28～31；闰年（能被 4 整除且不能被 100 整除，或能被 400 整除）的 2 月为 29 天
     */
    public static int getMaxDayOfMonth(int year, int month) {
        switch (month) {
            case 2:
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
