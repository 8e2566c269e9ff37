/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the launching intent to the IWXAPI,
 * which calls onReq or onResp. onResp routes by response type (auth results are stored as a
 * MessageEvent, share results go to WXShareHelper, others are logged) and then finishes the
 * activity in every case. The stored auth event is posted on the default EventBus only from
 * onDestroy, so it goes out after this screen has closed.
 */
package com.aldemex.ibp.sh.wxapi;

import static com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_SENDAUTH;
import static com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldemex.general.plugin.pay.wx.WXPayHelper;
import com.aldemex.general.plugin.share.WXShareHelper;
import com.socks.library.KLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：授权登录结果经 EventBus 交给登录页，分享结果交给 WXShareHelper
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * 授权登录结果：登录页只在前台（onStart 之后）接收，所以等本页关闭、登录页回到前台后（onDestroy）再发出
     */
    private MessageEvent loginEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id held by WXPayHelper is the one used here to read the callback intent.
        api = WXAPIFactory.createWXAPI(this, WXPayHelper.getInstance().getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the existing activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        KLog.i("wxEntry", "onReq 请求:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == COMMAND_SENDAUTH) {
            //微信授权登录回调
            loginEvent = new MessageEvent((SendAuth.Resp) resp);
        } else if (resp.getType() == COMMAND_SENDMESSAGE_TO_WX) {
            //微信分享回调
            WXShareHelper.getInstance().onResp(resp);
        } else {
            KLog.i("wxEntry", "onResp 返回: " + resp.getType());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null when no auth response arrived, for example after a share callback, so nothing
        // is posted.
        if (loginEvent != null) {
            EventBus.getDefault().post(loginEvent);
        }
    }

    /**
     * 微信授权登录结果
     */
    public static class MessageEvent {

        private final SendAuth.Resp resp;

        public MessageEvent(SendAuth.Resp resp) {
            this.resp = resp;
        }

        public SendAuth.Resp getResp() {
            return resp;
        }
    }
}
