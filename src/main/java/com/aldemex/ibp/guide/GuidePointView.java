/*
 * Draws the guide's page indicator: a row of rounded bars in which the selected bar is wider and
 * has its own colour. Sizes and colours are read once from resources in init. setSize gives the
 * bar count and position picks the selected bar, and onMeasure and onDraw lay the bars out from
 * these values. Call setSize before position, because position clamps against the current count.
 */
package com.aldemex.ibp.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldemex.ibp.R;

/**
 * @desc 引导页小点
 */
public class GuidePointView extends View {

    private Paint mPaint;
    private int pointHeight;     //点高度
    private int pointBigWidth;  //大点宽度
    private int pointSmallWidth;//小点宽度
    private int pointSpace;     //点间空隙
    private int pointRadius;     //圆角

    private int size = 0;        //点的个数
    private int position = 0;//显示第几个点

    private int selectColor;   //选中的颜色
    private int normalColor;   //未选中的颜色

    public GuidePointView(Context context) {
        super(context);
        init();
    }

    public GuidePointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuidePointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        pointHeight = (int) getResources().getDimension(R.dimen.guide_point_height);
        pointBigWidth = (int) getResources().getDimension(R.dimen.guide_point_big_width);
        pointSmallWidth = (int) getResources().getDimension(R.dimen.guide_point_small_width);
        pointSpace = (int) getResources().getDimension(R.dimen.guide_point_space);
        pointRadius = (int) getResources().getDimension(R.dimen.guide_point_radius);

        selectColor = getResources().getColor(R.color.guide_point_select);
        normalColor = getResources().getColor(R.color.guide_point_normal);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * 设置点的个数
     */
    public void setSize(int size) {
        // Only stores the count; it neither redraws nor requests a new layout, so the measured
        // width changes only on the next measure pass.
        this.size = size;
    }

    /**
     * 显示第几个点
     */
    public void position(int position) {
        // Clamps into 0..size-1 and then redraws; e.g. size 3 with position 5 gives 2, and size 0
        // gives 0 because max runs after min.
        this.position = Math.min(size - 1, position);
        this.position = Math.max(0, this.position);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is one wide bar plus a small bar and a gap for each other point; e.g. big 20,
        // small 10, space 5 and size 3 give 20 + 2 × 15 = 50. The incoming measure specs do not
        // change this size.
        setMeasuredDimension(pointBigWidth + (size - 1) * (pointSmallWidth + pointSpace),
                pointHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 选中的大点
        mPaint.setColor(selectColor);
        // Every bar before the selected one is small, so the selected bar starts after position
        // small bars and gaps; e.g. position 1 with small 10 and space 5 starts at 15.
        int startX = position * pointSmallWidth + position * pointSpace;
        // The float-coordinate drawRoundRect overload needs API 21, so older devices draw square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(startX, 0,
                    startX + pointBigWidth,
                    pointHeight,
                    pointRadius, pointRadius, mPaint);
        } else {
            canvas.drawRect(startX, 0,
                    startX + pointBigWidth,
                    pointHeight, mPaint);
        }

        mPaint.setColor(normalColor);
        for (int i = 0; i < size; i++) {
            // 前面的小点
            if (i < position) {
                startX = i * pointSmallWidth + i * pointSpace;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(startX, 0,
                            startX + pointSmallWidth,
                            pointHeight,
                            pointRadius, pointRadius, mPaint);
                } else {
                    canvas.drawRect(startX, 0,
                            startX + pointSmallWidth,
                            pointHeight, mPaint);
                }
            }
            // 后面的小点
            else if (i > position) {
                // Bars after the selected one are shifted right by the wide bar; with big 20,
                // small 10 and space 5, bar 2 starts at 20 + 10 + 10 = 40 and ends at 50, which is
                // the measured width.
                startX = pointBigWidth + (i - 1) * pointSmallWidth + i * pointSpace;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(startX, 0,
                            startX + pointSmallWidth,
                            pointHeight,
                            pointRadius, pointRadius, mPaint);
                } else {
                    canvas.drawRect(startX, 0,
                            startX + pointSmallWidth,
                            pointHeight, mPaint);
                }
            }
        }
    }
}
