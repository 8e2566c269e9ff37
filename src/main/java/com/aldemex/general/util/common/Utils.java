/*
 * Keeps the Application passed to init and offers static helpers: date formatting and parsing,
 * lowercase hex MD5 with a salted multi-round variant, the size and clearing of the internal and
 * external cache directories, and the real screen size. The screen-size getters go through getApp,
 * so init must have run first or they throw. Cache size walks both directories recursively and
 * formats the byte total in 1024-based units. Clearing deletes each child through FileUtils but
 * leaves the directories themselves.
 */
package com.aldemex.general.util.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：应用上下文、时间、MD5、缓存、屏幕尺寸
 */
public final class Utils {

    /**
     * Holds the Application, not an Activity, so the static reference lives exactly as long as the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    private Utils() {
    }

    /**
     * 在 Application.onCreate 中调用
     */
    public static void init(Application app) {
        sApplication = app;
    }

    public static Application getApp() {
        // Fails with a named cause instead of a bare NullPointerException later in a caller.
        if (sApplication == null) {
            throw new NullPointerException("Utils.init(Application) has not been called");
        }
        return sApplication;
    }

    public static String formatTime(long millis, String pattern) {
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is ever
        // shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 按 pattern 解析时间，返回毫秒；格式不符时返回 -1
     */
    public static long parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 小写十六进制的 MD5（UTF-8）
     */
    public static String md5(String data) {
        try {
            // MD5 yields 16 bytes, so the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255 and %02x pads it, so byte -1 becomes
                // "ff" and 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 加盐多次 MD5：每一轮都对 上一轮结果 + salt 做 MD5，共 times 轮（第一轮为 data + salt）
     */
    public static String md5(String data, String salt, int times) {
        String result = data;
        // With times 0 or less the input comes back unhashed; with times 2 the result is
        // md5(md5(data + salt) + salt).
        for (int i = 0; i < times; i++) {
            result = md5(result + salt);
        }
        return result;
    }

    /**
     * 缓存大小（内部和外部缓存目录），如 "1.25MB"
     */
    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir may be null when external storage is unavailable, and getFolderSize
        // counts that as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * 清空内部和外部缓存目录里的内容
     */
    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    public static int getScreenWidth() {
        return getScreenSize().x;
    }

    public static int getScreenHeight() {
        return getScreenSize().y;
    }

    private static Point getScreenSize() {
        WindowManager wm = (WindowManager) getApp().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, which is counted as an empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.deleteFileOrDirectory(child);
            }
        }
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Example: 1500 bytes divides once to 1.46 and gives "1.46KB". The loop stops at GB, so
        // larger totals stay in GB. Because size is at least 1024 here, unit always ends at 0 or
        // above.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", value, units[unit]);
    }
}
