/*
 * Starts payments through three channels (aliPay, wxPay, pingpay) and reports the outcome to
 * JavaScript as {status, message}. All three store the caller's callback in one shared field, so
 * only the latest payment's callback is answered. The aliPay and wxPay results arrive through
 * Listener.payBack; pingpay results arrive through onActivityResult with
 * Pingpp.REQUEST_CODE_PAYMENT.
 */
package com.vk.weex.module;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.Pingpp;
import com.socks.library.KLog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.aldemex.general.plugin.pay.PayListener;
import com.aldemex.general.plugin.pay.ali.AliPayHelper;
import com.aldemex.general.plugin.pay.wx.WXPayHelper;

public class PayModule extends WXModule {
    private PayListener payListener;
    private JSCallback callback;

    /**
     * Passes the helper's status and message through unchanged, and clears the listener held by
     * WXPayHelper on every result, whichever channel sent it.
     */
    class Listener implements PayListener {

        @Override
        public void payBack(final int type, final int status, final String msg) {
            KLog.e("quentin", "支付 返回：" + status + "  " + msg);
            WXPayHelper.getInstance().clearListener();
            JSONObject response = new JSONObject();
            response.put("status",status);
            response.put("message", msg);
            callback.invoke(response);
        }

    }

    @JSMethod(uiThread = true)
    public void aliPay(String infoStr, JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            callback = jsCallback;
            if (payListener == null) {
                payListener = new Listener();
            }
            // A new AliPayHelper is built per call, sharing the one listener.
            new AliPayHelper(payListener).payWithOrder((Activity) mWXSDKInstance.getContext(), infoStr);
        }
    }


    @JSMethod(uiThread = true)
    public void wxPay(String infoStr, JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            callback = jsCallback;
            if (payListener == null) {
                payListener = new Listener();
            }
            WXPayHelper.getInstance().wxPay(infoStr, payListener);

        }
    }

    @JSMethod(uiThread = true)
    public void pingpay(String data, JSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            callback = jsCallback;
            if (payListener == null) {
                payListener = new Listener();
            }
            Pingpp.createPayment((Activity) mWXSDKInstance.getContext(), data);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps pay_result: "success" gives 1, "cancel" 0, "invalid" -2, and "fail" or any other
        // value -1 with the failure message.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            int status = -1;
            String msg = "支付失败";
            if (result.equals("success")) {
                msg = "支付成功";
                status = 1;
            } else if (result.equals("fail")) {
                msg = "支付失败";
            } else if (result.equals("cancel")) {
                msg = "支付取消";
                status = 0;
            } else if (result.equals("invalid")) {
                status = -2;
                msg = "支付插件未安装";
            }
            JSONObject response = new JSONObject();
            response.put("status", status);
            response.put("message", msg);
            callback.invoke(response);
        }
    }

}
