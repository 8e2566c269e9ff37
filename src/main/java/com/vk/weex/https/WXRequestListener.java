/*
 * Exactly one of the two methods is called per request, and it is given the same task that was
 * sent.
 */
package com.vk.weex.https;

/**
 * WXHttpManager 请求结果回调，在主线程执行
 */
public interface WXRequestListener {

    void onSuccess(WXHttpTask task);

    void onError(WXHttpTask task);
}
