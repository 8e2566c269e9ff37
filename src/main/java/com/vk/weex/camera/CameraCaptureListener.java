/*
 * Ends the camera screen once the camera library reports a result, handing the saved file path
 * back to the calling screen through the activity result.
 */
package com.vk.weex.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;

class CameraCaptureListener implements JCameraListener {
    final CameraActivity activity;

    CameraCaptureListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void captureSuccess(Bitmap bitmap) {
        String path = FileUtil.saveBitmap("JCamera", bitmap);
        Intent intent = new Intent();
        intent.putExtra("path", path);
        // Result code 101 marks a photo; the caller tells it from a video (102) or an error (103)
        // by this code alone.
        activity.setResult(101, intent);
        activity.finish();
    }

    @Override
    public void recordSuccess(String url, Bitmap firstFrame) {
        // For a video only the first frame is written as an image; the video itself stays at url,
        // so both extras are returned.
        String path = FileUtil.saveBitmap("JCamera", firstFrame);
        Log.i("CJT", "url = " + url + ", Bitmap = " + path);
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("url", url);
        activity.setResult(102, intent);
        activity.finish();
    }
}
