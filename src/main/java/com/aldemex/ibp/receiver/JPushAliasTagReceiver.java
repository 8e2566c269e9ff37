/*
 * Receives JPush results for tag, alias and mobile-number operations, and retries only alias
 * operations that fail with error code 6002. The tag, tag-check and mobile-number callbacks just
 * defer to the base receiver. Each retry reuses the sequence number from the failed result, so its
 * own result returns through this callback and is retried again on the same error.
 */
package com.aldemex.ibp.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.socks.library.KLog;

public class JPushAliasTagReceiver extends JPushMessageReceiver {
    private static final String TAG = "marvin_JIGUANG";

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        //设置别名或删除别名超时（6002）时，重新设置别名或删除别名
        int errorCode = jPushMessage.getErrorCode();

        if (errorCode == 6002) {
            // An alias that is null or the literal text "null" makes the retry a delete; any other
            // alias is set again.
            if (jPushMessage.getAlias() != null && !"null".equals(jPushMessage.getAlias())) {
                KLog.i(TAG, "设置别名超时，重新设置 +++ Sequence："
                        + jPushMessage.getSequence() + " alias:" + jPushMessage.getAlias());
                JPushInterface.setAlias(context, jPushMessage.getSequence(), jPushMessage.getAlias());
            } else {
                KLog.i(TAG, "删除别名超时，重新删除 --- Sequence："
                        + jPushMessage.getSequence());
                JPushInterface.deleteAlias(context, jPushMessage.getSequence());
            }
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
