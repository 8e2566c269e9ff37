/*
 * Settings screen that serves as the view for SettingPresenterImpl. Clicks on the notification
 * switch, clear-cache and logout rows go to the presenter, and the about row opens AboutActivity.
 * The presenter calls back with the cache size, switch state, progress and closeView. loadData is
 * called only after the views and listeners are set up, so its callbacks find the fields ready. A
 * single progress dialog is kept: showing a new one cancels the old, and onDestroy cancels any
 * that is left.
 */
package com.aldemex.ibp.business.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;


import com.aldemex.general.util.common.AppUtils;
import com.aldemex.general.util.common.ToastCustomUtils;
import com.aldemex.general.widget.ToastCustomDialog;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;
import com.aldemex.ibp.business.me.presenter.ISettingPresenter;
import com.aldemex.ibp.business.me.presenter.impl.SettingPresenterImpl;
import com.aldemex.ibp.business.me.view.ISettingView;
import com.aldemex.ibp.login.UserHelper;

/**
 * 设置：消息通知开关、清除缓存、关于我们（版本号）、退出登录
 */
public class SettingActivity extends HeadBarActivity implements ISettingView, View.OnClickListener {

    private ISettingPresenter settingPresenter;
    private CompoundButton notificationSwitch;
    private TextView cacheSizeView;
    private ToastCustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initHeadBar(getString(R.string.setting_title));

        notificationSwitch = findViewById(R.id.setting_notification_switch);
        cacheSizeView = findViewById(R.id.setting_cache_size);
        TextView versionView = findViewById(R.id.setting_version);
        versionView.setText(getString(R.string.setting_version_text, AppUtils.getAppVersionName()));
        // 开关的新状态由 presenter 保存后经 showNotificationSwitch 回显
        notificationSwitch.setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);

        settingPresenter = new SettingPresenterImpl(this, UserHelper.getUserId(), this);
        settingPresenter.loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_notification_switch:
                settingPresenter.changeNotificationSwitch();
                break;
            case R.id.setting_clear_cache:
                settingPresenter.clearCache();
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_logout:
                settingPresenter.logout();
                break;
        }
    }

    @Override
    public void showHandleProgress(String message) {
        // Cancels the current dialog first, so two loading dialogs never overlap and the earlier
        // reference is not lost.
        hideHandleProgress();
        progressDialog = ToastCustomUtils.showCustomToast(this, message, ToastCustomDialog.DIALOG_TYPE_LOAD);
    }

    @Override
    public void hideHandleProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Nulled so that repeated hide calls, such as the one in onDestroy after the presenter
            // has already hidden the dialog, do nothing.
            progressDialog = null;
        }
    }

    @Override
    public void showCacheSize(String sizeStr) {
        cacheSizeView.setText(sizeStr);
    }

    @Override
    public void showNotificationSwitch(boolean isOpen) {
        // setChecked does not fire the OnClickListener, so echoing the state here does not call
        // changeNotificationSwitch again.
        notificationSwitch.setChecked(isOpen);
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the dialog is not left on a window that is going
        // away.
        hideHandleProgress();
        super.onDestroy();
    }
}
