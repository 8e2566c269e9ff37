/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * The app registers its own navigator in place of this one; here push and pop navigate nowhere.
 */
package com.taobao.weex.appfram.navigator;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        if (callback != null) {
            callback.invoke("WX_FAILED");
        }
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        if (callback != null) {
            callback.invoke("WX_FAILED");
        }
    }
}
