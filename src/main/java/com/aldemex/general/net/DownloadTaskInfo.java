/*
 * Holds one download's URL, destination path, total and completed byte counts, and its callback.
 * Only the two lengths can change after construction, so they can be updated as the download
 * proceeds.
 */
package com.aldemex.general.net;

/**
 * Desription:一个下载任务：地址、本地路径、总长度、已下载长度和回调
 */
public class DownloadTaskInfo {

    private final String url;
    private final String localPath;
    /**
     * 总长度，0 表示还没有开始下载
     */
    private long contentLen;
    /**
     * Bytes written so far; this starts at 0 for every new task.
     */
    private long completedLen;
    private final FileCallback fileCallback;

    public DownloadTaskInfo(String url, String localPath, long contentLen, FileCallback fileCallback) {
        this.url = url;
        this.localPath = localPath;
        this.contentLen = contentLen;
        this.fileCallback = fileCallback;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getContentLen() {
        return contentLen;
    }

    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }

    public long getCompletedLen() {
        return completedLen;
    }

    public void setCompletedLen(long completedLen) {
        this.completedLen = completedLen;
    }

    public FileCallback getFileCallback() {
        return fileCallback;
    }
}
