/*
 * Drives the screen where the user types an SMS verification code, then routes them on according
 * to which flow they came from. onViewCreated gets a UserViewModel scoped to the host activity,
 * binds the displayed phone number and message feed to this view's lifecycle, fixes smsType, and
 * starts a resend countdown. When the code view reports a finished code, doValidLogin passes it to
 * LoginHelper.vaildLogin, whose callback shows and hides progress, shows messages and navigates.
 * The countdown subscription is kept in one field so it can be replaced on restart and disposed in
 * onDestroy. model must be set in onViewCreated before any click or code entry reaches it.
 */
package com.aldemex.ibp.login.user.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.socks.library.KLog
import com.aldemex.general.util.common.ToastCustomUtils
import com.aldemex.general.widget.ToastCustomDialog
import com.aldemex.ibp.R
import com.aldemex.ibp.base.BaseFragment
import com.aldemex.ibp.login.LoginHelper
import com.aldemex.ibp.login.WxLoginCallback
import com.aldemex.ibp.login.model.LoginModel
import com.aldemex.ibp.login.user.ResetPasswordActivity
import com.aldemex.ibp.login.user.UserViewModel
import com.aldemex.ibp.login.view.ILoginView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_code_input.*

import java.util.concurrent.TimeUnit

class CodeInputFragment : BaseFragment(), ILoginView, View.OnClickListener {

    /**
     * Assigned in onViewCreated from the activity-scoped provider, so other fragments of the same
     * activity share this instance; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var model: UserViewModel

    private var countDownDisposable: Disposable? = null

    /**
     * Set once in onViewCreated and used three ways: as the SMS type for resending, as the type
     * passed to vaildLogin, and to pick the branch in loginShowSuccess; an argument other than 0,
     * 1 or 2 leaves it empty.
     */
    private var smsType : String = ""

    override fun showLoginProgress() {
        showProgress(ToastCustomDialog.DIALOG_TYPE_LOAD, "验证中...")
    }

    override fun hideLoginProgress() {
        hideProgress()
    }

    override fun showToast(msg: String?) {
        ToastCustomUtils.showCustomToast(activity, msg, ToastCustomDialog.DIALOG_TYPE_NORMAL)
    }

    override fun loginShowSuccess() {
        verificationcodeview.backFocus()
        // An smsType of empty or unknown value matches no branch, so success then does nothing
        // beyond the focus call.
        when (smsType) {
            LoginHelper.RESET_PASSWORD_TYPE -> {
                val bundle = Bundle()
                bundle.putInt("phone_input_status", 0)
                Navigation.findNavController(countDownText)
                    .navigate(R.id.action_codeInputFragment_to_passwordSetFragment, bundle)
            }
            LoginHelper.LOGIN_TYPE -> {
                model.toNextActivity(activity!!)
            }
            LoginHelper.WX_LOGIN_TYPE -> {
                model.toNextActivity(activity!!)
            }

        }
    }

