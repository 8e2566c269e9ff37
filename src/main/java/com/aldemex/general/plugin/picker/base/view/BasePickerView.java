/*
 * Builds the shared picker shell from a layout resource, applies PickerOptions to its top bar and
 * wheels, and shows it in a lazily created Dialog. contentView stays null until initViews runs,
 * and show() installs it as the dialog content, so subclasses call initViews first in their
 * constructors. Cancel only dismisses. Confirm calls the subclass's returnData first and then
 * dismisses, so listeners get the values selected at that moment.
 */
package com.aldemex.general.plugin.picker.base.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.aldemex.general.R;
import com.aldemex.general.plugin.picker.base.configure.PickerOptions;
import com.aldemex.general.plugin.wheel.view.WheelView;

/**
 * 选择器的外壳：标题栏（取消、标题、确认）加滚轮区域，放在对话框里显示。
 * 点击确认时先由子类回传选中值（returnData），再关闭。
 */
public abstract class BasePickerView {

    protected final PickerOptions mPickerOptions;
    protected View contentView;
    /**
     * Created on the first show() and reused afterwards, so changes to the outside-touch or
     * isDialog settings made after that call never reach the window.
     */
    private Dialog mDialog;

    public BasePickerView(PickerOptions pickerOptions) {
        this.mPickerOptions = pickerOptions;
    }

    /**
     * 加载选择器布局并按配置设置标题栏和背景
     */
    protected void initViews(int layoutRes) {
        // Inflated without a parent, so the root element's own layout parameters are dropped and
        // show() decides the window size instead.
        contentView = LayoutInflater.from(mPickerOptions.context).inflate(layoutRes, null);
        contentView.setBackgroundColor(mPickerOptions.bgColorWheel);
        // The layout must contain views with the ids picker_topbar, picker_cancel, picker_submit
        // and picker_title; otherwise a lookup returns null and the calls on it throw.
        contentView.findViewById(R.id.picker_topbar).setBackgroundColor(mPickerOptions.bgColorTitle);

        TextView btnCancel = contentView.findViewById(R.id.picker_cancel);
        TextView btnSubmit = contentView.findViewById(R.id.picker_submit);
        TextView tvTitle = contentView.findViewById(R.id.picker_title);
        btnCancel.setText(mPickerOptions.textContentCancel);
        btnCancel.setTextColor(mPickerOptions.textColorCancel);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeSubmitCancel);
        btnSubmit.setText(mPickerOptions.textContentConfirm);
        btnSubmit.setTextColor(mPickerOptions.textColorConfirm);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeSubmitCancel);
        tvTitle.setText(mPickerOptions.textContentTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeTitle);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
    }

    /**
     * 按配置设置滚轮的颜色、分割线、行距和单位显示方式
     */
    protected void styleWheels(WheelView... wheels) {
        // Applies only colours, divider, spacing and label mode; each subclass sets text size and
        // gravity itself before calling this.
        for (WheelView wheel : wheels) {
            wheel.setTextColorOut(mPickerOptions.textColorOut);
            wheel.setTextColorCenter(mPickerOptions.textColorCenter);
            wheel.setDividerColor(mPickerOptions.dividerColor);
            wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
            wheel.isCenterLabel(mPickerOptions.isCenterLabel);
        }
    }

    /**
     * 点击确认时回传选中值
     */
    protected abstract void returnData();

    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(mPickerOptions.context, R.style.picker_dialog_style);
            mDialog.setContentView(contentView);
            mDialog.setCanceledOnTouchOutside(mPickerOptions.outSideCancelable);
            Window window = mDialog.getWindow();
            if (window != null) {
                if (mPickerOptions.isDialog) {
                    // In dialog mode the window is 90 percent of the screen width, for example 972
                    // px on a 1080 px wide display, and centred.
                    int width = (int) (mPickerOptions.context.getResources().getDisplayMetrics().widthPixels * 0.9f);
                    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                } else {
                    // Otherwise the window spans the full width and sits at the bottom of the
                    // screen.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);
                }
            }
        }
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing if show() was never called.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
