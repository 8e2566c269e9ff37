package com.vk.weex.extend.component.web;

import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * file-web 组件：同 vkweb，另外允许 src 为本地文件（file://）
 */
public class VKWeb extends CustomWeb {

    public VKWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected WebView initComponentHostView(@NonNull Context context) {
        WebView webView = super.initComponentHostView(context);
        // This runs after the parent's settings, so JavaScript and the in-view WebViewClient stay
        // in place.
        webView.getSettings().setAllowFileAccess(true);
        return webView;
    }
}
