/*
 * Contract for the registration screen's presenter: phone and password checks, sending an SMS code
 * with a countdown starting at COUNTDOWN_MAX_SECOND, submitting the registration, and loading the
 * selectable registration cities through a receiver.
 */
package com.aldemex.ibp.login.presenter;

import android.app.Activity;

import com.aldemex.ibp.main.model.CityProjectModel;

import java.util.List;

public interface IRegisterPresenter {

    void termsOfService(Activity activity);

    boolean checkPhoneNumberValidity(String phoneNumber);

    boolean checkPasswordValidity(String password);

    void sendSMS(String phoneNumber);

    void doRegister(String phoneNumber, String vcode, String password, String cityId);

    int COUNTDOWN_MAX_SECOND = 60;

    boolean checkPasswordInput(String password);

    boolean loadRegisterCity();

    void registerCityReceiver();

    void unregisterCityReceiver();

    List<CityProjectModel> getRegisterCity();
}
