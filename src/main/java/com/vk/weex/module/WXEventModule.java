/*
 * Weex module that gives JavaScript an openURL method, run on the UI thread. Relative paths go to
 * OpenWeexHelper, and any URL with a scheme starts WXPageActivity directly with the URI as its
 * data.
 */
package com.vk.weex.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.vk.weex.OpenWeexHelper;
import com.vk.weex.WXPageActivity;

/**
 * event 模块：打开一个 Weex 页面
 */
public class WXEventModule extends WXModule {

    private static final String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";

    /**
     * 不带 scheme 的相对路径（如 dist/views/xxx.js）按本地页面打开；
     * 带 scheme 的地址（http、https、assets、storage 等）原样交给 WXPageActivity
     */
    @JSMethod(uiThread = true)
    public void openURL(String url) {
        Context context = mWXSDKInstance.getContext();
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            OpenWeexHelper.openWeexPage(context, url);
            return;
        }
        Intent intent = new Intent(context, WXPageActivity.class);
        intent.setData(uri);
        // The target is already fixed by the class, and the Weex category is added on top of that.
        intent.addCategory(WEEX_CATEGORY);
        context.startActivity(intent);
    }
}
