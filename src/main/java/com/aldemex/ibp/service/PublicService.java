/*
 * Runs app-wide background work as a started Android service: on creation it registers a local
 * broadcast receiver for a fixed set of action strings, marks interrupted download records as
 * failed, and starts a batch of startup requests plus a background step that installs or refreshes
 * the script bundle on disk. After that, work is triggered through local broadcasts; the receiver
 * maps each action to a private handler, and most handlers report back by sending their own local
 * broadcasts. Two fields are shared across calls: a flag that stops city-project requests from
 * overlapping, and the last reported download percentage, which throttles progress updates.
 */
package com.aldemex.ibp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.socks.library.KLog;
import com.aldemex.framework.update.UpdateManager;
import com.aldemex.general.net.DownloadFileManager;
import com.aldemex.general.net.FileCallback;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.IncrementUpdateUtils;
import com.aldemex.general.util.ZipUtils;
import com.aldemex.general.util.common.AppUtils;
import com.aldemex.general.util.common.FileIOUtils;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.AppApplication;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.guide.AdvertisingModel;
import com.aldemex.ibp.login.LoginCallback;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.LoginModel;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.dao.ContractDao;
import com.aldemex.ibp.main.model.CityProjectListModel;
import com.aldemex.ibp.main.model.ContractModel;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.model.VersionModle;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.receiver.NotificationHelper;
import com.aldemex.ibp.service.db.UpdateDao;
import com.aldemex.ibp.service.model.UpdateModel;
import com.aldemex.ibp.update.AppUpdatePrompter;
import com.vk.weex.WXPageActivity;
import com.vk.weex.widget.NormalDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.Response;

@SuppressWarnings("all")
@NBSInstrumented
public class PublicService extends Service {


    /**
     * Starts the service with an explicit intent; by Android rules, onCreate (and so the whole
     * startup batch) runs only when no instance is already running, while repeated calls only
     * reach onStartCommand.
     */
    public static void startPublicService(Context context) {
        Intent intent = new Intent(context, PublicService.class);
        context.startService(intent);
    }

    /**
     * Stops the service, which leads to onDestroy and so to unregistering the broadcast receiver;
     * actions broadcast after that are not handled until the service is started again.
     */
    public static void stopPublicService(Context context) {
        Intent intent = new Intent(context, PublicService.class);
        context.stopService(intent);
    }


    /**
     * Set when a city-project request starts and cleared in requestAllCityProjectBack, which both
     * the success and error callbacks reach, so a second ACTION_REQUEST_MARKET arriving while a
     * request is outstanding is dropped rather than queued.
     */
    private boolean requestCityMarketRunning = false;
    /**
     * Last whole percentage sent out for the current download; reset to 0 when a download starts
     * and used by both the zip and APK progress callbacks to skip repeated values.
     */
    private int preDownloadApkProgress = 0;

    /**
     * Posts the grant type to the grant endpoint and, on a successful response for "vsh" only,
     * records the grant through UserHelper.saveVSHType(true) so later ACTION_PUSH_WEBVIEW
     * broadcasts skip the consent dialog, then opens the page; a failed response shows the server
     * message as a centered toast, and transport errors are ignored.
     */
    public void grantTypeAction(String grantType, String webUrl, String webTitle, boolean isVsh, int closeLevel) {
        Map<String, String> params = new HashMap<>();
        params.put("grantType", grantType);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_POST_USERSAPI_GRANT, params, null, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (responseModel.isSuccess()) {
                    try {
                        if (grantType.equals("vsh")) {
                            UserHelper.saveVSHType(true);
                            openWeb(webUrl, webTitle, isVsh, closeLevel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Gravity is set before showing so this message appears centered on screen.
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort(responseModel.getRes().getMsg());
                }
            }

            @Override
            public void onError(ResponseModel responseModel) {
            }
        });
    }


