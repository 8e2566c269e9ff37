/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {

    IWebSocketAdapter createWebSocketAdapter();
}
