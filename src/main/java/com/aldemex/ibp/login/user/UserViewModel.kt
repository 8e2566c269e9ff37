/*
 * Holds state for the login and registration screens as lazily created LiveData and drives two
 * actions: requesting an SMS code, and routing the user once login is done. sendSMS builds a
 * request map from the phone number and type. For the WX login type it also adds the selected city
 * id and the openId. It posts the callback message to showMessage whether the request succeeds or
 * fails. toNextActivity reads the user's saved market, opens the main screen or the city/project
 * picker, and then finishes the calling activity.
 */
package com.aldemex.ibp.login.user

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.aldemex.ibp.login.LoginHelper
import com.aldemex.ibp.login.SmsCallback
import com.aldemex.ibp.login.UserHelper
import com.aldemex.ibp.main.MainActivity
import com.aldemex.ibp.main.MarketHelper
import com.aldemex.ibp.main.SelectCityProjectActivity
import com.aldemex.ibp.main.model.CityProjectModel

class UserViewModel(application: Application) : AndroidViewModel(application) {

    val openId by lazy { MutableLiveData<String>() }
    val phone by lazy { MutableLiveData<String>() }

    val showMessage by lazy { MutableLiveData<String>() }

    /**
     * Starts with a preset city, so the `!!` in sendSMS finds a model before the user picks a
     * city.
     */
    val cityProjectModel by lazy {
        MutableLiveData<CityProjectModel>().also {
            val model = CityProjectModel()
            model.setFirstLetter("S")
            model.setCityName("上海")
            model.setCityId("021")
            it.value = model
        }
    }

    val cityList by lazy { MutableLiveData<List<CityProjectModel>>() }

    companion object {
        const val forget_password = 0
        const val set_new_password = 1
        const val login_register = 2
    }

    fun sendSMS(phoneNumber: String, type: String) {
        val map = HashMap<String, String>()
        map["account"] = phoneNumber
        map["type"] = type
        // Only the WX type needs cityId and openid. openId must already be set, because `as
        // String` throws when its value is null.
        if (LoginHelper.WX_LOGIN_TYPE == type) {
            val cityId = cityProjectModel.value!!.cityId
            map["cityId"] = cityId
            map["openid"] = openId.value as String
        }
        // Success and failure are handled the same way: the returned message goes to showMessage
        // for the screen to display.
        LoginHelper.sendSMS(map, object : SmsCallback {
            override fun success(msg: String?) {
                showMessage.value = msg
            }

            override fun fail(msg: String?) {
                showMessage.value = msg
            }
        })
    }

    fun toNextActivity(activity: Activity) {
        var isJumpHome = false
        val userId = UserHelper.getUserId()
        val selectMarketModel = MarketHelper.getSelectMarketInfo(userId)
        // If nothing is saved and there is exactly one market, that market is saved and the user
        // goes straight home. With no list, an empty list or several markets, the user picks one
        // on SelectCityProjectActivity.
        if (selectMarketModel == null) {
            val modelList = MarketHelper.getMarketList()
            if (modelList != null && modelList.size == 1) { // 只有一个项目时自动选择
                isJumpHome = true
                MarketHelper.saveMarketInfo(userId, modelList[0])
            }
        } else {
            isJumpHome = true
        }
        if (isJumpHome) {
            toMainActivity(activity, false)
        } else {
            val intent = Intent(activity, SelectCityProjectActivity::class.java)
            intent.putExtra("IS_FIRST_POSITIONING", true)
            activity.startActivity(intent)
        }
        // Runs in both branches, so the calling activity closes whichever screen opens next.
        activity.finish()
    }

    /**
     * toNextActivity always passes false here, and the bundle marks the home page's entry type as
     * 1.
     */
    private fun toMainActivity(activity: Activity, isAutoLogin: Boolean) {
        val bundle = Bundle()
        bundle.putInt("HOME_PAGE_FROM_TYPE", 1)
        bundle.putBoolean("HOME_PAGE_AUTO_LOGIN", isAutoLogin)
        MainActivity.toMainActivity(activity, bundle)
    }
}
