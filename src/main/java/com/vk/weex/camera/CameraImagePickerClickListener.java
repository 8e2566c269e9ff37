/*
 * Opens the image picker library from the camera screen so the user can choose existing videos
 * instead of recording one.
 */
package com.vk.weex.camera;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.lcw.library.imagepicker.ImagePicker;

class CameraImagePickerClickListener implements ClickListener {
    final CameraActivity activity;

    CameraImagePickerClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * The picker lists videos only, with images and its camera button hidden and up to 9 picks;
     * its result returns to CameraActivity under REQUEST_PICK_VIDEO, and the loader gets the
     * application context, which GlideLoader keeps only for clearing its memory cache.
     */
    @Override
    public void onClick() {
        // 跳转到图片选择器
        ImagePicker.getInstance()
                .setTitle("标题")                           //设置标题
                .showCamera(false)                          //设置是否显示拍照按钮
                .showImage(false)                           //设置是否展示图片
                .showVideo(true)                           //设置是否展示视频
                .setMaxCount(9)                            //设置最大选择图片数目
                .setImageLoader(new GlideLoader(activity.getApplication()))      //设置自定义图片加载器
                .start(activity, CameraActivity.REQUEST_PICK_VIDEO);
    }
}
