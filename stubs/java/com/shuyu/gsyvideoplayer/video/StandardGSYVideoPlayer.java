/*
 * Plain stand-in for GSYVideoPlayer's StandardGSYVideoPlayer
 * (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer), which no registry serves: no video
 * renderer here. The view inflates the layout getLayoutId() names into itself, takes a source and
 * a title with setUp and shows the title over the layout; it plays nothing.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandardGSYVideoPlayer extends FrameLayout {
    private TextView titleView;
    private String url;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this);
        }
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** The layout shown inside the player; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    /** Keeps the source and shows the title. Returns true, as the source is taken. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        titleView.setText(title);
        return true;
    }
}
