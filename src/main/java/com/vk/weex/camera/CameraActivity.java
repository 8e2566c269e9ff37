/*
 * Runs a full-screen camera screen built on JCameraView and hands results back to the caller
 * through setResult codes. Capture, error, close and album-pick behaviour live in four listener
 * objects, and each one is given this activity. Only the album path comes back through
 * onActivityResult, where a picked video ends the screen with code 102 and its path under url.
 */
package com.vk.weex.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cjt2325.cameralibrary.JCameraView;
import com.lcw.library.imagepicker.ImagePicker;
import com.vk.weex.R;

import java.util.ArrayList;

/**
 * 相机页面：拍照返回 101（path），录像返回 102（path 首帧、url 视频），相机出错返回 103；
 * 右侧按钮从相册选视频，选中后同录像一样返回 102（url）。
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * CameraImagePickerClickListener 打开相册选择器的请求码
     */
    static final int REQUEST_PICK_VIDEO = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);

        JCameraView cameraView = findViewById(R.id.camera_view);
        cameraView.setJCameraListener(new CameraCaptureListener(this));
        cameraView.setErrorListener(new CameraErrorListener(this));
        cameraView.setLeftClickListener(new CameraCloseClickListener(this));
        cameraView.setRightClickListener(new CameraImagePickerClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, a cancelled picker and a missing intent are all ignored, so
        // the camera screen stays open.
        if (requestCode != REQUEST_PICK_VIDEO || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
        if (paths == null || paths.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // Only the first selected path is returned; if several were picked, the rest are dropped.
        intent.putExtra("url", paths.get(0));
        setResult(102, intent);
        finish();
    }
}
