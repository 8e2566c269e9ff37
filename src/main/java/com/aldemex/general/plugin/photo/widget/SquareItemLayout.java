/*
 * RelativeLayout that forces itself and its children into a square whose side is the width the
 * parent allows.
 */
package com.aldemex.general.plugin.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {
    public SquareItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareItemLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The layout's own size comes straight from the parent's specs, ignoring its children.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();

        // Both specs become EXACTLY the width, so a 300-pixel width yields a 300x300 layout
        // whatever height the parent offered.
        heightMeasureSpec = widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);

        // Measuring again with the square specs lets RelativeLayout size its children and replace
        // the first measured dimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
