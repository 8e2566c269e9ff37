/*
 * Reacts to an update check by making sure a download record exists for the offered version, then
 * tells an optional listener the version name. prompt reads the agent's UpdateInfo and looks up a
 * record in UpdateDao by versionName. Only when no record exists does it insert one that points at
 * a new .apk path in the app cache directory, with status 0.
 */
package com.aldemex.ibp.update;

import android.content.Context;

import com.aldemex.framework.update.UpdateInfo;
import com.aldemex.framework.update.agent.IUpdateAgent;
import com.aldemex.framework.update.inter.IUpdatePrompter;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.service.db.UpdateDao;
import com.aldemex.ibp.service.model.UpdateModel;

import java.io.File;

public class AppUpdatePrompter implements IUpdatePrompter {

    private Context context;

    private OnUpdateListener listener;

    public AppUpdatePrompter(Context context) {
        this.context = context;
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void prompt(IUpdateAgent agent) {
        if (agent == null || agent.getInfo() == null) {
            return;
        }
        UpdateInfo info = agent.getInfo();

        //查询该版本的下载记录
        UpdateDao updateDao = new UpdateDao(context);
        // The lookup is by version name, so a second prompt for the same version reuses the stored
        // record and its local path instead of creating another file.
        UpdateModel updateModel = updateDao.queryDownloadInfo(info.versionName);
        if (updateModel == null) {
            //构建下载文件
            String filePath = AppConstant.FILE_CACHE.getAppCacheDir(context) + File.separator + System.currentTimeMillis() + ".apk";
            //创建数据库记录
            updateModel = new UpdateModel();
            updateModel.setRemotePath(info.url);
            updateModel.setLocalPath(filePath);
            updateModel.setStatus(0);
            updateModel.setForce(info.isForce);
            updateModel.setUpdateContent(info.updateContent);
            updateModel.setVersion(info.versionName);
            updateDao.insertOrUpdate(updateModel);
        }
        // The listener is called whether the record was just created or already existed.
        if (this.listener != null) {
            listener.onUpdate(info.versionName);
        }
    }

    public interface OnUpdateListener {
        void onUpdate(String versionName);
    }
}
