/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * The adapters the app installs; only the user-track adapter is read (WXSDKManager).
 */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXUserTrackAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class InitConfig {

    IWXHttpAdapter httpAdapter;
    IWXImgLoaderAdapter imgAdapter;
    IWXUserTrackAdapter utAdapter;
    IWXJSExceptionAdapter jsExceptionAdapter;
    IWebSocketAdapterFactory webSocketAdapterFactory;

    private InitConfig() {
    }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            config.httpAdapter = adapter;
            return this;
        }

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public Builder setUtAdapter(IWXUserTrackAdapter adapter) {
            config.utAdapter = adapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            config.jsExceptionAdapter = adapter;
            return this;
        }

        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
            config.webSocketAdapterFactory = factory;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
