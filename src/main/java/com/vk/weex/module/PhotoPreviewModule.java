/*
 * Exposes image preview, video playback and camera capture to Weex scripts. The camera path runs
 * in a fixed order: doCamera stores the script's callback, getPermissions either opens
 * CameraActivity for a result or asks for the missing runtime permissions, and
 * onRequestPermissionsResult opens the camera once all three are granted. onActivityResult then
 * turns the returned file path into a JSON object through takeBack and passes it to the stored
 * callback. That callback field is the only state the calls share, so onActivityResult can only
 * answer a script after doCamera has run.
 */
package com.vk.weex.module;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.aldemex.general.plugin.photo.PhotoPreview;
import com.aldemex.general.video.SimplePlayer;
import com.vk.weex.camera.CameraActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewModule extends WXModule {
    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，
     * 除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     */
    private static final int GET_PERMISSION_REQUEST = 100; //权限请求码
    /**
     * Request code used for every CameraActivity launch.
     */
    public static final int GET_PHOTO_REQUEST = 110; //请求图片的请求码
    /**
     * Set by doCamera and read later by onActivityResult; each new doCamera call replaces the
     * previous callback.
     */
    private JSCallback callback;

    /**
     * 普通图片预览，从第一张开始
     * @param object 图片资源列表
     */
    @JSMethod(uiThread = true)
    public void preview(Object object) {
        // Starts the preview at the first image by delegating with position 0.
        preview(object, 0);
    }

    @JSMethod(uiThread = true)
    public void preview(Object object, int position) {
        // A null argument returns without logging or showing anything.
        if (object == null) {
            return;
        }
        // Only a JSON array is accepted; any other type is only logged.
        if (object instanceof JSONArray) {
            Context context = mWXSDKInstance.getContext();
            // PhotoPreview is started from an Activity, so a missing or non-Activity context stops
            // here silently.
            if (context == null || !(context instanceof Activity)) {
                return;
            }
            JSONArray urlArray = (JSONArray) object;
            ArrayList<String> imageUrls = new ArrayList<>(urlArray.size());
            for(int i = 0; i < urlArray.size(); i++) {
                // getString turns each element into a string, so non-string entries are passed on
                // as their text form.
                imageUrls.add(urlArray.getString(i));
            }
            // Clamps the start index into the list, e.g. with 3 URLs a position of 5 becomes
            // min(2, 5) = 2, and -1 becomes 0; an empty list gives max(0, -1) = 0.
            int realIndex = Math.max(0, Math.min(imageUrls.size() - 1, position));
            PhotoPreview.builder()
                    .setPhotos(imageUrls)
                    .setShowDeleteButton(false)
                    .setCurrentItem(realIndex)
                    .start((Activity) mWXSDKInstance.getContext());
        } else {
            KLog.i("marvin", "weex 预览图片错误:" + object.toString());
        }
    }

    /**
     * 预览视频
     */
    @JSMethod(uiThread = true)
    public void videoPreview(String url){
        // The URL is handed to SimplePlayer under the "source" extra without any check.
        Intent intent = new Intent(mWXSDKInstance.getContext(), SimplePlayer.class);
        intent.putExtra("source", url);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 打开相机
     */
    @JSMethod(uiThread = true)
    public void doCamera(JSCallback callback) {
        this.callback = callback;
        // The context is cast to Activity, so a non-Activity context throws a ClassCastException
        // here.
        getPermissions((Activity)mWXSDKInstance.getContext());
    }

    private void getPermissions(Activity activity) {
        // Before Android 6.0 these permissions are granted at install time, so the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasAudioPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (hasStoragePermission && hasAudioPermission && hasCameraPermission) {
                //拥有权限，执行事件
                Intent intent = new Intent(activity, CameraActivity.class);
                activity.startActivityForResult(intent, GET_PHOTO_REQUEST); //跳转到相机页面
            } else {
                // All three permissions are requested even if some are already granted; this
                // array's order (storage, audio, camera) is the index order that
                // onRequestPermissionsResult reads.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        GET_PERMISSION_REQUEST);
            }
        } else {
            //没有涉及到权限使用的情况下，执行下面的操作
            Intent intent = new Intent(activity, CameraActivity.class);
            activity.startActivityForResult(intent, GET_PHOTO_REQUEST); //跳转到相机页面
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers the request issued by getPermissions.
        if (requestCode == GET_PERMISSION_REQUEST) {
            if (grantResults.length >= 1) {
                // Indexes 0, 1 and 2 follow the order of the permission array passed to
                // requestPermissions.
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;//录音权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;//相机权限
                //如果有权限没有被允许
                if (!writeGranted || !recordPermissionGranted || !cameraPermissionGranted) {
                    // If any permission is denied, only a toast is shown and the stored callback
                    // is never invoked.
                    Toast.makeText(mWXSDKInstance.getContext(), "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                } else {
                    //全部权限通过，可以进行下一步操作。。。
                    ((Activity)mWXSDKInstance.getContext()).startActivityForResult(new Intent(mWXSDKInstance.getContext(), CameraActivity.class), GET_PHOTO_REQUEST); //跳转到相机页面
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is chosen by resultCode alone: 101 means a photo, 102 a video, 103 no camera
        // permission. requestCode is not checked.
        if (resultCode == 101) {//返回图片类型
            Log.i("CJT", "picture");
            String path = data.getStringExtra("path");
            Object result = takeBack(path);
            // Relies on doCamera having stored the callback before the camera was opened.
            callback.invoke(result);
        } else if (resultCode == 102) {//返回视频类型
            Log.i("CJT", "video");
            String path = data.getStringExtra("path");
            String url = data.getStringExtra("url");
            // For videos the script receives the "url" extra, not "path".
            Object result = takeBack(url);
            callback.invoke(result);
        }else if(resultCode == 103){//没有相机权限
            // No callback is invoked in this case; the script gets only a toast.
            Toast.makeText(mWXSDKInstance.getContext(), "请检查相机权限~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把文件路径拼装好返回给前端
     * @param path 文件路径
     * @return obj
     */
    public Object takeBack(String path) {
        // Builds {"res":1,"photos":[path]} when the file exists, otherwise {"res":0,"photos":[]};
        // a null path makes the File constructor throw a NullPointerException.
        File file = new File(path);
        JSONObject obj = new JSONObject();
        JSONArray photos = new JSONArray();

        if (file.exists()) {
            obj.put("res", 1);
            photos.add(path);
        } else {
            obj.put("res", 0);
        }

        obj.put("photos", photos);
        return obj;
    }
}
