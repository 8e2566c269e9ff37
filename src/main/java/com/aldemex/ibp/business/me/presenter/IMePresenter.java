/*
 * Contract for the personal-centre presenter. It loads the visitor or registered user and pushes
 * level, points, name and photo to the view. It opens the user-info, certification and settings
 * screens with request codes, and applies the intents those screens return. It also handles
 * scanned QR data and starts lookups for message count, member info, the payment portal and
 * invoice permission. onDestroy is the lifecycle hook for teardown.
 */
package com.aldemex.ibp.business.me.presenter;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.aldemex.ibp.login.model.UserModel;

public interface IMePresenter {

    void loadData();

    /**
     * 是否是游客
     *
     * @return true：游客
     */
    boolean isVisitor();

    /**
     * 显示用户等级
     */
    void showLevel();

    /**
     * 获取注册信息
     */
    UserModel getRegisterUserModel();

    /**
     * 显示用户积分
     */
    void showUserIntegral();

    /**
     * 显示用户名
     */
    void showUserName();

    /**
     * 显示用户头像
     */
    void showUserPhoto();

    /**
     * 去用户信息
     */
    void toUserInfo(Fragment fragment, int requestCode);

    /**
     * 去认证中心
     */
    void toCertifiedCenter(Fragment fragment, int requestCode);

    /**
     * 去设置
     */
    void toSetting(Fragment fragment);

    /**
     * 更改用户信息
     */
    void changeUserInfo(Intent intent);

    /**
     * 租客认证回调
     */
    void changeTenantCertified(Intent intent);

    void scanQRBack(Intent data);

    void invoicePermission();

    void getMessageCount();

    void getUserByRelationId();

    void getMPayPortale();

    void onDestroy();
}
