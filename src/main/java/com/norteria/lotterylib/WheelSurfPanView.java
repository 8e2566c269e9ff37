/*
 * Draws a prize wheel of mTypeNum equal coloured sectors over a ring bitmap, each sector holding
 * an icon and a label bent along the rim, and spins the whole view to a chosen sector. Sectors
 * come either from XML attributes, which init turns into angles, colours, descriptions and
 * pre-rotated icons, or from the setters followed by show(), which a view built in code needs
 * before its first draw. onMeasure fixes a square size and radius, and onSizeChanged turns them
 * into the rectangles onDraw uses. startRotate animates the view's rotation, carrying the reached
 * angle between calls, and reports each frame and the landed description to the RotateListener.
 */
package com.norteria.lotterylib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.norteria.lotterylib.listener.RotateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于制作大转盘的效果
 **/
@NBSInstrumented
public class WheelSurfPanView extends View {
    private Context mContext;
    private Paint mPaint;

    /**
     * Degrees per sector, 360 / mTypeNum, so 6 sectors give 60; it stays 0 until init or show
     * computes it.
     */
    private float mAngle;
    private int mWidth;
    /**
     * Sector radius in pixels: half the measured width minus a 24 dp margin, set in onMeasure.
     */
    private int mRadius;
    /**
     * Half the measured width, used as both x and y of the wheel centre.
     */
    private int mCenter;
    private RectF rect;
    private RectF iconRect;
    /**
     * Ring bitmap drawn under the sectors, scaled to the full square view.
     */
    private Bitmap mYuanHuan;
    private Rect mDestRect;
    /**
     * Whole turns added to every spin before the offset to the target sector.
     */
    private int mMinTimes;
    private Integer mHuanImgRes;
    /**
     * Milliseconds of animation per sector passed; a view inflated from XML takes the attribute
     * value, or 75 when it is 0.
     */
    private int mVarTime = 175;
    /**
     * Sector count; the value -1 in XML skips resource loading so that the wheel is set up in
     * code.
     */
    private int mTypeNum = 6;
    private int mTextColor;
    private float mTextSize;
    private Paint mTextPaint;
    private List<String> mDeses;
    private Integer[] mIcons;
    private List<Integer> mColors;
    /**
     * One bitmap per sector, matched by index with mDeses and mColors; onDraw reads mTypeNum
     * entries from each.
     */
    private List<Bitmap> mListBitmap;

    private int paddingDistance;

    private RotateListener rotateListener;

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public WheelSurfPanView(Context context) {
        super(context);
        init(context, null);
    }

    public WheelSurfPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WheelSurfPanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setmMinTimes(int mMinTimes) {
        this.mMinTimes = mMinTimes;
    }

    public void setmVarTime(int mVarTime) {
        this.mVarTime = mVarTime;
    }

    /**
     * mAngle is not recomputed here, only in show().
     */
    public void setmTypeNum(int mTypeNum) {
        this.mTypeNum = mTypeNum;
    }

    public List<String> getmDeses() {
        return mDeses;
    }

    public void setmDeses(List<String> mDeses) {
        this.mDeses = mDeses;
    }

    public List<Integer> getmColors() {
        return mColors;
    }

    public void setmColors(List<Integer> mColors) {
        this.mColors = mColors;
    }

    /**
     * Replaces the list init built; these bitmaps are drawn as given, without the per-sector
     * rotation init applies to resource icons.
     */
    public void setmIcons(List<Bitmap> mListBitmap) {
        this.mListBitmap = mListBitmap;
    }

    /**
     * Read by show() to reload the ring image, where null or 0 selects the default drawable.
     */
    public void setmHuanImgRes(Integer mHuanImgRes) {
        this.mHuanImgRes = mHuanImgRes;
    }

