/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

public interface IWXHttpAdapter {

    void sendRequest(WXRequest request, OnHttpListener listener);

    interface OnHttpListener {
        void onHttpStart();

        void onHttpFinish(WXResponse response);
    }
}
