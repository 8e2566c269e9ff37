/*
 * Builds the Intent for PhotoPagerActivity: the photos, the start index, and whether deletion is
 * offered. start launches it for a result under the fixed REQUEST_CODE.
 */
package com.aldemex.general.plugin.photo;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 图片预览：builder() 设置图片路径或网址列表和起始位置后 start(activity) 打开预览页。
 * 显示删除按钮时，删除后剩下的图片以 PhotoPicker.KEY_SELECTED_PHOTOS 返回（请求码 REQUEST_CODE）。
 */
public class PhotoPreview {

    /**
     * Callers match this code in onActivityResult to receive the list left after deletions.
     */
    public static final int REQUEST_CODE = 666;

    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {

        private final Intent intent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photoPaths) {
            intent.putStringArrayListExtra(EXTRA_PHOTOS, photoPaths);
            return this;
        }

        /**
         * @param currentItem 打开时显示的图片下标
         */
        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            // If this is not set, the pager starts at index 0.
            intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean showDeleteButton) {
            // If this is not set, the pager keeps the delete button hidden.
            intent.putExtra(EXTRA_SHOW_DELETE, showDeleteButton);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, PhotoPagerActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
