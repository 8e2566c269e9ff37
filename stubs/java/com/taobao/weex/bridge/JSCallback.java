/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * A run or test passes its own JSCallback where JS would pass a callback.
 */
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);
}
