/*
 * Moves a view below the status bar by adding the system status_bar_height dimension to its top
 * padding or top margin. Both helpers read the height on each call and add it to the current
 * value, so calling one twice on the same view shifts it twice.
 */
package com.aldemex.general.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * 沉浸式状态栏下，给顶部的 View 让出状态栏的高度
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * 顶部内边距加上状态栏高度；固定高度的 View 同时加高
     */
    public static void offsetViewPadding(View view) {
        if (view == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(view.getResources());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed positive height grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are skipped.
        // E.g. a 144px bar with a 72px status bar becomes 216px, so the area under the new padding
        // keeps 144px.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * 顶部外边距加上状态栏高度
     */
    public static void offsetViewMargin(View view) {
        // Views whose layout params have no margins are left unchanged.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin += getStatusBarHeight(view.getResources());
        view.setLayoutParams(lp);
    }

    private static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform resource is not found, which leaves the view where it
        // was.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
