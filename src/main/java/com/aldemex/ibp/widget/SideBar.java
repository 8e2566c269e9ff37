/*
 * Draws a vertical column of index letters and reports which one a touch is over, so a caller can
 * jump to that section. onMeasure sizes one equal slot per letter from the text height of A to Z
 * plus padding. onDraw turns those slots into per-letter text positions, which it caches until the
 * list changes. Touch handling maps the finger's y to a slot index and passes the letter to the
 * listener. If a bubble TextView is attached, it also shows the letter there and fades it in on
 * press and out on release. setLetterList must be called before the first measure, since measuring
 * reads the list's size.
 */
package com.aldemex.ibp.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldemex.general.util.common.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {

    private int mHeight;
    private int mWidth;
    private Paint paint = null;
    /**
     * False means the cached letter positions are stale; calculationPosition sets it and
     * setLetterList clears it.
     */
    private boolean isCalculation = false;
    /**
     * 根据需要得只取A-Z的数据
     */
    private List<String> letterList;
    /**
     * 所有字体(包含所有的)
     */
    private String allLetter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private Rect rect;
    /**
     * Height of one letter slot, set in onMeasure and shared by drawing, to place each letter, and
     * by touch, to pick the slot.
     */
    private float averageHeight;
    /**
     * 字母的可点击位置信息
     */
    private List<PointF> everyLetterPosition = null;
    private int touchIndex;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int realHeight;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setLetterList(List<String> letterList) {
        this.letterList = letterList;
        // Clearing the flag makes the next onDraw rebuild letter positions for the new list; the
        // new layout measures the slots and the column for its size.
        isCalculation = false;
        requestLayout();
        invalidate();
    }

    private void init() {
        paint = new Paint();
        paint.setTextSize(ConvertUtils.sp2px(getContext(), 15));
        paint.setColor(0xff333333);
        paint.setAntiAlias(true);
        rect = new Rect();
        this.setBackgroundColor(0x00000000);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (null == letterList) {
            return;
        }
        if (!isCalculation) {
            calculationPosition();
        }
        // Also recomputes if the list's size changed without setLetterList being called, so
        // positions and letters stay index-aligned.
        if (letterList.size() != everyLetterPosition.size()) {
            calculationPosition();
        }
        for (int i = 0; i < letterList.size(); i++) {
            canvas.drawText(letterList.get(i), everyLetterPosition.get(i).x, everyLetterPosition.get(i).y, paint);
        }
    }

    /**
     * 计算每个词条的位置
     */
    private void calculationPosition() {
        //获取每个条目的高度
        if (everyLetterPosition == null) {
            everyLetterPosition = new ArrayList<PointF>(letterList.size());
        } else if (everyLetterPosition.size() != letterList.size()) {
            everyLetterPosition.clear();
            everyLetterPosition = null;
            everyLetterPosition = new ArrayList<PointF>(letterList.size());
        } else {
            everyLetterPosition.clear();
        }
        // Positions use the laid-out width, not the measured mWidth field, which this local
        // shadows.
        realHeight = getHeight();//获取真实view的高度
        int mWidth = getWidth();
        paint.getTextBounds(allLetter, 0, allLetter.length(), rect);

        for (int i = 0; i < letterList.size(); i++) {
            // Each letter is centred horizontally by its own measured width.
            float x = (float) (mWidth / 2 - paint.measureText(letterList.get(i)) / 2);
            // The baseline sits mid-slot plus 4dp; with a slot of 70 px, letter 2 is drawn at y =
            // 175 + 4dp.
            float y = averageHeight * i + averageHeight / 2f + ConvertUtils.dp2px(4);
            everyLetterPosition.add(new PointF(x, y));
        }
        isCalculation = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                calcAction(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                outAnim();
                if (null != mTextDialog) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                entryAnim();
                calcAction(event);
                break;
        }
        // Returning true for every action keeps the whole gesture, including MOVE and UP, coming
        // to this view.
        return true;
    }

    private void calcAction(MotionEvent event) {
        float y = event.getY();
        float rawY = event.getRawY();
        // Touches above the view or below the letter column are ignored, so the last selection
        // stays as it is.
        if (y < 0 || y > mHeight) {
            return;
        }
        int size = letterList.size();
        // With a slot of 70 px, y = 150 selects index 2; y exactly at mHeight gives index size and
        // is clamped to the last letter.
        touchIndex = (int) (y / averageHeight);
        if (touchIndex < 0) {
            touchIndex = 0;
        } else if (touchIndex >= size) {
            touchIndex = size - 1;
        }
        if (touchIndex >= 0 && touchIndex < letterList.size()) {
            if (onTouchingLetterChangedListener != null) {
                // The listener receives the screen-relative raw y rather than the view-local one.
                onTouchingLetterChangedListener.onTouchingLetterChanged(rawY, letterList.get(touchIndex));
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letterList.get(touchIndex));
                mTextDialog.setVisibility(View.VISIBLE);
                invalidate();
            }
        }
    }

    public void entryAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Fades the bubble in while sliding it 20 px left over 100 ms.
        animatorSet.playTogether(ObjectAnimator.ofFloat(mTextDialog, "alpha", 0, 1), ObjectAnimator.ofFloat(mTextDialog, "TranslationX", 0f, -20f));
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    public void outAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Reverses entryAnim, fading the bubble out as it slides back to its rest position.
        animatorSet.playTogether(ObjectAnimator.ofFloat(mTextDialog, "alpha", 1, 0), ObjectAnimator.ofFloat(mTextDialog, "TranslationX", -20f, 0f));
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 设置多少个字母的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Fixed width used only when the width is wrap_content.
        mWidth = 400;

        paint.getTextBounds(allLetter, 0, allLetter.length(), rect);
        // Slot height is the text-bounds height of A to Z plus 40 px; with a 30 px text height and
        // 5 letters, mHeight is 350 and averageHeight is 70.
        mHeight = letterList.size() * (rect.height() + 40);
        averageHeight = (mHeight) / (float) letterList.size();
        // Only wrap_content dimensions are replaced by the computed ones; when neither is
        // wrap_content, the size from super.onMeasure stands.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(mWidth, mHeight);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(mWidth, heightSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSize, mHeight);
        }

    }


    public interface OnTouchingLetterChangedListener {
        /**
         * y is the raw screen y of the touch, and s is the letter in the touched slot.
         */
        void onTouchingLetterChanged(float y, String s);
    }
}
