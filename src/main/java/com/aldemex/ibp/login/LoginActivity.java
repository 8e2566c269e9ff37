/*
 * Account and password login screen that acts as the view half of a presenter. Taps on login,
 * visitor and terms go to LoginPresenterImpl, which calls back showLoginProgress,
 * hideLoginProgress, loginShowSuccess, loginShowFail or showToast. On success, navigation is
 * handed to UserViewModel.toNextActivity.
 */
package com.aldemex.ibp.login;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.aldemex.general.util.common.ToastCustomUtils;
import com.aldemex.general.widget.ToastCustomDialog;
import com.aldemex.ibp.R;
import com.aldemex.ibp.login.presenter.ILoginPresenter;
import com.aldemex.ibp.login.presenter.impl.LoginPresenterImpl;
import com.aldemex.ibp.login.user.UserViewModel;
import com.aldemex.ibp.login.view.ILoginView;

/**
 * 帐号密码登录页面（旧版）
 */
public class LoginActivity extends AppCompatActivity implements ILoginView, View.OnClickListener {

    ILoginPresenter loginPresenter;

    private EditText accountEditText;
    private EditText passwordEditText;
    private ToastCustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before the inputs are set up, because the account filter comes from the
        // presenter.
        loginPresenter = new LoginPresenterImpl(this, this);

        accountEditText = findViewById(R.id.login_account_edit);
        accountEditText.setFilters(loginPresenter.getAccountInputFilter());
        passwordEditText = findViewById(R.id.login_password_edit);
        // The password field is limited by PasswordInputFilter, while the account filter is chosen
        // by the presenter.
        passwordEditText.setFilters(new InputFilter[]{new PasswordInputFilter(this)});

        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.login_visitor).setOnClickListener(this);
        findViewById(R.id.login_terms_of_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            // No checks happen here: the typed text, possibly empty, goes straight to the
            // presenter.
            loginPresenter.doLogin(accountEditText.getText().toString(), passwordEditText.getText().toString());
        } else if (id == R.id.login_visitor) {
            loginPresenter.visitor();
        } else if (id == R.id.login_terms_of_service) {
            loginPresenter.termsOfService();
        }
    }

    @Override
    public void showLoginProgress() {
        // Cancels any dialog still showing, so a repeated call never leaves an earlier dialog
        // unreachable.
        hideLoginProgress();
        progressDialog = ToastCustomUtils.showCustomToast(this, "登录中...", ToastCustomDialog.DIALOG_TYPE_LOAD);
    }

    @Override
    public void hideLoginProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Cleared so that a second hide call does nothing.
            progressDialog = null;
        }
    }

    /**
     * 登录成功（含游客）：与登录页相同，进入首页或选择项目
     */
    @Override
    public void loginShowSuccess() {
        // The ViewModel is scoped to this activity, and its toNextActivity is given the activity
        // to start the next screen from.
        ViewModelProviders.of(this).get(UserViewModel.class).toNextActivity(this);
    }

    @Override
    public void loginShowFail(int code, String msg) {
        // The error code is ignored, so the user sees the message alone.
        showToast(msg);
    }

    @Override
    public void showToast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
