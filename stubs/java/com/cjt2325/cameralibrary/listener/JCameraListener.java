/*
 * Plain stand-in for CameraLibrary's JCameraListener (com.cjt2325.cameralibrary.listener), which
 * no registry serves: what JCameraView reports after a photo or a video.
 */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
