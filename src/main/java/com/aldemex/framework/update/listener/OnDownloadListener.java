/*
 * Download lifecycle callbacks: start, progress as a percentage from 0 to 100, then finish.
 */
package com.aldemex.framework.update.listener;

/**
 * 下载进度回调
 */
public interface OnDownloadListener {

    void onStart();

    /**
     * @param progress 0-100
     */
    void onProgress(int progress);

    void onFinish();
}
