/*
 * Contract for the password-reset screen's presenter: phone and password checks, sending an SMS
 * code with a 60-second countdown, and submitting the new password.
 */
package com.aldemex.ibp.login.presenter;

public interface IResetPasswordPresenter {

    boolean checkPhoneNumberValidity(String phoneNumber);

    boolean checkPasswordEqual(String password1, String password2);

    boolean checkPasswordValidity(String password);

    void sendSMS(String phoneNumber);

    void doResetPassword(String phoneNumber, String vcode, String password);

    int COUNTDOWN_MAX_SECOND = 60;

    boolean checkPasswordInput(String password);
}
