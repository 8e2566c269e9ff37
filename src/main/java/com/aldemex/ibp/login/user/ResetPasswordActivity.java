/*
 * Puts the saved account into the shared UserViewModel's phone and sends the reset code once per
 * fresh start.
 */
package com.aldemex.ibp.login.user;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.ibp.R;
import com.aldemex.ibp.login.LoginHelper;

/**
 * 重置密码：输入验证码、设置新密码两个页面（navigation_reset_password），
 * 手机号为当前登录帐号，进入时即发送找回密码验证码（类型 "2"）
 */
public class ResetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        UserViewModel model = ViewModelProviders.of(this).get(UserViewModel.class);
        String phone = SharedPreferencesHelper.getInstance(this).getString("KEY_ACCOUNT");
        // Set on every creation, including rebuilds, so the hosted pages always see the number.
        model.getPhone().setValue(phone);
        // A null bundle means a fresh start rather than a rebuild after rotation, so the code is
        // not sent twice.
        if (savedInstanceState == null) {
            model.sendSMS(phone, LoginHelper.RESET_PASSWORD_TYPE);
        }
    }
}
