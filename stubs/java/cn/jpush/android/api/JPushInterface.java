/*
 * Plain stand-in for the JPush client (cn.jpush.android.api.JPushInterface), which no registry
 * serves: no push service can be reached here. The constants are the broadcast actions and extras
 * the app's receivers read; a push is a broadcast that a test or a run delivers itself. An alias
 * call is answered as the push service would answer it: the JPushMessageReceiver the app declares
 * for cn.jpush.android.intent.RECEIVE_MESSAGE gets onAliasOperatorResult with a JPushMessage
 * (error code 0) on the main thread. The stand-in keeps the alias a successful call leaves with the
 * service (serviceAlias); a test can make the next alias call time out (6002) and leave it as it was.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import cn.jpush.android.service.JPushMessageReceiver;

public final class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    /** The action the app's JPushMessageReceiver is declared for. */
    private static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    /** The alias the push service holds for this device; null when none. */
    private static String serviceAlias;
    private static boolean timeOutNext;

    private JPushInterface() {
    }

    /** For tests: the alias the push service holds; null when none. */
    public static synchronized String serviceAlias() {
        return serviceAlias;
    }

    /** For tests: the next alias call times out (error code 6002) and leaves the alias as it was. */
    public static synchronized void timeOutNextAliasCall() {
        timeOutNext = true;
    }

    public static void init(Context context) {
        Log.i(TAG, "init: no push service here");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        answerAlias(context, new JPushMessage(sequence, alias, aliasResult(alias)));
    }

    public static void deleteAlias(Context context, int sequence) {
        answerAlias(context, new JPushMessage(sequence, null, aliasResult(null)));
    }

    private static synchronized int aliasResult(String alias) {
        if (timeOutNext) {
            timeOutNext = false;
            return 6002;
        }
        serviceAlias = alias;
        return 0;
    }

    private static void answerAlias(Context context, final JPushMessage message) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        Handler main = new Handler(Looper.getMainLooper());
        for (ResolveInfo info : receivers) {
            final String name = info.activityInfo.name;
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object receiver = Class.forName(name, true, app.getClassLoader())
                                .getDeclaredConstructor().newInstance();
                        if (receiver instanceof JPushMessageReceiver) {
                            ((JPushMessageReceiver) receiver).onAliasOperatorResult(app, message);
                        }
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "cannot create receiver " + name, e);
                    }
                }
            });
        }
    }
}
