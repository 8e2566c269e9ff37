/*
 * Callback for a click on a grid item, given its position and showCamera flag.
 */
package com.aldemex.general.plugin.photo.event;

import android.view.View;

public interface OnPhotoClickListener {
    void onClick(View v, int position, boolean showCamera);
}
