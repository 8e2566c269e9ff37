/*
 * Gets the activity-scoped UserViewModel, then fills its city list either at once or when the
 * public service's broadcast arrives. onDestroy undoes the receiver registrations.
 */
package com.aldemex.ibp.login.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldemex.ibp.R;
import com.aldemex.ibp.constant.ActionConstant;
import com.aldemex.ibp.login.presenter.impl.RegisterPresenter;

/**
 * 登录页面：承载密码登录、输入手机号、输入验证码、设置密码四个页面（navigation_user），
 * 四个页面共用本页的 UserViewModel
 */
public class UserActivity extends AppCompatActivity {

    private UserViewModel model;
    private RegisterPresenter registerPresenter;
    /**
     * Non-null only when the list was not ready at creation, which onDestroy checks before
     * unregistering.
     */
    private BroadcastReceiver cityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Scoped to this activity, so hosted pages that ask the activity for it get this same
        // instance.
        model = ViewModelProviders.of(this).get(UserViewModel.class);
        loadRegisterCity();
    }

    /**
     * 注册城市列表：PublicService 已取回则直接填入，否则等它取回后（ACTION_GET_REGISTER_CITY）再填入
     */
    private void loadRegisterCity() {
        registerPresenter = new RegisterPresenter(this, null);
        // True means the list is already available, so no receiver is registered.
        if (registerPresenter.loadRegisterCity()) {
            model.getCityList().setValue(registerPresenter.getRegisterCity());
            return;
        }
        // 先注册的 RegisterPresenter 接收器先收到广播，读出城市列表（取不到时为默认城市上海）
        registerPresenter.registerCityReceiver();
        cityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers on the main thread, so calling setValue here is
                // allowed.
                model.getCityList().setValue(registerPresenter.getRegisterCity());
            }
        };
        // Listens for the same action as the presenter's receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(cityReceiver,
                new IntentFilter(ActionConstant.PUBLIC_SERVICE.ACTION_GET_REGISTER_CITY));
    }

    @Override
    protected void onDestroy() {
        registerPresenter.unregisterCityReceiver();
        if (cityReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cityReceiver);
        }
        super.onDestroy();
    }
}
