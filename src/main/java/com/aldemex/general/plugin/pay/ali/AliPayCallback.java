/*
 * Forwards messages to an AliPayHelper held only weakly, so a pending payment result does not keep
 * the helper alive; once the helper is collected, messages are dropped.
 */
package com.aldemex.general.plugin.pay.ali;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Desription:将回调执行的类放置在WeakReference 以防泄露
 */
public class AliPayCallback extends Handler{

    final WeakReference<AliPayHelper> weakReference;

    public AliPayCallback(AliPayHelper helper) {
        weakReference = new WeakReference<>(helper);
    }

    @Override
    public void handleMessage(Message msg) {
        AliPayHelper helper = weakReference.get();
        if (null != helper){
            helper.handleMsg(msg);
        }
    }
}
