/*
 * Builds the Intent that opens PhotoPickerActivity. Each setter stores one option as an extra, and
 * start launches the picker for a result with the caller's request code.
 */
package com.aldemex.general.plugin.photo;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片选择：builder() 设置后 start(activity, requestCode) 打开选择页，
 * 选中的图片路径以 ArrayList&lt;String&gt; 放在结果的 KEY_SELECTED_PHOTOS 中返回。
 */
public class PhotoPicker {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    /**
     * These keys are package-private and shared with PhotoPickerActivity, which applies its own
     * defaults for any setter that was not called.
     */
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private final Intent intent = new Intent();

        /**
         * @param photoCount 最多可选的张数
         */
        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            // The picker raises values below 1 to 1; if this is never set, the picker allows 9.
            intent.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /**
         * @param showCamera 第一格是否为拍照
         */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            // The picker treats this as true when it is not set.
            intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        /**
         * @param showGif 是否列出 gif 图片
         */
        public PhotoPickerBuilder setShowGif(boolean showGif) {
            intent.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /**
         * @param previewEnabled 点击图片时是否预览（否则点击即勾选）
         */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            // The picker treats this as true when it is not set. When it is false, tapping a photo
            // toggles its check instead of opening a preview.
            intent.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            // The target class is set only at start, so the setters can run in any order before
            // it.
            intent.setClass(activity, PhotoPickerActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
