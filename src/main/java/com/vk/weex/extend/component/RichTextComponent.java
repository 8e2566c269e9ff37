/*
 * Shows an HTML fragment from the src property in a WebView and reports its rendered height back
 * to Weex. setText wraps the fragment in a fixed page head and loads it; when loading finishes,
 * the page client runs script that calls back into the Java bridge registered as AndroidFunction,
 * which converts the content height into Weex units and fires a pagefinish event, and a pagestart
 * event is fired as loading begins. Bridge calls arrive off the UI thread, so each event is posted
 * back through the WebView held in mWebView.
 */
package com.vk.weex.extend.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class RichTextComponent extends WXComponent<WebView> {

    /**
     * Set once when the host view is built; setText and the bridge both use it, so neither may run
     * before initComponentHostView.
     */
    private WebView mWebView;

    public RichTextComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected WebView initComponentHostView(@NonNull Context context) {
        WebView webView = new WebView(context);
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Exposes WebAppInterface to page script under the name AndroidFunction; the script
        // strings injected below call its methods by that name.
        webView.addJavascriptInterface(new WebAppInterface(), "AndroidFunction");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        NBSWebViewClient nbsWebViewClient = new NBSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after load so the body has its full size; scrollHeight is in CSS pixels and
                // reaches onPageFinished in the bridge.
                webView.loadUrl("javascript:AndroidFunction.onPageFinished(" + "document.body.scrollWidth,document.body.scrollHeight)");
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                webView.loadUrl("javascript:AndroidFunction.onPageStarted("+ "document.body.getBoundingClientRect().height" +")");
                super.onPageStarted(view, url, bitmap);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webView.loadUrl("javascript:AndroidFunction.error("+error.getErrorCode()+")");
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        };
        if (webView instanceof WebView) {
            NBSWebLoadInstrument.setWebViewClient(webView, nbsWebViewClient);
        } else {
            webView.setWebViewClient(nbsWebViewClient);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView = webView;
        //JS和安卓交互
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true); //执行JS脚本
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//JS脚本打开新窗口
        setting.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        setting.setDisplayZoomControls(false);//关闭webview中缩放按钮
        setting.setAllowFileAccess(true);//允许访问文件
        setting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // This later call overrides both earlier SINGLE_COLUMN settings: from KitKat on the layout
        // is TEXT_AUTOSIZING, below it NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        return webView;
    }

    public class WebAppInterface {

        @JavascriptInterface
        public void onPageFinished( final float width,final float height) { // jsBridge方法
            // 750 is the width Weex layouts are written against; scale turns device pixels into
            // those units, e.g. 750 / 1080 px ≈ 0.694.
            float windowWidth = 750f;
            float scale = windowWidth / getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
            final float webViewWidth =  mWebView.getWidth();
            // Bridge calls arrive on a background thread, so the event is fired from the WebView's
            // UI thread via post.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // getScale gives device pixels per CSS pixel; with scrollHeight 1000, scale
                    // 0.694 and getScale 2.625 this is 1000 × 0.694 × 2.625 ≈ 1823, sent as about
                    // 1843 after the extra 20.
                    float webHeight = height*scale*mWebView.getScale();
                    Map<String, Object> params = new HashMap<>();
                    params.put("webHeight", webHeight+20);
                    fireEvent("pagefinish", params);
                }
            });
        }
        @JavascriptInterface
        public void onPageStarted( final float webViewHeight) { // jsBridge方法
            DisplayMetrics displayMetrics = getInstance().getContext().getResources().getDisplayMetrics();
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    // Unlike pagefinish, this height is sent as reported, in CSS pixels, plus 20
                    // with no scaling.
                    params.put("webHeight", webViewHeight+20);
                    fireEvent("pagestart", params);
                }
            });
        }
    }




    @Override
    public void updateAttrs(WXComponent component) {
        super.updateAttrs(component);
    }

    @WXComponentProp(name = "src")
    public void setText(String htmlData) {
        // Height is reset to wrap content before each load so the view can size itself to the new
        // fragment.
        ViewGroup.LayoutParams layoutParams=mWebView.getLayoutParams();
        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        mWebView.setLayoutParams(layoutParams);
        // A null base URL leaves relative links and images in the fragment with no base to resolve
        // against; the HTML text is passed as UTF-8.
        mWebView.loadDataWithBaseURL(null, getHtmlData(htmlData), "text/html", "UTF-8", null);
    }

    private String getHtmlData(String bodyHTML) {
        // Fixes the page at device width with zoom off, caps images at the page width, and gives
        // table cells a 2000px width inside collapsed, bordered tables; a null fragment would
        // appear as the text null, since it is joined by string concatenation.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"> <style>img{max-width: " +
                "100%; width:auto; height:auto;}" +
                "p{font-size:18px;}" +
                "table{min-width:100%;margin:0;padding:0;}" +
                "figure{margin:0;padding:0;}"+
                "table,td,dd,tr{border:1px solid #ddd;border-collapse:collapse;}td,dd{width:2000px;}" +
                "</style></head>";
        // word-break:break-all lets long words wrap at any character instead of widening the page.
        return head + "<body style=\"word-break:break-all\">" + bodyHTML + "</body></html>";
    }

    @Override
    public void applyLayoutAndEvent(WXComponent component) {
        WXDomObject dom = component.getDomObject();
        super.applyLayoutAndEvent(component);
    }

    @Override
    protected MeasureOutput measure(int width, int height) {
        return super.measure(width, height);
    }



}
