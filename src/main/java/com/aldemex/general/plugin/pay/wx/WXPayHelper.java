/*
 * Starts a WeChat payment from a JSON order string. wxPay(String, PayListener) stores the
 * listener, copies seven fields into a PayReq and passes it to the private wxPay. That method
 * rejects any empty field, creates and registers the IWXAPI on first use, and sends the request.
 * The API is built with the app id set at that first send, so setAppId must come before it. The
 * listener stays stored after sending, readable through getListener until clearListener.
 */
package com.aldemex.general.plugin.pay.wx;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.aldemex.general.plugin.pay.PayConstant;
import com.aldemex.general.plugin.pay.PayListener;
import com.aldemex.general.util.common.Utils;

/**
 * Desription:微信支付帮助类
 */
public class WXPayHelper {

    private static WXPayHelper instance;

    private String appId;

    private PayListener listener;

    private IWXAPI api;

    private WXPayHelper() {
    }

    public static WXPayHelper getInstance() {
        if (instance == null) {
            instance = new WXPayHelper();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;

    }

    public void clearListener() {
        this.listener = null;
    }

    public PayListener getListener() {
        return listener;
    }

    /**
     * 微信支付
     * @param str 请求需要的JSON串
     * @param listener 支付结果监听
     */
    public void wxPay(String str, PayListener listener) {
        this.listener = listener;
        try {
            // Only JSON parse errors are reported here. Missing keys, like an empty string (parsed
            // to null), give empty fields, which the check below rejects.
            JSONObject json = JSON.parseObject(str);
            if (json == null) {
                json = new JSONObject();
            }
            // 调用微信支付
            PayReq req = new PayReq();
            // Keys are read in lowercase, and a missing key gives null.
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");

            wxPay(req);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.payBack(PayConstant.PAY_READY_ERROR,PayConstant.PAY_RESULT_FAIL,"参数错误,"+e.getMessage());
            }
        }
    }


    private void wxPay(PayReq req) {
        if(TextUtils.isEmpty(req.appId)||
                TextUtils.isEmpty(req.partnerId)||
                TextUtils.isEmpty(req.prepayId)||
                TextUtils.isEmpty(req.nonceStr)||
                TextUtils.isEmpty(req.timeStamp)||
                TextUtils.isEmpty(req.packageValue)||
                TextUtils.isEmpty(req.sign)){
            if (listener != null) {
                listener.payBack(PayConstant.PAY_READY_ERROR,PayConstant.PAY_RESULT_FAIL,"参数错误，全部不能为空");
            }
            return;
        }

        if (api == null) {
            api = WXAPIFactory.createWXAPI(Utils.getApp(), getInstance().getAppId());
            // The registration result is only logged, and the request is sent either way.
            boolean registered = api.registerApp(getAppId());
            KLog.i("wxPay","微信支付 registerApp :" + registered);
        }

        // Success is not reported here; the listener is called only on the error paths above.
        api.sendReq(req);
    }
}
