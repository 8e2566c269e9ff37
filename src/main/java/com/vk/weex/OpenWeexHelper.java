package com.vk.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;

public class OpenWeexHelper {

    public static void openWeexPage(Context context, String url) {
        jumpToActivity(context, handleURL(context, url), null);
    }

    public static void openWeexPage(Context context, String url, String params) {
        jumpToActivity(context, handleURL(context, url), params);
    }

    public static void openSdCardWeexPage(Context context, String url, String params) {
        jumpToActivity(context, handleSdCardURL(url), params);
    }

    public static void openWeexPageForResult(Activity activity, int requestCode, String url) {
        jumpToActivityForResult(activity, requestCode, handleURL(activity, url), null);
    }

    public static void openWeexPageForResult(Activity activity, int requestCode, String url, String params) {
        jumpToActivityForResult(activity, requestCode, handleURL(activity, url), params);
    }

    public static void openWeexPageForResult(Fragment fragment, int requestCode, String url, String params) {
        // The fragment's context resolves the url here and builds the intent later, so the
        // fragment has to be attached when this is called.
        jumpToActivityForResult(fragment, requestCode, handleURL(fragment.getContext(), url), params);
    }


    public static void openWeexPageInNewTask(Context context, String url, String params) {
        Intent intent = new Intent(context, WXPageActivity.class);
        intent.setData(Uri.parse(handleURL(context, url)));
        // FLAG_ACTIVITY_NEW_TASK lets this start the page from a context that is not an Activity,
        // which is why this entry point exists alongside openWeexPage.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    private static void jumpToActivity(Context context, String url, String params) {
        Intent intent = new Intent(context, WXPageActivity.class);
        intent.setData(Uri.parse(url));
        // A null params still puts the "params" key in the extras, just with no value.
        intent.putExtra("params", params);
        context.startActivity(intent);
    }


    private static void jumpToActivityForResult(@NonNull Activity activity, int requestCode, String url, String params) {
        Intent intent = new Intent(activity, WXPageActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void jumpToActivityForResult(@NonNull Fragment fragment, int requestCode, String url, String params) {
        Intent intent = new Intent(fragment.getContext(), WXPageActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("params", params);
        fragment.startActivityForResult(intent, requestCode);
    }

    private static String handleAssetsURL(String url) {
        Uri parsedUri = Uri.parse(url);
        if (parsedUri.getScheme() == null) {
            // 去掉开头的斜杠，再补上 assets 前缀
            if (url.startsWith("/")) url = url.substring(1);
            if (url.startsWith("assets/")) url = "assets://" + url;
            else url = "assets://assets/" + url;
        }
        return url;
    }

    private static String handleSdCardURL(String url) {
        Uri parsedUri = Uri.parse(url);
        if (parsedUri.getScheme() == null) {
            if (url.startsWith("/")) url = url.substring(1);

            url = "storage://" + android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/weex/" + url;
        }
        return url;
    }

    private static String handleURL(Context context, String url) {
        // File.list returns null when the folder is missing or unreadable, so a missing "dist"
        // folder falls through to the assets lookup.
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "js_catalog" + File.separator + "dist");
        if (file.list() != null && file.list().length > 0) {
            // In this branch the url is appended to the "js_catalog" path as given, whatever its
            // scheme, and the "dist" folder serves only as the test.
            return "storage://" + context.getFilesDir().getAbsolutePath() + File.separator + "js_catalog" + File.separator + url;
        }

        return handleAssetsURL(url);
    }
}
