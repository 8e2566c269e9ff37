/*
 * Converts sizes between dp, sp and pixels using the display density and the font-scaled density.
 */
package com.aldemex.general.util.common;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int dp2px(float dpValue) {
        float scale = Utils.getApp().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        // Not rounded; callers get a fractional sp value.
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float sp2px(Context context, float spValue) {
        return spValue * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
