/*
 * Reuses the standard GSY video player's behaviour unchanged and only swaps in the app's own
 * self_player_layout as the view it inflates, so every constructor simply forwards to the parent.
 */
package com.aldemex.general.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.aldemex.general.R;

public class SelfGSYVideoPlayer extends StandardGSYVideoPlayer {

    public SelfGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SelfGSYVideoPlayer(Context context) {
        super(context);
    }

    public SelfGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.self_player_layout;
    }

}
