/*
 * Touch drawing surface. Every finger gesture is added to one shared Path, which onDraw strokes in
 * black over a white background, and the signed flag records whether any stroke has been drawn.
 * clear resets both, so the view holds one signature at a time.
 */
package com.vk.weex.extend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：白底，手指划过处画黑色笔迹；截图保存由 SignatureComponent 完成
 */
public class SignatureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean signed;

    public SignatureView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 5 dp converted to pixels; for example, it is 15 px at density 3.
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 不让外层滚动容器抢走这一笔
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each new touch starts a new subpath, so separate strokes are not joined by a
                // line.
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                signed = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // A tap with no movement still ends with lineTo on UP, so a tap alone also counts
                // as signed.
                signed = true;
                break;
            default:
                // Other actions, such as cancel or extra pointers, are not consumed and do not
                // cause a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * 清除全部笔迹，重新签名
     */
    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    /**
     * 是否已经写过
     */
    public boolean isSigned() {
        return signed;
    }
}
