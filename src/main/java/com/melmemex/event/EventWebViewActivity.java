/*
 * Shows an event page in a WebView, with a progress dialog, a JavaScript bridge named "Android"
 * and a client that routes every link. Instagram, Facebook and Twitter links go through
 * JumpUrlUtil with a stat event. The event host and its subdomains load in place, and anything
 * else opens through ACTION_VIEW. TimeOutWebViewClient calls loadFailed if loading has not
 * finished within 30 s, which shows a network-error toast and closes the screen. The bridge gets
 * mHandler so it can post GO_TO_GALLERY, and onActivityResult passes "toback" and share return
 * types back up by finishing with RESULT_OK.
 */
package com.melmemex.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.stat.StatApi;
import com.melmemex.util.JumpUrlUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EventWebViewActivity extends Activity {
    /**
     * These extra keys are read in onCreate and written by EventRecyViewAdapter.openActivity.
     */
    public static final String EXTRA_KEY_WEB_URL = "EXTRA_KEY_WEB_URL";
    public static final String EXTRA_KEY_EVENT_NAME = "EXTRA_KEY_EVENT_NAME";
    private static final String TAG = "EventWebViewActivity";
    private String mUrl;
    private Dialog dialog;
    private WebAppInterface mWebAppInterface;
    /**
     * True from onCreate until onDestroy. loadFailed toasts and finishes only while it is true.
     */
    private boolean isFront = false;
    private WebView mWebView = null;
    private boolean isOnEvented = false;
    private String mEventName;
    private RelativeLayout mShowPhoto;
    private ImageView mCloseWebView;
    private WebView mPhotoWebView;
    private ImageView mGoToCamera;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the start timestamp before super.onCreate so the trace includes the superclass
        // work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.event.EventWebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_webview);
        mUrl = getIntent().getStringExtra(EXTRA_KEY_WEB_URL);
        mEventName = getIntent().getStringExtra(EXTRA_KEY_EVENT_NAME);
        isFront = true;
        // Must run after setContentView, because initControl looks up views in that layout.
        initControl();
    }

    private void initControl() {
        // Dismisses a still-visible progress dialog before finishing.
        findViewById(R.id.setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.model_search_web_view);
        // mHandler is a field initialised when the instance is constructed, so it is non-null here
        // even though it is declared further down.
        mWebAppInterface = new WebAppInterface(this, mWebView, mHandler);
        mWebView.addJavascriptInterface(mWebAppInterface, "Android");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Wide viewport plus overview mode makes the page fit the screen width.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the dialog, and only if it is still showing and the
                // activity is not finishing.
                if (newProgress == 100) {
                    if (dialog != null && dialog.isShowing() && !isFinishing()) {
                        dialog.dismiss();
                        if(!isOnEvented && mEventName != null){
                            isOnEvented = true;
                        }
                    }
                }
            }
        });
        // 30000 ms is the timeout for the page load before loadFailed runs.
        mWebView.setWebViewClient(new TimeOutWebViewClient(30000, getApplicationContext()) {

            @Override
            public void onTimeOut() {
                loadFailed();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                loadFailed();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL webUrl = new URL(url);
                    String host = webUrl.getHost();
                    // The host must match exactly, so a different subdomain such as m.facebook.com
                    // falls through to the external-view branch.
                    if (host.equals("www.instagram.com")){
                        JumpUrlUtil.jumpToInstagram(EventWebViewActivity.this,url);
                        Map<String, String> map = new HashMap<>();
                        // The stat value joins the event name with the target. With no event name,
                        // it starts with "null".
                        map.put("event_name",mEventName+" click_instagram");
                        StatApi.onEvent(EventWebViewActivity.this.getApplicationContext(), "webview_click_event",map );
                    } else if (host.equals("www.facebook.com")){
                        JumpUrlUtil.jumpToFacebook(EventWebViewActivity.this,url);
                        Map<String, String> map = new HashMap<>();
                        map.put("event_name",mEventName+" click_facebook");
                        StatApi.onEvent(EventWebViewActivity.this.getApplicationContext(), "webview_click_event",map );
                    } else if (host.equals("twitter.com")){
                        JumpUrlUtil.jumpToTwitter(EventWebViewActivity.this,url);
                        Map<String, String> map = new HashMap<>();
                        map.put("event_name",mEventName+" click_twitter");
                        StatApi.onEvent(EventWebViewActivity.this.getApplicationContext(), "webview_click_event",map );
                    } else if (host.equals("eventhost.example") || host.endsWith(".eventhost.example")){
                        view.loadUrl(url);
                    } else {
                        // Hands the link to whatever app handles ACTION_VIEW. A failure to start
                        // it is absorbed by the catch below.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        EventWebViewActivity.this.startActivity(intent);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            }
        });
        // The dialog is shown before loadUrl so it covers the first load until progress reaches
        // 100 or loading fails.
        dialog = new Dialog(this, com.cydelor.R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);
        dialog.show();
        mWebView.loadUrl(mUrl);
        mGoToCamera = (ImageView) findViewById(R.id.go_to_camera);

        mGoToCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("EventActivity",1);
                // -1 is the value of RESULT_OK. The caller receives "EventActivity" = 1 in the
                // result.
                setResult(-1,intent);
                finish();
            }
        });

        mPhotoWebView = (WebView) findViewById(R.id.event_photo_webview);
        mShowPhoto = (RelativeLayout) findViewById(R.id.event_show_photo);
        mCloseWebView = (ImageView) findViewById(R.id.event_photo_close);
        mCloseWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the photo overlay. The photo WebView keeps its loaded page.
                mShowPhoto.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void loadFailed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isFront) {
            // The toast is posted through mHandler so it is shown on that handler's looper,
            // whichever thread reports the failure.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }
            });
            EventWebViewActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFront = false;
    }

    private void onPhotoSelect(String url){
        // Makes the overlay visible and loads url into the second WebView, leaving the main page
        // untouched.
        mShowPhoto.setVisibility(View.VISIBLE);
        mPhotoWebView.loadUrl(url);
    }

    /**
     * Each page start launches a thread that sleeps timeoutMillis and then calls onTimeOut if
     * loading is still true. loading starts true and only onPageFinished changes it, so only a
     * timer that expires before the first finished page fires.
     */
    static class TimeOutWebViewClient extends EventWebViewClient {
        /**
         * The constructor overwrites this default of 1000 ms.
         */
        int timeoutMillis = 1000;
        boolean loading = true;

        public TimeOutWebViewClient(int timeoutMillis, Context context) {
            super(context);
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeoutMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loading) {
                        onTimeOut();
                    }
                }
            }).start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
        }

        /**
         * Empty hook that subclasses override. Here it is called from the timer thread, not from
         * the WebView's callbacks.
         */
        public void onTimeOut() {
        }

    }

    /**
     * Message code that the JavaScript bridge sends through mHandler to open the gallery.
     */
    public static final int GO_TO_GALLERY = 100;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case GO_TO_GALLERY:
                    // message.obj supplies the sticker type via toString. Request code 4098 is the
                    // one onActivityResult handles.
                    Router.getInstance().build("gallery").putExtra("go_to_sticker", true).putExtra("sticker_type", message.obj.toString()).exec(EventWebViewActivity.this, 4098);
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4098:
                if (data != null) {
                    if (data.hasExtra("toback")) {
                        // Passes "toback" upward unless it names this class, so a chain of
                        // activities keeps finishing until the named one is reached.
                        if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                            Intent backIntent = new Intent();
                            backIntent.putExtra("toback", data.getStringExtra("toback"));
                            setResult(RESULT_OK, backIntent);
                            finish();
                        }
                    }
                }
                break;
        }
        // Checked for every request code. Return types 4 and 5 are relayed to the caller, and any
        // other value, including the default 0, changes nothing.
        if(data != null){
            int type = data.getIntExtra("shareActivityReturnType",0);
            if(type == 4){
                Log.v(TAG,"RETURN_TYPE_OPEN_COLLAGE");
                Intent backIntent = new Intent();
                backIntent.putExtra("shareActivityReturnType",4);
                setResult(RESULT_OK,backIntent);
                finish();
            } else if(type == 5){
                Log.v(TAG,"RETURN_TYPE_NEW_FILTER_SHOP");
                Intent backIntent = new Intent();
                backIntent.putExtra("shareActivityReturnType",5);
                setResult(RESULT_OK,backIntent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Records the resume timestamp before super.onResume, matching the order used in onCreate
        // and onStart.
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.event.EventWebViewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.event.EventWebViewActivity");
        super.onStart();
    }
}
