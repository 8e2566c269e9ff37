/*
 * Drives a password login screen. The username and password fields, the clear and reveal buttons
 * and the navigation links all feed one click handler, and the submit button is enabled or
 * disabled from the field lengths. Submitting hands the credentials to LoginHelper.login, whose
 * callbacks drive the progress dialog and then show either an inline error or route on through
 * toNextActivity. WeChat login sends an auth request tagged with a random state string kept in
 * wxAuthState. The result comes back as an EventBus event, which is accepted only while the
 * fragment is started and only when the state matches; values from it are shared with other
 * screens through a UserViewModel scoped to the host activity.
 */
package com.aldemex.ibp.login.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.aldemex.general.plugin.pay.wx.WXPayHelper
import com.aldemex.general.widget.ToastCustomDialog
import com.aldemex.ibp.base.BaseFragment
import com.aldemex.ibp.login.LoginCallback
import com.aldemex.ibp.login.LoginHelper
import com.aldemex.ibp.login.UserHelper
import com.aldemex.ibp.login.WxLoginCallback
import com.aldemex.ibp.login.model.LoginModel
import com.aldemex.ibp.login.user.UserViewModel
import com.aldemex.ibp.login.view.ILoginView
import com.aldemex.ibp.main.MainActivity
import com.aldemex.ibp.main.MarketHelper
import com.aldemex.ibp.main.SelectCityProjectActivity
import com.aldemex.ibp.sh.R
import com.aldemex.ibp.sh.wxapi.WXEntryActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.security.SecureRandom

/**
 * 密码登录页面
 */
