/*
 * Draws a circular progress ring at a fixed size taken from dimension resources: a white
 * background, a light grey full track and a blue arc that grows clockwise from the top. init reads
 * the sizes once and precomputes the centre, radius and arc oval. setProgress turns progress into
 * a sweep angle and asks for a redraw. onDraw then paints each layer with one shared Paint, and
 * each step sets its own colour and style. When the sweep is at least 25 degrees but under a full
 * circle, the arc is shortened at both ends and capped with round dots; the end dot has a white
 * centre.
 */
package com.aldemex.ibp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldemex.ibp.R;

/**
 * 租约倒计时
 */
public class RentDateView extends View {
    private Paint mPaint;
    private int viewWidth;
    private int viewHeight;
    private Point point;
    private RectF rectF = null;
    /**
     * The default is overwritten in init by the stroke-width dimension, and the ring, arc trim and
     * dot sizes all derive from it.
     */
    private int mStrokeWidth = 13;
    private int radius = 0;
    /**
     * Progress in degrees clockwise from 12 o'clock, set only by setProgress; drawing treats 0 or
     * less as no progress.
     */
    private float sweepAngle;
    private int pointWhiteRadius = 0;
    /**
     * Below this sweep, or at a full 360, the arc is drawn untrimmed and without end dots.
     */
    private final int MIN_ANGLE_DRAW_PORT_CIRCLE = 25;

    public RentDateView(Context context) {
        super(context);

        init();
    }

    public RentDateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RentDateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setProgress(int progress, int max) {
        if (0 == max) {
            this.sweepAngle = 0f;
        } else {
            // The float division gives, for example, progress 30 of max 120 a sweep of 90 degrees;
            // progress above max is capped at one full circle.
            this.sweepAngle = Math.min(360f * progress / max, 360f);
        }
        invalidate();
    }

    private void init() {
        setPaint();

        viewWidth = (int) getResources().getDimension(R.dimen.rent_date_view_width);
        viewHeight = (int) getResources().getDimension(R.dimen.rent_date_view_height);

        mStrokeWidth = (int) getResources().getDimension(R.dimen.rent_date_view_stroke_width);
        pointWhiteRadius = (int) getResources().getDimension(R.dimen.rent_date_view_white_point_diameter) / 2;

        final int pointX = this.viewWidth / 2;
        final int pointY = this.viewHeight / 2;
        point = new Point(pointX, pointY);

        // Half the smaller side lets the ring fit; the oval below is inset by half the stroke so
        // the stroke's outer edge stays inside the view.
        radius = pointX < pointY ? pointX : pointY;

        rectF = new RectF(
                pointX - radius + mStrokeWidth / 2,
                pointY - radius + mStrokeWidth / 2,
                pointX + radius - mStrokeWidth / 2,
                pointY + radius - mStrokeWidth / 2
        );
    }

    private void setPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The specs passed in are overridden by the resource size, which the precomputed centre,
        // radius and oval rely on.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);

        drawBottomRing(canvas);

        if (sweepAngle > 0) {

            final double mRadiansRadius = Math.PI * radius;

            // Degrees of an arc whose length is half the stroke on a circle of this radius; for
            // example, stroke 13 and radius 100 give 6.5 * 90 / 157.08, about 3.72 degrees.
            final float arcAngle = (float) ((double) mStrokeWidth / 2 * 90f / (mRadiansRadius / 2));

            drawProgressRing(canvas, arcAngle);

            // 只在进度未满且角度足够大时才画两个小圆点
            if (sweepAngle < 360f && sweepAngle >= MIN_ANGLE_DRAW_PORT_CIRCLE) {

                drawStartCircle(canvas);

                drawEndCircle(canvas, arcAngle);
            }
        }

    }

    private void drawBackground(Canvas canvas) {
        mPaint.setColor(Color.WHITE);

        canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
    }

    private void drawBottomRing(Canvas canvas) {
        // 绘制底部灰色的大圆环
        mPaint.setColor(0xFFE8EEF0);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(point.x, point.y, radius - mStrokeWidth / 2, mPaint);
    }

    private void drawProgressRing(Canvas canvas, float arcAngle) {
        // 绘制前景（有色彩的圆环）
        mPaint.setColor(0xFF00BDFF);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        float tempStartAngle = -90f;
        float tempSweepAngle = sweepAngle;
        // Trimming arcAngle from each end leaves room for the round dots to cap the arc, so they
        // do not overshoot the progress point.
        if (tempSweepAngle >= MIN_ANGLE_DRAW_PORT_CIRCLE && tempSweepAngle < 360) {
            tempStartAngle += arcAngle;
            tempSweepAngle -= arcAngle * 2;
        }

        canvas.drawArc(rectF, tempStartAngle, tempSweepAngle, false, mPaint);
    }

    private void drawStartCircle(Canvas canvas) {
        // 绘制有色彩的小圆圈
        mPaint.setStyle(Paint.Style.FILL);
        // 画开始点到半封闭区域的蓝色圆点
        int pointX = point.x + mStrokeWidth / 2;
        // 这里多加上 mStrokeWidth / 20 是为了中和“半封闭区域”和“小圆点”中心位置有一些偏离现象
        int pointY = point.y - radius + mStrokeWidth / 2 + mStrokeWidth / 20;
        mPaint.setColor(0xFF00BDFF);
        canvas.drawCircle(pointX, pointY, mStrokeWidth / 2, mPaint);
    }

    private void drawEndCircle(Canvas canvas, float arcAngle) {
        mPaint.setStyle(Paint.Style.FILL);

        // Canvas y grows downward, so the clockwise angle from the top is converted to a math
        // angle and the sine is subtracted; at sweep 90 the dot sits just above 3 o'clock on the
        // ring's centre line.
        double cx = point.x + Math.cos(Math.toRadians(90f - (sweepAngle - arcAngle))) * (radius - mStrokeWidth / 2);
        double cy = point.y - Math.sin(Math.toRadians(90f - (sweepAngle - arcAngle))) * (radius - mStrokeWidth / 2);
        mPaint.setColor(0xFF00BDFF);
        canvas.drawCircle((int) (cx), (int) (cy), mStrokeWidth / 2, mPaint);

        mPaint.setColor(Color.WHITE);
        // Painted after the blue dot so that a white centre shows inside it.
        canvas.drawCircle((int) cx, (int) cy, pointWhiteRadius, mPaint);
    }

}
