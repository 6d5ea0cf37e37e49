/*
 * Shows the URL from the intent extra in a full-screen WebView, lets Back walk the page history,
 * and frees the WebView when the activity is destroyed.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Opens an ad's click-through page ("mUrlPath") inside the app. */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "mUrlPath";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent() != null ? getIntent().getStringExtra(EXTRA_URL) : null;
        if (url == null) {
            // Without a URL there is nothing to show, so the activity closes at once.
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // webView is set to null after destroy so that onBackPressed can't reach a destroyed
            // view.
            webView = null;
        }
        super.onDestroy();
    }
}
