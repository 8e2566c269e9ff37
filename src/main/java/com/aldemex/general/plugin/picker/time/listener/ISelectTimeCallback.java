/*
 * Argument-free callback invoked when a time selection changes.
 */
package com.aldemex.general.plugin.picker.time.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
