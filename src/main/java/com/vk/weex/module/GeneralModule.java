/*
 * Bridges Weex JavaScript calls to Android features: toast, window brightness, the dialer, picking
 * or shooting photos with optional cropping, and uploading a file. Activity-based calls store
 * their JSCallback in jsCallbackMap under a request code and launch the camera or picker with that
 * same code. onActivityResult later turns the result into a JSON object of res and photos and
 * passes it to callbackObject, which invokes the callback once and removes it. Cropping takes two
 * activity results, and uploads run on a worker thread and return through MyHandler.
 */
package com.vk.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.aldemex.general.net.UploadFileHelper;
import com.aldemex.general.plugin.photo.PhotoPicker;
import com.aldemex.general.util.CameraUtil;
import com.aldemex.general.util.PermissionManager;
import com.aldemex.general.util.common.FileUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.general.widget.NotifySetPositioningDialog;
import com.vk.weex.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

public class GeneralModule extends WXModule {

    /**
     * Request codes double as keys into jsCallbackMap, so each kind of pending operation has one
     * callback slot. A second call of the same kind before the first returns replaces the earlier
     * callback.
     */
    private final int REQUEST_TAKE_PICTURE = 101;
    private final int REQUEST_CROP_PICTURE = 100;
    private final int REQUEST_CROP_ALBUM = 99;
    private final int REQUEST_UPLOAD_FILE = 102;

    /**
     * Message.what values that the upload thread sends to MyHandler; both are routed to the same
     * upload callback.
     */
    private final int WHAT_UPLOAD_FILE_SUCCESS = 10;
    private final int WHAT_UPLOAD_FILE_FAIL = 11;

    private MyHandler handler;

    /**
     * Absolute path of the last photo requested from the camera, set in toTakePicture and read
     * when the camera or crop-from-camera result arrives; a later camera call overwrites it.
     */
    private String takePicturePath;

    /**
     * Created lazily; entries are removed when their callback fires, so each stored JS callback is
     * invoked at most once from here.
     */
    private SparseArray<JSCallback> jsCallbackMap;

