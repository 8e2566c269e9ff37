/*
 * Drives a set-new-password screen: the user types a password, can toggle its visibility, and
 * submits it together with a phone number taken from an activity-scoped UserViewModel. The startup
 * argument phone_input_status picks smsType and the title, and smsType later decides whether a
 * successful reset moves on to the next activity. Submission checks the password against a
 * pattern, hashes it, and posts account and hash to the server. The response code is routed to the
 * IResetPasswordView callbacks, which show toasts or advance, and the progress indicator is hidden
 * on every response.
 */
package com.aldemex.ibp.login.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.aldemex.general.util.common.ToastCustomUtils
import com.aldemex.general.util.common.Utils
import com.aldemex.ibp.base.BaseFragment
import com.aldemex.ibp.constant.AppConstant
import com.aldemex.ibp.login.LoginHelper
import com.aldemex.ibp.login.model.LoginModel
import com.aldemex.ibp.login.user.ResetPasswordActivity
import com.aldemex.ibp.login.user.UserViewModel
import com.aldemex.ibp.login.view.IResetPasswordView
import com.aldemex.ibp.net.IbpHttpManager
import com.aldemex.ibp.net.ResponseModel
import com.aldemex.ibp.sh.R
import kotlinx.android.synthetic.main.fragment_password_set.*

@NBSInstrumented
class PasswordSetFragment : BaseFragment(), IResetPasswordView, View.OnClickListener {

    // Only statuses 0, 1 and 2 assign this in onViewCreated. Being lateinit, reading it before an
    // assignment throws.
    private lateinit var smsType:String
    // Obtained from the hosting activity, so it is shared with any other fragment that asks that
    // activity for UserViewModel.
    private lateinit var model: UserViewModel
    private var phoneInputStatus: Int = 0
    // Filled by the model.phone observer. Submit reads it with !!, so a null value at that point
    // throws.
    private var phone:String? = ""

    // These SMS callbacks are empty, so they have no effect on this screen.
    override fun sendButtonCountdown(timeSecond: Int) {

    }

    override fun sendSMSReturn(sendSuccess: Boolean, msg: String?) {

    }

