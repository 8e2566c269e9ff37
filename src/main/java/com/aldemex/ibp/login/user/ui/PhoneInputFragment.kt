/*
 * Phone-number entry screen that serves three modes, chosen by the integer "phone_input_status"
 * argument: 0 resets a password, 1 binds a phone and 2 logs in or registers. The mode sets the SMS
 * type and which consent views are shown. The send button is enabled only while the number has at
 * least 11 characters and, in modes 1 and 2, the consent box is checked. Sending goes through the
 * activity-scoped UserViewModel. The fragment then reacts to its LiveData: a success message moves
 * on to code input and any other message is shown as a toast. onViewCreated must store the mode
 * before initView runs, because initView branches on it.
 */
package com.aldemex.ibp.login.user.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.aldemex.general.util.common.RegexUtils
import com.aldemex.general.util.common.ToastCustomUtils
import com.aldemex.general.widget.ToastCustomDialog
import com.aldemex.ibp.base.BaseFragment
import com.aldemex.ibp.base.WebViewActivity
import com.aldemex.ibp.login.LoginHelper
import com.aldemex.ibp.login.TermsOfServiceActivity
import com.aldemex.ibp.login.user.UserViewModel
import com.aldemex.ibp.login.view.SelectCityDialog
import com.aldemex.ibp.main.model.CityProjectModel
import com.aldemex.ibp.sh.R

import kotlinx.android.synthetic.main.fragment_phone_input.*

/**
 * 输入手机号界面
 * phone_input_status 为标识符：0表示找回密码；1表示绑定手机号；2表示登录/注册
 */
class PhoneInputFragment : BaseFragment(), View.OnClickListener {
    // Mode value 0, 1 or 2, read from the arguments and passed on unchanged to the code input
    // screen when navigating.
    internal var phoneInputStatus = 0
    // Set only by the mode branch in initView and passed to sendSMS; it stays empty if the mode is
    // not 0, 1 or 2.
    private var smsType = ""

    /**
     * 是否已经同意服务协议/隐私协议 0：不同意 1：同意
     */
    private var agereeBtnStatus = 0x0

    /**
     * 是否显示同意按钮 0：不显示 1：显示
     */
    private var isShowAgereeBtnStatus = 0x00

    // Taken from the hosting activity's ViewModelProviders, so its LiveData values outlive this
    // fragment's view and are shared with the code input screen.
    internal lateinit var model: UserViewModel
    private lateinit var selectCityDialog: SelectCityDialog

