/*
 * Background thread that reads the stored "APK_URL" preference and asks AboutActivity to build a
 * QR code from it only when the value is non-empty. An empty or missing value does nothing, and
 * createQRCode runs on this thread rather than the UI thread.
 */
package com.aldemex.ibp.business.me;

import android.text.TextUtils;

import com.aldemex.general.share.SharedPreferencesHelper;

class ApkUrlQrThread extends Thread {
        final AboutActivity activity;

        ApkUrlQrThread(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            String apkUrl = SharedPreferencesHelper.getInstance(activity.getApplicationContext()).getString("APK_URL");
            if (!TextUtils.isEmpty(apkUrl)) {
                activity.createQRCode(apkUrl);
            }
        }
    }
