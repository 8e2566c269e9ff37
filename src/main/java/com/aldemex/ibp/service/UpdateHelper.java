/*
 * Decides whether a stored update offer is newer than the running version and presents it.
 * checkUpdate reads every row through UpdateDao, compares each with the version from
 * getAppVersion, deletes rows that don't beat it and returns the last one that did.
 * showUpdateDialog then installs a downloaded package, does nothing, or shows CheckVersionDialog,
 * whose download button hands the version off by local broadcast.
 */
package com.aldemex.ibp.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.aldemex.framework.update.UpdateInfo;
import com.aldemex.general.util.common.AppUtils;
import com.aldemex.general.util.common.FileIOUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.main.model.VersionModle;
import com.aldemex.ibp.service.db.UpdateDao;
import com.aldemex.ibp.service.model.UpdateModel;
import com.aldemex.ibp.update.CheckVersionDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UpdateHelper {

    public static UpdateModel checkUpdate(Context context){
        UpdateDao dao = new UpdateDao(context);
        //查询数据库
        List<UpdateModel> models =dao.queryAll();
        //比较
        UpdateModel updateModel = null;
        String oldV = UpdateHelper.getAppVersion(context);
        // oldV moves up to each accepted row, so a row must beat every earlier accepted row, not
        // just the app. Say the app is 1.0, rows are read as 1.2, 1.1, 1.3, and after() ranks
        // higher versions later: 1.2 is kept, 1.1 is deleted, and 1.3 is kept and returned. The
        // result is null when nothing qualifies.
        for(UpdateModel model : models){
            //高于现在的版本
            if(model.after(oldV)){
                oldV = model.getVersion();
                updateModel = model;
            } else{//不高于当前版本，删除数据库记录
                dao.deleteModel(model);
            }
        }
        return updateModel;
    }


    public static String getAppVersion(Context context){
        // Sources are tried in order: js_catalog/dist/version.json in the files directory, then
        // the bundled asset dist/version.json, then the app's version name. A missing or
        // unreadable file leaves version empty, which moves on to the next source.
        String version = FileIOUtils.readFile2String(context.getFilesDir().getAbsolutePath() + File.separator + "js_catalog" + "/dist/version.json");
        if(TextUtils.isEmpty(version)){
            try {
                AssetManager assetManager = context.getAssets();
                InputStream inputStream = assetManager.open("dist/version.json");
                version = FileIOUtils.readFile2String(inputStream,null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(version)){
            return AppUtils.getAppVersionName();
        }else {
            Gson gson = new Gson();
            VersionModle versionModel = gson.fromJson(version, VersionModle.class);
            return versionModel.getVersion();
        }
    }

    public static void showUpdateDialog(final Activity activity, final UpdateModel model){
        // Status 3 installs straight away when the local path contains .apk, and otherwise just
        // returns. Status 1 also returns with no dialog. Any other status shows the dialog.
        if(model.getStatus() == 3){
            if(model.getLocalPath().contains(".apk")){
                installApp(activity,model.getLocalPath());
            }
            return ;
        }


        if(model.getStatus() == 1){
            return;
        }

        // 升级内容
        final UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.isForce = model.isForce();
        updateInfo.url = model.getRemotePath();
        updateInfo.updateContent = model.getUpdateContent();
        updateInfo.versionName = model.getVersion();
        final CheckVersionDialog checkVersionDialog = new CheckVersionDialog(activity, R.style.update_dialog_style);
        checkVersionDialog.setUpdateInfo(updateInfo);
        checkVersionDialog.setOnCheckListener(new CheckVersionDialog.OnCheckListener() {
            @Override
            public void onDownloadClick(boolean isDismss) {
                // 点击下载
                Intent intent = new Intent();
                // Only receivers registered with LocalBroadcastManager in this process see this.
                // The upinfo extra carries the version name, not the URL.
                intent.setAction("ACTION_DOWNLOAD_APK");
                intent.putExtra("upinfo", updateInfo.versionName);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                if (isDismss) {
                    checkVersionDialog.dismiss();
                }
            }

            @Override
            public void onCancelClick() {
                checkVersionDialog.dismiss();
            }
        });
        // Checked just before show so the dialog is never attached to an activity that is already
        // finishing.
        if (activity.isFinishing()) {
            return;
        }
        checkVersionDialog.show();
    }


    public static  void installApp(Context context, String path) {
        // The authority is the package name plus .provider, so package a.b gives a.b.provider.
        AppUtils.installApp(path, context.getApplicationInfo().packageName + ".provider");
    }

}
