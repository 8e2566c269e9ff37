/*
 * Provides the chained setters shared by the options and time picker builders. Each setter writes
 * one field of a single PickerOptions instance and returns the concrete builder through self().
 * The type parameter B is the subclass itself, so a chain keeps the subclass type and can still
 * reach that subclass's own setters after the shared ones. Values are only stored here; they take
 * effect when the subclass builds a view from mPickerOptions.
 */
package com.aldemex.general.plugin.picker.base.builder;

import com.aldemex.general.plugin.picker.base.configure.PickerOptions;

/**
 * 两种选择器共用的外观设置；每个方法返回具体的 Builder 以便链式调用。
 */
public abstract class BasePickerBuilder<B extends BasePickerBuilder<B>> {

    /**
     * There is one options object per builder, and build() passes this same object to the view,
     * which reads listeners and dialog settings again when it is shown or confirmed.
     */
    protected final PickerOptions mPickerOptions = new PickerOptions();

    /**
     * Each subclass returns this, typed as itself, so a chain such as
     * setTitleText(...).setType(...) compiles on the time builder.
     */
    protected abstract B self();

    public B setCancelText(String textContentCancel) {
        mPickerOptions.textContentCancel = textContentCancel;
        return self();
    }

    public B setSubmitText(String textContentConfirm) {
        mPickerOptions.textContentConfirm = textContentConfirm;
        return self();
    }

    public B setTitleText(String textContentTitle) {
        mPickerOptions.textContentTitle = textContentTitle;
        return self();
    }

    /**
     * @param textSizeTitle 标题文字大小(sp)
     */
    public B setTitleSize(int textSizeTitle) {
        mPickerOptions.textSizeTitle = textSizeTitle;
        return self();
    }

    /**
     * @param textSizeSubmitCancel 确认、取消按钮的文字大小(sp)
     */
    public B setSubCalSize(int textSizeSubmitCancel) {
        mPickerOptions.textSizeSubmitCancel = textSizeSubmitCancel;
        return self();
    }

    /**
     * @param outSideCancelable 点击选择器外的区域是否关闭选择器
     */
    public B setOutSideCancelable(boolean outSideCancelable) {
        // Stored for show(), which passes it to setCanceledOnTouchOutside when the dialog is first
        // created.
        mPickerOptions.outSideCancelable = outSideCancelable;
        return self();
    }

    public B setSubmitColor(int textColorConfirm) {
        mPickerOptions.textColorConfirm = textColorConfirm;
        return self();
    }

    public B setCancelColor(int textColorCancel) {
        mPickerOptions.textColorCancel = textColorCancel;
        return self();
    }

    public B setTitleBgColor(int bgColorTitle) {
        mPickerOptions.bgColorTitle = bgColorTitle;
        return self();
    }

    /**
     * @param bgColorWheel 滚轮区域的背景色
     */
    public B setBgColor(int bgColorWheel) {
        mPickerOptions.bgColorWheel = bgColorWheel;
        return self();
    }

    /**
     * @param isCenterLabel true 时单位只显示在选中项旁，false 时每项都带单位
     */
    public B isCenterLabel(boolean isCenterLabel) {
        mPickerOptions.isCenterLabel = isCenterLabel;
        return self();
    }

    public B setDividerColor(int dividerColor) {
        mPickerOptions.dividerColor = dividerColor;
        return self();
    }

    /**
     * @param textColorOut 非选中项的文字颜色
     */
    public B setTextColorOut(int textColorOut) {
        mPickerOptions.textColorOut = textColorOut;
        return self();
    }

    /**
     * @param textColorCenter 选中项的文字颜色
     */
    public B setTextColorCenter(int textColorCenter) {
        mPickerOptions.textColorCenter = textColorCenter;
        return self();
    }

    /**
     * @param textSizeContent 滚轮文字大小(sp)
     */
    public B setContentTextSize(int textSizeContent) {
        mPickerOptions.textSizeContent = textSizeContent;
        return self();
    }

    /**
     * @param lineSpacingMultiplier 条目高度与文字大小之比
     */
    public B setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Zero or negative values are later ignored by WheelView.setLineSpacingMultiplier, which
        // keeps its previous multiplier.
        mPickerOptions.lineSpacingMultiplier = lineSpacingMultiplier;
        return self();
    }

    /**
     * @param isDialog true 时居中显示，false 时从屏幕底部弹出
     */
    public B isDialog(boolean isDialog) {
        mPickerOptions.isDialog = isDialog;
        return self();
    }
}
