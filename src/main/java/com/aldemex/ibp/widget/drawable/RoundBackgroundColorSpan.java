/*
 * Draws the span's text in one color over a rounded rectangle of another. getSize reserves the
 * text width plus 60 pixels, but draw fills only the width plus 40 and starts the text 20 pixels
 * in. Text measuring 100 therefore takes a 160-pixel slot with a 140-pixel box, 20 pixels of
 * padding on either side and 20 pixels of clear space after the box.
 */
package com.aldemex.ibp.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    /**
     * 背景色
     */
    private int bgColor;

    /**
     * 文字颜色
     */
    private int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        return (int) paint.measureText(charSequence, start, end) + 60;
    }


    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(bgColor);
        int width = (int) paint.measureText(charSequence, start, end) + 40;

        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), 8, 8, paint);
        paint.setColor(textColor);
        canvas.drawText(charSequence, start, end, x + 20, y, paint);
        // Restores the color read at the start, so later drawing with this same Paint is
        // unaffected.
        paint.setColor(color);
    }


}
