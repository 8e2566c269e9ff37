/*
 * Opens the device's messaging app with the given recipients and message body filled in, and shows
 * a toast if no app can handle the request.
 */
package com.vk.weex.module;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class SmsModule extends WXModule {

    @JSMethod(uiThread = true)
    public void sendSMS(String phonenums, String body) {

        // Commas become semicolons, so "123,456" gives "smsto:123;456"; a null phonenums throws a
        // NullPointerException here.
        Uri smsUri = Uri.parse("smsto:" + phonenums.replace(",", ";"));
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", body);
        try {
            // When no installed app handles ACTION_SENDTO, the exception below is caught and a
            // toast is shown instead.
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(mWXSDKInstance.getContext(), "找不到适合的程序执行此操作!", Toast.LENGTH_SHORT).show();
        }

    }
}
