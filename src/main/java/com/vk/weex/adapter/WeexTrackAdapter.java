/*
 * Forwards Weex page-tracking events to TrackManager, choosing page-in, page-out or a custom event
 * from the type string. The interface commit drops the performance data and the page name, then
 * passes through to the four-argument overload. That overload dispatches on type, and any
 * unrecognised or null type is silently ignored. Custom events pass along only the String-valued
 * parameters. Page calls fall back to the name "wxUnknown" when no page name is given.
 */
package com.vk.weex.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXUserTrackAdapter;
import com.taobao.weex.common.WXPerformance;
import com.aldemex.general.track.TrackManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WeexTrackAdapter implements IWXUserTrackAdapter {

    public WeexTrackAdapter() {
    }

    /**
     * Because pageName is passed as null, page-in and page-out events arriving through this entry
     * point are always recorded as "wxUnknown".
     */
    @Override
    public void commit(Context context, String eventId, String type, WXPerformance perf, Map<String, Serializable> params) {
        commit(context, eventId, type, (String) null, params);
    }

    public void commit(Context context, final String eventId, String type, String pageName, Map<String, Serializable> params) {
        if (type == null) {
            return;
        }

        if ("WEEX_PAGE_TRACK_PAGE_IN".equals(type)) {//页面进入
            trackPageIn(context, pageName);
        } else if ("WEEX_PAGE_TRACK_PAGE_OUT".equals(type)) {//页面离开
            trackPageOut(context, pageName);
        } else if ("WEEX_PAGE_TRACK_EVENT".equals(type)) {//其它事件
            event(context, eventId, params);
        }
    }

    /**
     * A null params map records a bare event. A map whose only entry is "eventWeexTrackLabel"
     * records a labelled event, and nothing at all is recorded if that label is not a String.
     */
    private void event(Context context, String eventId, Map<String, Serializable> params) {
        if (params == null) {
            TrackManager.getInstance().event(context, eventId);
        } else {
            int size = params.size();
            if (size == 1 && params.containsKey("eventWeexTrackLabel")) {
                Object label = params.get("eventWeexTrackLabel");
                if (label instanceof String) {
                    TrackManager.getInstance().event(context, eventId, (String) label);
                }
                return;
            }
            // Non-String values are dropped, so {a:"x", b:3} is sent as {a:"x"}; a map with no
            // String values still records the event with an empty map.
            Map<String, String> map = new HashMap<>(size);
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
            TrackManager.getInstance().event(context, eventId, map);
        }
    }

    private void trackPageIn(Context context, String pageName) {
        // An empty or null page name is tracked as "wxUnknown", so unnamed pages share one entry;
        // trackPageOut uses the same fallback so enter and leave events match.
        String realName = TextUtils.isEmpty(pageName) ? "wxUnknown" : pageName;
        TrackManager.getInstance().pageIn(context, realName);

    }

    private void trackPageOut(Context context, String pageName) {
        String realName = TextUtils.isEmpty(pageName) ? "wxUnknown" : pageName;
        TrackManager.getInstance().pageOut(context, realName);
    }


}