    public void setmTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
    }

    public void setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    /**
     * Sets up the shared paint and, only when attributes are given, loads every sector resource
     * from them, throwing a RuntimeException when one is missing or its count differs from
     * mTypeNum. Without attributes the lists stay empty and mTextPaint stays null until show().
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mListBitmap = new ArrayList<>();

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.wheelSurfView);
            try {
                mVarTime = ta.getInteger(R.styleable.wheelSurfView_vartime, 0);
                mMinTimes = ta.getInteger(R.styleable.wheelSurfView_minTimes, 3);
                mTypeNum = ta.getInteger(R.styleable.wheelSurfView_typenum, 0);


                // The default is 10 sp converted to pixels through getScale.
                mTextSize = ta.getDimension(R.styleable.wheelSurfView_textSize, getScale() * 10);
                mTextColor = ta.getColor(R.styleable.wheelSurfView_textColor, Color.parseColor("#FF6845"));

                mTextPaint = new Paint();
                mTextPaint.setStyle(Paint.Style.FILL);
                mTextPaint.setAntiAlias(true);
                mTextPaint.setDither(true);
                mTextPaint.setColor(mTextColor);
                mTextPaint.setTextSize(mTextSize);

                // Returning here still recycles the TypedArray through the finally block.
                if (mTypeNum == -1) {
                    return;
                }
                if (mVarTime == 0) {
                    mVarTime = 75;
                }
                if (mTypeNum == 0) {
                    throw new RuntimeException("找不到分类数量mTypeNum");
                }
                // For example 8 sectors give 45 degrees each.
                mAngle = (float) (360.0 / mTypeNum);
                mHuanImgRes = ta.getResourceId(R.styleable.wheelSurfView_huanImg, 0);
                if (mHuanImgRes == 0) {
                    mYuanHuan = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.img_bg_wheel);
                } else {
                    mYuanHuan = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), mHuanImgRes);
                }

                // The default -1 marks the attribute as absent.
                int desesId = ta.getResourceId(R.styleable.wheelSurfView_deses, -1);
                if (desesId == -1) {
                    throw new RuntimeException("找不到描述");
                }
                mDeses = Arrays.asList(mContext.getResources().getStringArray(desesId));

                int iconsId = ta.getResourceId(R.styleable.wheelSurfView_icons, -1);
                if (iconsId == -1) {
                    throw new RuntimeException("找不到分类的图片资源");
                }
                String[] iconNames = mContext.getResources().getStringArray(iconsId);
                List<Integer> list = new ArrayList<>();
                for (String iconName : iconNames) {
                    // Each name is looked up as a mipmap in the app's own package; getIdentifier
                    // returns 0 for a name it cannot find.
                    list.add(mContext.getResources().getIdentifier(iconName, "mipmap", mContext.getPackageName()));
                }
                mIcons = list.toArray(new Integer[list.size()]);

                int colorsId = ta.getResourceId(R.styleable.wheelSurfView_colors, -1);
                if (colorsId == -1) {
                    throw new RuntimeException("找不到背景颜色");
                }
                String[] colorStrings = mContext.getResources().getStringArray(colorsId);

                if (mDeses == null || mIcons == null || colorStrings == null) {
                    throw new RuntimeException("找不到描述或图片或背景颜色资源");
                }
                // Descriptions, icons and colours must each have exactly mTypeNum entries, since
                // onDraw indexes all three by sector.
                if (mDeses.size() != mTypeNum || mIcons.length != mTypeNum || colorStrings.length != mTypeNum) {
                    throw new RuntimeException("资源或描述或背景颜色的长度和mTypeNum不一致");
                }
                mColors = new ArrayList<>();
                for (int i = 0; i < colorStrings.length; i++) {
                    try {
                        mColors.add(Color.parseColor(colorStrings[i]));
                    } catch (Exception e) {
                        throw new RuntimeException("颜色值有误");
                    }
                }
                // Icon i is rotated by i sectors so that it leans with its sector around the
                // wheel; createBitmap with the matrix returns the rotated image's bounding box,
                // which is larger than the source for angles that are not multiples of 90.
                for (int i = 0; i < mTypeNum; i++) {
                    Bitmap icon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), mIcons[i]);
                    int width = icon.getWidth();
                    int height = icon.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(1f, 1f);
                    matrix.postRotate(mAngle * i);
                    icon = Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
                    mListBitmap.add(icon);
                }


            } finally {
                ta.recycle();
            }
        }


    }


    /**
     * Rotation in degrees that the last spin ended at; the next spin animates onward from it.
     */
    private float currAngle = 0;
    /**
     * 1-based position of the previous spin, 0 before the first one.
     */
    private int lastPosition;

    /**
     * Spins to a 1-based position by adding mMinTimes whole turns and (position - 1) sectors to
     * the current angle, then taking away the previous position's offset, so the end angle modulo
     * 360 is (position - 1) * mAngle when mAngle is whole.
     */
    public void startRotate(final int position) {
        int minAngle = mMinTimes * 360;
        //图片旋转的角度
        float angle = minAngle + (position - 1) * mAngle + currAngle;
        float lastAngle;
        if (lastPosition == 0) {
            lastAngle = 0;
        } else {
            lastAngle = (lastPosition - 1) * mAngle;
        }
        // With 6 sectors and 3 minimum turns, a first spin to 2 gives 1080 + 60 + 0 - 0 = 1140; a
        // next spin to 5 gives 1080 + 240 + 1140 - 60 = 2400, which is 240 past whole turns.
        int res = (int) (angle - lastAngle);
        float residue = res - currAngle;
        // Number of sectors the spin passes: 1140 degrees at 60 per sector gives 19.
        float time = residue / mAngle;
        // Animates the View rotation property, so the whole view, ring and icons included, turns
        // about its pivot.
        ObjectAnimator animator = ObjectAnimator.ofFloat(WheelSurfPanView.this, "rotation", currAngle, res);
        currAngle = res; //设置当前角度
        Log.e("rotate", String.valueOf(res));
        lastPosition = position;
        // The cast applies to time alone, so a fractional sector count is dropped before
        // multiplying: 19 sectors at 175 ms last 3325 ms.
        animator.setDuration((int) time * mVarTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (rotateListener != null) {
                    rotateListener.rotating(animation);
                }
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (rotateListener != null) {
                    // Sector 0 is centred at the top and the view turns clockwise, so turning
                    // (position - 1) sectors brings index mTypeNum - position + 1 to the top; the
                    // modulo maps position 1 to index 0, and with 6 sectors position 2 lands on
                    // index 5.
                    int index = (mTypeNum - position + 1) % mTypeNum;
                    String des = mDeses.get(index);
                    // Every space character is removed from the description before it is reported.
                    String replace = des.trim().replaceAll(" ", "");
                    rotateListener.rotateEnd(position, replace);
                }
            }
        });
        animator.start();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 800 px is used when the parent sets no bound and caps an AT_MOST bound; the height spec
        // is ignored and the view is made square.
        int width = 800;
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        if (specModeW == MeasureSpec.EXACTLY) {
            width = specSizeW;
        } else if (specModeW == MeasureSpec.AT_MOST) {
            width = Math.min(width, specSizeW);
        }
        mWidth = width;
        mCenter = mWidth / 2;
        paddingDistance = dip2px(getContext(), 24);
        // For example 800 px at density 2 gives 400 - 48 = 352 px.
        mRadius = mWidth / 2 - paddingDistance;
        setMeasuredDimension(width, width);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 10 dp at density 1.75 is
        // 17.5, plus 0.5 gives 18.
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rectangles use mWidth and mCenter from onMeasure rather than w and h; mDestRect
        // holds the ring bitmap and rect the sectors, inset by paddingDistance on each side.
        mDestRect = new Rect(0, 0, mWidth, mWidth);
        rect = new RectF(mCenter - mRadius, mCenter - mRadius, mCenter + mRadius,
                mCenter + mRadius);
        // Reset for each icon in onDraw.
        iconRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mYuanHuan != null) {
            canvas.drawBitmap(mYuanHuan, null, mDestRect, mPaint);
        }
        // Canvas angles run clockwise from 3 o'clock, so -90 is 12 o'clock; with 6 sectors, sector
        // 0 spans -120 to -60 and is centred at the top.
        float startAngle = -mAngle / 2 - 90;//开始角度，令其偏移半个mAngle
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;

        for (int i = 0; i < mTypeNum; i++) {
            mPaint.setColor(mColors.get(i));
            canvas.drawArc(rect, startAngle, mAngle, true, mPaint);
            mTextPaint.setColor(mTextColor);
            // 旋转后图片外接矩形的宽高
            int iconSize = mRadius / 3;
            // Side of the bounding box of the iconSize-by-iconSize icon rotated by i sectors, so dw
            // and rh are equal. iconSize of 100 at 60° gives 50 + 86.6, truncated to 136.
            int dw = (int) (Math.abs(Math.cos(Math.toRadians(Math.abs(180 - (mAngle * i))))) * iconSize + Math.abs(Math.sin(Math.toRadians(Math.abs(180 - mAngle * i)))) * iconSize);
            int rh = (int) (Math.abs((Math.sin(Math.toRadians(Math.abs(180 - mAngle * i))))) * iconSize + Math.abs((Math.cos(Math.toRadians(Math.abs(180 - mAngle * i))))) * iconSize);

            //扇形中线的弧度
            float midAngle = (float) Math.toRadians(startAngle + mAngle / 2);
            // The icon centre sits on the sector mid-line at mRadius/2 + mRadius/12 from the
            // centre, both integer divisions: a radius of 352 gives 176 + 29 = 205 px.
            float centerx = (float) ((width / 2) + (mRadius / 2 + mRadius / 12) * Math.cos(midAngle));
            float centery = (float) ((height / 2) + (mRadius / 2 + mRadius / 12) * Math.sin(midAngle));
            // The pre-rotated bitmap is stretched to the dw by rh box, so the icon drawn inside it
            // stays about iconSize wide at every angle.
            iconRect.set(centerx - dw / 2, centery - rh / 2, centerx + dw / 2, centery + rh / 2);
            canvas.drawBitmap(mListBitmap.get(i), null, iconRect, null);
            drawText(startAngle, mDeses.get(i), mRadius, mTextPaint, canvas);
            startAngle += mAngle;
        }
    }

    //在canvas上绘制文字-的路径
    private void drawText(float startAngle, String item, int radius, Paint paint, Canvas canvas) {
        // 绘制字体
        Path path = new Path();
        // The path runs clockwise on the sector's own circle across exactly one sector, so the
        // label follows the rim.
        path.addArc(new RectF(mCenter - radius, mCenter - radius, mCenter
                + radius, mCenter + radius), startAngle, mAngle);
        float textWidth = paint.measureText(item);

        // The horizontal offset reduces to half the sector's arc length minus half the text width,
        // which centres the label: radius 300 with 6 sectors and an 80 px label gives 157.08 - 40
        // = 117.08. The vertical offset of radius/6 moves the text in from the rim toward the
        // centre.
        canvas.drawTextOnPath(item, path, (float) (mRadius * Math.PI / mTypeNum / 2 - textWidth / 2 + mRadius * Math.PI / mTypeNum / 2),
                radius / 6, paint);
    }

    /**
     * Call this after setting values in code. It reloads the ring image, fills zero values with
     * defaults, gives the text size to the text paint and recomputes mAngle before redrawing.
     */
    public void show() {
        // A null value occurs when the view was built in code and the setter was never called.
        if (mHuanImgRes == null || mHuanImgRes == 0) {
            mYuanHuan = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.img_bg_wheel);
        } else {
            mYuanHuan = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), mHuanImgRes);
        }
        if (mTextSize == 0) {
            // 14 sp converted to pixels.
            mTextSize = getScale() * 14f;
        }
        // A view built in code has no text paint yet; its color is set at each draw.
        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        }
        mTextPaint.setTextSize(mTextSize);
        if (mTextColor == 0) {
            // A colour of 0 counts as unset, so fully transparent text cannot be kept.
            mTextColor = Color.parseColor("#ff00ff");
        }
        // A count of 0 keeps the previous mAngle.
        if (mTypeNum != 0) {
            mAngle = (float) (360.0 / mTypeNum);
        }
        if (mVarTime == 0) {
            mVarTime = 175;
        }
        invalidate();
    }

    /**
     * TextView.setTextSize(float) takes sp, so reading the size back in pixels gives pixels per sp
     * at the current density and font scale.
     */
    private float getScale() {
        TextView tv = new TextView(mContext);
        tv.setTextSize(1);
        return tv.getTextSize();
    }

}
