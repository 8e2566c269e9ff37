/*
 * Bitmap helper. getCirleBitmap draws a filled circle into a new ARGB bitmap, then paints the
 * source over it in SRC_IN mode, so only the pixels inside the circle are kept.
 */
package com.vk.weex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 图片处理工具
 */
public class BitmapUtils {

    /**
     * 从图片中间裁出最大的圆形，圆外透明
     *
     * @param source 原图，null 时返回 null
     * @return 边长为原图短边的正方形图片
     */
    public static Bitmap getCirleBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The centre and radius are both size / 2, for example 50 for a 100-px square, so the
        // circle touches all four edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The crop is centred along the longer side: a 300×200 source gives size 200, left 50 and
        // top 0.
        int left = (source.getWidth() - size) / 2;
        int top = (source.getHeight() - size) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
