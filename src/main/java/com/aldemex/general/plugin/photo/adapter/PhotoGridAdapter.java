/*
 * Backs the picker's RecyclerView with an optional camera cell at position 0, followed by one cell
 * per photo. It keeps the selected photos in a list in the order they were checked. A check
 * request asks OnItemCheckListener first and, if allowed, toggles the photo and refreshes the
 * whole grid. Tapping an image opens a preview through OnPhotoClickListener when preview is
 * enabled and a listener is set; otherwise it acts like tapping the check box.
 */
package com.aldemex.general.plugin.photo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.R;
import com.aldemex.general.plugin.photo.entity.Photo;
import com.aldemex.general.plugin.photo.event.OnItemCheckListener;
import com.aldemex.general.plugin.photo.event.OnPhotoClickListener;
import com.aldemex.general.plugin.photo.event.Selectable;
import com.aldemex.general.util.common.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：可选的拍照格在最前，其后为图片。点击右上角的勾选框（不可预览时点击图片也一样）
 * 先问 OnItemCheckListener 是否允许，再切换选中状态。
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Selectable {

    private static final int TYPE_CAMERA = 100;
    private static final int TYPE_PHOTO = 101;

    private final List<Photo> photos = new ArrayList<>();
    /**
     * A list rather than a set, so getSelectedPhotoPaths keeps the check order. contains and
     * remove rely on Photo's equals.
     */
    private final List<Photo> selectedPhotos = new ArrayList<>();
    private final boolean showCamera;
    private final boolean previewEnabled;

    private OnItemCheckListener onItemCheckListener;
    private OnPhotoClickListener onPhotoClickListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(boolean showCamera, boolean previewEnabled) {
        this.showCamera = showCamera;
        this.previewEnabled = previewEnabled;
    }

    public void setPhotos(List<Photo> list) {
        // Replacing the photos leaves the current selection as it is. The notification reaches the
        // picker's observer, which updates the done button.
        photos.clear();
        photos.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    /**
     * @param position 列表位置（含拍照格）
     */
    public Photo getPhoto(int position) {
        // Converts a grid position to a photo index. With the camera cell shown, position 3 is
        // photo 2; position 0 would map to -1 and must not be passed.
        return photos.get(showCamera ? position - 1 : position);
    }

    /**
     * @return 选中图片的路径，按勾选顺序
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        ArrayList<String> paths = new ArrayList<>(selectedPhotos.size());
        for (Photo photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the camera cell only when showCamera is set.
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // For example, 10 photos with the camera cell give 11 items.
        return photos.size() + (showCamera ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_CAMERA) {
            View view = inflater.inflate(R.layout.item_photo_camera, parent, false);
            // The click handler is attached once, when the cell is created, and reads the listener
            // at click time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCameraClickListener != null) {
                        onCameraClickListener.onClick(v);
                    }
                }
            });
            // The camera cell needs no fields, so a bare anonymous holder is used, and
            // onBindViewHolder skips it.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new PhotoViewHolder(inflater.inflate(R.layout.item_photo_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PhotoViewHolder)) {
            return;
        }
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        Photo photo = getPhoto(position);
        GlideUtils.loadImg(photoHolder.itemView.getContext(), photo.getPath(), photoHolder.ivPhoto,
                R.drawable.photo_placeholder, R.drawable.photo_placeholder, null);
        // The check icon is recomputed on every bind, which is why check refreshes the whole grid
        // after a toggle.
        photoHolder.ivCheck.setImageResource(isSelected(photo) ? R.drawable.photo_check_on : R.drawable.photo_check_off);
    }

    private void check(int position) {
        // A cell that is being removed or is not yet laid out reports NO_POSITION, and the tap is
        // ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Photo photo = getPhoto(position);
        // With no listener, every check is allowed. The count passed is taken before the toggle.
        if (onItemCheckListener == null || onItemCheckListener.onItemCheck(position, photo, getSelectedItemCount())) {
            toggleSelection(photo);
            notifyDataSetChanged();
        }
    }

    @Override
    public void toggleSelection(Photo item) {
        // remove returns false when the photo was not selected, and then the photo is appended, so
        // repeated calls alternate.
        if (!selectedPhotos.remove(item)) {
            selectedPhotos.add(item);
        }
    }

    @Override
    public void clearSelection() {
        // Sends no notification; check refreshes the grid after its toggle.
        selectedPhotos.clear();
    }

    @Override
    public boolean isSelected(Photo item) {
        return selectedPhotos.contains(item);
    }

    @Override
    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPhoto;
        final ImageView ivCheck;

        PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.photo_item_image);
            ivCheck = itemView.findViewById(R.id.photo_item_check);
            ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, so the tap acts on the photo
                    // currently bound to this cell.
                    check(getAdapterPosition());
                }
            });
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (previewEnabled && onPhotoClickListener != null) {
                        // The raw grid position is passed along with showCamera; the picker turns
                        // it into a photo through getPhoto.
                        onPhotoClickListener.onClick(v, getAdapterPosition(), showCamera);
                    } else {
                        check(getAdapterPosition());
                    }
                }
            });
        }
    }
}