class PasswordLoginFragment : BaseFragment(), ILoginView, View.OnClickListener,
    View.OnFocusChangeListener {
    /**
     * Obtained in onViewCreated from the host activity's ViewModel store, so sibling fragments of
     * that activity read the same phone and openId. Because it is lateinit, any access before
     * onViewCreated throws.
     */
    private lateinit var model: UserViewModel
    /**
     * State string of the outstanding WeChat auth request. It is set on each WeChat button tap,
     * compared with the response in onWxLoginEvent and cleared once a matching successful response
     * is accepted, so each state is honoured at most once.
     */
    private var wxAuthState: String? = null
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.passwordEditText -> {
            }
            R.id.usernameEditText -> {
            }
        }
    }

    override fun showLoginProgress() {
        showProgress(ToastCustomDialog.DIALOG_TYPE_LOAD, "登录中...")
    }

    override fun hideLoginProgress() {
        hideProgress()
    }

    override fun showToast(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    override fun loginShowSuccess() {
        // Hides any error left by an earlier failed attempt before leaving, since toNextActivity
        // finishes the host activity.
        requireView().findViewById<TextView>(R.id.login_error_msg).visibility = View.GONE
        toNextActivity()
    }

    override fun loginShowFail(dialogType: Int, msg: String?) {
        // Clearing the password also fires the password watcher, which hides the reveal button
        // and, through changeLoginBtnBackground, disables submit until at least six characters are
        // typed again.
        requireView().findViewById<EditText>(R.id.passwordEditText).setText("")
        requireView().findViewById<TextView>(R.id.login_error_msg).apply {
            visibility = View.VISIBLE
            text = msg
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // This link and the code-login link open the same phone input destination; only the
            // phone_input_status value differs (0 here, 2 below), and that destination decides
            // what it means.
            R.id.forget_password_textview -> {
                val bundle = Bundle()
                bundle.putInt("phone_input_status", 0)
                Navigation.findNavController(v)
                    .navigate(
                        R.id.action_passwordLoginFragment_to_phoneInputFragment,
                        bundle
                    )
            }

            R.id.code_login_textview -> {
                val bundle = Bundle()
                bundle.putInt("phone_input_status", 2)
                Navigation.findNavController(v)
                    .navigate(
                        R.id.action_passwordLoginFragment_to_phoneInputFragment,
                        bundle
                    )
            }

            R.id.visitor -> {
                // Marks the session as a visitor session before routing, so toNextActivity runs
                // with whatever user id UserHelper then reports.
                UserHelper.setVisitorLogin(true)
                toNextActivity()
            }

            R.id.login_submit -> {
                // Reads both fields at click time. The button is clickable only after
                // changeLoginBtnBackground has enabled it, that is with a username of at least 7
                // and a password of at least 6 characters.
                val username =
                    requireView().findViewById<EditText>(R.id.usernameEditText).text.toString()
                val password =
                    requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()
                submit(username, password)
            }

            R.id.clearUsernameButton -> {
                requireView().findViewById<EditText>(R.id.usernameEditText).setText("")
            }

            R.id.clearPasswordButton -> {
                requireView().findViewById<EditText>(R.id.passwordEditText).setText("")
            }

            R.id.wxLoginButton -> {
                //吊起微信授权登录
                val api = WXAPIFactory.createWXAPI(activity, WXPayHelper.getInstance().appId)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo" //应用授权作用域，如获取用户个人信息则填写
                // A fresh state on every tap replaces the previous one, so only the response to
                // the latest request can pass the check in onWxLoginEvent.
                val state = newWxAuthState()
                wxAuthState = state
                req.state = state //用于保持请求和返回的状态，可填写随机数
                api.sendReq(req)
            }

            R.id.showPasswordButton -> {
                // The selected flag doubles as the reveal state, with selected meaning the
                // password is shown as plain text. Each branch flips the flag, swaps the
                // transformation, then moves the cursor to the end of the text so typing continues
                // after the last character.
                if (requireView().findViewById<ImageView>(R.id.showPasswordButton).isSelected) {
                    requireView().findViewById<ImageView>(R.id.showPasswordButton).isSelected = false
                    requireView().findViewById<EditText>(R.id.passwordEditText)
                        .transformationMethod = PasswordTransformationMethod.getInstance()
                    requireView().findViewById<EditText>(R.id.passwordEditText)
                        .setSelection(requireView().findViewById<EditText>(R.id.passwordEditText).text.length)
                } else {
                    requireView().findViewById<ImageView>(R.id.showPasswordButton).isSelected = true
                    requireView().findViewById<EditText>(R.id.passwordEditText)
                        .transformationMethod = HideReturnsTransformationMethod.getInstance()
                    requireView().findViewById<EditText>(R.id.passwordEditText)
                        .setSelection(requireView().findViewById<EditText>(R.id.passwordEditText).text.length)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_password_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Scoped to the activity rather than the fragment, so values written here stay available
        // to the phone input and password set screens; a null activity is treated as fatal.
        // changeLoginBtnBackground writes to model, and nothing in initView changes the text, so
        // no watcher runs before this assignment.
        model = activity?.let {
            ViewModelProviders.of(it)[UserViewModel::class.java]
        } ?: throw Exception("Invalid Activity")
    }

    private fun initView() {
        val wxLoginButton = requireView().findViewById<ImageView>(R.id.wxLoginButton)
        requireView().findViewById<TextView>(R.id.forget_password_textview)
            ?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.code_login_textview).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.visitor).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.showPasswordButton).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.login_submit).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.clearUsernameButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.clearPasswordButton).setOnClickListener(this)
        wxLoginButton.setOnClickListener(this)

        requireView().findViewById<EditText>(R.id.usernameEditText).run {
            // Assigning a new array replaces any filters the layout declared for this field
            // instead of adding to them.
            filters = arrayOf(AccountInputFilter(this@PasswordLoginFragment.context!!))
            onFocusChangeListener = this@PasswordLoginFragment
        }
        requireView().findViewById<EditText>(R.id.passwordEditText).run {
            onFocusChangeListener = this@PasswordLoginFragment
        }
        requireView().findViewById<EditText>(R.id.usernameEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Keeps the clear button visible only while the username field is focused and
                // holds text.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkDeleteButtonVisibility(
                        requireView().findViewById(R.id.usernameEditText),
                        requireView().findViewById(R.id.clearUsernameButton)
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                    // Re-evaluates whether submit is enabled after every edit of either field.
                    changeLoginBtnBackground()
                }
            })
        requireView().findViewById<EditText>(R.id.passwordEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    checkDeleteButtonVisibility(
                        requireView().findViewById(R.id.passwordEditText),
                        requireView().findViewById(R.id.clearPasswordButton)
                    )
                }

                override fun afterTextChanged(s: Editable) {
                    changeLoginBtnBackground()
                    // The reveal button appears as soon as one character exists and disappears
                    // when the field is emptied, whatever the focus.
                    if (s.isNotEmpty()) {
                        requireView().findViewById<ImageView>(R.id.showPasswordButton).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ImageView>(R.id.showPasswordButton).visibility =
                            View.GONE
                    }
                }
            })
    }

    private fun newWxAuthState(): String {
        // Each of the 16 random bytes is formatted as two lowercase hex digits, giving a
        // 32-character string. "%02x" prints a negative Byte unsigned, so -1 becomes "ff" and 10
        // becomes "0a", and every byte contributes exactly two characters.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun checkDeleteButtonVisibility(
        editTextView: EditText,
        deleteButton: View
    ) {
        // The delete button shows only when the field both has focus and is non-empty; for
        // example, a filled field that loses focus hides its button.
        if (editTextView.hasFocus()) {
            if (TextUtils.isEmpty(editTextView.text.toString())) {
                deleteButton.visibility = View.GONE
            } else {
                deleteButton.visibility = View.VISIBLE
            }
        } else {
            deleteButton.visibility = View.GONE
        }
    }

    /**
     * 根据是否已选择项目跳转不同页面
     */
    private fun toNextActivity() {
        // Chooses between the main screen and the city/project picker. A market already saved for
        // this user wins. Otherwise a market list with exactly one entry is saved and treated as
        // selected, while a null, empty or multi-entry list sends the user to
        // SelectCityProjectActivity with IS_FIRST_POSITIONING set.
        val userId = UserHelper.getUserId()
        var isHaveProject =
            MarketHelper.getSelectMarketInfo(userId) != null
        if (!isHaveProject) {
            MarketHelper.getMarketList()?.let {
                if (it.size == 1) {
                    isHaveProject = true
                    MarketHelper.saveMarketInfo(userId, it[0])
                }
            }
        }
        if (isHaveProject) {
            toMainActivity(false)
        } else {
            val intent = Intent(activity, SelectCityProjectActivity::class.java)
            intent.putExtra("IS_FIRST_POSITIONING", true)
            startActivity(intent)
        }
        // The host activity is finished on both paths, so back navigation does not return to the
        // login screen.
        activity?.finish()
    }

    private fun toMainActivity(isAutoLogin: Boolean) {
        val bundle = Bundle()
        // HOME_PAGE_FROM_TYPE is always 1, and within this class toMainActivity is called only
        // with isAutoLogin false.
        bundle.putInt("HOME_PAGE_FROM_TYPE", 1)
        bundle.putBoolean("HOME_PAGE_AUTO_LOGIN", isAutoLogin)
        MainActivity.toMainActivity(activity, bundle)
    }

    private fun changeLoginBtnBackground() {
        val username = requireView().findViewById<EditText>(R.id.usernameEditText).text.toString()
        // Every edit of either field pushes the current username into the shared model, so other
        // screens see what was typed even without a submit.
        model.phone.value = username
        // Submit is enabled only with a username of at least 7 and a password of at least 6
        // characters. For example, "1234567" with "12345" stays disabled, and the sixth password
        // character enables it. isEnabled is written only when its value would change.
        if (!TextUtils.isEmpty(username) && username.length >= 7) {
            val password = requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()
            if (!TextUtils.isEmpty(password) && password.length >= 6) {
                if (!requireView().findViewById<Button>(R.id.login_submit).isEnabled) {
                    requireView().findViewById<Button>(R.id.login_submit).isEnabled = true
                }
            } else {
                if (requireView().findViewById<Button>(R.id.login_submit).isEnabled) {
                    requireView().findViewById<Button>(R.id.login_submit).isEnabled = false
                }
            }
        } else {
            if (requireView().findViewById<Button>(R.id.login_submit).isEnabled) {
                requireView().findViewById<Button>(R.id.login_submit).isEnabled = false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so WeChat results posted to EventBus while
        // the fragment is stopped are not received here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 微信登录的返回结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLoginEvent(event: WXEntryActivity.MessageEvent) {
        // Accepts the response only when errCode is 0, the response is a SendAuth.Resp and its
        // state equals the stored one. A missing stored state, another response type or a stale
        // state is ignored without any feedback.
        val baseResp = event.resp
        val expectedState = wxAuthState
        val respState = (baseResp as? SendAuth.Resp)?.state
        if (baseResp.errCode == 0 && expectedState != null && expectedState == respState) {
            // Cleared before the login call, so a repeated event carrying the same state is
            // dropped.
            wxAuthState = null
            LoginHelper.wxLogin(baseResp.code, object : WxLoginCallback {
                override fun setPassword(loginModel: LoginModel?) {
                    hideLoginProgress()
                    // The account may be null, in which case the shared phone becomes null before
                    // the password set screen opens.
                    model.phone.value = loginModel?.userInfo?.account
                    val bundle = Bundle()
                    bundle.putInt("phone_input_status", 1)
                    // The nav controller is found through a view of this fragment, so requireView
                    // must still succeed when this callback runs.
                    Navigation.findNavController(
                        requireView().findViewById<ImageView>(R.id.wxLoginButton)
                    )
                        .navigate(
                            R.id.action_passwordLoginFragment_to_passwordSetFragment,
                            bundle
                        )
                }

                override fun bindPhone(openId: String) {
                    hideLoginProgress()
                    // Stores the open id in the shared model for the phone input screen, which is
                    // opened with phone_input_status 1.
                    model.openId.value = openId
                    val bundle = Bundle()
                    bundle.putInt("phone_input_status", 1)
                    Navigation.findNavController(
                        requireView().findViewById<ImageView>(R.id.wxLoginButton)
                    )
                        .navigate(
                            R.id.action_passwordLoginFragment_to_phoneInputFragment,
                            bundle
                        )
                }

                override fun showMessage(msg: String) {
                    showToast(msg)
                }

                override fun startLogin() {

                    showLoginProgress()
                }

                override fun loginSuccess() {
                    hideLoginProgress()
                    loginShowSuccess()
                }

                override fun loginFail(dialogType: Int, msg: String) {
                    // Unlike the password path, a WeChat failure is shown as a toast and leaves
                    // the fields and the inline error untouched.
                    hideLoginProgress()
                    showToast(msg)
                }
            })
        }
    }

    private fun submit(username: String, password: String) {
        // LoginHelper drives these callbacks. startLogin opens the progress dialog, and both
        // outcomes close it before updating the UI; a failure clears the password and shows msg
        // inline.
        LoginHelper.login(username, password, object : LoginCallback {
            override fun showMessage(msg: String) {
                showToast(msg)
            }

            override fun startLogin() {
                showLoginProgress()
            }

            override fun loginSuccess() {
                hideLoginProgress()
                loginShowSuccess()
            }

            override fun loginFail(dialogType: Int, msg: String) {
                hideLoginProgress()
                loginShowFail(dialogType, msg)
            }
        })
    }

    private fun usernameEditAreaFocus(hasFocus: Boolean) {
        requireView().findViewById<View>(R.id.userDivider).isSelected = hasFocus
        checkDeleteButtonVisibility(
            requireView().findViewById(R.id.usernameEditText),
            requireView().findViewById(R.id.clearUsernameButton)
        )
        if (hasFocus) {
            requireView().findViewById<EditText>(R.id.usernameEditText).hint = ""
        } else {
            if (TextUtils.isEmpty(
                    requireView().findViewById<EditText>(R.id.usernameEditText).text.toString()
                )
            ) {
                requireView().findViewById<EditText>(R.id.usernameEditText).setHint(R.string.login_account_hint)
            }
        }
    }

    private fun passwordEditAreaFocus(hasFocus: Boolean) {
        requireView().findViewById<View>(R.id.passwordDivider).isSelected = hasFocus
        checkDeleteButtonVisibility(
            requireView().findViewById(R.id.passwordEditText),
            requireView().findViewById(R.id.clearPasswordButton)
        )
        val passwordString =
            requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()
        if (hasFocus) {
            requireView().findViewById<EditText>(R.id.passwordEditText).hint = ""
            if (!TextUtils.isEmpty(passwordString)) {
                requireView().findViewById<ImageView>(R.id.showPasswordButton).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.showPasswordButton).visibility = View.GONE
            if (TextUtils.isEmpty(passwordString)) {
                requireView().findViewById<EditText>(R.id.passwordEditText).setHint("请输入密码")
            }
        }
    }

    override fun getPageName(): String = "password login"
}
