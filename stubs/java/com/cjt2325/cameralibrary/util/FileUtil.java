/*
 * Small working replacement for CameraLibrary's FileUtil (com.cjt2325.cameralibrary.util.FileUtil),
 * which no registry serves: saveBitmap writes the bitmap as a JPEG file.
 */
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * Writes the bitmap to <external storage>/<dir>/picture_<ms>.jpg and returns that path, or ""
     * when it cannot be written.
     */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "cannot create " + folder);
            return "";
        }
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            return "";
        }
    }
}
