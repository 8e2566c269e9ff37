/*
 * Shows activity_simple_player and passes the "source" extra to the SelfGSYVideoPlayer's setUp,
 * together with true and an empty string.
 */
package com.aldemex.general.video;

import android.app.Activity;
import android.os.Bundle;

import com.aldemex.general.R;

/**
 * 视频播放页：播放 extra "source" 给出的视频地址
 */
public class SimplePlayer extends Activity {

    private static final String EXTRA_SOURCE = "source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_player);

        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        SelfGSYVideoPlayer player = findViewById(R.id.simple_player);
        player.setUp(source, true, "");
    }
}
