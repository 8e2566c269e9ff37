/*
 * Callback receiving the selected Date when a time selection changes.
 */
package com.aldemex.general.plugin.picker.time.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
