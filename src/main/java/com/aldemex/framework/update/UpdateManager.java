/*
 * Checks for a newer app version. create reads the installed version name into a static field, and
 * check sends an asynchronous GET that carries that version as a query parameter. UpdateInfo
 * parses the response. When an update exists and is not suppressed, the prompter receives an
 * UpdateAgent, posted through VKHttp's delivery; the agent lets it download and install the
 * package or record the version as ignored. setManual and setPrompter should be called before
 * check, because the callbacks read those fields later.
 */
package com.aldemex.framework.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aldemex.framework.update.agent.IUpdateAgent;
import com.aldemex.framework.update.inter.IUpdatePrompter;
import com.aldemex.general.net.DownloadFileManager;
import com.aldemex.general.net.FileCallback;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.AppUtils;
import com.aldemex.http.VKHttp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查 App 新版本：在子线程请求版本信息，有新版本时在主线程交给提示者
 * <p>
 * UpdateManager.create(context).setManual(false).setPrompter(prompter).check();
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private static final String CHECK_VERSION_URL = "http://api.example/servers.api/appVersionApi/checkVersion";

    /**
     * 被用户忽略的版本名
     */
    private static final String KEY_IGNORE_VERSION = "UPDATE_IGNORE_VERSION";

    /**
     * 当前 App 的版本名，create 时设置；为空时 UpdateInfo 不认为有更新
     */
    public static String mAppVersion;

    private final Context mContext;

    /**
     * 用户手动检查时为 true，这时被忽略的版本也会提示
     */
    private boolean mManual;

    private IUpdatePrompter mPrompter;

    private UpdateManager(Context context) {
        mContext = context;
    }

    public static UpdateManager create(Context context) {
        // Only the application context is kept, so the manager and its callbacks do not hold on to
        // the context the caller passed.
        Context appContext = context.getApplicationContext();
        try {
            // mAppVersion is static, so each create overwrites the value that every instance
            // reads. A missing package leaves it null, and check then returns without sending a
            // request.
            mAppVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mAppVersion = null;
        }
        return new UpdateManager(appContext);
    }

    public UpdateManager setManual(boolean manual) {
        mManual = manual;
        return this;
    }

    public UpdateManager setPrompter(IUpdatePrompter prompter) {
        mPrompter = prompter;
        return this;
    }

    public void check() {
        // Null, empty or whitespace-only version names end the check here, since there is nothing
        // to send as the current version.
        if (!StringUtil.isNotEmpty(mAppVersion, true)) {
            Log.e(TAG, "取不到当前版本号");
            return;
        }
        String url;
        try {
            // The version is URL-encoded as UTF-8 so that names containing spaces or symbols, such
            // as "1.2 beta", survive as query text. Java always supports UTF-8, so the catch
            // cannot be reached in practice.
            url = CHECK_VERSION_URL + "?platform=android&version=" + URLEncoder.encode(mAppVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Request request = new Request.Builder().url(url).get().build();
        // enqueue runs the request on OkHttp's dispatcher threads, so both callbacks below run off
        // the calling thread.
        VKHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "检查更新失败", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx statuses and responses without a body are only logged, and no prompt
                    // is shown.
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.e(TAG, "检查更新失败:" + response.code());
                        return;
                    }
                    // Any read or parse exception is logged rather than thrown, so a bad payload
                    // just ends the check.
                    onVersionInfo(UpdateInfo.parse(response.body().string()));
                } catch (Exception e) {
                    Log.e(TAG, "检查更新失败", e);
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return above.
                    response.close();
                }
            }
        });
    }

    /**
     * Runs on the network callback thread. It filters out the no-update case and ignored versions
     * before handing off to the prompter.
     */
    private void onVersionInfo(final UpdateInfo info) {
        if (!info.hasUpdate) {
            return;
        }
        String ignored = SharedPreferencesHelper.getInstance(mContext).getString(KEY_IGNORE_VERSION);
        // Automatic checks skip the version that the user stored through ignore; manual checks
        // prompt for it anyway.
        if (!mManual && ignored.equals(info.versionName)) {
            return;
        }
        // The prompt is posted through the delivery rather than run on the OkHttp thread.
        // mPrompter is read when the runnable runs, and no prompt is shown if it is null.
        VKHttp.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (mPrompter != null) {
                    mPrompter.prompt(new UpdateAgent(info));
                }
            }
        });
    }

    /**
     * An inner class, so it can reach mContext. Each instance wraps one parsed UpdateInfo for the
     * prompter.
     */
    private class UpdateAgent implements IUpdateAgent {
        private final UpdateInfo mInfo;

        UpdateAgent(UpdateInfo info) {
            mInfo = info;
        }

        @Override
        public UpdateInfo getInfo() {
            return mInfo;
        }

        /**
         * 下载安装包到 files 目录，下载完后打开安装界面
         */
        @Override
        public void update() {
            // The package is saved in the app's files directory with its md5 as the file name, so
            // different versions land in different files.
            final String path = new File(mContext.getFilesDir(), mInfo.md5).getAbsolutePath();
            // Passing false queues the download behind any downloads already waiting, and
            // mInfo.size is passed as the known length.
            DownloadFileManager.getInstance().addDownloadFile(false, mInfo.url, mInfo.size, path, new FileCallback() {
                @Override
                public boolean onError(int reqCode, int responseCode, Exception exception) {
                    Log.e(TAG, "下载新版本失败", exception);
                    return false;
                }

                @Override
                public void downloadProgress(long completeLength, long contentLength) {
                }

                @Override
                public void onSuccess(okhttp3.Response response) {
                    // Installation starts only after onSuccess, and the file is shared through the
                    // "<package>.provider" authority.
                    AppUtils.installApp(path, mContext.getPackageName() + ".provider");
                }
            });
        }

        /**
         * 可忽略的版本，之后自动检查时不再提示
         */
        @Override
        public void ignore() {
            // Versions not marked ignorable are never stored, so their prompt comes back on the
            // next automatic check.
            if (mInfo.isIgnorable) {
                SharedPreferencesHelper.getInstance(mContext).putString(KEY_IGNORE_VERSION, mInfo.versionName);
            }
        }
    }
}
