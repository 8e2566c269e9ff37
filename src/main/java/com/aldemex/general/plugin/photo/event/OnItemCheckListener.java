/*
 * Callback consulted with a photo's position and the current selection count before it is checked.
 */
package com.aldemex.general.plugin.photo.event;

import com.aldemex.general.plugin.photo.entity.Photo;

public interface OnItemCheckListener {
    /**
     * @return 是否允许被勾选
     */
    boolean onItemCheck(int position, Photo photo, int selectedItemCount);
}
