/*
 * Checks whether a group of runtime permissions has all been granted, and opens the system details
 * screen for this app so the user can grant them there. The arrays group permissions by feature.
 * The singleton holds no state and only gives access to checkPermissions.
 */
package com.aldemex.general.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * 运行时权限：权限组的检查，以及打开应用的权限设置页
 */
public class PermissionManager {

    /**
     * 拍照：相机和存储
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 读写文件：存储
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created eagerly when the class loads; it has no fields, so sharing it across threads needs
     * no locking.
     */
    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 是否已获得全部权限
     */
    public boolean checkPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true. E.g.
        // STORAGE_PERMISSIONS with read granted and write denied returns false at the second
        // element.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开本应用的系统设置页，让用户手动开启权限
     */
    public static void toSettingPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from this app's package name selects its own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