    // One listener serves the visibility toggle, submit and back buttons, which are told apart by
    // view id.
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.showPasswordButton -> {
                // The selected state records whether the text is shown. After the transformation
                // method is swapped, the cursor is put back at the end of the text.
                if (showPasswordButton.isSelected) {
                    showPasswordButton.isSelected = false
                    passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                    passwordEditText.setSelection(passwordEditText.text.length)
                } else {
                    showPasswordButton.isSelected = true
                    passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    passwordEditText.setSelection(passwordEditText.text.length)
                }
            }
            R.id.submitButton -> {

                val pw:String = passwordEditText.text.toString()
                // Needs 8 to 20 ASCII letters or digits with at least one lowercase letter, one
                // uppercase letter and one digit. For example, Abc12345 passes, abc12345 fails for
                // lack of an uppercase letter, and Abc_1234 fails on the underscore.
                val patternNumber = "^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])[0-9A-Za-z]{8,20}\$"

                if(pw.matches(patternNumber.toRegex())){
                    doResetPassword(phone!!, pw)
                }else {
                    ToastCustomUtils.showSystemToast(activity, "密码长度最少8位，需同时包含数字和大小写字母", Toast.LENGTH_SHORT)
                }

            }
            R.id.backButton -> {
                // Inside ResetPasswordActivity, back closes the whole activity. Otherwise it pops
                // the nav stack to phoneInputFragment, which stays on the stack because inclusive
                // is false.
                if (activity is ResetPasswordActivity) {
                    (activity!!.finish())
                } else {
                    Navigation.findNavController(titleText).popBackStack(com.aldemex.ibp.R.id.phoneInputFragment, false)
                }
            }
        }
    }

    override fun showResetProgress() {
        showProgress()
    }

    override fun hideResetProgress() {
        hideProgress()
    }

    override fun notifyUserNoExist() {
        ToastCustomUtils.showSystemToast(activity, "用户不存在", Toast.LENGTH_LONG)
    }

    override fun notifySMSError() {
        ToastCustomUtils.showSystemToast(activity, "验证码错误", 3)
    }

    // Only the reset and WeChat types advance. For LOGIN_TYPE a successful response just hides the
    // progress.
    override fun resetSuccess() {
        // Once the user has left this screen there is none to move on from
        if(smsType == LoginHelper.RESET_PASSWORD_TYPE
            || smsType == LoginHelper.WX_LOGIN_TYPE)
            activity?.let { model.toNextActivity(it) }
    }

    override fun notifyInvalid() {
        ToastCustomUtils.showSystemToast(
            activity,
            "验证码已过期，请重新获取",
            3
        )
    }

    override fun showToastUtils(duration: Int, msg: String?) {
        ToastCustomUtils.showSystemToast(activity, msg, duration)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.aldemex.ibp.R.layout.fragment_password_set, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPasswordButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)
        backButton.setOnClickListener(this)
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeLoginBtnBackground()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Throws if the fragment has no activity.
        model = activity?.run {
            ViewModelProviders.of(this).get(UserViewModel::class.java)
        } ?: throw Exception("Invalid Activity");

        // Arguments must be present. A missing key defaults to 0, which selects the reset flow.
        phoneInputStatus = arguments!!.getInt("phone_input_status", 0);
        when(phoneInputStatus) {
            0->{
                smsType = LoginHelper.RESET_PASSWORD_TYPE
                titleText.text = "设置新密码"
            }
            1->{
                smsType = LoginHelper.WX_LOGIN_TYPE;
                titleText.text = "设置密码"
            }
            2->smsType = LoginHelper.LOGIN_TYPE
        }


        // The observer is tied to the fragment's lifecycle and keeps the latest phone value for
        // submit.
        model.phone.observe(this, object :Observer<String>{
            override fun onChanged(t: String?) {
                phone = t;
            }

        })
    }

    override fun getPageName(): String {
        return "PasswordSetFragment";
    }

    // Shows progress first. Either callback below hides it again.
    fun doResetPassword(phoneNumber:String, passwordString:String){
        showResetProgress()
        var params: MutableMap<String, String> = HashMap()
        val account =  phoneNumber
        // Only the hashed form is put in the request as pwd.
        val pw = encode(passwordString)
        params.put("account", account)
        params.put("pwd", pw)

        IbpHttpManager.RequestAsyncManager.requestPostMap(
            AppConstant.SERVER_URL.URL_NEW_FORGET_PASSWORD, params,
            LoginModel::class.java, object : IbpHttpManager.IbpHttpCallback<LoginModel> {

                override fun onSuccess(response: ResponseModel<LoginModel>) {
                    // Codes 10000, 40002, 40003 and 40005 each go to their own view callback. Any
                    // other code shows nothing and only hides the progress.
                    when(response.resCode){
                        10000 -> resetSuccess()
                        40002 -> notifyUserNoExist()
                        40003 -> notifySMSError()
                        40005 -> notifyInvalid()
                    }
                    hideResetProgress()
                }

                // When there is no response object, a fixed generic message is shown instead of
                // the server's errorMessage.
                override fun onError(response: ResponseModel<LoginModel>?) {
                    if(response != null)
                        showToastUtils(Toast.LENGTH_LONG,response.errorMessage)
                    else
                        showToastUtils(Toast.LENGTH_LONG,"未知错误")
                    hideResetProgress()
                }
            }, "json/register.json"
        )
    }

    // Hashes with Utils.md5, passing the fixed string and 6 unchanged.
    private fun encode(string: String):String{
        return Utils.md5(string, "aldemex-huge", 6)
    }

    // Runs after every edit. It enables submit at 8 or more characters, for example 7 characters
    // keeps it disabled, while the full pattern is only checked on click.
    private fun changeLoginBtnBackground() {
        val password = passwordEditText.text.toString()
        if (TextUtils.isEmpty(password) || password.length < 8) {
            if (submitButton.isEnabled)
                submitButton.isEnabled = false
        } else {
            if (!submitButton.isEnabled)
                submitButton.isEnabled = true
        }
    }
}
