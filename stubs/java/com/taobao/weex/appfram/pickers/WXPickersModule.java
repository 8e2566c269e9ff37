/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * There is no native picker here: each pick answers as cancelled.
 */
package com.taobao.weex.appfram.pickers;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Collections;
import java.util.Map;

public class WXPickersModule extends WXModule {

    @JSMethod
    public void pick(Map<String, Object> options, JSCallback callback) {
        cancelled(callback);
    }

    @JSMethod
    public void pickDate(Map<String, Object> options, JSCallback callback) {
        cancelled(callback);
    }

    @JSMethod
    public void pickTime(Map<String, Object> options, JSCallback callback) {
        cancelled(callback);
    }

    private static void cancelled(JSCallback callback) {
        if (callback != null) {
            callback.invoke(Collections.<String, Object>singletonMap("result", "cancel"));
        }
    }
}
