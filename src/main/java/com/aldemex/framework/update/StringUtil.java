/*
 * Reports whether a string is non-null and non-empty, optionally after trimming, so "  " counts as
 * empty when trim is true.
 */
package com.aldemex.framework.update;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @param trim 是否先去掉首尾空白再判断
     */
    public static boolean isNotEmpty(String str, boolean trim) {
        if (str == null) {
            return false;
        }
        return !(trim ? str.trim() : str).isEmpty();
    }
}
