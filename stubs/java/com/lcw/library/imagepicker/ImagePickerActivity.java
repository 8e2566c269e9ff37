/*
 * Small working replacement for ImagePicker's picker screen, which no registry serves. It lists
 * the device's pictures and/or videos from MediaStore, newest first, in a grid whose thumbnails
 * the ImageLoader given to ImagePicker loads, optionally after a camera cell; the user selects up
 * to the maximum count and confirms, or takes one photo with the camera. The paths go back as
 * ImagePicker.EXTRA_SELECT_IMAGES. The views are built in code.
 */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickerActivity extends Activity {
    private static final int COLUMNS = 4;
    private static final int REQUEST_CAMERA = 1;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<MediaItem> items = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final GridAdapter adapter = new GridAdapter();
    private TextView confirmView;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#333333"));
        int padding = dp(12);
        bar.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(this);
        titleView.setText(picker.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        confirmView = new TextView(this);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        confirmView.setOnClickListener(v -> {
            if (!selected.isEmpty()) {
                finishWith(selected);
            }
        });
        bar.addView(confirmView);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
        loadMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picker.imageLoader.clearMemoryCache();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Reads MediaStore off the main thread and shows the result on it. */
    private void loadMedia() {
        final boolean images = picker.showImage;
        final boolean videos = picker.showVideo;
        new Thread(() -> {
            List<MediaItem> found = new ArrayList<>();
            try {
                if (images) {
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, found);
                }
                if (videos) {
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, found);
                }
            } catch (SecurityException e) {
                runOnUiThread(() -> Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show());
            }
            Collections.sort(found, (a, b) -> Long.compare(b.dateAdded, a.dateAdded));
            runOnUiThread(() -> {
                items.clear();
                items.addAll(found);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void query(Uri uri, boolean video, List<MediaItem> into) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    into.add(new MediaItem(path, cursor.getLong(1), video));
                }
            }
        }
    }

    private void updateConfirm() {
        confirmView.setText(String.format("确定(%d/%d)", selected.size(), picker.maxCount));
    }

    private void toggle(MediaItem item) {
        if (selected.remove(item.path)) {
            updateConfirm();
            adapter.notifyDataSetChanged();
        } else if (selected.size() >= picker.maxCount) {
            Toast.makeText(this, String.format("最多只能选择%d个", picker.maxCount), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(item.path);
            updateConfirm();
            adapter.notifyDataSetChanged();
        }
    }

    /** The camera writes the photo into a new MediaStore entry. */
    private void takePhoto() {
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            dropPhoto();
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void dropPhoto() {
        if (photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
            photoUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != RESULT_OK || photoUri == null) {
            dropPhoto();
            return;
        }
        String path = null;
        try (Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path != null) {
            ArrayList<String> photo = new ArrayList<>();
            photo.add(path);
            finishWith(photo);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent result = new Intent();
        result.putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private static class MediaItem {
        final String path;
        final long dateAdded;
        final boolean video;

        MediaItem(String path, long dateAdded, boolean video) {
            this.path = path;
            this.dateAdded = dateAdded;
            this.video = video;
        }
    }

    private static class Cell extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView mark;
        final TextView label;

        Cell(FrameLayout view, ImageView image, TextView mark, TextView label) {
            super(view);
            this.image = image;
            this.mark = mark;
            this.label = label;
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<Cell> {

        private int cameraCells() {
            return picker.showCamera ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return cameraCells() + items.size();
        }

        @NonNull
        @Override
        public Cell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            view.setPadding(1, 1, 1, 1);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView mark = new TextView(parent.getContext());
            mark.setTextColor(Color.WHITE);
            mark.setGravity(Gravity.CENTER);
            mark.setMinWidth(dp(22));
            view.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            TextView label = new TextView(parent.getContext());
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new Cell(view, image, mark, label);
        }

        @Override
        public void onBindViewHolder(@NonNull Cell cell, int position) {
            if (position < cameraCells()) {
                cell.image.setImageDrawable(null);
                cell.image.setBackgroundColor(Color.DKGRAY);
                cell.mark.setText("");
                cell.mark.setBackgroundColor(Color.TRANSPARENT);
                cell.label.setText("拍照");
                cell.itemView.setOnClickListener(v -> takePhoto());
                return;
            }
            final MediaItem item = items.get(position - cameraCells());
            cell.image.setBackgroundColor(Color.LTGRAY);
            picker.imageLoader.loadImage(cell.image, item.path);
            int index = selected.indexOf(item.path);
            cell.mark.setText(index >= 0 ? String.valueOf(index + 1) : "");
            cell.mark.setBackgroundColor(index >= 0 ? Color.parseColor("#1E88E5") : Color.parseColor("#66000000"));
            cell.label.setText(item.video ? "视频" : "");
            cell.itemView.setOnClickListener(v -> toggle(item));
        }
    }
}