    @JSMethod(uiThread = true)
    public void toast(String msg) {
        if (msg != null) {
            Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects param as JSON with a float "brightness", applied to this activity's window only;
     * Android reads screenBrightness from 0 to 1, and a negative value means follow the system.
     * The callback gets the value in place before the change: passing 0.5 to a window never
     * changed returns brightness -1.
     */
    @JSMethod(uiThread = true)
    public void setBrightness(String param, JSCallback callback) {
        JSONObject params = JSON.parseObject(param);
        float brightness = params.getFloat("brightness");

        Activity activity = (Activity) mWXSDKInstance.getContext();

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        float originalBrightness = layoutParams.screenBrightness;
        
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);

        JSONObject result = new JSONObject();
        result.put("res", true);
        result.put("brightness", originalBrightness);

        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission;
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an activity.
     */
    @JSMethod(uiThread = true)
    public void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 233 is both the picker request code and the callback key, matched by the 233 case in
     * onActivityResult. Without an activity context or storage permission nothing is launched and
     * the callback is not invoked.
     */
    @JSMethod(uiThread = true)
    public void openImagePicker(int count, JSCallback callback) {
        if (hasActivityContext() && checkPermission("请打开【存储权限】开关，并重试选择文件操作", PermissionManager.STORAGE_PERMISSIONS)) {
            addJsCallbackMap(233, callback);
            toPhotoPicker(count, 233);
        }
    }

    /**
     * Checks against the application context; on refusal it shows a dialog leading to the app's
     * permission settings and returns false, so callers stop and the user retries after granting.
     */
    public boolean checkPermission(String message, String[] permissions) {
        boolean hasPermission = PermissionManager.getInstance()
                .checkPermissions(mWXSDKInstance.getContext().getApplicationContext(), permissions);
        if (!hasPermission) {
            openNotifySetPositioningPermissionsDialog((Activity) mWXSDKInstance.getContext(), message);
        }
        return hasPermission;
    }

    public boolean hasActivityContext() {
        return mWXSDKInstance != null && mWXSDKInstance.getContext() != null && mWXSDKInstance.getContext() instanceof Activity;
    }

    /**
     * Replaces any callback already stored under requestCode.
     */
    public void addJsCallbackMap(int requestCode, JSCallback jsCallback) {
        if (jsCallbackMap == null) {
            jsCallbackMap = new SparseArray<>();
        }
        jsCallbackMap.put(requestCode, jsCallback);
    }

    /**
     * Camera, GIF and preview are off, so only gallery images are returned; the paths come back to
     * onActivityResult under requestCode in the "SELECTED_PHOTOS" extra.
     */
    public void toPhotoPicker(int count, int requestCode) {
        PhotoPicker.builder()
                .setPhotoCount(count)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .start((Activity) mWXSDKInstance.getContext(), requestCode);
    }

    @JSMethod(uiThread = true)
    public void takePicture(JSCallback callback) {
        if (hasActivityContext() && checkPermission("请打开【相机】和【存储权限】开关，并重试拍照操作", PermissionManager.CAMERA_PERMISSIONS)) {
            addJsCallbackMap(REQUEST_TAKE_PICTURE, callback);
            toTakePicture(REQUEST_TAKE_PICTURE);
        }
    }

    /**
     * The file is named by the current milliseconds inside the cache img directory. Its path must
     * be stored before launching because the result intent is not read for it; takePictureBack and
     * the crop step use takePicturePath instead.
     */
    public void toTakePicture(int requestCode) {
        File tempDir = new File(mWXSDKInstance.getContext().getCacheDir() + "/img/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        String tempFilePath = new File(tempDir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        takePicturePath = tempFilePath;
        CameraUtil.takePicture((Activity) mWXSDKInstance.getContext(), tempFilePath, requestCode);
    }

    /**
     * Expects param JSON with "file" (a local path), "URL" and optional "reqJson". The callback is
     * stored first so both the missing-key reply, res 0, and the thread's later result can find
     * it. The handler is built here on the UI thread, so its messages are handled there.
     */
    @JSMethod(uiThread = true)
    public void uploadFile(String param, JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (jsCallbackMap == null) {
                jsCallbackMap = new SparseArray<>();
            }
            jsCallbackMap.put(REQUEST_UPLOAD_FILE, jsCallback);
            JSONObject params = JSON.parseObject(param);
            if(params.containsKey("file") && params.containsKey("URL")){
                if(handler == null){
                    handler = new MyHandler(this);
                }
                String reqJson = params.containsKey("reqJson") ? params.getString("reqJson") : null;
                String file = params.getString("file");
                String url = params.getString("URL");
                new Thread(){
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        String[] result;

                        // Uploads the compressed copy when compression produced one, otherwise the
                        // original path; the copy is deleted after the upload.
                        File compressFile = compressFile(file);
                        try {
                            result = UploadFileHelper.uploadFile(url, reqJson, compressFile == null ? file : compressFile.getAbsolutePath());
                            message.what = WHAT_UPLOAD_FILE_SUCCESS;
                        }catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A missing file yields {"false", "file is null"}, which becomes res 0
                            // below.
                            result = new String[]{"false", "file is null"};
                            message.what = WHAT_UPLOAD_FILE_FAIL;
                        }

                        if (compressFile != null) {
                            FileUtils.deleteFileSafely(compressFile);
                        }

                        JSONObject backJson = new JSONObject();
                        // res is 1 only when the helper's first element is exactly "true"; its
                        // second element is passed through as returnJson.
                        backJson.put("res", "true".equals(result[0]) ? 1 : 0);
                        backJson.put("returnJson", result[1]);

                        // The fastjson object travels as a Serializable in the message bundle and
                        // reaches callbackObject unchanged.
                        Bundle b = new Bundle();
                        b.putSerializable("uploadReturn", backJson);
                        message.setData(b);

                        handler.sendMessage(message);
                    }
                }.start();
            }else{
                JSONObject back = new JSONObject();
                back.put("res", 0);
                callback(REQUEST_UPLOAD_FILE, back.toString());
            }
        }
    }


