/*
 * Small working replacement for ImagePicker's ImageLoader (com.lcw.library.imagepicker.utils.ImageLoader),
 * which no registry serves: how the picker screen loads the pictures it shows.
 */
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {

    /** A thumbnail in the picker's grid. */
    void loadImage(ImageView imageView, String imagePath);

    /** A picture shown at full size. */
    void loadPreImage(ImageView imageView, String imagePath);

    /** Called when the picker screen closes. */
    void clearMemoryCache();
}
