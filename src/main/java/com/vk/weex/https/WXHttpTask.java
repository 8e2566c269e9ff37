/*
 * Mutable task: callers set url and requestListener, and WXHttpManager sets response before it
 * reports success.
 */
package com.vk.weex.https;

/**
 * 一次 Weex 页面下载：请求地址、结果回调，成功后带回响应
 */
public class WXHttpTask {
    public String url;
    public WXRequestListener requestListener;
    public WXHttpResponse response;
}
