/*
 * Shows the page from the WEB_URL extra in a WebView with JavaScript and DOM storage enabled,
 * under a head bar titled from WEB_ACTIVITY_TITLE. The back key first walks the WebView's history,
 * while the left head button closes the page at once.
 */
package com.aldemex.ibp.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.aldemex.ibp.R;
import com.aldemex.ibp.widget.HeadBarView;

/**
 * 网页页面：标题 WEB_ACTIVITY_TITLE，地址 WEB_URL
 */
public class WebViewActivity extends AppCompatActivity implements HeadBarView.OnHeadViewClickListener {

    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_ACTIVITY_TITLE = "WEB_ACTIVITY_TITLE";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        HeadBarView headBarView = findViewById(R.id.web_head_bar);
        String title = getIntent().getStringExtra(WEB_ACTIVITY_TITLE);
        // A null or empty title extra shows an empty title.
        headBarView.setHeadTitle(TextUtils.isEmpty(title) ? "" : title);
        headBarView.showLeftButton();
        headBarView.setOnHeadViewClickListener(this);

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(WEB_URL);
        // Without a URL the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before super.onDestroy; the view must not be used after this.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onHeadViewClick() {
    }

    @Override
    public void onHeadButtonClick(boolean isLeft) {
        if (isLeft) {
            finish();
        }
    }
}
