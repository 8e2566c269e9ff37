/*
 * Loads a URL into an ImageView through Glide with placeholder and error images, either unchanged,
 * center-cropped with rounded corners, or cropped to a circle with a stroke. The stroke comes from
 * a private BitmapTransformation that draws on the circle-cropped bitmap. Its equals, hashCode and
 * disk cache key all depend on stroke width and color, so Glide's caches keep results with
 * different borders apart. Each request follows the lifecycle of the Context passed to Glide.with.
 */
package com.aldemex.general.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 加载图片
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    /**
     * @param placeholder 加载中的占位图，0 为不设置
     * @param error       加载失败的图片，0 为不设置
     * @param listener    可为 null
     */
    public static void loadImg(Context context, String url, ImageView imageView, int placeholder, int error,
                               RequestListener<Drawable> listener) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).listener(listener).into(imageView);
    }

    /**
     * 居中裁剪后切圆角
     *
     * @param radius 圆角半径(px)
     */
    public static void loadRoundImg(Context context, String url, ImageView imageView, int placeholder, int error,
                                    int radius, RequestListener<Drawable> listener) {
        // CenterCrop runs first so the image fills the view, then the corners are rounded on the
        // cropped result. Math.max keeps the radius at least 1, because RoundedCorners rejects a
        // radius of 0 or less.
        Glide.with(context).load(url).placeholder(placeholder).error(error)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(Math.max(radius, 1))))
                .listener(listener).into(imageView);
    }

    /**
     * 圆形图片，外加一圈描边
     *
     * @param borderWidth 描边宽度(px)
     * @param borderColor 描边颜色
     */
    public static void loadCircleImgFrame(Context context, String url, ImageView imageView, int placeholder, int error,
                                          int borderWidth, int borderColor) {
        Glide.with(context).load(url).placeholder(placeholder).error(error)
                .transform(new CircleFrameTransformation(borderWidth, borderColor)).into(imageView);
    }

    /**
     * 清除磁盘缓存，须在子线程调用
     */
    public static void clearGlideCache(Context context) {
        // clearDiskCache does disk work and must not run on the main thread.
        Glide.get(context).clearDiskCache();
    }

    private static class CircleFrameTransformation extends BitmapTransformation {
        private final int borderWidth;
        private final int borderColor;

        CircleFrameTransformation(int borderWidth, int borderColor) {
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // circleCrop returns a bitmap sized to the smaller of outWidth and outHeight,
            // transparent outside the circle.
            Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
            if (borderWidth <= 0) {
                return circle;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            // A stroke is centered on its path, so the radius is pulled in by half the width to
            // keep it inside the bitmap; e.g. 100px wide with border 4 gives radius 48, and the
            // stroke covers 46 to 50.
            float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - borderWidth / 2f, paint);
            return circle;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Must change with every field that affects the output, or a cached bitmap with
            // another border would be reused.
            messageDigest.update(("CircleFrame" + borderWidth + "_" + borderColor).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CircleFrameTransformation
                    && ((CircleFrameTransformation) o).borderWidth == borderWidth
                    && ((CircleFrameTransformation) o).borderColor == borderColor;
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal transformations share a hash.
            return 31 * borderWidth + borderColor;
        }
    }
}
