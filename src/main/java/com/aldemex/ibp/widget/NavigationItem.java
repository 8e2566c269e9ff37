/*
 * One icon-over-text entry for NavigationTabBar. The constructors create an empty view, and init
 * must be called to set vertical orientation, inflate the content and hook the click. After that
 * the item reports its tag to the listener, and setSelected mirrors the selected state onto the
 * icon and the text.
 */
package com.aldemex.ibp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.aldemex.ibp.R;

public class NavigationItem extends LinearLayout {
    private ImageView topImageView;
    private TextView bottomTextView;

    public NavigationItem(Context context) {
        super(context);
    }

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * inflate attaches to this view and returns it, so the click listener covers the whole item.
     * The value passed on is the caller's tag, not a child index.
     */
    public void init(int imageRes, String text, final int tag, final OnNavItemClickListener onNavItemClickListener) {
        setOrientation(VERTICAL);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar_item, this, true);
        topImageView = v.findViewById(R.id.nav_item_top_img);
        topImageView.setImageResource(imageRes);

        bottomTextView = v.findViewById(R.id.nav_item_bottom_text);
        bottomTextView.setText(text);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (onNavItemClickListener != null) {
                    onNavItemClickListener.onNavItemClick(tag);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The null checks cover calls made before init, when the child views do not exist yet.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (topImageView != null) {
            topImageView.setSelected(selected);
        }
        if (bottomTextView != null) {
            bottomTextView.setSelected(selected);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The position argument receives the tag given to init.
     */
    public interface OnNavItemClickListener {
        void onNavItemClick(int position);
    }
}
