/*
 * Finds three wheels in its layout, gives them the configured text size and centred text, and
 * styles them through the base class. setPicker fills or hides each wheel and resets it to the
 * first item. On confirm, the three current indexes go to the listener.
 */
package com.aldemex.general.plugin.picker.select.view;

import android.view.Gravity;
import android.view.View;

import com.aldemex.general.R;
import com.aldemex.general.plugin.picker.base.configure.PickerOptions;
import com.aldemex.general.plugin.picker.base.view.BasePickerView;
import com.aldemex.general.plugin.wheel.adapter.ArrayWheelAdapter;
import com.aldemex.general.plugin.wheel.view.WheelView;

import java.util.List;

/**
 * 条件选择器：至多三个互不关联的滚轮，点击确认时把各滚轮选中的下标交给 OnOptionsSelectListener。
 */
public class OptionsPickerView extends BasePickerView {

    private final WheelView[] wheels;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        initViews(R.layout.pickerview_options);
        wheels = new WheelView[]{
                contentView.findViewById(R.id.picker_options1),
                contentView.findViewById(R.id.picker_options2),
                contentView.findViewById(R.id.picker_options3)};
        for (WheelView wheel : wheels) {
            wheel.setGravity(Gravity.CENTER);
            wheel.setTextSize(pickerOptions.textSizeContent);
        }
        styleWheels(wheels);
    }

    /**
     * 设置各滚轮的数据，为 null 的滚轮不显示；每个滚轮从第一项开始
     */
    public void setPicker(List<String> options1Items, List<String> options2Items, List<String> options3Items) {
        setWheel(wheels[0], options1Items);
        setWheel(wheels[1], options2Items);
        setWheel(wheels[2], options3Items);
    }

    private static void setWheel(WheelView wheel, List<String> items) {
        // A null list hides the wheel but still gets an empty adapter, so getCurrentItem returns 0
        // for that wheel.
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
        wheel.setAdapter(new ArrayWheelAdapter(items));
        // The reset is needed because setAdapter keeps the old selected index.
        wheel.setCurrentItem(0);
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // Hidden wheels report 0 here, and the fourth argument is always null.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(),
                    wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), null);
        }
    }
}
