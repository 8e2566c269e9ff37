/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex.common;

public class WXResponse {

    public String statusCode;
    public String data;
    public byte[] originalData;
    public String errorMsg;
}