    override fun loginShowFail(dialogType: Int, msg: String?) {
        ToastCustomUtils.showCustomToast(activity, msg, ToastCustomDialog.DIALOG_TYPE_ALERT)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Resending only requests the SMS; the countdown restarts only when showMessage later
            // carries the success string.
            com.aldemex.ibp.sh.R.id.countDownText -> {
                val phone = phoneText.text.toString()
                model.sendSMS(phone, smsType)
            }
            com.aldemex.ibp.sh.R.id.backButton -> {
                // Under ResetPasswordActivity this fragment leads that flow, so back closes the
                // whole activity instead of popping the navigation stack.
                if(activity is ResetPasswordActivity){
                    activity?.finish()
                }else{
                    Navigation.findNavController(v)
                        .popBackStack()
                }
            }
            else -> {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_code_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton.setOnClickListener(this)
        verificationcodeview.setOnCodeFinishListener { content ->
            doValidLogin(content)
        }

        // With no attached activity there is no ViewModel to share, so the fragment fails fast
        // with an exception.
        activity?.run {
            val viewModel = ViewModelProviders.of(this)
                .get(UserViewModel::class.java)
            viewModel?.let { userViewModel ->
                model = userViewModel
                model.phone.observe(this@CodeInputFragment.viewLifecycleOwner, Observer {
                    phoneText.text = it
                })
                model.showMessage.observe(this@CodeInputFragment.viewLifecycleOwner, Observer {
                    when {
                        // The empty string marks a message as already handled; resetting the value
                        // after each toast fires this observer again with empty text, which lands
                        // here and does nothing.
                        it.isEmpty() -> {

                        }
                        it == this@CodeInputFragment.getString(R.string.errcode_success) -> {
                            ToastCustomUtils.showCustomToast(
                                activity,
                                it,
                                ToastCustomDialog.DIALOG_TYPE_NORMAL
                            )
                            model.showMessage.value = ""
                            countDown()
                        }
                        else -> {
                            ToastCustomUtils.showCustomToast(
                                activity,
                                it,
                                ToastCustomDialog.DIALOG_TYPE_NORMAL
                            )
                            model.showMessage.value = ""
                        }
                    }
                })
            }
        } ?: run {
            throw Exception("Invalid Activity")
        }

        // Mapping: ResetPasswordActivity always means reset; otherwise argument 0 is reset, 1 is
        // WeChat login, 2 is plain login, and a missing key defaults to 0. Null arguments make the
        // non-null assertion throw.
        if(activity is ResetPasswordActivity){
            smsType = LoginHelper.RESET_PASSWORD_TYPE
        }else{
            when (arguments?.getInt("phone_input_status", 0)!!) {
                0 -> {
                    smsType = LoginHelper.RESET_PASSWORD_TYPE
                }
                1 -> {
                    smsType = LoginHelper.WX_LOGIN_TYPE
                }
                2 -> {
                    smsType = LoginHelper.LOGIN_TYPE
                }
            }
        }

        initView()
    }

    private fun doValidLogin(content: String) {
        KLog.d("devtag", "doValidLoginAction")

        val phone = phoneText.text.toString()
        // openId and cityId may be null and are passed on unchanged.
        val openId = model.openId.value
        val cityId = model.cityProjectModel.value?.cityId

        LoginHelper.vaildLogin(
            phone,
            content,
            openId,
            cityId,
            smsType,
            object : WxLoginCallback {
                override fun setPassword(loginModel: LoginModel?) {
                    hideLoginProgress()
                    val bundle = Bundle()
                    // Passes status 1 to the password setting screen, unlike the status 0 sent by
                    // loginShowSuccess in the reset flow.
                    bundle.putInt("phone_input_status", 1)
                    Navigation.findNavController(countDownText)
                        .navigate(R.id.action_codeInputFragment_to_passwordSetFragment, bundle)
                }

                // Left empty, so a bindPhone callback causes no action on this screen.
                override fun bindPhone(openId: String?) {
                }

                override fun showMessage(msg: String?) {
                    hideLoginProgress()
                    showToast(msg)
                }

                override fun loginSuccess() {
                    hideLoginProgress()
                    loginShowSuccess()
                }

                override fun loginFail(dialogType: Int, msg: String?) {
                    hideLoginProgress()
                    loginShowFail(dialogType, msg)
                }

                override fun startLogin() {
                    showLoginProgress()
                }

            })
    }

    fun initView() {
        countDownText.setOnClickListener(this)
        // Starting the countdown on entry keeps resend disabled for the first 60 seconds.
        countDown()
    }

    @SuppressLint("CheckResult")
    fun countDown() {
        // Counts down 60 seconds, keeping the resend button disabled until done; an earlier
        // countdown still running ends first
        countDownDisposable?.dispose()
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first at once and then one
        // per second, so 60 minus each value shows 60s down to 0s; after the value 60 the stream
        // completes and the button is enabled again. observeOn moves both updates to the main
        // thread.
        countDownDisposable =
            Flowable.intervalRange(
                0,
                61,
                0,
                1,
                TimeUnit.SECONDS
            )
                .observeOn(AndroidSchedulers.mainThread())

                .doOnError {
                }
                .doOnNext {
                    try {
                        // Example: the third emission is 2, so the label reads 58s.
                        val result = 60 - it!!

                        val string = "重新发送 " + "$result" + "s"
                        countDownText?.isEnabled = false
                        countDownText?.alpha = 0.4f
                        countDownText?.text = string
                    } catch (ex: Exception) {
                    }

                }.doOnComplete {
                    countDownText?.alpha = 1f
                    countDownText?.isEnabled = true
                    countDownText?.text = "获取验证码"

                }.subscribe(
                )


    }


    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops the ticks from touching the views after the fragment is destroyed.
        countDownDisposable?.run {
            this.dispose()
        }

    }


    /**
     * Fixed page name handed to BaseFragment.
     */
    override fun getPageName(): String {
        return "CodeInputFragment"
    }

}
