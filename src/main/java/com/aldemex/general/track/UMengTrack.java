/*
 * Passes tracking calls on to MobclickAgent. Page entry and page exit each make two calls, one
 * naming the page and one resuming or pausing the context, and log them through KLog. The three
 * event forms pass their arguments straight through.
 */
package com.aldemex.general.track;

import android.content.Context;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 友盟统计上传接口
 */
public class UMengTrack implements ITrack {
    @Override
    public void pageIn(Context context, String pageName) {
        // The page is started before onResume, and pageOut ends it before onPause, so the per-page
        // calls sit inside the context's resume/pause pair.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(context);
        KLog.i("UMLog", "+++ pageIn pageName:" + pageName + " " + context + "  onPageStart      onResume");
    }

    @Override
    public void pageOut(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(context);
        KLog.i("UMLog", "--- pageOut pageName:" + pageName + " " + context + "  onPageEnd      onPause ");
    }

    @Override
    public void event(Context context, String event, String label) {
        MobclickAgent.onEvent(context, event, label);
    }

    @Override
    public void event(Context context, String event, Map<String, String> parm) {
        MobclickAgent.onEvent(context, event, parm);

    }

    @Override
    public void event(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
