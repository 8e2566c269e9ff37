/*
 * Implements ITrack with every method body empty, so the calls TrackManager forwards here are
 * accepted and have no effect. Being in the list does not change what UMengTrack receives.
 */
package com.aldemex.general.track;

import android.content.Context;

import java.util.Map;

/**
 * PMS数据统计接口上传
 */
public class VKAnalyticsTrack implements ITrack {


    @Override
    public void pageIn(Context context, String pageName) {
    }

    @Override
    public void pageOut(Context context, String pageName) {
    }

    @Override
    public void event(Context context, String event, String label) {

    }

    @Override
    public void event(Context context, String event, Map<String, String> parm) {

    }

    @Override
    public void event(Context context, String event) {

    }
}
