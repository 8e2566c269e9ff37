/*
 * Holds the raw bytes of a downloaded page; WXHttpManager fills data only when a request succeeds.
 */
package com.vk.weex.https;

/**
 * WXHttpTask 的响应：下载到的页面内容
 */
public class WXHttpResponse {
    public byte[] data;
}
