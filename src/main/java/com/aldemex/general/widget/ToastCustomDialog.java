/*
 * Shows a toast-like, non-cancelable dialog with an optional icon and a message, then closes it
 * after a delay. Callers pick the icon through the DIALOG_TYPE constants in showDialog(int,
 * String); the public show() is emptied out, so that method is the way to display it. Each display
 * posts a delayed message to a handler that holds the dialog weakly, and its callback runs cancel,
 * which leaves the dialog alone when the host Activity is finishing or destroyed.
 */
package com.aldemex.general.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aldemex.general.R;

import java.lang.ref.WeakReference;

/**
 * @Description: 用于显示自定义的Toast的类
 */

public class ToastCustomDialog extends Dialog {

    public static final int DIALOG_TYPE_ALERT = 1;
    public static final int DIALOG_TYPE_SUCCESS = 2;
    public static final int DIALOG_TYPE_ERROR = 3;
    public static final int DIALOG_TYPE_NORMAL = 0;
    public static final int DIALOG_TYPE_LOAD = 4;
    /**
     * In milliseconds: 2500 keeps the toast up two and a half seconds unless setDisplayTime
     * changes it.
     */
    private final int DEFAULT_DISPLAY_TIME = 2500;

    private ImageView imageView;
    private TextView contentTextView;

    private int displayTime = DEFAULT_DISPLAY_TIME;//视图显示的时长

    private Handler mHandler = null;

    private  Activity activity;

    public ToastCustomDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        initView();
        setCancelable(false);
        mHandler = new MyHandler(this);
    }

    private void initView() {
        setContentView(R.layout.toast_dialog);
        imageView = findViewById(R.id.dialog_type);
        contentTextView = findViewById(R.id.dialog_msg);
    }

    /**
     * Takes seconds and stores milliseconds, so 1.5 becomes 1500; zero or negative values are
     * ignored and the previous time is kept.
     */
    public void setDisplayTime(float duration){
        if(duration > 0){
            displayTime = (int)(duration * 1000);
        }
    }

    public void showDialog(int type, String msg) {
        int resourceID = 0;
        switch (type) {
            case DIALOG_TYPE_LOAD:
                resourceID = R.drawable.loading;
                break;
            case DIALOG_TYPE_ALERT:
                resourceID = R.mipmap.alert;
                break;
            case DIALOG_TYPE_SUCCESS:
                resourceID = R.drawable.ic_icon_success_green;
                break;
            case DIALOG_TYPE_ERROR:
                resourceID = R.mipmap.error;
                break;
            case DIALOG_TYPE_NORMAL:
            // Any unknown type also lands here, so the icon is hidden and only the text shows.
            default:
                resourceID = 0;
                break;
        }
        if (resourceID == 0) {
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            if(type == DIALOG_TYPE_LOAD){
                // The loading drawable must be Animatable or the cast below throws; starting it
                // makes the icon animate while shown.
                imageView.setImageResource(resourceID);
                ((Animatable)imageView.getDrawable()).start();
            }else{
                imageView.setImageResource(resourceID);
            }

        }
        contentTextView.setText(msg);
        getWindow().setBackgroundDrawableResource(R.drawable.toast_dialog_bg);
        showDialog();
    }

    private void showDialog() {
        // The dialog's context wraps the Activity it was built on, so unwrapping it once reaches
        // that Activity and lets the check below avoid opening a window for one that is going
        // away.
        Context baseCtx = ((ContextWrapper)getContext()).getBaseContext();
        if(baseCtx instanceof Activity){
            Activity act = (Activity) baseCtx;
            if(act.isFinishing() || act.isDestroyed()){
                return;
            }
            if(!isShowing()){
                super.show();
            }
            // An already open toast only gets its new content and another queued close message.
            mHandler.sendEmptyMessageDelayed(0, displayTime);
        }else{
            super.show();
            mHandler.sendEmptyMessageDelayed(0, displayTime);
        }
    }

    @Override
    public void cancel() {
        if(!isShowing()){
            return;
        }
        Context baseCtx = ((ContextWrapper)getContext()).getBaseContext();
        if(baseCtx instanceof Activity){
            Activity act = (Activity) baseCtx;
            // The dialog of a closing Activity is left as it is rather than cancelled.
            if(act.isFinishing() || act.isDestroyed()){
                return;
            }else{
                super.cancel();
            }
        }else{
            super.cancel();
        }
    }

    @Deprecated
    @Override
    public void show() {

    }

    private void handleMessage(Message message){
        cancel();
    }

    private static class MyHandler extends Handler {
        private WeakReference<ToastCustomDialog> dialogWeakReference;
        MyHandler(ToastCustomDialog customDialog) {
            // The weak reference lets the dialog be collected while a delayed message is still
            // queued; that message then does nothing.
            dialogWeakReference = new WeakReference<>(customDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ToastCustomDialog customDialog = dialogWeakReference.get();
            if (customDialog != null) {
                customDialog.handleMessage(msg);
            }
        }
    }
}
