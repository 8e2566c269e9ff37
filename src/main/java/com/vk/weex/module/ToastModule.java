/*
 * Replaces Weex's toast with styled message dialogs and adds a confirm dialog. Each show method
 * first closes the current toast through clear, then display hands the message, type and duration
 * to the host WXBaseActivity, or falls back to a short system toast for any other context.
 * showConfirm builds a NormalDialog whose buttons send 0 or 1 to the script. tracking records that
 * dialog in activeDialog until it is dismissed, so destroy can close a confirm dialog that is
 * still showing when the module is torn down.
 */
package com.vk.weex.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.widget.ToastCustomDialog;
import com.vk.weex.R;
import com.vk.weex.WXBaseActivity;
import com.vk.weex.widget.NormalDialog;

/**
 * 改造 weex toast
 */
public class ToastModule extends WXSDKEngine.DestroyableModule {

    public static final String TITLE = "title";

    public static final String MESSAGE = "message";

    /**
     * Default cancel label used when the config gives none.
     */
    public static final String CANCEL = "";

    public static final String CANCEL_TITLE = "cancelTitle";

    /**
     * Default confirm label used when the config gives none.
     */
    public static final String CONFIRM = "知道了";

    public static final String CONFIRM_TITLE = "confirmTitle";

    /**
     * Only confirm dialogs are tracked here; toast dialogs belong to the activity and are closed
     * through clear.
     */
    private Dialog activeDialog;

    @JSMethod(uiThread = true)
    public void showMessage(String message, Float duration) {
        // Closing first means only one toast dialog is visible at a time.
        clear();
        display(message, ToastCustomDialog.DIALOG_TYPE_NORMAL, initDisplayTime(duration));
    }

    @JSMethod(uiThread = true)
    public void showLoadingMessage(String message) {
        clear();
        // Loading messages ignore caller timing and always pass a fixed 30.
        display(message, ToastCustomDialog.DIALOG_TYPE_LOAD, 30f);
    }

    @JSMethod(uiThread = true)
    public void showSuccessMessage(String message, Float duration) {
        clear();
        display(message, ToastCustomDialog.DIALOG_TYPE_SUCCESS, initDisplayTime(duration));
    }

    @JSMethod(uiThread = true)
    public void showErrorMessage(String message, Float duration) {
        clear();
        display(message, ToastCustomDialog.DIALOG_TYPE_ERROR, initDisplayTime(duration));
    }

    @JSMethod(uiThread = true)
    public void showAlertMessage(String message, Float duration) {
        clear();
        display(message, ToastCustomDialog.DIALOG_TYPE_ALERT, initDisplayTime(duration));
    }

    @JSMethod(uiThread = true)
    public void showConfirm(JSONObject config, final JSCallback callback) {
        Context context = mWXSDKInstance.getContext();
        // Without an Activity the dialog cannot be shown, so the call returns and the callback is
        // never invoked.
        if (!(context instanceof Activity)) {
            WXLogUtils.e("[WXModalUIModule] when call confirm mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        String title = "";
        String message = "";
        String cancel = CANCEL;
        String confirm = CONFIRM;
        if (config != null) {
            try {
                // getString returns null for absent keys; the isEmpty checks below turn those
                // nulls into defaults.
                title = config.getString(TITLE);
                message = config.getString(MESSAGE);
                cancel = config.getString(CANCEL_TITLE);
                confirm = config.getString(CONFIRM_TITLE);
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] confirm param parse error ", e);
            }
        }
        message = TextUtils.isEmpty(message) ? "" : message;
        final NormalDialog dialog = new NormalDialog((Activity) mWXSDKInstance.getContext(),R.style.notify_positioning_dialog_style);
        confirm = TextUtils.isEmpty(confirm) ? CONFIRM : confirm;
        cancel = TextUtils.isEmpty(cancel) ? CANCEL : cancel;
        title = TextUtils.isEmpty(title) ? "" : title;
        // Because the earlier check turns only null or empty into "", any missing message ends up
        // here and shows this fixed default text.
        message = TextUtils.isEmpty(message) ? "网络连接不可用" : message;
        dialog.setData(title, message)
                .setCancelText(cancel)
                .setDoneText(confirm)
                .setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                    @Override
                    public boolean onClickCancel() {
                        // Cancel reports 0 and confirm reports 1 to the script.
                        if (callback != null) callback.invoke(0);
                        return true;
                    }

                    @Override
                    public boolean onClickDone() {
                        if (callback != null) callback.invoke(1);
                        return true;
                    }
                }).show();
        // Registered after show so destroy can dismiss it; the dismiss listener clears the field
        // again.
        tracking(dialog);
    }

    /**
     * 关闭当前的提示框
     */
    @JSMethod(uiThread = true)
    public void close() {
        clear();
    }


    /**
     * Outside a WXBaseActivity, the type and duration are ignored and only a short toast is shown;
     * an exception from the activity is printed and nothing is displayed.
     */
    private void display(String message, int type, float duration) {
        if (mWXSDKInstance.getContext() instanceof WXBaseActivity) {
            try {
                ((WXBaseActivity) mWXSDKInstance.getContext()).openToastDialog(message, type, duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showShort(message);
        }
    }

    /**
     * Only WXBaseActivity toast dialogs can be closed; a system toast already shown by display
     * stays on screen.
     */
    private void clear() {
        if (mWXSDKInstance.getContext() instanceof WXBaseActivity) {
            ((WXBaseActivity) mWXSDKInstance.getContext()).closeToastDialog("H5");
        }
    }

    /**
     * Null or 0 becomes 2.0, e.g. 0 gives 2.0 and 3.5 stays 3.5; negative values pass through
     * unchanged.
     */
    private float initDisplayTime(Float duration) {
        if (duration == null || duration == 0) {
            duration = 2.0f;
        }
        return duration;
    }

    /**
     * Holds the dialog until it is dismissed, by a button or by destroy, at which point the
     * listener clears the reference.
     */
    private void tracking(Dialog dialog) {
        activeDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activeDialog = null;
            }
        });
    }

    @Override
    public void destroy() {
        // Only a confirm dialog that is still showing is dismissed; toast dialogs are left to the
        // activity.
        if (activeDialog != null && activeDialog.isShowing()) {
            WXLogUtils.w("Dismiss the active dialog");
            activeDialog.dismiss();
        }
    }

}
