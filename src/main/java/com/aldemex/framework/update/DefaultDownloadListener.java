/*
 * Supplies a download listener whose start, progress and finish callbacks do nothing, for callers
 * that need no progress reporting.
 */
package com.aldemex.framework.update;

import com.aldemex.framework.update.listener.OnDownloadListener;

/**
 * <p/>
 * 默认下载进度回调实现
 */
public class DefaultDownloadListener implements OnDownloadListener {


    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFinish() {

    }
}
