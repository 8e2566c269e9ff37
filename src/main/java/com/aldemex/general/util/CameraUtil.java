/*
 * Starts camera capture and two kinds of crop screen for an Activity, and turns file paths into
 * URIs that another app can use. Each method that takes a path chooses a FileProvider content URI
 * on Android N and later, and a plain file URI before that. The provider authority is the package
 * name plus ".provider". Results come back through the calling activity's onActivityResult, under
 * the given request code, or under UCrop's own code for cropImage.
 */
package com.aldemex.general.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.aldemex.general.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class CameraUtil {

    /**
     * 打开相机拍照
     *
     * @param path
     * @param requestCode
     */
    public static final void takePicture(Activity activity, String path, int requestCode) {
        // 拍照后的图片全路径文件名
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
        // If no app can handle the capture action, the method returns without starting anything,
        // so the caller never receives a result for this request code.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The camera app writes to the given path, so its folder must exist first; for
        // "/x/photos/a.jpg" this creates "/x/photos" if it is missing.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        Uri imageUri = null;
        // From Android N, passing a file URI to another app throws FileUriExposedException, so the
        // path is wrapped in a content URI from the app's FileProvider instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authorities = activity.getApplicationInfo().packageName + ".provider";
            imageUri = FileProvider.getUriForFile(activity.getApplicationContext(), authorities, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        if (imageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取本地文件Uri
     *
     * @param localPath
     */
    public static Uri getLocalFileUri(Context context, String localPath) {
        // Uses the same URI choice as takePicture, but creates no folders.
        Uri imageUri = null;
        File file = new File(localPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authorities = context.getApplicationInfo().packageName + ".provider";
            imageUri = FileProvider.getUriForFile(context.getApplicationContext(), authorities, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }


    /**
     * 裁剪头像
     *
     * @param context
     * @param uri
     */
    public static void cropImage(Context context, Uri uri) {
        // The crop result always goes to one fixed file in the cache directory, so each crop
        // replaces the previous one.
        Uri destinationUri = Uri.fromFile(new File(context.getCacheDir(), "SampleCropImage.jpeg"));
        UCrop uCrop = UCrop.of(uri, destinationUri);
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        // Equal width and height give a square frame; 3 by 3 is the same ratio as 1 by 1.
        options.withAspectRatio(3f, 3f);//设置方形选框
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setShowCropGrid(false);
        options.setStatusBarColor(context.getResources().getColor(R.color.primary_color));
        options.setToolbarColor(context.getResources().getColor(R.color.primary_color));
        // The context is cast to Activity, so passing an application or service context throws
        // ClassCastException.
        uCrop.withOptions(options).start((Activity) context);

    }

    /**
     * 剪切图片
     *
     * @param activity
     * @param uri
     * @param outputPath
     */
    public static final void cropPhoto(Activity activity, String uri, String outputPath, int requestCode) {
        // Everything sits inside the try, so errors are printed and the method returns without
        // starting a crop. Examples are a path outside the FileProvider's configured roots, or no
        // app for this action.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");//com.android.camera.action.CROP是系统内部图片裁剪的控件com.android.camera是包名
            //对应是否需要临时访问的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the crop app read the input content URI that is set as the intent's data
                // below.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra("crop", "true");//使图片处于可裁剪状态
            intent.putExtra("aspectX", 1);//裁剪框的比例为1：1
            intent.putExtra("aspectY", 1);
            // The output is 250 by 250 pixels, which matches the 1:1 box set just above.
            intent.putExtra("outputX", 250);//输出图片大小
            intent.putExtra("outputY", 250);
            intent.putExtra("outputFormat", "JPEG");//输出图片格式
            intent.putExtra("noFaceDetection", true);//关闭人脸检测
            // With return-data false, the crop app writes the image to EXTRA_OUTPUT instead of
            // returning it as a bitmap in the result intent.
            intent.putExtra("return-data", false); //不直接返回bitmap
            //设置所需要裁剪的图片
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配android N
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(uri));
            } else {
                imageUri = Uri.fromFile(new File(uri));
            }
            intent.setDataAndType(imageUri, "image/*");
            //设置返回
            Uri outputUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //裁剪后的图片保存到指定的URI
                outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(outputPath));
                //临时访问
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // The read flag covers the intent's data URI, not EXTRA_OUTPUT, so the output URI
                // is granted for writing and reading to every package that resolves this intent.
                // The query runs after setDataAndType, so matching also uses the image type.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                outputUri = Uri.fromFile(new File(outputPath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);// 输出路径
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
