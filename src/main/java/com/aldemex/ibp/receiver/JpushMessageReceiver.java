/*
 * Routes JPush broadcasts to NotificationHelper. A received notification goes to pushArrival and a
 * tapped one goes to openPush, each with the EXTRA_EXTRA JSON string from the intent extras.
 * Registration-ID broadcasts are matched but do nothing, and other actions are ignored.
 * printBundle turns a bundle into a readable key/value dump for logging, and expands the extra
 * JSON into one line per field.
 */
package com.aldemex.ibp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;

import java.util.Iterator;

public class JpushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "marvin_JIGUANG";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Exception is caught here and only printed. This includes a NullPointerException from
        // a missing extras bundle, thrown by printBundle or by bundle.getString.
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            }
            else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                KLog.d(TAG, "[JpushMessageReceiver] 接收到推送下来的通知");
                KLog.i(TAG, "接收到推送下来的通知:" + printBundle(intent.getExtras()));
                NotificationHelper.pushArrival(context, bundle.getString(JPushInterface.EXTRA_EXTRA));

            }
            else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                KLog.d(TAG, "[JpushMessageReceiver] 用户点击打开了通知");
                NotificationHelper.openPush(context, bundle.getString(JPushInterface.EXTRA_EXTRA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification ID is read as an int and the connection-change flag as a boolean,
        // because getString returns null for non-string values. Every other key is assumed to hold
        // a string.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }
            else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // A missing or empty extra only logs a line, and nothing is appended for that key.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    KLog.i(TAG,"This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keySet().iterator();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each JSON field becomes its own line. For example, the extra
                        // {"a":1,"b":"x"} appends "value: [a - 1]" and "value: [b - x]", both
                        // under the EXTRA_EXTRA key name.
                        sb.append("\nkey:" + key + ", value: [" + myKey
                                + " - " + json.getString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged and that key is left out, but the remaining keys
                    // are still printed.
                    KLog.e(TAG,"Get message extra JSON error!");
                }

            }
            else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
