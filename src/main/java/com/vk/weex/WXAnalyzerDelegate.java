/*
 * Logs Weex render timing and errors through WXLogUtils. onCreate stamps the start time,
 * onWeexRenderSuccess logs the milliseconds elapsed since then, and onException logs the error
 * code and message. The other lifecycle hooks do nothing.
 */
package com.vk.weex;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Weex 页面分析：把页面的渲染耗时和渲染异常写进日志。
 * 页面视图不做包装，onWeexViewCreated 原样返回。
 */
public class WXAnalyzerDelegate {

    private static final String TAG = "WXAnalyzer";

    private long createTime;

    /**
     * 只写日志，不需要用到 context
     */
    public WXAnalyzerDelegate(Context context) {
    }

    public void onCreate() {
        // elapsedRealtime is monotonic, so wall-clock changes don't skew the timing; if onCreate
        // never ran, the logged figure is the time since boot.
        createTime = SystemClock.elapsedRealtime();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public View onWeexViewCreated(WXSDKInstance instance, View view) {
        return view;
    }

    public void onWeexRenderSuccess(WXSDKInstance instance) {
        WXLogUtils.d(TAG + " 渲染完成, 耗时 " + (SystemClock.elapsedRealtime() - createTime) + "ms, instance " + instance.getInstanceId());
    }

    public void onException(WXSDKInstance instance, String errCode, String msg) {
        WXLogUtils.e(TAG + " 渲染异常, instance " + instance.getInstanceId() + ", errCode " + errCode + ": " + msg);
    }
}
