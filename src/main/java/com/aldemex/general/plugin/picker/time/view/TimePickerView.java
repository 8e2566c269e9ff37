/*
 * Builds the time picker shell, hands the wheel container to WheelTimeControlView and configures
 * it in a fixed order: range and minute choices, labels, cycling and styling, then the initial
 * date. setDefaultPicker comes last because it fills the wheels from the range set before it. On
 * confirm, the selected time text is parsed back into a Date for the listener.
 */
package com.aldemex.general.plugin.picker.time.view;

import android.view.Gravity;

import com.aldemex.general.R;
import com.aldemex.general.plugin.picker.base.configure.PickerOptions;
import com.aldemex.general.plugin.picker.base.view.BasePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器：滚轮由 WheelTimeControlView 按起止范围和分钟选项控制，
 * 点击确认时把选中的时间交给 OnTimeSelectListener。
 */
public class TimePickerView extends BasePickerView {

    private final WheelTime wheelTime;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        initViews(R.layout.pickerview_time);

        wheelTime = new WheelTimeControlView(contentView.findViewById(R.id.picker_time_wheels),
                pickerOptions.type, Gravity.CENTER, pickerOptions.textSizeContent);
        wheelTime.setRangDate(pickerOptions.startDate, pickerOptions.endDate);
        wheelTime.setMinuteRange(pickerOptions.minuteRange);
        wheelTime.setLabels(pickerOptions.labelYear, pickerOptions.labelMonth, pickerOptions.labelDay,
                pickerOptions.labelHours, pickerOptions.labelMinutes, pickerOptions.labelSeconds);
        wheelTime.setCyclic(pickerOptions.cyclicYear, pickerOptions.cyclic);
        styleWheels(wheelTime.getWheels());

        Calendar date = pickerOptions.date != null ? pickerOptions.date : Calendar.getInstance();
        // Calendar months start at 0, so one is added: a date in March gives month 2, and 3 is
        // passed on.
        wheelTime.setDefaultPicker(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1,
                date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY),
                date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        try {
            // Parsing uses the same unpadded pattern that WheelTime produces. A parse failure is
            // only printed, and the listener is then not called.
            Date date = new SimpleDateFormat(WheelTime.TIME_PATTERN, Locale.CHINA).parse(wheelTime.getSelectTime());
            mPickerOptions.timeSelectListener.onTimeSelect(date, null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