    /**
     * Each case either builds the object for a waiting callback or starts the next step. The final
     * callbackObject runs for every code, so the two cases that only start cropping leave object
     * null; the crop callback waits under UCrop.REQUEST_CROP for the cropped file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Object object = null;
        switch (requestCode) {
            // The result code is not checked here; takePictureBack reports res 1 only if a file
            // exists at takePicturePath.
            case REQUEST_TAKE_PICTURE:
                object = takePictureBack();
                break;
            case REQUEST_CROP_PICTURE:
                // Crops the photo just taken, found through takePicturePath.
                if (resultCode == Activity.RESULT_OK) {
                    Uri fileUri = CameraUtil.getLocalFileUri(mWXSDKInstance.getContext(), takePicturePath);
                    CameraUtil.cropImage(mWXSDKInstance.getContext(), fileUri);
                } else {
                    // 取消拍照：照片未写出，按没有照片回答裁剪的回调
                    callbackObject(UCrop.REQUEST_CROP, selectImageBack(resultCode, data));
                }
                break;
            case REQUEST_CROP_ALBUM:
                // Crops only the first selected photo, since toPhotoPicker was asked for one; a
                // null intent starts no crop.
                if (data != null) {
                    ArrayList<String> photoList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    Uri photoUri = CameraUtil.getLocalFileUri(mWXSDKInstance.getContext(), photoList.get(0));
                    CameraUtil.cropImage(mWXSDKInstance.getContext(), photoUri);
                }
                break;
            // Matches the request code used by openImagePicker.
            case 233:
                object = selectImageBack(resultCode, data);
                break;
            case UCrop.REQUEST_CROP:
                // On success the crop output's path is checked by takeBack. On RESULT_ERROR the
                // callback gets res 0, empty photos and the error text; any other result code
                // leaves object null, so the callback receives "back is null!".
                if (resultCode == Activity.RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(data);
                    object = takeBack(resultUri.getPath());
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    JSONObject error = (JSONObject) selectImageBack(resultCode, data);
                    error.put("error", String.valueOf(UCrop.getError(data)));
                    object = error;
                }
                break;
        }
        callbackObject(requestCode, object);
    }


    /**
     * Returns {res: 1, photos: [path]} when the file exists, otherwise {res: 0, photos: []};
     * takePictureBack builds the same shape from takePicturePath.
     */
    public Object takeBack(String path) {
        File file = new File(path);

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        if (file.exists()) {
            object.put("res", 1);
            array.add(path);
        } else {
            object.put("res", 0);
        }
        object.put("photos", array);
        return object;
    }

    private Object takePictureBack() {
        File file = new File(takePicturePath);

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        if (file.exists()) {
            object.put("res", 1);
            array.add(takePicturePath);
        } else {
            object.put("res", 0);
        }
        object.put("photos", array);
        return object;
    }


    /**
     * res reflects only the result code: RESULT_OK gives 1 even when the intent has no photo list,
     * while cancel or error gives 0 with an empty photos array.
     */
    private Object selectImageBack(int resultCode, Intent data) {
        int res = 0;
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();

        if (resultCode == Activity.RESULT_OK) {
            res = 1;
            if (data != null) {
                ArrayList<String> photoList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (photoList != null) {
                    array.addAll(photoList);
                }
            }
        }
        object.put("res", res);
        object.put("photos", array);
        return object;
    }

    /**
     * Sends a string and is called only for the upload case, where uploadFile has already created
     * jsCallbackMap.
     */
    private void callback(int requestCode, String object) {
        JSCallback jsCallback = jsCallbackMap.get(requestCode);
        if (jsCallback != null) {
            jsCallbackMap.remove(requestCode);
            jsCallback.invoke((object == null ? "back is null!" : object));
        }
    }

