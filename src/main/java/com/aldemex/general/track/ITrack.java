/*
 * Declares the five tracking callbacks that each analytics backend implements and TrackManager
 * forwards to: page entry, page exit and three forms of event.
 */
package com.aldemex.general.track;

import android.content.Context;

import java.util.Map;

/**
 * 统计接口
 */
public interface ITrack {
    //页面开始
    void pageIn(Context context, String pageName);

    //页面结束
    void pageOut(Context context, String pageName);

    void event(Context context, String event, Map<String, String> parm);

    void event(Context context, String event, String label);

    void event(Context context, String event);
}
