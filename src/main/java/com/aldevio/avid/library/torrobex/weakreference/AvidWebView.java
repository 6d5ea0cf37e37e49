/*
 * Holds a WebView through the AvidView wrapper and runs JavaScript in it by loading the command as
 * a URL. Raw scripts go through AvidCommand.formatJavaScript first, while preformatted ones are
 * loaded as given.
 */
package com.aldevio.avid.library.torrobex.weakreference;

import android.webkit.WebView;

import com.aldevio.avid.library.torrobex.utils.AvidCommand;

public class AvidWebView extends AvidView<WebView> {

    public AvidWebView(WebView webView) {
        super(webView);
    }

    public void injectJavaScript(String javaScript) {
        String formattedJavaScript = AvidCommand.formatJavaScript(javaScript);
        injectFormattedJavaScript(formattedJavaScript);
    }

    public void injectFormattedJavaScript(String javaScript) {
        WebView webView = get();
        // get() may return null, and then the script is dropped without an error.
        if (webView != null) {
            webView.loadUrl(javaScript);
        }
    }
}
