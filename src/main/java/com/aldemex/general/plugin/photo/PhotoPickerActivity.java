/*
 * Lists the device's images in a four-column grid, newest first, and returns the chosen paths with
 * RESULT_OK under PhotoPicker.KEY_SELECTED_PHOTOS. Options come from the extras set by
 * PhotoPicker's builder. The selection limit is enforced in the adapter's check callback, and the
 * done button follows the selection count through an adapter data observer. A photo taken from the
 * camera cell is returned on its own right away, and its path survives activity recreation through
 * the saved state.
 */
package com.aldemex.general.plugin.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.R;
import com.aldemex.general.plugin.photo.adapter.PhotoGridAdapter;
import com.aldemex.general.plugin.photo.entity.Photo;
import com.aldemex.general.plugin.photo.event.OnItemCheckListener;
import com.aldemex.general.plugin.photo.event.OnPhotoClickListener;
import com.aldemex.general.util.CameraUtil;
import com.aldemex.general.util.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页：按加入时间倒序列出相册图片，勾选后点"完成"返回路径列表；
 * 拍照格拍得的照片直接返回。取消时不带数据返回。
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int COLUMNS = 4;
    private static final String STATE_TAKE_PHOTO_PATH = "take_photo_path";

    private int maxCount;
    private PhotoGridAdapter adapter;
    private TextView tvDone;
    private String takePhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Restores the camera output path if the activity was recreated while the camera app was
        // open.
        if (savedInstanceState != null) {
            takePhotoPath = savedInstanceState.getString(STATE_TAKE_PHOTO_PATH);
        }

        Intent intent = getIntent();
        // Zero or negative counts become 1, which means single selection; an unset count means 9.
        maxCount = Math.max(1, intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9));
        boolean showCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);
        boolean showGif = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        boolean previewEnabled = intent.getBooleanExtra(PhotoPicker.EXTRA_PREVIEW_ENABLED, true);

        adapter = new PhotoGridAdapter(showCamera, previewEnabled);
        adapter.setOnItemCheckListener(new OnItemCheckListener() {
            @Override
            public boolean onItemCheck(int position, Photo photo, int selectedItemCount) {
                // Unchecking a photo that is already selected is always allowed.
                if (adapter.isSelected(photo)) {
                    return true;
                }
                // With a limit of 1, the selection is cleared first, so the toggle that follows
                // selects the new photo and the check moves instead of being refused.
                if (maxCount == 1) {
                    // 单选时换选另一张
                    adapter.clearSelection();
                    return true;
                }
                // For example, with maxCount 3 and 3 photos already selected, a fourth check shows
                // the toast and returns false, so nothing changes.
                if (selectedItemCount >= maxCount) {
                    Toast.makeText(PhotoPickerActivity.this, getString(R.string.photo_picker_over_max, maxCount),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
        adapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onClick(View v, int position, boolean showCamera) {
                // The preview opens with only the tapped photo, at index 0 and without delete, so
                // closing it leaves the selection unchanged.
                ArrayList<String> paths = new ArrayList<>();
                paths.add(adapter.getPhoto(position).getPath());
                PhotoPreview.builder()
                        .setPhotos(paths)
                        .setCurrentItem(0)
                        .setShowDeleteButton(false)
                        .start(PhotoPickerActivity.this);
            }
        });
        adapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        // The adapter calls notifyDataSetChanged after each toggle and after photos load. Each
        // call arrives here and refreshes the done text and its enabled state.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateDone();
            }
        });

        RecyclerView grid = findViewById(R.id.photo_picker_grid);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        grid.setAdapter(adapter);

        tvDone = findViewById(R.id.photo_picker_done);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing is skipped when nothing is selected; updateDone also disables the
                // button at zero.
                if (adapter.getSelectedItemCount() > 0) {
                    finishWith(adapter.getSelectedPhotoPaths());
                }
            }
        });
        findViewById(R.id.photo_picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateDone();
        // Loading starts only after the adapter and done button are set up, because the loaded
        // list arrives through setPhotos.
        loadPhotos(showGif);
    }

    private void updateDone() {
        // For example, with 2 of 9 selected, 2 and 9 are passed to the format string.
        tvDone.setText(getString(R.string.photo_picker_done, adapter.getSelectedItemCount(), maxCount));
        tvDone.setEnabled(adapter.getSelectedItemCount() > 0);
    }

    /**
     * 在子线程读取相册，读完回到主线程显示
     */
    private void loadPhotos(final boolean showGif) {
        new Thread() {
            @Override
            public void run() {
                final List<Photo> photos = new ArrayList<>();
                // Without gifs, rows whose MIME type is image/gif are excluded through a bound
                // argument. With gifs there is no filter at all.
                String selection = showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?";
                String[] selectionArgs = showGif ? null : new String[]{"image/gif"};
                try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                        MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    // Rows with a null DATA path are skipped, and a null cursor yields an empty
                    // list.
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null) {
                            photos.add(new Photo(path));
                        }
                    }
                } catch (SecurityException e) {
                    // When reading the images is not permitted, a toast is shown and the
                    // still-empty list is delivered below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotoPickerActivity.this, R.string.photo_picker_no_permission,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // The list is handed over on the main thread, because RecyclerView adapters must
                // be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setPhotos(photos);
                    }
                });
            }
        }.start();
    }

    /**
     * 拍照存到缓存目录 img/ 下，经 PhotoFileProvider 交给相机
     */
    private void takePhoto() {
        // Without camera permission, the picker shows a toast and does not start the camera.
        if (!PermissionManager.getInstance().checkPermissions(this, PermissionManager.CAMERA_PERMISSIONS)) {
            Toast.makeText(this, R.string.photo_picker_no_camera_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        // A millisecond timestamp name gives each shot its own file under the cache directory's
        // img folder.
        takePhotoPath = new File(getCacheDir() + "/img/", System.currentTimeMillis() + ".jpg").getAbsolutePath();
        CameraUtil.takePicture(this, takePhotoPath, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 相机返回前本页可能被回收，拍照路径要留下
        outState.putString(STATE_TAKE_PHOTO_PATH, takePhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result whose file exists finishes the picker. A cancelled shot
        // leaves the grid open.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK
                && takePhotoPath != null && new File(takePhotoPath).exists()) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(takePhotoPath);
            finishWith(paths);
        }
    }

    /**
     * Shared exit for the done button and for the camera path.
     */
    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
