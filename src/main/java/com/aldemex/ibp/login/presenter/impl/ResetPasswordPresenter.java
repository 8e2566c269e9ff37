/*
 * Drives the reset-password screen: it checks input locally, requests an SMS code while counting
 * down the send button, and posts the account, code and encoded password to the reset endpoint.
 * Results from the asynchronous callbacks are turned into IResetPasswordView calls, and the reset
 * progress indicator is shown before the request and hidden after either callback. The countdown
 * state is shared by the Handler runnable, sendSMS and cancelCountdown, and the runnable and
 * cancelCountdown lock on this presenter when changing it.
 */
package com.aldemex.ibp.login.presenter.impl;

import android.content.Context;
import android.os.Handler;

import com.aldemex.general.util.common.RegexUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.model.LoginModel;
import com.aldemex.ibp.login.presenter.IResetPasswordPresenter;
import com.aldemex.ibp.login.view.IResetPasswordView;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ReqBody;
import com.aldemex.ibp.net.ResponseModel;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ResetPasswordPresenter implements IResetPasswordPresenter {
    private IResetPasswordView resetPasswordView;
    private Context context;
    private Handler handler;
    /**
     * Seconds left on the send button; 0 means the countdown has finished or was cancelled.
     */
    private int countdownSecond = COUNTDOWN_MAX_SECOND;
    /**
     * Runs once per second on the handler's thread: starting from countdownSecond at 3, it reports
     * 2, 1 and 0 to the view and does not repost after reaching 0.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ResetPasswordPresenter.this) {
                countdownSecond--;
                resetPasswordView.sendButtonCountdown(countdownSecond);
                if (countdownSecond > 0) {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }

        }
    };

    public ResetPasswordPresenter(Context context, IResetPasswordView resetPasswordView) {
        this.resetPasswordView = resetPasswordView;
        this.context = context;
        // The no-argument Handler binds to the constructing thread's Looper, so the presenter must
        // be created on a thread that has one, and the countdown ticks run on that thread.
        handler = new Handler();
    }

    /**
     * 重置密码
     *
     * @param phoneNumber 帐号
     * @param smsCode 验证码
     * @param password 新密码
     */
    @Override
    public void doResetPassword(String phoneNumber, String smsCode, String password) {
        resetPasswordView.showResetProgress();
        // A local copy is needed because inside the anonymous ReqBody the name password refers to
        // its own field, so encode(password) would read that field instead of the parameter.
        String passwordString = password;
        final ReqBody reqBody = new ReqBody() {
            private String account = phoneNumber;
            private String regCode = smsCode;
            // Only the encoded form of the password goes into the request body; phoneNumber and
            // smsCode are stored as given.
            private String password = encode(passwordString);

            public String getAccount() {
                return account;
            }

            public String getRegCode() {
                return regCode;
            }

            public String getPassword() {
                return password;
            }
        };

        IbpHttpManager.RequestAsyncManager.requestPost(AppConstant.SERVER_URL.URL_FORGET_PASSWORD, reqBody,
                LoginModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel data) {
                        // A response code other than the four listed calls no view method, but the
                        // progress indicator is still hidden below.
                        switch (data.getResCode()) {
                            case 10000 :
                                resetPasswordView.resetSuccess();
                                break;
                            case 40002 :
                                resetPasswordView.notifyUserNoExist();
                                break;
                            case 40003 :
                                resetPasswordView.notifySMSError();
                                break;
                            case 40005 :
                                resetPasswordView.notifyInvalid();
                                break;
                        }
                        resetPasswordView.hideResetProgress();
                    }

                    @Override
                    public void onError(ResponseModel res) {
                        if (res != null) {
                            resetPasswordView.showToastUtils(1,res.getErrorMessage());
                        }else {
                            resetPasswordView.showToastUtils(1,"未知错误");
                        }
                        resetPasswordView.hideResetProgress();
                    }
                }, "json/register.json");
    }

    /**
     * 发送短信
     *
     * @param phoneNumber
     *            用户手机号
     */
    @Override
    public void sendSMS(String phoneNumber) {
        // The countdown starts before the request is sent, so the view gets the first count at
        // once; every failure path below stops it through cancelCountdown.
        countdownSecond = COUNTDOWN_MAX_SECOND;
        resetPasswordView.sendButtonCountdown(countdownSecond);
        handler.postDelayed(countdownRunnable, 1000);// 开启倒数
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("account", phoneNumber);
        paramMap.put("type", LoginHelper.RESET_PASSWORD_TYPE);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_SEND_SMS, paramMap, null,
                new IbpHttpManager.IbpHttpCallback() {

                    @Override
                    public void onSuccess(ResponseModel response) {
                        // A response that arrives but is not marked successful still stops the
                        // countdown, and its own message is passed to the view.
                        if (response.isSuccess()) {
                            resetPasswordView.sendSMSReturn(true, "发送成功");
                        } else {
                            resetPasswordView.sendSMSReturn(false, response.getRes().getMsg());
                            cancelCountdown();
                        }
                    }

                    @Override
                    public void onError(ResponseModel res) {
                        cancelCountdown();
                        // With a response object its error message is shown as a toast; with none
                        // the view instead gets a failed send result.
                        if (res != null) {
                            resetPasswordView.showToastUtils(1, res.getErrorMessage());
                        } else {
                            resetPasswordView.sendSMSReturn(false, "发送失败");
                        }
                    }
                }, "json/sms.json");
    }

    /**
     * 密码校验
     *
     * @param password 密码
     * @return 正确返回true,错误返回false
     */
    @Override
    public boolean checkPasswordValidity(String password) {
        // Accepts only 6 to 20 ASCII letters or digits: "abc123" passes, "abc12" is too short and
        // "abc_123" fails on the underscore.
        String regex = "^[A-Za-z0-9]{6,20}$";
        return RegexUtils.isMatch(regex, password);
    }

    /**
     * 手机号码校验
     *
     * @param phoneNumber
     *            手机号码字符串
     * @return 正确返回true,错误返回false
     */
    @Override
    public boolean checkPhoneNumberValidity(String phoneNumber) {
        return RegexUtils.isMobileSimple(phoneNumber);
    }

    /**
     * 密码相等校验
     */
    @Override
    public boolean checkPasswordEqual(String passwordStr, String passwordConfirm) {
        // A null first argument returns false, and String.equals returns false for a null
        // confirmation, so two nulls never count as equal.
        return passwordStr != null && passwordStr.equals(passwordConfirm);
    }

    private void cancelCountdown() {
        // Locks the same monitor as countdownRunnable so a tick cannot interleave with the reset
        // to 0.
        synchronized (this) {
            // Removing the pending callback first keeps the runnable from reposting itself; the
            // view then receives 0.
            handler.removeCallbacks(countdownRunnable);
            countdownSecond = 0;
            resetPasswordView.sendButtonCountdown(countdownSecond);
        }
    }

    private String encode(String key) {
        // Passes the raw password through Utils.md5 with a fixed string and the number 6;
        // doResetPassword sends the returned value.
        return Utils.md5(key, "aldemex-huge", 6);
    }

    /**
     * 仅允许字母或数字
     */
    @Override
    public boolean checkPasswordInput(String string) {
        // Unlike checkPasswordValidity there is no length limit, but at least one character is
        // required, so an empty string fails.
        String regex = "^[A-Za-z0-9]+$";
        return Pattern.matches(regex, string);
    }

}
