/*
 * Reacts to camera failures: a general error ends the screen with result 103 and an empty intent,
 * while a missing audio permission only shows a toast.
 */
package com.vk.weex.camera;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cjt2325.cameralibrary.listener.ErrorListener;

class CameraErrorListener implements ErrorListener {
    final CameraActivity activity;

    CameraErrorListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError() {
        //错误监听
        Log.i("CJT", "camera error");
        Intent intent = new Intent();
        activity.setResult(103, intent);
        activity.finish();
    }

    @Override
    public void AudioPermissionError() {
        // The activity stays open here, so the user can grant the permission and retry.
        Toast.makeText(activity, "请提供录音权限", Toast.LENGTH_SHORT).show();
    }
}
