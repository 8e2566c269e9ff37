/*
 * Lazily creates one shared instance with double-checked locking on a volatile field and keeps the
 * callback of the latest share. It turns a WeChat response code into status 1, 0 or -1 for that
 * callback. setCallback must be called before the response arrives; a response with no callback
 * waiting, including a second response to the same share, is only logged.
 */
package com.aldemex.general.plugin.share;

import com.socks.library.KLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信分享结果的中转：发起分享的一方先 setCallback，微信回调页（WXEntryActivity）
 * 收到分享结果后交给 onResp，由这里转成状态回调给发起方。
 */
public class WXShareHelper {

    private static volatile WXShareHelper instance;

    /**
     * 只保存最近一次分享的回调，回调一次后清空
     */
    private WXCallback callback;

    private WXShareHelper() {
    }

    public static WXShareHelper getInstance() {
        // Because the field is volatile, the second null check sees a fully built instance created
        // by another thread.
        if (instance == null) {
            synchronized (WXShareHelper.class) {
                if (instance == null) {
                    instance = new WXShareHelper();
                }
            }
        }
        return instance;
    }

    public void setCallback(WXCallback callback) {
        this.callback = callback;
    }

    /**
     * 微信分享返回：errCode 0 为成功（状态 1），-2 为用户取消（状态 0），其余为失败（状态 -1）。
     * 没有回调时只记日志。
     */
    public void onResp(BaseResp resp) {
        KLog.i("wxShare", "分享返回 code:" + resp.errCode);
        WXCallback current = callback;
        if (current == null) {
            return;
        }
        // Cleared before the call, so a repeated response cannot reach the same callback twice.
        callback = null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                current.onResponse(1, "分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                current.onResponse(0, "分享取消");
                break;
            default:
                current.onResponse(-1, "分享失败");
                break;
        }
    }

    /**
     * 分享结果回调
     */
    public interface WXCallback {
        /**
         * @param status 1 成功，0 取消，-1 失败
         * @param output 结果说明
         */
        void onResponse(int status, String output);
    }
}
