/*
 * Shows a single web page whose address arrives as the "webUrl" intent extra. onCreate reads that
 * extra, finds the progress bar, then sets up the WebView and starts the load, in that order,
 * because the load at the end of initWebView needs webUrl already set. The chrome client feeds
 * load progress into the progress bar and, at 100, shows the page and removes the bar. Page
 * scripts can raise toasts through the object registered as "Android". SSL errors cancel the load,
 * and both back and onClick close the activity.
 */
package com.elvivia.tva.activities;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.NonLeakingWebView;
import com.elvivia.tva.utils.ElviviaLog;

import java.lang.reflect.Method;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = WebViewActivity.class.getSimpleName() ;
    private String webUrl;
    private NonLeakingWebView myWebView;
    private ProgressBar webViewProgress;
    private Context mContext;

    /**
     * Reads webUrl from the launching intent's extras. With no extras the bundle is null, the
     * resulting exception is caught and printed, webUrl stays null, and initWebView then loads
     * nothing.
     */
    private void getBundleData() {
        try {
            Bundle bundle = getIntent().getExtras();
            webUrl = bundle.getString("webUrl");
            ElviviaLog.d(TAG, "web url : " + webUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView; a null result would make GoogleClient skip every progress
     * update.
     */
    private void initViews() {
        webViewProgress = (ProgressBar) findViewById(R.id.webview_progress) ;
    }

    private void initWebView() {
        try {
            myWebView = (NonLeakingWebView) findViewById(R.id.webview);
            myWebView.setVerticalScrollBarEnabled(true);
            myWebView.setHorizontalScrollBarEnabled(true);
            // Load progress goes to GoogleClient, which drives webViewProgress.
            myWebView.setWebChromeClient(new GoogleClient());
            // Page JavaScript can call Android.showToast(text); the interface object holds this
            // activity as its context.
            myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
            myWebView.bringToFront();

            WebSettings settings = myWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            // enabling auto play
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }

            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccess(true);
            // 8 * 1024 sets an app cache limit of 8192 bytes.
            settings.setAppCacheMaxSize(8 * 1024);
            settings.setAppCacheEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets a secure page load some insecure subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }else {
                try {
                    // Below Lollipop the setter is looked up by reflection; if it is absent,
                    // getMethod throws, and the catch below logs the error and leaves the default
                    // mode.
                    Method method = WebSettings.class.getMethod("setMixedContentMode", int.class);
                    if (method == null) {
                        Log.e("WebSettings", "Error getting setMixedContentMode method");
                    }else {
                        method.invoke(myWebView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
                    }
                } catch (Exception e) {
                    Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
                }
            }

            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    ElviviaLog.d(TAG, "on error :" + error);
                    // Every certificate error cancels the request, so the page is not shown over a
                    // connection that failed validation.
                    handler.cancel();
                }
            });

            // Null or empty addresses are skipped, so the WebView stays blank.
            if (webUrl != null && !webUrl.isEmpty()) {
                myWebView.loadUrl(webUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        // Each lifecycle hook records its time with the performance trace under this class name
        // before calling the framework.
        AppStartTrace.setLauncherActivityOnStartTime(WebViewActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(WebViewActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(WebViewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mContext = this;
        // getBundleData must set webUrl before initWebView loads it, and initViews must find the
        // bar before progress callbacks arrive.
        getBundleData();
        initViews();
        initWebView();
    }

    @Override
    public void onClick(View view) {
        // Any click sent to this listener drops the WebView reference and closes the activity.
        myWebView = null;
        finish();
    }

    /**
     * Relays WebView load progress, from 0 to 100, to the progress bar.
     */
    private class GoogleClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ElviviaLog.d(TAG, "webview progress : " + newProgress);
            if (webViewProgress != null) {
                webViewProgress.setProgress(newProgress);

                // Only a complete load reveals the page and removes the bar; lower values just
                // move the bar.
                if (newProgress == 100) {
                    myWebView.setVisibility(View.VISIBLE);
                    webViewProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /* An instance of this class will be registered as a JavaScript interface */
    static private class WebAppInterface {
        Context context;

        WebAppInterface(Context context) {
            this.context = context;

        }
        /**
         * The annotation makes this method callable from page JavaScript; the text appears as a
         * short toast.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
