/*
 * Shows a message either in a ToastCustomDialog of the given type, or as a system Toast made with
 * an Activity.
 */
package com.aldemex.general.util.common;

import android.app.Activity;
import android.widget.Toast;

import com.aldemex.general.R;
import com.aldemex.general.widget.ToastCustomDialog;

/**
 * 自定义样式的提示框（ToastCustomDialog）和系统 Toast
 */
public final class ToastCustomUtils {

    private ToastCustomUtils() {
    }

    /**
     * @param type 见 ToastCustomDialog.DIALOG_TYPE_*
     */
    public static ToastCustomDialog showCustomToast(Activity activity, String msg, int type) {
        // Passes 0 so the dialog uses its default display time.
        return showCustomToast(activity, msg, type, 0);
    }

    /**
     * @param type     见 ToastCustomDialog.DIALOG_TYPE_*
     * @param duration 显示时长(秒)，不大于 0 时用默认时长
     */
    public static ToastCustomDialog showCustomToast(Activity activity, String msg, int type, float duration) {
        // The dialog is returned so the caller keeps a reference to it.
        ToastCustomDialog dialog = new ToastCustomDialog(activity, R.style.toast_custom_dialog_style);
        dialog.setDisplayTime(duration);
        dialog.showDialog(type, msg);
        return dialog;
    }

    /**
     * 系统 Toast；duration 为 Toast.LENGTH_LONG 时显示长 Toast，其余显示短 Toast
     */
    public static void showSystemToast(Activity activity, String msg, int duration) {
        if (activity == null) {
            return;
        }
        // Any value other than LENGTH_LONG, including unrelated integers, becomes LENGTH_SHORT.
        Toast.makeText(activity, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
