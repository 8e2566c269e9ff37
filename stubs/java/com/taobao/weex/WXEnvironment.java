/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {

    /** Set by WXSDKEngine.initialize. */
    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
