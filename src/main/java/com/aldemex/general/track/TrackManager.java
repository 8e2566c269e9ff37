/*
 * Sends every tracking call to a fixed list of ITrack backends held by one shared instance, which
 * is created on first use. The private constructor fills the list once, with UMengTrack first and
 * VKAnalyticsTrack second. Nothing changes the list afterwards, so each call reaches the backends
 * in that order. Callers get the instance from getInstance and then call the same method they
 * would call on a single backend.
 */
package com.aldemex.general.track;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计上传管理  分离UMeng统计与PMS的统计
 */
public class TrackManager {

    private static TrackManager trackManager;
    private static final Object lock = new Object();
    private List<ITrack> trackList;

    private TrackManager() {
        trackList = new ArrayList<>(2);
        trackList.add(new UMengTrack());//友盟
        trackList.add(new VKAnalyticsTrack());//pms数据统计
    }

    /**
     * Every call takes the lock, not only the first one, so the instance is created only once even
     * when several threads ask for it at the same time.
     */
    public static TrackManager getInstance() {
        synchronized (lock) {
            if (trackManager == null) {
                trackManager = new TrackManager();
            }
        }
        return trackManager;
    }

    public void pageIn(Context context, String pageName) {
        for (ITrack track : trackList) {
            track.pageIn(context, pageName);
        }
    }

    public void pageOut(Context context, String pageName) {
        for (ITrack track : trackList) {
            track.pageOut(context, pageName);
        }
    }

    public void event(Context context, String event, Map<String, String> parm) {
        for (ITrack track : trackList) {
            track.event(context, event, parm);
        }
    }

    public void event(Context context, String event, String label) {
        for (ITrack track : trackList) {
            track.event(context, event, label);
        }
    }

    public void event(Context context, String event) {
        for (ITrack track : trackList) {
            track.event(context, event);
        }
    }

}
