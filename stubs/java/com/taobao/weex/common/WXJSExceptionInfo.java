/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex.common;

public class WXJSExceptionInfo {

    private final String errCode;
    private final String exception;

    public WXJSExceptionInfo(String errCode, String exception) {
        this.errCode = errCode;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "WXJSExceptionInfo{errCode=" + errCode + ", exception=" + exception + "}";
    }
}
