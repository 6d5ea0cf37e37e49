/*
 * Configures and tears down WebViews. The two settings methods enable JavaScript, storage and
 * access flags, with some calls gated by platform level. destroyWebView hides a view, runs the
 * destroy sequence through invokeLifecycle and then calls back. invokeLifecycle calls onResume,
 * onPause or onDestroy directly on HONEYCOMB and later, and by reflection on older platforms.
 */
package com.elderix.sdk.ui.impression;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewHelper {
    public interface DestroyCallback {
        void onDestroyed();
    }

    /**
     * Read once per instance; it picks direct calls or reflection in invokeLifecycle.
     */
    private boolean supportsWebViewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    @SuppressLint(value={"SetJavaScriptEnabled"})
    public void configureWebSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public void configureAccessSettings(WebSettings webSettings) {
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // These setters first exist at API 16, and the media gesture setter below at API 17, hence
        // the version checks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Does nothing, not even the callback, when the view or its settings are null; the callback
     * runs only after the view is destroyed.
     */
    public void destroyWebView(Handler handler, WebView adChoiceWv, DestroyCallback callback) {
        if(adChoiceWv != null && adChoiceWv.getSettings() != null) {
            if(this.supportsWebViewApi) {
                adChoiceWv.getSettings().setDisplayZoomControls(false);
            }

            // The view is hidden before its teardown.
            adChoiceWv.setVisibility(View.GONE);
            this.invokeLifecycle(adChoiceWv, "onDestroy");
            if(callback != null) {
                callback.onDestroyed();
            }
        }
    }

    /**
     * On newer platforms an unknown method name is ignored.
     */
    public void invokeLifecycle(WebView webView, String methodName) {
       if(webView == null) {
            return;
        }

        if(this.supportsWebViewApi) {
            if(methodName.equals("onResume")) {
                webView.onResume();
            } else if(methodName.equals("onPause")) {
                webView.onPause();
            } else if(methodName.equals("onDestroy")) {
                webView.clearCache(true);
                // Removing the view from its parent before destroy keeps a destroyed view out of
                // the hierarchy.
                ViewGroup parentView = (ViewGroup) webView.getParent();
                if(parentView != null) {
                    parentView.removeView(webView);
                }
                webView.clearHistory();
                webView.destroy();
            }   
        } else {
            this.invokeLifecycleReflective(webView, methodName);
        }
    }

    // Older platforms: call the lifecycle method by reflection and ignore any failure.
    private void invokeLifecycleReflective(WebView webView, String methodName) {
        try {
            // Null parameter types look up the no-argument method of that name, which is then
            // called on the given view.
            Class.forName("android.webkit.WebView").getMethod(methodName, (Class[])null).invoke(webView, (Object[])null);
        } catch(Error|Exception exception) {
        }
    }
}
