/*
 * Plain stand-in for the Ping++ payment client (com.pingplusplus.android.Pingpp), which no registry
 * serves: no payment channel can be reached here. createPayment pays nothing; it answers the
 * activity's onActivityResult with REQUEST_CODE_PAYMENT and the extra pay_result "cancel", as a
 * payment the user left unpaid.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Pingpp {
    private static final String TAG = "Pingpp";

    public static final int REQUEST_CODE_PAYMENT = 1;

    private Pingpp() {
    }

    /** data is the charge JSON from the server; it is not sent anywhere. */
    public static void createPayment(final Activity activity, String data) {
        final Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // onActivityResult is protected; the call still reaches the activity's override.
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, result);
                } catch (InvocationTargetException e) {
                    // What the activity throws escapes, as it would from a real activity result.
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot answer the payment", e);
                }
            }
        });
    }
}
