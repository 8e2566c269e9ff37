/*
 * Shows system toasts by posting each one to the main thread, so any thread may call in. One
 * static position, set through setGravity, is applied to every toast when it is shown.
 */
package com.aldemex.general.util.common;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

/**
 * 系统 Toast，统一在主线程显示
 */
public final class ToastUtils {

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * -1 means no position was set, so toasts keep the system default.
     */
    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;

    private ToastUtils() {
    }

    /**
     * 设置之后所有 Toast 的位置
     */
    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
    }

    public static void showShort(final CharSequence text) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                show(Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT));
            }
        });
    }

    /**
     * 以布局为内容显示短 Toast
     */
    public static void showCustomShort(@LayoutRes final int layoutId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(Utils.getApp());
                // Inflated with a null root, so the layout's own root layout params are not
                // applied.
                toast.setView(LayoutInflater.from(Utils.getApp()).inflate(layoutId, null));
                toast.setDuration(Toast.LENGTH_SHORT);
                show(toast);
            }
        });
    }

    private static void show(Toast toast) {
        // Read when the toast is shown, not when it is posted, so setGravity called in between
        // still affects it.
        if (sGravity != -1) {
            toast.setGravity(sGravity, sXOffset, sYOffset);
        }
        toast.show();
    }
}
