package com.aldemex.http.callback;

import com.aldemex.http.model.Response;

/**
 * 异步请求回调，均在主线程执行
 */
public interface Callback<T> {

    /**
     * 在子线程把响应转换为需要的数据
     */
    T convertResponse(okhttp3.Response response) throws Throwable;

    /**
     * HTTP 2xx 且转换成功
     */
    void onSuccess(Response<T> response);

    /**
     * 网络失败、非 2xx 状态码或转换失败，异常见 getException()
     */
    void onError(Response<T> response);
}
