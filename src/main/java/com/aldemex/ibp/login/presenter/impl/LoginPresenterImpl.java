/*
 * Drives the login screen. doLogin hands the credentials to LoginHelper and turns its callback
 * events into view calls. Visitor mode marks the user as a visitor and reports success without any
 * request, and the terms page is opened from the stored context. The presenter also supplies the
 * view's input rules: a letters-and-digits password check, and an account filter that rejects any
 * edit producing an invalid account and shows a toast.
 */
package com.aldemex.ibp.login.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.aldemex.ibp.R;
import com.aldemex.ibp.login.LoginCallback;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.TermsOfServiceActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.presenter.ILoginPresenter;
import com.aldemex.ibp.login.view.ILoginView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录P层-实现类
 */
public class LoginPresenterImpl implements ILoginPresenter {

    private ILoginView loginView;
    /**
     * Used to start the terms activity and, through the inner filter, to show toasts.
     */
    private Context context;

    /**
     * @param loginView 登陆窗口实现类的对象
     */
    public LoginPresenterImpl(Context context, ILoginView loginView) {
        this.loginView = loginView;
        this.context = context;
    }

    /**
     * 登录操作
     *
     * @param username
     * @param password
     */
    public void doLogin(String username, String password) {
        // Each outcome first hides the progress that startLogin showed, then reports success, or
        // failure with the helper's error type and message.
        LoginHelper.login(username, password, new LoginCallback() {
            @Override
            public void showMessage(String message) {
                loginView.showToast(message);
            }

            @Override
            public void startLogin() {
                loginView.showLoginProgress();
            }

            @Override
            public void loginSuccess() {
                loginView.hideLoginProgress();
                loginView.loginShowSuccess();
            }

            @Override
            public void loginFail(int errorType, String message) {
                loginView.hideLoginProgress();
                loginView.loginShowFail(errorType, message);
            }
        });
    }

    /**
     * 游客模式
     */
    public void visitor() {
        // The visitor flag is stored before the view is told of success, and no login request is
        // made on this path.
        UserHelper.setVisitorLogin(true);
        loginView.loginShowSuccess();
    }

    /**
     * 服务条款
     */
    public void termsOfService() {
        Intent intent = new Intent(context, TermsOfServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 密码输入规则
     * @param input
     * @return
     */
    public boolean checkPasswordInput(String input) {
        // The whole input must be ASCII letters or digits, and because of the plus an empty string
        // fails; for example "abc123" passes and "abc 1" fails.
        return Pattern.matches("^[A-Za-z0-9]+$", input);
    }

    /**
     * 获取帐号输入规则过滤器
     * @return
     */
    public InputFilter[] getAccountInputFilter(){
        // Returns a new array on each call, holding only the account filter.
        InputFilter[] accountInputFilters = new InputFilter[1];
        accountInputFilters[0] = new AccountInputFilter();
        return accountInputFilters;
    }

    /**
     * 帐号输入规则过滤器，集团账号（C开头）最多7位，员工号最多11位
     */
    class AccountInputFilter implements InputFilter{
        /**
         * Returning null accepts the edit. Returning dest.subSequence(dstart, dend) keeps the text
         * that was about to be replaced, so the edit has no effect.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rebuilds the text as it would look after the edit: the part before dstart, then the
            // new characters, then the part after dend.
            CharSequence addContent = source.subSequence(start, end);
            StringBuilder builder = new StringBuilder();
            builder.append(dest.subSequence(0, dstart));
            builder.append(addContent);
            builder.append(dest.subSequence(dend, dest.length()));
            // Deleting everything gives an empty result, and that is accepted.
            if(builder.length() <= 0)
                return null;
            //如果以C开头，说明是集团账号
            char start_char = builder.charAt(0);
            // A lowercase c is treated the same as C.
            boolean isCCode = 'c' == start_char || 'C' == start_char;
            //如果是集团账户
            int needLength = isCCode ? 7 : 11;
            // Example: typing "7" after "C123456" gives 8 characters, more than the 7 allowed, so
            // the toast shows and the key press is dropped. Without a C prefix, up to 11
            // characters pass.
            if(builder.length() > needLength){
                int tipsTextId = isCCode ? R.string.enterprise_input_error : R.string.person_input_error;
                Toast.makeText(context, tipsTextId, Toast.LENGTH_SHORT).show();
                return dest.subSequence(dstart, dend);
            }else {
                // The leading C is skipped so that the rest must be digits; "C" alone leaves
                // nothing to check and is accepted.
                String checkContent = builder.subSequence(isCCode ? 1 : 0, builder.length()).toString();
                if (!TextUtils.isEmpty(checkContent)){
                    // The pattern is anchored at both ends, so find succeeds only when the whole
                    // remainder is digits; "C12a" and "12-3" are rejected.
                    Pattern pattern = Pattern.compile("^\\d+$");
                    Matcher matcher = pattern.matcher(checkContent);
                    if (!matcher.find()) {
                        int tipsTextId = isCCode ? R.string.enterprise_input_error : R.string.person_input_error;
                        Toast.makeText(context, tipsTextId, Toast.LENGTH_SHORT).show();
                        return dest.subSequence(dstart, dend);
                    }
                }
            }
            return null;
        }
    }
}
