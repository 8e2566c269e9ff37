package com.aldemex.general.plugin.picker.time;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldemex.general.R;
import com.aldemex.general.plugin.picker.time.builder.TimePickerBuilder;
import com.aldemex.general.plugin.picker.time.util.TimeRangeUtil;
import com.aldemex.general.plugin.wheel.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The date-time picker as TimePickerModule opens it: range bounds, minute steps, the day clamp on a
 * month change, and the Date the confirm button hands back, formatted with the module's pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {

    /** getTimeFormat of TimePickerModule with year, month, day, hours and minute shown. */
    private static final String MODULE_FORMAT = "yyyy-MM-dd HH:mm";

    private Activity activity;
    private Date picked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Calendar cal(int year, int month1, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month1 - 1, day, hour, minute, 0);
        return c;
    }

    /** Opens the picker with the options TimePickerModule sets. */
    private Dialog open(Calendar start, Calendar end, Calendar selected, int[] minuteRange) {
        picked = null;
        new TimePickerBuilder(activity, (date, v) -> picked = date)
                .setOutSideCancelable(false)
                .isCyclic(false, false)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.2f)
                .setRangDate(start, end)
                .setDate(selected)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setType(new boolean[]{true, true, true, true, true, false})
                .setMinuteRange(minuteRange)
                .build()
                .show();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Drags the wheel up by one item, as a finger would, and lets it settle. */
    private static void dragToNext(WheelView wheel) {
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float itemHeight = wheel.getMeasuredHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        float y = 200;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, y - itemHeight, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y - itemHeight, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String confirm(Dialog dialog) {
        dialog.findViewById(R.id.picker_submit).performClick();
        return new SimpleDateFormat(MODULE_FORMAT, Locale.CHINA).format(picked);
    }

    @Test
    public void startBoundCutsHoursAndMinuteSteps() {
        // Selection on the start, as the module clamps an earlier set* time to it.
        Calendar start = cal(2024, 1, 31, 8, 20);
        Dialog dialog = open(start, cal(2024, 3, 10, 18, 0), start, new int[]{0, 15, 30, 45});

        WheelView hours = dialog.findViewById(R.id.picker_hour);
        WheelView minutes = dialog.findViewById(R.id.picker_min);
        // 08..23 on the start day; of the steps only 30 and 45 are not before 08:20.
        assertEquals(16, hours.getAdapter().getItemsCount());
        assertEquals(2, minutes.getAdapter().getItemsCount());
        assertEquals("2024-01-31 08:30", confirm(dialog));
    }

    @Test
    public void monthChangeClampsDayToFebruaryLength() {
        Dialog leap = open(cal(2024, 1, 1, 0, 0), cal(2024, 12, 31, 23, 59), cal(2024, 1, 31, 8, 0), null);
        dragToNext((WheelView) leap.findViewById(R.id.picker_month));
        assertEquals(29, ((WheelView) leap.findViewById(R.id.picker_day)).getAdapter().getItemsCount());
        // The 31st is cut to the last day of February; the hour and minute stay.
        assertEquals("2024-02-29 08:00", confirm(leap));

        Dialog common = open(cal(2023, 1, 1, 0, 0), cal(2023, 12, 31, 23, 59), cal(2023, 1, 31, 8, 0), null);
        dragToNext((WheelView) common.findViewById(R.id.picker_month));
        assertEquals("2023-02-28 08:00", confirm(common));
    }

    @Test
    public void endBoundCutsTheLastDayAndHour() {
        // Selection on the end, as the module clamps a later set* time to it.
        Calendar end = cal(2024, 3, 10, 18, 40);
        Dialog dialog = open(cal(2024, 1, 1, 0, 0), end, end, new int[]{0, 15, 30, 45});

        assertEquals(3, ((WheelView) dialog.findViewById(R.id.picker_month)).getAdapter().getItemsCount());
        assertEquals(10, ((WheelView) dialog.findViewById(R.id.picker_day)).getAdapter().getItemsCount());
        assertEquals(19, ((WheelView) dialog.findViewById(R.id.picker_hour)).getAdapter().getItemsCount());
        // 45 is past 18:40, so 30 is the nearest step left.
        assertEquals("2024-03-10 18:30", confirm(dialog));
    }

    @Test
    public void monthLengthsForTheModuleRangeClamp() {
        assertEquals(28, TimeRangeUtil.getMaxDayOfMonth(1900, 2));
        assertEquals(29, TimeRangeUtil.getMaxDayOfMonth(2000, 2));
        assertEquals(28, TimeRangeUtil.getMaxDayOfMonth(2099, 2));
        assertEquals(30, TimeRangeUtil.getMaxDayOfMonth(2024, 4));
        assertEquals(31, TimeRangeUtil.getMaxDayOfMonth(2024, 12));
    }
}
