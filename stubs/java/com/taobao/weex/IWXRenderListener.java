/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
