/*
 * Custom View that draws adapter items as a vertical wheel and turns touches into a scroll offset
 * relative to the selected index. Dragging changes scrollOffset directly, clamped at both ends
 * unless cyclic. Releasing or flinging calls settle, which animates the offset to a whole item and
 * then folds it into selectedItem. Measuring uses the widest item text and seven item heights, and
 * drawing uses the centre paint for the item nearest the middle.
 */
package com.aldemex.general.plugin.wheel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.aldemex.general.plugin.wheel.adapter.WheelAdapter;
import com.aldemex.general.plugin.wheel.listener.OnItemSelectedListener;

/**
 * 滚轮控件：竖直排列 adapter 的条目，中间两条分割线之间的条目为选中项。
 * 拖动或抛动后滚轮停靠到最近的条目；停在与之前不同的条目上时回调 OnItemSelectedListener。
 * setCurrentItem 只改变选中项，不回调。
 */
public class WheelView extends View {

    /**
     * 可见条目数（奇数，选中项居中）
     */
    private static final int VISIBLE_ITEMS = 7;
    /**
     * 抛动时按速度折算滚动距离的时间（秒）
     */
    private static final float FLING_SECONDS = 0.25f;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * May lie outside the adapter range after setAdapter or setCurrentItem; reads go through
     * getCurrentItem, which clamps it.
     */
    private int selectedItem;
    /**
     * 相对 selectedItem 的滚动距离(px)，为正时显示靠后的条目
     */
    private float scrollOffset;
    /**
     * When true, indexes wrap modulo the item count in drawing and settling, and dragging is not
     * clamped.
     */
    private boolean cyclic;
    private String label;
    private boolean centerLabel = true;
    private int gravity = Gravity.CENTER;
    /**
     * Item height is text size times this value; for example, 18 sp at 3 px per sp gives 54 px
     * text and 86.4 px items.
     */
    private float lineSpacingMultiplier = 1.6f;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final GestureDetector gestureDetector;
    private ValueAnimator animator;
    /**
     * Y of the previous touch event, so each move adds only the distance travelled since then.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintOuter.setColor(0xFFA8A8A8);
        paintCenter.setColor(0xFF2A2A2A);
        paintDivider.setColor(0xFFD5D5D5);
        // One pixel per dp, but never thinner than one pixel.
        paintDivider.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(18);
        // A fling turns velocity into a target position. For example, with 86.4 px items, -3456
        // px/s moves 3456 × 0.25 / 86.4 = 10 items onward from the current position before
        // rounding.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 手指向上抛（速度为负）时滚向靠后的条目
                settle(Math.round(getPosition() - velocityY * FLING_SECONDS / getItemHeight()));
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        // 保留原来的选中下标，超出新数据范围时由 getCurrentItem 截到最后一项
        cancelAnimation();
        this.adapter = adapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        // Stops a running settle first; otherwise its end callback would overwrite the new index
        // with its own target.
        cancelAnimation();
        selectedItem = index;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Clamps into 0..count-1, so a stored 12 with a 10-item adapter reads as 9 and -3 reads as
        // 0.
        return Math.max(0, Math.min(count - 1, selectedItem));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * @param label 单位文字，如"年"
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * @param centerLabel true 时单位只显示在选中项旁，false 时每个条目都带单位
     */
    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * @param size 文字大小(sp)
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintOuter.setTextSize(px);
        paintCenter.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTextColorOut(int color) {
        paintOuter.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    /**
     * @param multiplier 条目高度与文字大小之比
     */
    public void setLineSpacingMultiplier(float multiplier) {
        // Ignores zero and negatives, because item height is a divisor in getPosition and in the
        // fling handler.
        if (multiplier > 0) {
            this.lineSpacingMultiplier = multiplier;
            requestLayout();
            invalidate();
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float getItemHeight() {
        return paintCenter.getTextSize() * lineSpacingMultiplier;
    }

    /**
     * 当前滚动位置，以条目为单位（可带小数）
     */
    private float getPosition() {
        // For example, item 4 with scrollOffset 43.2 and item height 86.4 gives position 4.5.
        return getCurrentItem() + scrollOffset / getItemHeight();
    }

    private String getItemText(int index) {
        // Callers reach this only with a non-null adapter, since each checks the item count first.
        Object item = adapter.getItem(index);
        String text;
        if (item instanceof Integer && (Integer) item >= 0 && (Integer) item < 10) {
            // 一位数补零，如 5 显示为 05
            text = "0" + item;
        } else {
            text = String.valueOf(item);
        }
        if (!centerLabel && !TextUtils.isEmpty(label)) {
            text += label;
        }
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemsCount();
        float maxWidth = 0;
        for (int i = 0; i < count; i++) {
            maxWidth = Math.max(maxWidth, paintCenter.measureText(getItemText(i)));
        }
        if (centerLabel && !TextUtils.isEmpty(label)) {
            // Label width is added twice so that centred text with the label to its right still
            // fits symmetrically.
            maxWidth += 2 * paintCenter.measureText(label);
        }
        int width = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
        // Seven item heights: 7 × 86.4 = 604.8, rounded up to 605 px, plus vertical padding.
        int height = (int) Math.ceil(getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float position = getPosition();
        // base is the item at or just above the centre, and fraction is how far it has moved past
        // it; position 4.3 gives base 4 and fraction 0.3.
        int base = (int) Math.floor(position);
        float fraction = position - base;
        float centerTextWidth = 0;
        // Goes from -4 to 4 around base, one row beyond each edge of the seven visible rows, so
        // items partly scrolled in are drawn too.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = base + i;
            if (cyclic) {
                // The double modulo maps negatives into range; -1 with 12 items becomes 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float itemCenterY = centerY + (i - fraction) * itemHeight;
            // Only an item whose centre is less than half an item from the middle counts as
            // centred, so at most one item uses paintCenter.
            boolean center = Math.abs(itemCenterY - centerY) < itemHeight / 2;
            Paint paint = center ? paintCenter : paintOuter;
            String text = getItemText(index);
            float x = alignText(paint);
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // itemCenterY.
            canvas.drawText(text, x, itemCenterY - (paint.descent() + paint.ascent()) / 2, paint);
            if (center) {
                // Used to place the label. It stays 0 when no item is centred, as at exactly half
                // a step.
                centerTextWidth = paint.measureText(text);
            }
        }
        if (centerLabel && !TextUtils.isEmpty(label)) {
            // 单位固定画在选中项文字的右侧
            Paint.Align align = paintCenter.getTextAlign();
            paintCenter.setTextAlign(Paint.Align.LEFT);
            float x;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x = getPaddingLeft() + centerTextWidth;
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight();
            } else {
                // Centre gravity puts the label right after the centred text's right edge; width
                // 300 and text width 60 give x = 180.
                x = getWidth() / 2f + centerTextWidth / 2;
            }
            canvas.drawText(label, x, centerY - (paintCenter.descent() + paintCenter.ascent()) / 2, paintCenter);
            paintCenter.setTextAlign(align);
        }
    }

    private float alignText(Paint paint) {
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            return getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            return getWidth() - getPaddingRight()
                    - (centerLabel && !TextUtils.isEmpty(label) ? paintCenter.measureText(label) : 0);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        return getWidth() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, the wheel leaves touches to the default View handling.
        if (getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the gesture detector first, and an UP that it handled as a fling
        // skips the settle below.
        if (gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // 抛动已在 onFling 中处理
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any settle animation, leaving the offset where it was.
                cancelAnimation();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                if (!cyclic) {
                    // 不循环时不能滚出第一项和最后一项
                    float itemHeight = getItemHeight();
                    int current = getCurrentItem();
                    // For example, at item 2 of 10 with 86.4 px items, the offset stays between
                    // -172.8 and 604.8.
                    scrollOffset = Math.max(-current * itemHeight,
                            Math.min((getItemsCount() - 1 - current) * itemHeight, scrollOffset));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release snaps to the nearest whole item, so position 4.6 settles on 5.
                settle(Math.round(getPosition()));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 平滑滚动到 target 条目，停下后更新选中项并在选中项变化时回调。
     */
    private void settle(int target) {
        int count = getItemsCount();
        if (!cyclic) {
            // Non-cyclic targets are clamped here. Cyclic targets may lie outside the range and
            // are wrapped only when the animation ends.
            target = Math.max(0, Math.min(count - 1, target));
        }
        cancelAnimation();
        final int from = getCurrentItem();
        final int to = target;
        // Animates from the current offset to the target's distance from the unchanged selected
        // index; moving from 2 to 5 with 86.4 px items ends at 259.2.
        animator = ValueAnimator.ofFloat(scrollOffset, (to - from) * getItemHeight());
        // 150 ms plus 50 ms per item still to travel, capped at 600: 3 items take 300 ms, and 10
        // items take 600 ms instead of 650.
        animator.setDuration(Math.min(600, 150 + 50 * Math.abs(to - Math.round(getPosition()))));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Needed because Android also calls onAnimationEnd after a cancel.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // 被新的触摸打断：保留当前滚动距离，从这里继续
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                int count = getItemsCount();
                // Wraps the target into range, so 13 with 12 items becomes 1. Zeroing the offset
                // keeps the drawn position unchanged.
                selectedItem = count == 0 ? 0 : ((to % count) + count) % count;
                scrollOffset = 0;
                invalidate();
                // Fires only when the settled index differs from the one held before the animation
                // started.
                if (selectedItem != from && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(selectedItem);
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running settle so it no longer updates a view that has been detached.
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
