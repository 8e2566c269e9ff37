/*
 * Plain stand-in for the JPush client's JPushMessageReceiver
 * (cn.jpush.android.service.JPushMessageReceiver), which no registry serves. The app declares a
 * subclass for the action cn.jpush.android.intent.RECEIVE_MESSAGE; JPushInterface calls its
 * callbacks with the result of each alias operation. The callbacks here do nothing.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** Results arrive through the callbacks below, not as broadcasts. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
