/*
 * Shows a page in a WebView with JavaScript enabled, loading either an HTML string or a URL taken
 * from the launching intent; the back button finishes the activity.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvotec.xinego.R;

/**
 * 网页：extra "url"（可带 "title"）或 "html"（解码后的支付表单）
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_activity_web);
        ((TextView) findViewById(R.id.web_title_tv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String html = getIntent().getStringExtra("html");
        // An "html" extra takes precedence over "url" and is loaded with no base URL.
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }
}
