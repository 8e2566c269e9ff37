/*
 * Reads this app's package name, label and version name, and launches the system installer for an
 * APK file. Every call takes its Context from Utils.getApp().
 */
package com.aldemex.general.util.common;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 应用信息和安装
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    public static String getAppName() {
        PackageManager pm = Utils.getApp().getPackageManager();
        ApplicationInfo info = Utils.getApp().getApplicationInfo();
        // The label is a CharSequence; String.valueOf turns it into a String.
        return String.valueOf(pm.getApplicationLabel(info));
    }

    /**
     * 版本名，取不到时返回 ""
     */
    public static String getAppVersionName() {
        try {
            String versionName = Utils.getApp().getPackageManager()
                    .getPackageInfo(getAppPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 打开系统安装界面安装 apk；Android 7.0 及以上经 FileProvider（authority）提供文件
     */
    public static void installApp(String filePath, String authority) {
        File file = new File(filePath);
        // A missing path or a directory returns without any feedback to the caller.
        if (!file.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7.0, file URIs may not be passed to other apps, so a content URI from the
        // FileProvider registered under authority is used, with a temporary read grant for the
        // installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(Utils.getApp(), authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // This APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        Utils.getApp().startActivity(intent);
    }
}
