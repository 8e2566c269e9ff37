/*
 * Immutable result handed to Callback. PostRequest sets either body or exception, never both, and
 * uses code -1 when no HTTP response arrived.
 */
package com.aldemex.http.model;

/**
 * 一次请求的结果：成功时带转换后的数据，失败时带异常
 */
public class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /**
     * HTTP 状态码；请求未得到响应时为 -1
     */
    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
