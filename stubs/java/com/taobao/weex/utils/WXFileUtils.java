/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Reads a bundle as UTF-8 text; null when it cannot be read.
 */
package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WXFileUtils {

    public static String loadAsset(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return read(in);
        } catch (IOException e) {
            WXLogUtils.e("loadAsset " + path, e);
            return null;
        }
    }

    /**
     * The file at path when it exists, else the asset of that name. A relative path is taken from "/",
     * the working directory of an Android app's process.
     */
    public static String loadFileOrAsset(String path, Context context) {
        File file = path == null ? null : new File("/", path);
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                return read(in);
            } catch (IOException e) {
                WXLogUtils.e("loadFileOrAsset " + path, e);
                return null;
            }
        }
        return loadAsset(path, context);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
