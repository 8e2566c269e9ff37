/*
 * Backs the settings screen by sitting between the view and shared preferences, local broadcasts
 * and the logout endpoint. loadData reads the stored notification flag and the cache size into the
 * view, so it should run before changeNotificationSwitch, which negates that in-memory flag,
 * persists it and sends a local broadcast to set or delete the push alias. clearCache wipes the
 * image and app caches on a worker thread, keeps the progress visible for at least two seconds,
 * then posts to SettingHandler to refresh the view. logout posts the current user id and, on
 * success, clears stored login state and opens the login screen.
 */
package com.aldemex.ibp.business.me.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.business.me.presenter.ISettingPresenter;
import com.aldemex.ibp.business.me.view.ISettingView;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SettingPresenterImpl implements ISettingPresenter {
    private ISettingView settingView;
    /**
     * Stays false until loadData reads the stored value, so toggling before loadData starts from
     * false.
     */
    private boolean notificationSwitch;
    private SettingHandler handler;
    private Activity activity;
    /**
     * Used only as the push alias extra when notifications are switched on; logout sends
     * UserHelper.getUserId() instead.
     */
    private String userId;

    public SettingPresenterImpl(Activity activity, String userId, ISettingView settingView) {
        this.settingView = settingView;
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void loadData() {
        // A missing key counts as switched on.
        notificationSwitch = SharedPreferencesHelper
                .getInstance(activity.getApplicationContext())
                .getBoolean("NOTIFICATION_SWITCH", true);
        // A failure to measure the cache is only printed, and the switch is still shown below.
        try {
            String size = Utils.getTotalCacheSize(activity.getApplicationContext());
            settingView.showCacheSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        settingView.showNotificationSwitch(notificationSwitch);
    }

    @Override
    public void changeNotificationSwitch() {
        // changeNotify updates the field before the view reads it, so the view shows the new
        // state.
        changeNotify(!notificationSwitch);
        settingView.showNotificationSwitch(notificationSwitch);
    }

    @Override
    public void clearCache() {
        settingView.showHandleProgress("清理中...");
        // Created lazily on the thread that calls clearCache, so its messages are handled on that
        // thread's looper and not on the worker thread below.
        if (handler == null) {
            handler = new SettingHandler(this);
        }
        new Thread() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                GlideUtils.clearGlideCache(activity.getApplicationContext());
                Utils.clearAllCache(activity.getApplicationContext());
                // Pads the work to a minimum of 2000 ms: if clearing takes 500 ms the thread
                // sleeps 1500 ms, and if it takes 2500 ms it does not sleep.
                int diffTime = (int) (System.currentTimeMillis() - startTime);
                if (diffTime < 2000) {
                    try {
                        Thread.sleep(2000 - diffTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Hands completion back to the handler's thread, where clearCacheOver updates the
                // view.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void logout() {
        settingView.showHandleProgress("退出登录中...");
        Map params = new HashMap<>();
        params.put("userId", UserHelper.getUserId());
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_LOGOUT, params, null, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel response) {
                // Local state is cleared only on a success response; a failure hides the progress
                // and shows the server's message. The push alias is removed before the user info
                // is wiped, and both login flags are reset before switching to the login screen.
                if (response.isSuccess()) {
                    // 注销极光推送
                    cancelAlias();


                    SharedPreferencesHelper.getInstance(Utils.getApp()).remove("KEY_ADS_OBJ_HOME");
                    SharedPreferencesHelper.getInstance(Utils.getApp()).remove("KEY_ADS_OBJ_ME");
                    UserHelper.clearUserInfo();
                    // The token is overwritten with an empty string rather than removed.
                    UserHelper.saveAccessToken("");
                    SharedPreferencesHelper.getInstance(activity.getApplicationContext())
                            .putString("ADVERTISING_INFO", "");
                    SharedPreferencesHelper
                            .getInstance(activity.getApplicationContext())
                            .putBoolean("IS_LOGIN", false);
                    settingView.hideHandleProgress();
                    // This second flag is reset as well as IS_LOGIN above.
                    SharedPreferencesHelper.getInstance(activity.getApplicationContext()).putBoolean("KEY_IS_LOGIN", false);
                    LoginHelper.toLoginActivity(activity);
                    settingView.closeView();
                } else {
                    settingView.hideHandleProgress();
                    ToastUtils.showShort(response.getResMessage());
                }
            }

            @Override
            public void onError(ResponseModel response) {
                // A null response gets a fixed message instead of the server's error text.
                settingView.hideHandleProgress();
                ToastUtils.showShort(response == null ? "未知错误,请稍后再试" : response.getErrorMessage());
            }

        }, "json/logout.json");
    }

    /**
     * Reports the size as "0 K" after clearing and does not measure it again.
     */
    private void clearCacheOver() {
        settingView.hideHandleProgress();
        settingView.showCacheSize("0 K");
    }

    /**
     * The parameter shadows the field and is copied into it first, so the saved value and the
     * broadcast below use the new state.
     */
    private void changeNotify(boolean notificationSwitch) {
        this.notificationSwitch = notificationSwitch;
        SharedPreferencesHelper.getInstance(activity.getApplicationContext())
                .putBoolean("NOTIFICATION_SWITCH", this.notificationSwitch);
        if (this.notificationSwitch) {
            Intent intent = new Intent("ACTION_SET_JPUSH_ALIAS");
            intent.putExtra("JPUSH_ALIAS", userId);
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        } else {
            cancelAlias();
        }
    }


    /**
     * Sends no extras, and is shared by the notification toggle and by logout.
     */
    private void cancelAlias(){
        Intent intent = new Intent("ACTION_DELETE_JPUSH_ALIAS");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }


    /**
     * Holds the presenter only through a WeakReference and routes every message, whatever its
     * code, to clearCacheOver.
     */
    private class SettingHandler extends Handler {

        private WeakReference<SettingPresenterImpl> weakReference;

        public SettingHandler(SettingPresenterImpl settingPresenter) {
            weakReference = new WeakReference<>(settingPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            weakReference.get().clearCacheOver();
        }
    }
}
