/*
 * A process-wide download queue. Callers add tasks to the front or back of a blocking deque. One
 * worker thread, started with the singleton, takes the tasks one at a time and runs each through
 * DownloadRunnable. Every caller callback is wrapped in a TaskCallback that records whether
 * onSuccess was reached, so the worker can report a task that ended without success through
 * onError.
 */
package com.aldemex.general.net;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Response;

/**
 * Desription:下载队列，由一个工作线程按顺序逐个下载
 */
public class DownloadFileManager {

    private static final String TAG = "DownloadFileManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     * Only one instance is created, so only one worker thread is started.
     */
    private static volatile DownloadFileManager instance;

    private final LinkedBlockingDeque<DownloadTaskInfo> taskQueue = new LinkedBlockingDeque<>();

    private DownloadFileManager() {
        // Starting the worker in the constructor ties exactly one consumer thread to the single
        // instance.
        new DownloadWorkerThread(this).start();
    }

    public static DownloadFileManager getInstance() {
        if (instance == null) {
            synchronized (DownloadFileManager.class) {
                if (instance == null) {
                    instance = new DownloadFileManager();
                }
            }
        }
        return instance;
    }

    /**
     * 下载 JS 资源包，排在队列最前面
     */
    public void downloadJSZipFile(String url, long fileSize, String localPath, FileCallback callback) {
        // Front insertion makes this package the next task taken from the queue, ahead of waiting
        // downloads but not ahead of one already running.
        addDownloadFile(true, url, fileSize, localPath, callback);
    }

    /**
     * 加入下载队列
     *
     * @param isFirst   是否插到队列最前面
     * @param fileSize  文件大小，0 表示从头下载，由响应头得到大小
     * @param localPath 保存路径
     */
    public void addDownloadFile(boolean isFirst, String url, long fileSize, String localPath, FileCallback callback) {
        // The caller's callback is always wrapped, so success can be tracked even when the caller
        // passes null.
        DownloadTaskInfo info = new DownloadTaskInfo(url, localPath, fileSize, new TaskCallback(callback));
        if (isFirst) {
            taskQueue.addFirst(info);
        } else {
            taskQueue.addLast(info);
        }
    }

    /**
     * 工作线程（DownloadWorkerThread）里循环取任务执行；没有下载完的任务回调 onError
     */
    void consumeTasks() {
        while (true) {
            DownloadTaskInfo info;
            try {
                // take blocks until a task arrives. An interrupt ends the loop, and with it the
                // worker thread.
                info = taskQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            // The cast holds for tasks built by addDownloadFile, which wraps every callback in a
            // TaskCallback.
            TaskCallback callback = (TaskCallback) info.getFileCallback();
            Exception error = null;
            try {
                new DownloadRunnable(info).run();
            } catch (RuntimeException e) {
                error = e;
            }
            // For example, a task that throws nothing but never reaches onSuccess is reported with
            // codes -1 and -1 and an IOException naming its URL.
            if (!callback.succeeded) {
                Log.e(TAG, "下载失败:" + info.getUrl());
                callback.onError(-1, -1, error != null ? error : new IOException("下载未完成:" + info.getUrl()));
            }
        }
    }

    /**
     * 转发给调用方的回调，并记下是否已下载成功
     */
    private static class TaskCallback implements FileCallback {
        private final FileCallback target;
        private boolean succeeded;

        TaskCallback(FileCallback target) {
            this.target = target;
        }

        @Override
        public boolean onError(int reqCode, int responseCode, Exception exception) {
            // With no caller callback, an error counts as not handled and false is returned.
            return target != null && target.onError(reqCode, responseCode, exception);
        }

        @Override
        public void downloadProgress(long completeLength, long contentLength) {
            if (target != null) {
                target.downloadProgress(completeLength, contentLength);
            }
        }

        @Override
        public void onSuccess(Response response) {
            succeeded = true;
            if (target != null) {
                target.onSuccess(response);
            }
        }
    }
}
