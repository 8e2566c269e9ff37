/*
 * Draws a bitmap through a BitmapShader clipped to a rounded rectangle. onBoundsChange records the
 * bounds and sets the shader matrix so the bitmap is stretched to exactly fill them, without
 * keeping its aspect ratio; draw then paints a round rect with the current radius. With a null
 * bitmap no shader is set and draw does nothing.
 */
package com.aldemex.ibp.widget.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆角图片 Drawable：图片拉伸铺满边界，四角按 radius(px) 切圆角。图片为 null 时什么也不画。
 */
public class RoundDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Resources resources;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public RoundDrawable(Resources res, Bitmap bitmap) {
        this.resources = res;
        this.bitmap = bitmap;
        if (bitmap != null) {
            // CLAMP matters only at the edges, since the matrix maps the bitmap onto the whole
            // rect.
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // A zero width or height is skipped so the scale never divides by zero.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            Matrix matrix = new Matrix();
            // Example: a 200×100 bitmap in bounds 0,0,400,400 scales by 2 horizontally and 4
            // vertically; postTranslate then moves it to the bounds' top-left corner.
            matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            matrix.postTranslate(rect.left, rect.top);
            paint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // Before the first bounds change rect is empty, so nothing visible is drawn.
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells layouts there is no intrinsic size; otherwise the bitmap size is scaled from
        // its density to the display's.
        return bitmap == null ? -1 : bitmap.getScaledWidth(resources.getDisplayMetrics());
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getScaledHeight(resources.getDisplayMetrics());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
