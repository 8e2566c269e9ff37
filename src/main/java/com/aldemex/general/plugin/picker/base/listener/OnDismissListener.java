/*
 * Callback invoked on dismissal, receiving an untyped object.
 */
package com.aldemex.general.plugin.picker.base.listener;

public interface OnDismissListener {
    void onDismiss(Object object);
}
