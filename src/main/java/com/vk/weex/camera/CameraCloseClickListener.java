/*
 * Closes the camera screen without setting a result, so the caller receives the default cancelled
 * result and no extras.
 */
package com.vk.weex.camera;

import com.cjt2325.cameralibrary.listener.ClickListener;

class CameraCloseClickListener implements ClickListener {
    final CameraActivity activity;

    CameraCloseClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.finish();
    }
}
