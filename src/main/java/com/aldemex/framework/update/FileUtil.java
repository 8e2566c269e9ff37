package com.aldemex.framework.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    public final static String ROOT_DIR_NAME = "aldemex";
    public final static String APP_DIR_PATH = File.separator + ROOT_DIR_NAME + File.separator + "update";

    /**
     * The context is null here, so this always resolves under external storage.
     */
    public static String getAppDataDir(String childName) {
        return getAppDataDir(null, childName, false);
    }

    /**
     * 获取系统存储空间的路径
     */
    public static String getAppDataDir(Context context, String childName,
                                       boolean isContainChildName) {
        String path = null;

        // The internal files dir is used only when a context is given and the flag is set.
        // Otherwise the path is the external storage root plus /aldemex/update/<childName>, e.g.
        // childName "x" gives <external>/aldemex/update/x.
        if (isContainChildName && (context != null)) {
            File file = context.getFilesDir();
            path = file.getPath() + File.separator + childName;
        } else {
            path = Environment.getExternalStorageDirectory().toString()
                    + APP_DIR_PATH + File.separator + childName;
        }

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 创建可供写入的文件，若父目录不存在，先创建父目录
     */
    public static File createWritableFile(String path) throws IOException {
        File file = new File(path);
        File dirFile = file.getParentFile();
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // An existing file is removed first, so createNewFile starts from an empty file.
        if (file.exists()) {
            deleteFileSafely(file);
        }

        file.createNewFile();
        return file;
    }

    /**
     * 创建目录
     */
    public static File creatWritableDirs(String dir) {
        File newFileDir = new File(dir);
        if (!newFileDir.exists()) {
            newFileDir.mkdirs();
        }
        return newFileDir;
    }

    /**
     * This the recommended approach to delete directory or file. It minimize
     * the atomic problem by renames before delete.
     */
    public static void deleteFile(String file) {
        if (file == null) {
            return;
        }
        deleteFile(new File(file));
    }

    /**
     * This the recommended approach to delete directory or file. It minimize
     * the atomic problem by renames before delete.
     */
    public static void deleteFile(File file) {
        // A missing path is a no-op. Children are deleted depth-first so the directory is empty
        // before its own delete.
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            deleteFileSafely(file);
            return;
        }
        File[] childList = file.listFiles();
        for (File f : childList) {
            deleteFile(f);
        }
        // 目录此时为空，可以删除
        deleteFileSafely(file);
    }

    // 使用renameTo来解决资源引用未释放的问题
    private static boolean deleteFileSafely(File file) {
        if (file != null) {
            // 修改文件名，防止文件名被占用
            String parentPath = file.getParent() + File.separator;
            // The file is renamed to a millisecond timestamp in the same directory, which frees
            // the original name at once. If the rename fails, the delete targets a path that does
            // not exist and returns false.
            String tmpPath = parentPath + System.currentTimeMillis();
            File tmpFile = new File(tmpPath);
            file.renameTo(tmpFile);
            return tmpFile.delete();
        }
        return false;
    }

}
