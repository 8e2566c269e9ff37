/*
 * Small working replacement for the Luban image compressor (top.zibin.luban.Luban), which no
 * registry serves. get() compresses each loaded image larger than ignoreBy KB: it is decoded at the
 * largest power-of-two reduction that keeps its shorter side at least MIN_SIDE pixels, turned
 * upright by its EXIF orientation and written as a JPEG of quality QUALITY into the target
 * directory under the name the rename listener gives (the time in ms + ".jpg" without one).
 * Smaller files, and files that do not decode as images, are returned as they are.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Luban {

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private static final int MIN_SIDE = 1080;
        private static final int QUALITY = 60;

        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreBy = 100;
        private OnRenameListener renameListener;
        private String targetDir;

        Builder(Context context) {
            this.context = context;
        }

        /** Files up to this many KB are not compressed. */
        public Builder ignoreBy(int size) {
            this.ignoreBy = size;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            this.renameListener = listener;
            return this;
        }

        /** Where compressed files go; the app's cache directory when unset. */
        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /** Compresses the loaded files in order; one result per file. */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (File file : files) {
                results.add(compress(file));
            }
            return results;
        }

        private File compress(File source) throws IOException {
            if (source.length() <= ignoreBy * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return source;
            }
            int sample = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MIN_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                return source;
            }
            bitmap = upright(bitmap, source);
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            String name = renameListener != null ? renameListener.rename(source.getAbsolutePath())
                    : System.currentTimeMillis() + ".jpg";
            File target = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }

        private static Bitmap upright(Bitmap bitmap, File source) throws IOException {
            int orientation = new ExifInterface(source.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
    }
}