    /**
     * The callback is removed before it is invoked, so a second result for the same code is
     * dropped; a null object is sent as "back is null!".
     */
    private void callbackObject(int requestCode, Object object) {
        if (jsCallbackMap == null) {
            return;
        }
        JSCallback jsCallback = jsCallbackMap.get(requestCode);
        if (jsCallback != null) {
            jsCallbackMap.remove(requestCode);
            jsCallback.invoke((object == null ? "back is null!" : object));
        }
    }


    /**
     * Touches outside do not close the dialog; its button opens the app's permission settings.
     */
    private void openNotifySetPositioningPermissionsDialog(final Activity activity, String msg) {
        NotifySetPositioningDialog notifySetPositioniongDialog = new NotifySetPositioningDialog(activity, R.style.notify_positioning_dialog_style, new NotifySetPositioningDialog.OnClickSettingPermissionsListener() {
            @Override
            public void onClickSettingPermissions() {
                PermissionManager.toSettingPermission(activity);
            }
        });
        notifySetPositioniongDialog.setNoticeContent(msg);
        notifySetPositioniongDialog.setCanceledOnTouchOutside(false);
        notifySetPositioniongDialog.show();
    }

    /**
     * Holds the module weakly so a message still queued does not keep the module in memory.
     */
    private class MyHandler extends Handler{

        private WeakReference<GeneralModule> weakReference;

        public MyHandler(GeneralModule generalModule){
            weakReference = new WeakReference<>(generalModule);
        }

        @Override
        public void handleMessage(Message msg) {
            weakReference.get().handleMessage(msg);
        }

    }

    /**
     * Both outcomes take the same path; the difference is carried in the JSON's res field.
     */
    private void handleMessage(Message msg){
        switch (msg.what){
            case WHAT_UPLOAD_FILE_SUCCESS:
                callbackObject(REQUEST_UPLOAD_FILE, msg.getData().getSerializable("uploadReturn"));
                break;
            case WHAT_UPLOAD_FILE_FAIL:
                callbackObject(REQUEST_UPLOAD_FILE, msg.getData().getSerializable("uploadReturn"));
                break;
        }
    }

    /**
     * Runs on the upload thread. Luban writes the compressed image into the source file's
     * directory under a millisecond .jpg name. The first output is returned, or null when the file
     * is missing, no app context exists or any exception is thrown, so the caller falls back to
     * the original path.
     */
    private static File compressFile(String path){
        List<File> compressList = null;
        try {
            File imgFile = new File(path);
            if(imgFile.exists() && Utils.getApp() != null) {
                compressList = Luban.with(Utils.getApp())
                        .ignoreBy(100)
                        .setRenameListener(new OnRenameListener() {
                            @Override
                            public String rename(String filePath) {
                                return System.currentTimeMillis() + ".jpg";
                            }
                        })
                        .setTargetDir(imgFile.getParent())
                        .load(new File(path))
                        .get();
            }
        } catch (IOException e){
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(compressList != null && compressList.size() > 0){
            return compressList.get(0);
        }else{
            return null;
        }
    }

    /**
     * The callback is stored under UCrop.REQUEST_CROP, so it answers after cropping or after a
     * cancelled shot. useCamera true shoots with REQUEST_CROP_PICTURE; false picks one gallery
     * image with REQUEST_CROP_ALBUM; onActivityResult crops either result.
     */
    @JSMethod(uiThread = true)
    public void takeEditPicture(boolean useCamera, JSCallback jsCallback){
        if(hasActivityContext()){
            if(useCamera){
                if(checkPermission("请打开【相机】和【存储权限】开关，并重试拍照操作", PermissionManager.CAMERA_PERMISSIONS)){
                    addJsCallbackMap(UCrop.REQUEST_CROP, jsCallback);
                    toTakePicture(REQUEST_CROP_PICTURE);
                }

            }else if(hasActivityContext() && checkPermission("请打开【存储权限】开关，并重试选择文件操作", PermissionManager.STORAGE_PERMISSIONS)){
                addJsCallbackMap(UCrop.REQUEST_CROP, jsCallback);
                toPhotoPicker(1, REQUEST_CROP_ALBUM);
            }
        }
    }

}
