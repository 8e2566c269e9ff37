/*
 * Copies, moves and deletes directory trees on the file system, and copies a folder of the app's
 * bundled assets to a target directory. Each tree method walks depth first: it calls itself for
 * subfolders and a byte-copy helper for files. Target folders are created before anything is
 * written into them. Failures are mostly printed and swallowed instead of thrown, so a call can
 * return after doing only part of the work.
 */
package com.aldemex.general.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于增量更新
 */
public final class IncrementUpdateUtils {

    /**
     * Public name constants; this class does not read them itself.
     */
    public static final String JS_RESOURCE_CATALOG = "js_catalog";

    public static final String TEMP_RESOURCE_CATALOG = "temp_catalog";

    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private IncrementUpdateUtils() {
    }

    //删除整个文件夹及里面的所有文件
    public static boolean deleteDir(File dir) {
        // Children are deleted before their parent because File.delete fails on a non-empty
        // directory. A plain file skips this block and is deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            if (children == null) {
                return true;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // The first child that cannot be deleted stops the walk and returns false. That
                // child, the entries after it and the directory itself are left in place.
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static void moveFiles(String sourceDir, String targetDir) {
        File file = new File(sourceDir);
        String[] fileNames = file.list();
        // list returns null when the source does not exist or is not a directory. An empty source
        // also ends the call, so in both cases no target folder is created.
        if (fileNames == null) {
            return;
        }
        if (!(fileNames.length > 0)) {  //If source directory is empty
            return;
        }
        File targetFile = new File(targetDir);
        if (!targetFile.exists()) {//If the file does not exist, create a new one
            targetFile.mkdirs();
        }
        for (int i = 0; i < fileNames.length; i++) {
            if ((new File(sourceDir + File.separator + fileNames[i])).isDirectory()) {
                moveFiles(sourceDir + File.separator + fileNames[i], targetDir + File.separator + fileNames[i]);//Recursive calls to move subdirectories under a folder
            } else if (new File(sourceDir + File.separator + fileNames[i]).isFile()) {
                // The copy writes the bytes to the target path first, then renameTo tries to move
                // the source file onto that same path. The source folders themselves stay where
                // they are.
                copyFile(sourceDir + File.separator + fileNames[i], targetDir + File.separator + fileNames[i]);
                new File(sourceDir + File.separator + fileNames[i]).renameTo(new File(targetDir + File.separator + fileNames[i]));
            }
        }
    }

    //文件拷贝
    private static void copyFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        try (FileInputStream fileInputStream = new FileInputStream(oldFile);    //读入原文件
             FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
            // Uses a 2 MiB buffer (2 × 1024 × 1024 bytes). Try-with-resources closes both streams,
            // and an IOException is printed, which can leave a partly written target.
            byte[] buffer = new byte[2097152];
            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void getAssetToTargetCatalog(Context context, String assetDir, String targetDir) {
        try {
            File file = new File(targetDir);
            if (!file.exists()) {//If the file does not exist, create a new one
                file.mkdirs();
            }

            String[] fileNames = context.getAssets().list(assetDir);

            // The try wraps the whole loop, so an IOException at this level skips the remaining
            // entries here. An IOException inside a subfolder is caught by the recursive call, and
            // this loop goes on.
            for (int i = 0; i < fileNames.length; i++) {
                // A name counts as a folder only when listing it returns entries, so an empty
                // asset folder goes to the file branch.
                if (context.getAssets().list(assetDir + File.separator + fileNames[i]).length > 0) {//如果是目录

                    //创建对应的文件夹

                    createFolderInTargetCatalog(fileNames[i], targetDir);

                    getAssetToTargetCatalog(context, assetDir + File.separator + fileNames[i], targetDir + File.separator + fileNames[i]);
                } else {//如果是文件
                    getFileCopy(context.getAssets().open(assetDir + File.separator + fileNames[i]), targetDir + File.separator + fileNames[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void createFolderInTargetCatalog(String folderName, String targetDir) {
        // mkdir is enough here, because the caller has already created targetDir.
        File folder = new File(targetDir, folderName);
        if (!folder.exists()) {
            folder.mkdir();//创建文件夹
        }
    }

    /**
     * Copies the bytes as they are, so text and binary files alike arrive unchanged.
     */
    public static void getFileCopy(InputStream inputStream, String targetFile) {
        File file = new File(targetFile);
        FileOutputStream outputStream = null;
        try {
            //如果父目录不存在，就创建它
            File parentFile = file.getParentFile();
            // FileOutputStream needs the parent folder to exist, but it creates the file itself.
            if (!parentFile.exists()) {
                if (parentFile.mkdirs()) {
                    file.createNewFile();
                }
            }
            outputStream = new FileOutputStream(file);

            // Reads in 8 KiB chunks until read returns -1, so the whole input is consumed from its
            // current position.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the output first, then the caller's inputStream.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                // The input is closed here even though the caller opened it, so it cannot be read
                // again after this call.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
