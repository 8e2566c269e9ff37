/*
 * Small file-system helpers that delete one file, create a directory path, or pass a tree to
 * IncrementUpdateUtils.deleteDir, each reporting success as a boolean.
 */
package com.aldemex.general.util.common;

import java.io.File;

import com.aldemex.general.util.IncrementUpdateUtils;

/**
 * 文件和目录操作
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 删除单个文件，file 为 null 或不存在时什么也不做
     */
    public static boolean deleteFileSafely(File file) {
        // True when the file is already gone; false for null or when delete fails, e.g. on a
        // directory that still has content.
        return file != null && (!file.exists() || file.delete());
    }

    /**
     * 目录不存在时创建（含父目录）
     */
    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        // A path that exists as a regular file returns false and nothing is created.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * 删除文件，或删除目录及其全部内容
     */
    public static boolean deleteFileOrDirectory(File file) {
        // null returns false without calling deleteDir.
        return file != null && IncrementUpdateUtils.deleteDir(file);
    }
}
