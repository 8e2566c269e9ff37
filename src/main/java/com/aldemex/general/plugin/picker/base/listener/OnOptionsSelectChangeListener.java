/*
 * Callback receiving three option indices when an options selection changes.
 */
package com.aldemex.general.plugin.picker.base.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