    /**
     * Returns whatever restart mode the base Service implementation chooses; all real work starts
     * in onCreate and in the broadcast receiver, not here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning null means clients cannot bind; the service is only started and stopped.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches on the action string, and each branch reads its own extras; an action only
     * arrives here if it is also added to the filter in onCreate, so new actions need both places
     * changed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            KLog.e("marvin", "webUrl2222 :" + action + "   ");
            if ("ACTION_SET_JPUSH_ALIAS".equals(action)) {
                // A missing extra gives null, which setJPushAlias ignores as empty.
                setJPushAlias(intent.getStringExtra("JPUSH_ALIAS"));
            } else if ("ACTION_DELETE_JPUSH_ALIAS".equals(action)) {
                deleteJPushAlias();
            } else if ("ACTION_REQUEST_MARKET".equals(action)) {
                requestAllCityProject();
            } else if ("ACTION_DOWNLOAD_APK".equals(action)) {
                // The "upinfo" extra is the key UpdateDao uses to find the download record, and it
                // is also passed on to the progress notification.
                downloadApkOrZipFiles(intent.getStringExtra("upinfo"));
            } else if ("ACTION_UPDATE_CONTRACT".equals(action)) {
                updateContract();
            } else if ("ACTION_AGAIN_LOGIN".equals(action)) {
                againLogin();
            } else if ("ACTION_PUSH_WEBVIEW".equals(action)) {
                String webTitle = intent.getStringExtra("WEB_ACTIVITY_TITLE");
                String webUrl = intent.getStringExtra("INTENT_KEY.WEB_URL");
                // Defaults apply when the sender leaves these out: close level 0 and a non-"vsh"
                // launch.
                int closeLevel = intent.getIntExtra("WEB_ACTIVITY_closeLevel", 0);
                boolean isVsh = intent.getBooleanExtra("WEB_ACTIVITY_isVSH", false);//是否是vsh跳转过来的
                KLog.e("marvin", "webUrl111 :" + webUrl + "   " + webTitle);
                // Three paths: a "vsh" launch with the grant already saved opens at once; one
                // without it shows a consent dialog whose confirm button goes through
                // grantTypeAction and opens only after the server accepts; any other launch opens
                // directly.
                if (isVsh) {
                    KLog.e("marvin", "webUrl111 :    666");
                    if (UserHelper.getVSHType()) {
                        KLog.e("marvin", "webUrl111 :    7777");
                        openWeb(webUrl, webTitle, isVsh, closeLevel);
                    } else {
                        KLog.e("marvin", "webUrl111 :    8888");
                        // The dialog is built on the activity returned by
                        // AppApplication.getActivity(), because a dialog needs an activity context
                        // and the service cannot host one.
                        NormalDialog normalDialog = new NormalDialog(AppApplication.getActivity(), R.style.notify_positioning_dialog_style);
                        normalDialog.setData("", "即将打开万生活页面，您在使用该服务时，应同意万生活的服务规则，并受其约束。").setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                            @Override
                            public boolean onClickDone() {
                                grantTypeAction("vsh", webUrl, webTitle, isVsh, closeLevel);
                                return true;
                            }

                            @Override
                            public boolean onClickCancel() {
                                return true;
                            }
                        }).setDoneText("同意").show();
                    }
                } else {
                    KLog.e("marvin", "webUrl111 :    999");
                    // Close level is forced to 0 here, which has no effect because openWeb reads
                    // it only for "vsh" launches.
                    openWeb(webUrl, webTitle, isVsh, 0);
                }
            } else if ("ACTION_MENU_PERMISSION_REQUEST".equals(action)) {
                getMenuPermission();
            } else if ("ACTION_UPDATE_USER_DEFAULT_COMPANY".equals(action)) {
                getUserDefaultCompany();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Each action listed here must have a matching branch in the receiver; the filter only
        // decides which local broadcasts are delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SET_JPUSH_ALIAS");
        intentFilter.addAction("ACTION_DELETE_JPUSH_ALIAS");
        intentFilter.addAction("ACTION_REQUEST_MARKET");
        intentFilter.addAction("ACTION_DOWNLOAD_APK");
        intentFilter.addAction("ACTION_UPDATE_CONTRACT");
        intentFilter.addAction("ACTION_AGAIN_LOGIN");
        intentFilter.addAction("ACTION_MENU_PERMISSION_REQUEST");
        intentFilter.addAction("ACTION_UPDATE_USER_DEFAULT_COMPANY");
        intentFilter.addAction("ACTION_PUSH_WEBVIEW");
        // LocalBroadcastManager delivers only broadcasts sent inside this process, so these
        // actions cannot be triggered by other apps.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);
        // 下载由本服务发起，进程结束即中断：创建时仍记为下载中(1)的是上次运行没下完的，记为失败(2)以便重新下载
        UpdateDao updateDao = new UpdateDao(getApplicationContext());
        for (UpdateModel updateModel : updateDao.queryAll()) {
            if (updateModel.getStatus() == 1) {
                updateModel.setStatus(2);
                updateDao.insertOrUpdate(updateModel);
            }
        }
        // These requests start one after another without waiting for each other's results; each
        // one reports through its own callback, thread or broadcast, so their completion order is
        // not fixed.
        requestRegisterCity();
        requestAllCityProject();
        requestBaseData();
        requestAdData();
        checkVersion();
        checkAutoLogin();
        // RxJava is used only to run startUpInit on an IO scheduler thread so file copying stays
        // off the main thread; the mapped 0 is discarded and subscribe has no consumer.
        Observable.just(getApplicationContext()).map(context -> {
            startUpInit(context);
            return 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }


    /**
     * Builds a WebViewActivity intent carrying the title and the "WEB_URL" extra; for "vsh"
     * launches made while a WXPageActivity is in front, it first finishes that page with a result,
     * then starts the web page from whichever activity AppApplication.getActivity() returns at
     * that point.
     */
    private void openWeb(String webUrl, String webTitle, boolean isVsh, int closeLevel) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("WEB_ACTIVITY_TITLE", webTitle);
        intent.putExtra("WEB_URL", webUrl);
        KLog.e("marvin", "webUrl :" + webUrl + "   " + webTitle);
        if (isVsh) {
            if (AppApplication.getActivity() instanceof WXPageActivity) {
                WXPageActivity activity = (WXPageActivity) AppApplication.getActivity();
                try {
                    // Example: closeLevel 3 stores 2 as CLOSE_PAGE_COUNT in the result; closeLevel
                    // 0 or 1 stores nothing, so only the current page's result is set and it
                    // finishes.
                    if (closeLevel > 1) {
                        activity.setBackResult("CLOSE_PAGE_COUNT", (closeLevel - 1));
                    }
                    activity.setResultData();
                    // Exceptions while setting the result or finishing are swallowed so the web
                    // page below still opens.
                    activity.finish();
                } catch (Exception ex) {

                }
            }
        }
        // Starting from an activity rather than the service context means the intent needs no
        // new-task flag.
        AppApplication.getActivity().startActivity(intent);
    }

    /**
     * 注册注册的城市
     */
    private void requestRegisterCity() {
        // Parses the raw response with fastjson and stores body.cityList, serialized back to a
        // JSON string, under REGISTER_CITY; a failed response or a missing key leaves the previous
        // stored value in place.
        IbpHttpManager.RequestAsyncManager.requestPostNoBody(AppConstant.SERVER_URL.URL_REGISTER_CITY, null, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (responseModel.isSuccess()) {
                    JSONObject jsonObject = JSON.parseObject(responseModel.getResponseContent());
                    if (jsonObject.containsKey("body")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        if (body.containsKey("cityList")) {
                            // Only the array is serialized back to text, so the stored string is
                            // the list alone, not the whole response body.
                            String cityStr = JSON.toJSONString(body.getJSONArray("cityList"));
                            Log.i("marvin", "City Back:" + cityStr);
                            SharedPreferencesHelper.getInstance(getApplicationContext()).putString("REGISTER_CITY", cityStr);
                        }
                    }
                }
                // ACTION_GET_REGISTER_CITY is sent on success, on a failed response and on error
                // alike, so listeners always get a signal and then read whatever is stored.
                Intent intent = new Intent("ACTION_GET_REGISTER_CITY");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            @Override
            public void onError(ResponseModel responseModel) {
                Intent intent = new Intent("ACTION_GET_REGISTER_CITY");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * 查询所有项目信息列表
     */
    private void requestAllCityProject() {
        if (requestCityMarketRunning) {
            return;
        }
        requestCityMarketRunning = true;
        // Success and error both end in requestAllCityProjectBack, which sends the result
        // broadcast and clears the in-flight flag.
        IbpHttpManager.RequestAsyncManager.requestPostNoBody(AppConstant.SERVER_URL.URL_ALL_CITY_PROJECT, CityProjectListModel.class, new IbpHttpManager.IbpHttpCallback<CityProjectListModel>() {
            @Override
            public void onSuccess(ResponseModel<CityProjectListModel> responseModel) {
                if (responseModel.isSuccess()) {
                    // 先去掉没有项目的城市：保存线程和接收广播的页面用的是同一个列表，不能在保存时再改
                    responseModel.getBody().getValidCityList();
                    // The list is saved on a separate plain thread so the result broadcast below
                    // does not wait for the storage write.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MarketHelper.saveCityProjectList(responseModel.getBody());
                        }
                    }).start();
                }
                // Reached on failed responses as well; getBody() may then be null, and
                // requestAllCityProjectBack leaves out the extra in that case.
                requestAllCityProjectBack(responseModel.getBody());
            }

            @Override
            public void onError(ResponseModel responseModel) {
                requestAllCityProjectBack(null);
            }
        });
    }

    /**
     * Listeners tell failure from success by whether the CityProjectListModel extra is present;
     * Intent.putExtra needs the model to be Serializable or Parcelable.
     */
    private void requestAllCityProjectBack(CityProjectListModel cityProjectListModel) {
        Intent intent = new Intent("ACTION_GET_MARKET_RETURN");
        if (cityProjectListModel != null) {
            intent.putExtra("CityProjectListModel", cityProjectListModel);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        // The flag is cleared only after the broadcast is queued, so a request made from a
        // listener of that broadcast is not rejected as a duplicate.
        requestCityMarketRunning = false;
    }

    /**
     * Reads body.androidUrl from the raw response and stores it under APK_URL; if the body is
     * absent, the exception is caught and the stored URL stays as it was, and transport errors are
     * ignored.
     */
    private void requestBaseData() {
        IbpHttpManager.RequestAsyncManager.requestPostNoBody(AppConstant.SERVER_URL.URL_BASE_INFO, null, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (responseModel.isSuccess()) {
                    try {
                        KLog.e("marvin", "QC URL:" + responseModel.getResponseContent());
                        JSONObject jsonObject = JSON.parseObject(responseModel.getResponseContent());
                        String apkUrl = jsonObject.getJSONObject("body").getString("androidUrl");
                        SharedPreferencesHelper.getInstance(getApplicationContext()).putString("APK_URL", apkUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ResponseModel responseModel) {

            }
        });
    }

    private void checkVersion() {
        // Runs an automatic, non-manual version check and hands any result to AppUpdatePrompter.
        UpdateManager.create(this).setManual(false).setPrompter(new AppUpdatePrompter(getApplicationContext())).check();
    }

    /**
     * Runs on its own thread because it uses the synchronous request and then may block on the
     * image download in preLoadingAdImage; Glide's FutureTarget.get must not be called on the main
     * thread.
     */
    private void requestAdData() {
        Thread adThread = new Thread() {
            @Override
            public void run() {
                ResponseModel<AdvertisingModel> model = IbpHttpManager.RequestSynchronizeManager.requestPostNoBody(
                        AppConstant.SERVER_URL.URL_ADVERTISING, AdvertisingModel.class, "json/ad.json");
                if (model != null && model.isSuccess() && model.getBody() != null) {
                    AdvertisingModel advertisingModel = model.getBody();
                    String tempAdInfo = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("ADVERTISING_INFO");
                    // Reuse rule: if the stored ad has the same image URL and its cached file
                    // still exists, only the id and link are refreshed and the existing local path
                    // is kept; otherwise the image is downloaded again.
                    if (!TextUtils.isEmpty(tempAdInfo)) {
                        AdvertisingModel localModel = JSON.parseObject(tempAdInfo, AdvertisingModel.class);
                        // The existence check is needed because the stored path points into
                        // Glide's disk cache, which may have removed the file since it was saved.
                        if (localModel.getAdImg().equals(advertisingModel.getAdImg()) && (new File(localModel.getLocalCacheImagePath()).exists())) {
                            KLog.d("marvin_load_image", "加载广告图片，已存在，不需要加载:" + localModel.getLocalCacheImagePath());
                            localModel.setAdId(advertisingModel.getAdId());
                            localModel.setAdUrl(advertisingModel.getAdUrl());
                            SharedPreferencesHelper.getInstance(getApplicationContext()).putString("ADVERTISING_INFO", JSON.toJSONString(localModel));
                            return;
                        }
                    }
                    preLoadingAdImage(advertisingModel);
                }
            }
        };

        adThread.start();
    }


    /**
     * An ad without an image or id clears ADVERTISING_INFO to an empty string so a stale ad is no
     * longer stored; otherwise the image is downloaded to a file sized to the screen, and the ad
     * is saved with that path only if the file exists.
     */
    private void preLoadingAdImage(AdvertisingModel advertisingModel) {
        if (TextUtils.isEmpty(advertisingModel.getAdImg()) || TextUtils.isEmpty(advertisingModel.getAdId())) {
            SharedPreferencesHelper.getInstance(getApplicationContext()).putString("ADVERTISING_INFO", "");
            return;
        }
        KLog.i("marvin_load_image", "下载广告图片 开始：" + advertisingModel.getAdImg());
        int width = Utils.getScreenWidth();
        int height = Utils.getScreenHeight();
        // download().submit() fetches the original file into Glide's cache and returns a future;
        // get() below blocks this worker thread until the file is ready or the load fails.
        FutureTarget<File> futureTarget = Glide.with(this).download(advertisingModel.getAdImg()).submit(width, height);
        File resourceFile = null;
        try {
            resourceFile = futureTarget.get();
            KLog.i("marvin_load_image", "下载广告图片 返回：" + advertisingModel.getAdImg() + "\n" + resourceFile.exists() + " " + resourceFile.length() + " " + resourceFile.getAbsolutePath());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // After an interrupt or a failed load, resourceFile stays null, so nothing is written and
        // the previously stored ad info is kept.
        if (resourceFile != null && resourceFile.exists()) {
            advertisingModel.setLocalCacheImagePath(resourceFile.getAbsolutePath());
            SharedPreferencesHelper.getInstance(getApplicationContext()).putString("ADVERTISING_INFO", JSON.toJSONString(advertisingModel));
        }
    }

    private void deleteJPushAlias() {
        // The fixed sequence constant tags this JPush operation, the same one used when setting
        // the alias.
        JPushInterface.deleteAlias(getApplicationContext(), AppConstant.NORMAL.JPUSH_ALIAS_SEQUENCE);
    }

    /**
     * Null or empty aliases are ignored, so a broadcast without the extra changes nothing.
     */
    private void setJPushAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        JPushInterface.setAlias(getApplicationContext(), AppConstant.NORMAL.JPUSH_ALIAS_SEQUENCE, alias);
    }

    /**
     * 下载App
     */
    private void downloadApkOrZipFiles(String upInfo) {
        UpdateDao fileDao = new UpdateDao(getApplicationContext());
        UpdateModel fileModel = fileDao.queryDownloadInfo(upInfo);
        if (fileModel.getStatus() == 3 && (new File(fileModel.getLocalPath())).exists()) {
            return;
        }
        if (fileModel.getStatus() == 1) {
            return;
        }
        fileModel.setStatus(1);
        fileDao.insertOrUpdate(fileModel);
        // Resetting to 0 ensures the first progress value different from 0 in the new download
        // gets reported.
        preDownloadApkProgress = 0;

        // Any remote path containing ".zip" is treated as a script bundle; every other path is
        // treated as an APK.
        if (fileModel.getRemotePath().contains(".zip")) {//JS文件
            // Replaces the last three characters of the local path with "zip", e.g.
            // "/files/bundle.apk" becomes "/files/bundle.zip"; the change reaches the database
            // when the success or error callback saves the record.
            fileModel.setLocalPath(fileModel.getLocalPath().trim().substring(0, fileModel.getLocalPath().length() - 3) + "zip");
            DownloadFileManager.getInstance().downloadJSZipFile(
                    fileModel.getRemotePath(), fileModel.getFileSize(), fileModel.getLocalPath(), new FileCallback() {
                        @Override
                        public void onSuccess(Response response) {
                            try {
                                fileModel.setStatus(3);
                                fileDao.insertOrUpdate(fileModel);
                                // Unzips into temp_catalog rather than the live js_catalog;
                                // startUpInit moves that folder into place on the next service
                                // creation.
                                String targetPath = PublicService.this.getFilesDir().getAbsolutePath() + File.separator + "temp_catalog";
                                ZipUtils.UnZipFolder(fileModel.getLocalPath(), targetPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public boolean onError(int status, int code, Exception errorException) {
                            fileModel.setStatus(2);
                            fileDao.insertOrUpdate(fileModel);
                            return false;
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize) {
                            // Multiplying before dividing keeps whole-percent precision in long
                            // arithmetic, e.g. 5,242,880 of 10,485,760 bytes gives 524,288,000 /
                            // 10,485,760 = 50; only a change in that value updates the
                            // notification and broadcasts ACTION_DOWNLOAD_PROGRESS.
                            int progress = (int) ((currentSize * 100) / totalSize);
                            if (preDownloadApkProgress != progress) {
                                createDownloadNotification(upInfo, progress);
                                preDownloadApkProgress = progress;
                                Intent intent = new Intent("ACTION_DOWNLOAD_PROGRESS");
                                intent.putExtra("PROGRESS", progress);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });
        } else // APK
        {
            DownloadFileManager.getInstance().addDownloadFile(false,
                    fileModel.getRemotePath(), fileModel.getFileSize(), fileModel.getLocalPath(),
                    new FileCallback() {
                        @Override
                        public void onSuccess(Response response) {
                            fileModel.setStatus(3);
                            fileDao.insertOrUpdate(fileModel);
                            try {
                                // Mode 604 gives the owner read-write and other users read access
                                // to the file, so a process outside the app can read the package;
                                // the command's exit result is not checked.
                                String[] command = {"chmod", "604", fileModel.getLocalPath()};
                                Runtime runtime = Runtime.getRuntime();
                                runtime.exec(command);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Installation starts only after status 3 is saved, so a new download
                            // request for the same record is skipped while its file exists.
                            UpdateHelper.installApp(PublicService.this, fileModel.getLocalPath());
                        }

                        @Override
                        public boolean onError(int status, int code, Exception errorException) {
                            fileModel.setStatus(2);
                            fileDao.insertOrUpdate(fileModel);
                            return false;
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize) {
                            // Same whole-percent throttling as the zip branch, sharing the same
                            // last-value field.
                            int progress = (int) ((currentSize * 100) / totalSize);
                            if (preDownloadApkProgress != progress) {
                                createDownloadNotification(upInfo, progress);
                                preDownloadApkProgress = progress;
                                Intent intent = new Intent("ACTION_DOWNLOAD_PROGRESS");
                                intent.putExtra("PROGRESS", progress);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        }
                    });
        }
    }

    /**
     * Each call replaces the same notification, because the layout resource id is used as the
     * notification id; tapping it opens MainActivity with the update source type and upInfo, and
     * auto-cancel removes it on tap.
     */
    private void createDownloadNotification(String upInfo, int progress) {
        Notification notification = new Notification(R.mipmap.ic_launcher, AppUtils.getAppName() + "下载中", System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 设置任务栏中下载进程显示的views
        RemoteViews contentView = new RemoteViews(
                this.getPackageName(), R.layout.download_nofitication_item);
        contentView.setTextViewText(R.id.app_name, AppUtils.getAppName() + "下载中");
        contentView.setTextViewText(R.id.progress_text, progress + "%");
        // The bar's maximum is 100, matching the whole-percent values computed in the download
        // callbacks.
        contentView.setProgressBar(R.id.progressBar, 100, progress, false);
        notification.contentView = contentView;
        Intent notificationIntent =
                new Intent(this, MainActivity.class);
        Bundle data = new Bundle();
        data.putInt("HOME_PAGE_FROM_TYPE", AppConstant.NORMAL.HOME_FROM_UPDATE);
        data.putString("APP_VERSION", upInfo);
        notificationIntent.putExtras(data);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for request code 0, so the tap
        // always carries the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(R.layout.download_nofitication_item, notification);
    }

    /**
     * Fetches the user's REPORT-permission company data and, when the contract list is present,
     * replaces that user's stored contracts: old rows are deleted, then every new row is stamped
     * with the user id and inserted. A null list leaves storage unchanged, and an empty list
     * clears the user's contracts.
     */
    private void updateContract() {
        String userId = UserHelper.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("permissionType", "REPORT");
        // The application context is captured once for use inside the callback when the DAO is
        // created.
        Context ctx = getApplicationContext();
        IbpHttpManager.RequestAsyncManager.<LoginModel>requestPostMap(AppConstant.SERVER_URL.URL_COMPANY_LIST, params, LoginModel.class, new IbpHttpManager.IbpHttpCallback<LoginModel>() {
            @Override
            public void onSuccess(ResponseModel<LoginModel> responseModel) {
                if (responseModel.isSuccess()) {
                    LoginModel loginModel = responseModel.getBody();
                    if (loginModel.getContractList() != null) {
                        ContractDao contractDao = new ContractDao(ctx);
                        contractDao.deleteUserContract(userId);
                        List<ContractModel> list = loginModel.getContractList();
                        for (ContractModel model : list) {
                            model.setUserId(userId);
                        }
                        contractDao.insertList(list);
                    }
                }
            }

            @Override
            public void onError(ResponseModel<LoginModel> responseModel) {
            }
        });
    }


    private void againLogin() {
        // The alias removal is requested through a local broadcast that this service's own
        // receiver handles, instead of calling deleteJPushAlias directly.
        Intent intent = new Intent("ACTION_DELETE_JPUSH_ALIAS");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        SharedPreferencesHelper.getInstance(Utils.getApp()).remove("KEY_ADS_OBJ_HOME");
        SharedPreferencesHelper.getInstance(Utils.getApp()).remove("KEY_ADS_OBJ_ME");


        UserHelper.clearUserInfo();
        UserHelper.saveAccessToken("");
        // Clearing IS_LOGIN also stops checkAutoLogin from logging in again on the next service
        // creation.
        SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("IS_LOGIN", false);
        SharedPreferencesHelper.getInstance(getApplicationContext()).putBoolean("KEY_IS_LOGIN", false);

        KLog.e("marvin", "LoginHelper.toLoginActivity     11111");

        // The login screen is opened only after user data, token and both login flags are cleared.
        LoginHelper.toLoginActivity(getApplicationContext());
    }

    /**
     * Requests menu permissions for the user's selected market; on success the permission data
     * goes to NotificationHelper.menuPermission and ACTION_MENU_PERMISSION is broadcast so
     * listeners can reload, while failures send nothing.
     */
    private void getMenuPermission() {
        String userId = UserHelper.getUserId();
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("marketId", marketModel.getMarketId());
        IbpHttpManager.RequestAsyncManager.<LoginModel>requestPostMap(AppConstant.SERVER_URL.URL_MENU_PERMISSION, map, LoginModel.class, new IbpHttpManager.IbpHttpCallback<LoginModel>() {
            @Override
            public void onSuccess(ResponseModel<LoginModel> responseModel) {
                if (responseModel.isSuccess()) {
                    LoginModel loginModel = responseModel.getBody();
                    NotificationHelper.menuPermission(getApplicationContext(), userId, loginModel.getPermission());
                    Intent intent = new Intent("ACTION_MENU_PERMISSION");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }

            @Override
            public void onError(ResponseModel<LoginModel> responseModel) {
            }
        });
    }

    /**
     * Refreshes the user's certified tenant info: a successful response with no userTenantOutput
     * deletes the stored info, and one with a value saves it with type set to 2.
     */
    private void getUserDefaultCompany() {
        String userId = UserHelper.getUserId();
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        IbpHttpManager.RequestAsyncManager.<LoginModel>requestPostMap(AppConstant.SERVER_URL.URL_TENANT_INFO, map, LoginModel.class, new IbpHttpManager.IbpHttpCallback<LoginModel>() {
            @Override
            public void onSuccess(ResponseModel<LoginModel> responseModel) {
                if (responseModel.isSuccess()) {
                    LoginModel loginModel = responseModel.getBody();
                    if (loginModel.getUserTenantOutput() == null) {
                        UserHelper.deleteCertifiedUserInfo(userId);
                    } else {
                        loginModel.getUserTenantOutput().setType(2);
                        UserHelper.saveCertifiedUserInfo(loginModel.getUserTenantOutput());
                    }
                } else {
                    // When isSuccess() is false, the raw JSON is read again: if res.code still
                    // equals the success code and body.userTenantOutput exists but is empty or
                    // null, the stored info is deleted; any other shape is left alone.
                    try {
                        JSONObject resultObject = JSON.parseObject(responseModel.getResponseContent());
                        if (resultObject.containsKey("res")) {
                            JSONObject resObject = resultObject.getJSONObject("res");
                            if (resObject.containsKey("code")) {
                                if (resObject.getIntValue("code") == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                                    if (resultObject.containsKey("body")) {
                                        JSONObject bodyObject = resultObject.getJSONObject("body");

                                        if (bodyObject.containsKey("userTenantOutput")) {

                                            if (TextUtils.isEmpty(bodyObject.getString("userTenantOutput"))) {
                                                UserHelper.deleteCertifiedUserInfo(userId);
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are only logged and leave the stored tenant info
                        // unchanged.
                        Log.i("tenant output", "error:" + e.getMessage());

                    }
                }
            }

            @Override
            public void onError(ResponseModel<LoginModel> responseModel) {
            }
        });
    }

    /**
     * 初始化js
     **/
    private void startUpInit(Context context) {
        File tempCatalogFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "temp_catalog");
        // File.list() returns null when the path is not a readable directory; an empty folder
        // returns an empty array, so it still counts as a pending update.
        if (tempCatalogFile.exists() && tempCatalogFile.list() != null) {//有最新的文件，移到js_catalog
            File jsCatalogFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "js_catalog");
            IncrementUpdateUtils.moveFiles(tempCatalogFile.getAbsolutePath(), jsCatalogFile.getAbsolutePath());
            IncrementUpdateUtils.deleteDir(tempCatalogFile);
        } else {//没有最新的文件，取js_catalog文件，版本对比
            File bundleFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "js_catalog" + File.separator + "dist");
            if (!bundleFile.exists() || (bundleFile.exists() && bundleFile.list() == null) || compareJSVersion(context)) {
                IncrementUpdateUtils.getAssetToTargetCatalog(context, "dist", bundleFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns true when the bundled assets' dist should replace the installed copy: false if the
     * bundled version.json cannot be read or is empty, true if the installed version.json is empty
     * or unreadable, otherwise true only when the bundled version orders strictly after the
     * installed one by compareTo, so equal versions copy nothing.
     */
    private static boolean compareJSVersion(Context context) {
        String inputData = "";
        boolean isUpdate = false;
        try {
            inputData = FileIOUtils.readFile2String(context.getAssets().open("dist/version.json"), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(inputData)) {
            return isUpdate;
        }
        StringBuilder newVersionBuilder = new StringBuilder(120);
        newVersionBuilder.append(context.getFilesDir().getAbsolutePath()).append(File.separator);
        newVersionBuilder.append("js_catalog").append("/dist/version.json");
        // This path is the same js_catalog/dist folder that startUpInit copies into.
        String oldVersionStr = FileIOUtils.readFile2String(newVersionBuilder.toString());
        if (TextUtils.isEmpty(oldVersionStr)) {
            return true;
        }
        Gson gson = new Gson();
        VersionModle oldVersionModel = gson.fromJson(oldVersionStr, VersionModle.class);
        VersionModle newVersionModel = gson.fromJson(inputData, VersionModle.class);
        int ret = newVersionModel.getVersion().compareTo(oldVersionModel.getVersion());
        if (ret > 0) {
            isUpdate = true;
        }
        return isUpdate;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops LocalBroadcastManager from holding a receiver tied to the destroyed
        // service.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Logs in again in the background only when IS_LOGIN is set and both a stored account and
     * password are non-empty; every LoginCallback method is empty, so the service takes no action
     * on the result.
     */
    private void checkAutoLogin() {
        String userName = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("KEY_ACCOUNT");
        String password = SharedPreferencesHelper.getInstance(getApplicationContext()).getString("KEY_PASSWORD");
        boolean isLogin = SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean("IS_LOGIN");
        if (isLogin && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            LoginHelper.login(userName, password, new LoginCallback() {
                @Override
                public void loginFail(int httpcode, String errorMessage) {
                }

                @Override
                public void loginSuccess() {
                }

                @Override
                public void startLogin() {
                }

                @Override
                public void showMessage(String msg) {
                }
            });
        }
    }

}
