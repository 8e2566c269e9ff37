/*
 * Callback receiving a selected Date together with a View.
 */
package com.aldemex.general.plugin.picker.time.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
