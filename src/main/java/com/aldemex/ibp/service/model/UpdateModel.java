/*
 * Mutable record of one download or upgrade: version string, remote and local paths, total and
 * downloaded byte counts, a force flag, a status code and the update text. Apart from after, every
 * method just reads or writes a field with no checks, so the downloaded count is not bounded by
 * fileSize and status takes any int. after compares this record's version with another dotted
 * version string part by part.
 */
package com.aldemex.ibp.service.model;

/**
 * 下载（升级）记录，status 0、1 下载中，2 出错，3 完成
 */
public class UpdateModel {

    private String version;
    private String remotePath;
    private String localPath;
    private long fileSize;
    private long fileDownloadSize;
    private boolean force;
    private int status;
    private String updateContent;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileDownloadSize() {
        return fileDownloadSize;
    }

    public void setFileDownloadSize(long fileDownloadSize) {
        this.fileDownloadSize = fileDownloadSize;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    /**
     * True when this version is newer than the given one, comparing the dotted numbers in turn.
     */
    public boolean after(String other) {
        // A null version is treated as having no parts, so it compares as all zeros; split takes a
        // regex, hence the escaped dot.
        String[] mine = version == null ? new String[0] : version.split("\\.");
        String[] theirs = other == null ? new String[0] : other.split("\\.");
        // Walks to the longer length and pads the shorter side with 0, so 1.2 and 1.2.0 are equal
        // and the result is false; for 1.10 against 1.9 the second parts give 10 > 9, so true.
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? parse(mine[i]) : 0;
            int b = i < theirs.length ? parse(theirs[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Every part equal means not newer.
        return false;
    }

    /**
     * Parts that are not integers, such as 3-beta, or are too large for int, count as 0 instead of
     * throwing; surrounding spaces are trimmed first.
     */
    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
