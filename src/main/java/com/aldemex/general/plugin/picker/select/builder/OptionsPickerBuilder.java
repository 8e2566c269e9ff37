/*
 * Starts an options picker setup by storing the context and the confirm listener in the shared
 * options; build() turns them into an OptionsPickerView.
 */
package com.aldemex.general.plugin.picker.select.builder;

import android.content.Context;

import com.aldemex.general.plugin.picker.base.builder.BasePickerBuilder;
import com.aldemex.general.plugin.picker.base.listener.OnOptionsSelectListener;
import com.aldemex.general.plugin.picker.select.view.OptionsPickerView;

/**
 * 条件选择器的构建器
 */
public class OptionsPickerBuilder extends BasePickerBuilder<OptionsPickerBuilder> {

    /**
     * @param listener 点击确认时收到各滚轮选中的下标
     */
    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mPickerOptions.context = context;
        mPickerOptions.optionsSelectListener = listener;
    }

    @Override
    protected OptionsPickerBuilder self() {
        return this;
    }

    /**
     * Each call builds a new view from the same options object, so all views built by one builder
     * share their settings.
     */
    public OptionsPickerView build() {
        return new OptionsPickerView(mPickerOptions);
    }
}
