/*
 * Callback handed a view so the caller can set up a custom layout.
 */
package com.aldemex.general.plugin.picker.base.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
