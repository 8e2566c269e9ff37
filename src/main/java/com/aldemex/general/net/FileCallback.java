package com.aldemex.general.net;

import okhttp3.Response;

/**
 * Desription:文件回调
 */
public interface FileCallback{

    /**
     * Reports a failure with request and response codes, and returns a boolean to the caller.
     */
    boolean onError(int reqCode, int responseCode, Exception exception);

    /**
     * 下载过程中
     * @param completeLength 已下载长度
     * @param contentLength 总长度
     */
    void downloadProgress(long completeLength, long contentLength);

    /**
     * 下载成功后回调
     * @param response 返回消息
     */
    void onSuccess(Response response);
}
