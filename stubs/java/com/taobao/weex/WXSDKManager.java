/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Holds the installed adapters and hands the events components fire to a listener a run or test sets.
 */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;
import com.taobao.weex.adapter.IWXUserTrackAdapter;

import java.util.Map;

public class WXSDKManager {

    private static final WXSDKManager sInstance = new WXSDKManager();

    /** Set by WXSDKEngine.initialize. */
    volatile InitConfig mConfig;
    private volatile IWXAccessibilityRoleAdapter mRoleAdapter;
    private volatile EventListener mEventListener;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public void setAccessibilityRoleAdapter(IWXAccessibilityRoleAdapter adapter) {
        mRoleAdapter = adapter;
    }

    public IWXUserTrackAdapter getIWXUserTrackAdapter() {
        InitConfig config = mConfig;
        return config == null ? null : config.utAdapter;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** Runs on the main thread: at once when already there, else posted. */
    void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postOnUiThread(runnable, 0);
        }
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        EventListener listener = mEventListener;
        if (listener != null) {
            listener.onEvent(instanceId, ref, type, params, domChanges);
        }
    }

    /** Where fired events go (in the engine, to the page's JavaScript). */
    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public interface EventListener {
        void onEvent(String instanceId, String ref, String type, Map<String, Object> params,
                     Map<String, Object> domChanges);
    }
}
