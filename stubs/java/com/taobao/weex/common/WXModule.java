/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * A module is made once per instance on its first JS call, with mWXSDKInstance set; the instance hands
 * it every activity result and permission result.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
