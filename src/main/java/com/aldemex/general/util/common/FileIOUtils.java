/*
 * Reads a whole file or stream into a String. The path version checks that a regular file exists,
 * then hands a FileInputStream to the stream version, which closes it.
 */
package com.aldemex.general.util.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写
 */
public final class FileIOUtils {

    private FileIOUtils() {
    }

    /**
     * 读取文件内容，文件不存在或读取失败时返回 null
     */
    public static String readFile2String(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try {
            // Opening the file can still throw FileNotFoundException, an IOException; once opened,
            // the stream is closed by the method called here.
            return readFile2String(new FileInputStream(file), null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取流的全部内容并关闭流，读取失败时返回 null
     *
     * @param charsetName 为空时按 UTF-8
     */
    public static String readFile2String(InputStream is, String charsetName) {
        // The caller's stream is closed here whether reading succeeds or fails, so it cannot be
        // reused afterwards.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // A null or blank charset means UTF-8; an unsupported name throws
            // UnsupportedEncodingException, an IOException, so the method returns null.
            return out.toString(charsetName == null || charsetName.trim().isEmpty() ? "UTF-8" : charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
