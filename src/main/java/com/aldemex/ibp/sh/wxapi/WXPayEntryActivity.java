/*
 * Receives WeChat SDK callbacks that are delivered to this activity by intent. It turns a payment
 * response into a state code and a message for the listener held by WXPayHelper, and it finishes
 * after every response. onCreate and onNewIntent both pass the current intent to an IWXAPI built
 * with the helper's app id, and that object calls back onReq or onResp here.
 */
package com.aldemex.ibp.sh.wxapi;

import static com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX;
import static com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.socks.library.KLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.aldemex.general.plugin.pay.wx.WXPayHelper;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), WXPayHelper.getInstance().getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest callback intent when the activity is reused
        // instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        KLog.i("wxPay", "PayEntry onReq 请求:" + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == COMMAND_PAY_BY_WX) {
            payBack(resp);
        } else if (resp.getType() == COMMAND_SENDMESSAGE_TO_WX) {
            //微信分享回调
            KLog.i("wxPay", "PayEntry onResp 返回: COMMAND_SENDMESSAGE_TO_WX");
        } else {
            KLog.i("wxPay", "PayEntry onResp 返回: " + resp.getType());
        }
        // Finishing after every response type, not only payments, keeps the activity from staying
        // on screen once the callback is handled.
        finish();
    }

    private void payBack(BaseResp resp) {
        KLog.i("wxPay", "PayEntry onResp 返回: 微信支付返回 code:" + resp.errCode);
        // With no listener registered, the result is only logged and then dropped.
        if (WXPayHelper.getInstance().getListener() == null) {
            return;
        }
        // ERR_OK gives state 1 and ERR_USER_CANCEL gives 0. ERR_COMM and any other code give -1
        // with the failure message.
        int state = -1;
        String msg = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                state = 1;
                msg = "支付成功";
                break;
            }
            case BaseResp.ErrCode.ERR_COMM: {
                state = -1;
                msg = "支付失败";
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                state = 0;
                msg = "支付取消";
                break;
            }
            default: {
                state = -1;
                msg = "支付失败";
                break;
            }
        }
        WXPayHelper.getInstance().getListener().payBack(10, state, msg);
    }

}
