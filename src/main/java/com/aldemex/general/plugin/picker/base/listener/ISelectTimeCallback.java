/*
 * Argument-free callback invoked when a time selection changes.
 */
package com.aldemex.general.plugin.picker.base.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
