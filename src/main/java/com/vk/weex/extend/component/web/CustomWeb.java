/*
 * Weex component that shows a web page in a WebView host. The src property loads the page, and
 * destroying the activity destroys the WebView.
 */
package com.vk.weex.extend.component.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * vkweb 组件：用 WebView 打开 src 指定的网页，页面内的链接也在本组件中打开
 */
public class CustomWeb extends WXComponent<WebView> {

    public CustomWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected WebView initComponentHostView(@NonNull Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links clicked in the page load inside this WebView instead
        // of being handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @WXComponentProp(name = "src")
    public void setSrc(String url) {
        // A null or empty src is ignored, and so is a src that arrives before the host view
        // exists.
        if (!TextUtils.isEmpty(url) && getHostView() != null) {
            getHostView().loadUrl(url);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (getHostView() != null) {
            // Destroying the WebView releases its resources, so the view must not be used
            // afterwards.
            getHostView().destroy();
        }
    }
}
