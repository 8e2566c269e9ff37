/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * A Destroyable module is destroyed with its instance.
 */
package com.taobao.weex.common;

public interface Destroyable {

    void destroy();
}
