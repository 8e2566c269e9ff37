/*
 * Supplies the image picker with a Glide-backed loader: grid thumbnails and full previews are
 * loaded into ImageViews with two fixed option sets, and the kept context serves only to clear
 * Glide's memory cache.
 */
package com.vk.weex.camera;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.lcw.library.imagepicker.utils.ImageLoader;
import com.vk.weex.R;

public class GlideLoader implements ImageLoader {

    /**
     * Thumbnail options: cropped to fill, no fade, RGB_565 decoding at 2 bytes per pixel instead
     * of 4, and an error icon on failure.
     */
    private RequestOptions mOptions = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.drawable.icon_image_error);
    /**
     * Preview images skip the memory cache, so a full-size preview is not stored there beside the
     * thumbnails.
     */
    private RequestOptions mPreOptions = new RequestOptions()
            .skipMemoryCache(true)
            .error(R.drawable.icon_image_error);
    /**
     * 上下文
     */
    private Context context;

    public GlideLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        // Glide binds the request to the view's own context, so it follows that screen's
        // lifecycle.
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(mOptions)
                .into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext())
                .load(imagePath)
                .apply(mPreOptions)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        Glide.get(context).clearMemory();
    }
}