    /********************************SECTION1 窗口UI效果**************************************************************/
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.aldemex.ibp.R.layout.fragment_phone_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //判断业务模式
        val args: Bundle? = arguments
        // A missing "phone_input_status" key falls back to 0, the password reset mode.
        val phoneInputStatus = args?.getInt("phone_input_status", 0)!!
        this.phoneInputStatus = phoneInputStatus
        initView()
    }

    private fun initView() {
        // The dialog is built before the model is assigned a few lines below, but its callback
        // only runs when the user picks a city, so the model is set by then.
        selectCityDialog = SelectCityDialog(activity!!, object : SelectCityDialog.OnClickSelectCityListener {
            override fun onClickSelectCity(model: CityProjectModel) {
                // Writing the LiveData triggers the cityProjectModel observer below, which shows
                // the chosen city name.
                this@PhoneInputFragment.model.cityProjectModel.value = model
            }
        })

        registerBack.setOnClickListener(this)
        selectCityView.setOnClickListener(this)
        serviceContainer.setOnClickListener(this)
        clearPhoneButton.setOnClickListener(this)
        smsCodeBtn.setOnClickListener(this)
        agereeBtn.setOnClickListener(this)
        // A view rebuilt from the back stack shows the consent already given.
        if (agereeBtnStatus == 0x01) {
            agereeBtn.setImageResource(com.aldemex.ibp.R.drawable.icon_check)
        }
        register_terms_of_service_click1.setOnClickListener(this)
        register_terms_of_service_click2.setOnClickListener(this)
        phoneEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every edit, so typing, the clear button and restored text all update the
                // clear button.
                checkDeleteButtonVisibility(phoneEdit, clearPhoneButton)
            }

            override fun afterTextChanged(s: Editable) {
                //手机号输入框文字改变时验证输入的文字是否位数正确，正确则启动发送验证码按钮，错误则关闭发送验证码按钮
                changeSendSMSSubmitBtnBackground()
            }
        })

        activity?.run {
            //获取共享的UserViewModel
            model = ViewModelProviders.of(this).get(UserViewModel::class.java) ?: throw Exception("Invalid Activity")
            //判断业务模式
            when (phoneInputStatus) {
                // Reset mode needs no consent, so isShowAgereeBtnStatus 0 lets the number length
                // alone enable sending.
                0 -> {
                    title_text.text = "找回密码"
                    smsType = LoginHelper.RESET_PASSWORD_TYPE
                    registerSelectCityLayout.visibility = View.GONE
                    serviceContainer1.visibility = View.GONE
                    serviceContainer.visibility = View.GONE
                    isShowAgereeBtnStatus = 0x00
                }
                // Both bind and login modes show serviceContainer1 and require consent before the
                // send button can light up.
                1 -> {
                    title_text.text = "绑定手机号"
                    smsType = LoginHelper.WX_LOGIN_TYPE
                    serviceContainer1.visibility = View.VISIBLE
                    serviceContainer.visibility = View.GONE
                    isShowAgereeBtnStatus = 0x01
                }
                2 -> {
                    title_text.text = "登录/注册"
                    smsType = LoginHelper.LOGIN_TYPE
                    serviceContainer1.visibility = View.VISIBLE
                    serviceContainer.visibility = View.GONE
                    isShowAgereeBtnStatus = 0x01
                }

            }

            // Tied to this view, so a view rebuilt from the back stack observes once.
            val owner = this@PhoneInputFragment.viewLifecycleOwner
            //获取城市列表
            model.cityList.observe(owner, Observer { list ->
                if (list != null && list.isNotEmpty()) {
                    selectCityDialog.fillData(list)
                } else {
                    Toast.makeText(activity, "没有城市可以选择，请稍等...", Toast.LENGTH_SHORT).show()
                }
            })
            //通知消息
            model.showMessage.observe(owner, Observer { message ->
                if (!message.isEmpty()) {
                    // The view model reports a successful SMS request by posting the
                    // errcode_success string.
                    when (message) {
                        this@PhoneInputFragment.getString(com.aldemex.ibp.R.string.errcode_success) -> {
                            // The message is cleared before navigating, so a view rebuilt from the
                            // back stack does not receive success again and navigate a second
                            // time.
                            model.showMessage.value = ""
                            // Storing the number in the shared model makes it available to the
                            // next screen, and the phone observer restores it into the field on
                            // return.
                            model.phone.value = phoneEdit.text.toString()
                            val bundle = Bundle()
                            bundle.putInt("phone_input_status", phoneInputStatus)
                            Navigation.findNavController(smsCodeBtn)
                                .navigate(com.aldemex.ibp.R.id.action_phoneInputFragment_to_codeInputFragment, bundle)
                        }
                        else -> {
                            // Any other non-empty message is a failure text; resetting it to empty
                            // keeps it from being shown again on re-observation.
                            ToastCustomUtils.showCustomToast(activity, message, ToastCustomDialog.DIALOG_TYPE_NORMAL)
                            model.showMessage.value = ""
                        }
                    }
                }
            })

            //手机号
            model.phone.observe(owner, Observer { phone ->
                if (!phone.isEmpty()) {
                    // setText fires the TextWatcher, so the send button and clear button are
                    // re-evaluated for the restored number.
                    phoneEdit.setText(phone)
                }
            })

            //显示选中的城市项目
            model.cityProjectModel.observe(owner, Observer { model ->
                selectCityView.text = model.cityName
            })
        } ?: throw Exception("Invalid Activity")
    }

    override fun getPageName(): String {
        return "PhoneInputFragment"
    }

    /********************************SECTION2 UI操作响应函数**************************************************************/
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.registerBack -> {
                Navigation.findNavController(v).popBackStack()
            }

            R.id.agereeBtn -> {
                //同意服务协议/隐私协议
                agereeButtonAction()
            }
            R.id.selectCityView -> {
                //展开城市项目框框
                openSelectCityDialog()
            }
            R.id.register_terms_of_service_click1 -> {
                //隐私政策
                val intent = Intent(activity, WebViewActivity::class.java)
                // The web page title and address travel as extras, which WebViewActivity reads by
                // these keys.
                intent.run {
                    putExtra("WEB_ACTIVITY_TITLE", "隐私政策")
                    putExtra("WEB_URL", "http://portal.example/static/other/agreement.html")
                }
                startActivity(intent)
            }

            R.id.register_terms_of_service_click2 -> {
                //服务协议
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.run {
                    putExtra("WEB_ACTIVITY_TITLE", "服务协议")
                    putExtra("WEB_URL", "http://portal.example/static/other/serviceAgreement.html")
                }
                startActivity(intent)
            }
            R.id.serviceContainer ->{
                //服务条款
                val intent = Intent(activity, TermsOfServiceActivity::class.java)
                startActivity(intent)
            }
            R.id.clearPhoneButton -> {
                // Clearing fires the TextWatcher, which disables the send button and hides this
                // clear button.
                phoneEdit.setText("")
            }

            R.id.smsCodeBtn -> {
                val phone = phoneEdit.text.toString()
                // The enabled button only promises 11 or more characters; here the number must
                // also pass isMobileSimple, and a number that fails does nothing. The outcome
                // returns through the showMessage observer.
                if (RegexUtils.isMobileSimple(phone)) {
                    //发送验证码
                    model.sendSMS(phone, smsType)
                }
            }

        }
    }

    /**
     * 同意不同意服务协议/隐私协议
     */
    private fun agereeButtonAction() {
        // Toggles consent; agereeBtnStatus also lets initView re-check the box when the view is
        // rebuilt.
        if (agereeBtnStatus == 0x00) {
            //服务协议/隐私协议按钮点亮
            agereeBtn.setImageResource(com.aldemex.ibp.R.drawable.icon_check)
            agereeBtnStatus = 0x01
            //改变发送按钮背景设置
            if (phoneEdit.text.toString().length >= 11) {
                smsCodeBtn.isEnabled = true
            }
        } else {
            //服务协议/隐私协议按钮熄灭
            agereeBtn.setImageResource(com.aldemex.ibp.R.drawable.icon_check_normal)
            // Unchecking disables sending whatever the number length is.
            agereeBtnStatus = 0x00
            //改变发送按钮背景设置
            smsCodeBtn.isEnabled = false
        }
    }

    /**
     *  展开城市项目框框
     */
    private fun openSelectCityDialog() {
        selectCityDialog.show()
    }

    /**
     * 判断deleteButton是不是VISIBLE
     *
     * @param editTextView editText的对象
     * @param deleteButton deleteButton的对象
     */
    private fun checkDeleteButtonVisibility(editTextView: EditText, deleteButton: View) {
        // The clear button shows only while the field has focus and holds text; a blur without an
        // edit leaves it as it was.
        if (editTextView.hasFocus()) {
            //设置cleanButton是否显示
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
     * 改变发送验证码按钮背景
     */
    private fun changeSendSMSSubmitBtnBackground() {

        val mobileNo = phoneEdit.text.toString()
        // Short input always disables sending: "1381234567" has 10 characters and is rejected. An
        // 11-character number is enough; longer input also passes here and is filtered by
        // isMobileSimple on click.
        if (TextUtils.isEmpty(mobileNo) || mobileNo.length < 11) {
            if (smsCodeBtn.isEnabled) {
                smsCodeBtn.isEnabled = false
            }
        } else {
            //判断协议状态
            if (isShowAgereeBtnStatus == 0x00) {
                //无需同意协议时直接点亮
                smsCodeBtn.isEnabled = true

            } else {
                //需同意协议时根据协议状态点亮
                if (agereeBtnStatus == 0x01) {
                    smsCodeBtn.isEnabled = true

                } else {
                    smsCodeBtn.isEnabled = false

                }
            }
        }
    }

}
