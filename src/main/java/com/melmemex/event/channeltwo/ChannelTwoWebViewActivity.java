/*
 * Hosts a WebView page with a like counter and a share sheet, both driven through a JavaScript
 * bridge. onCreate reads the target URL from the KEY_URL extra, and initControls wires the top
 * bar. Only when a network is available does it also build the share sheet and the WebView. Native
 * buttons call page functions such as likeAction and getShareValue, and the page talks back
 * through ChannelTwoWebViewInterface, which is given mHandler; MSG_LIKE and MSG_STOP_LOADING
 * arriving there update the UI. Navigation is limited to the hosts list, other URLs go to another
 * app, and onDestroy wipes the WebView databases and cache folders before destroying the view.
 */
package com.melmemex.event.channeltwo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.event.EventWebViewClient;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;

public class ChannelTwoWebViewActivity extends Activity {

    public static final String TAG = "ChannelTwoWebViewAct";
    /**
     * Appended to getFilesDir() to form the WebView database and app-cache path, which
     * clearWebViewCache removes again.
     */
    private static final String APP_CACHE_DIRNAME = "/webcache";
    /**
     * Intent extra naming the URL to open; when it is missing, initWebView shows the error layout.
     */
    public static String KEY_URL = "KEY_URL";
    private WebView mWebView;
    private String mUrl;

    /**
     * Codes shared with the bridge through mHandler; handleMessage acts on MSG_LIKE and
     * MSG_STOP_LOADING only, and other codes just reach super.
     */
    public static final int MSG_SHARE = 100;
    public static final int MSG_LIKE = 101;
    public static final int MSG_STOP_LOADING = 102;

    private LinearLayout mNetWorkErrorLayout;
    private RelativeLayout mRootView;
    private RelativeLayout mShareRl;
    private RelativeLayout mShareBackground;
    private ChannelTwoWebViewInterface mChannelTwoWebViewInterface;

    private Animation mAnimUpIn = null;
    private Animation mAnimDownOut = null;
    private ImageView mBackImageView;
    private ImageView mLikeImageView;
    private TextView mLikeCountTextView;
    private ImageView mShareImageView;
    private ImageView mShareFb;
    private ImageView mShareWhatsapp;
    private ImageView mLoadingImage;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Hosts the WebView may load itself. isHostAllowed and shouldOverrideUrlLoading compare them
     * by exact string match against URL.getHost, which leaves out the port, so subdomains and case
     * variants do not match.
     */
    private String[] hosts = {"web.studio.example", "test.studio.example", "192.168.60.199", "192.168.60.226"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.event.channeltwo.ChannelTwoWebViewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_two);
        // May be null; initWebView handles that case.
        mUrl = getIntent().getStringExtra(KEY_URL);
        initControls();
    }

    /**
     * Finds the top-bar views and sets their listeners, then checks the network once. Without a
     * network the error layout is shown, and the share sheet, WebView and mAnimationDrawable stay
     * null, which is why later code checks mWebView and mShareRl for null.
     */
    private void initControls() {
        mRootView = (RelativeLayout) findViewById(R.id.load_web_view_rl);
        mBackImageView = (ImageView) findViewById(R.id.web_back_image);
        mLikeImageView = (ImageView) findViewById(R.id.top_like_img);
        mShareImageView = (ImageView) findViewById(R.id.top_share);
        // Ripple drawables exist only from API 21, so older devices keep the backgrounds from the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBackImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            mLikeImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            mShareImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        mLikeCountTextView = (TextView) findViewById(R.id.top_like_count);
        mNetWorkErrorLayout = (LinearLayout) findViewById(R.id.web_network_error);
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWebView is null when initWebView was skipped for lack of network; otherwise the
                // page's likeAction carries out the like.
                if (ClickUtil.isStatusReady() && mWebView != null) {
                    mWebView.loadUrl("javascript:likeAction()");
                }
            }
        });
        mLikeCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count behaves exactly like tapping the like icon, including its
                // guards.
                mLikeImageView.callOnClick();
            }
        });

        mLoadingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user tap away the loading overlay; nothing stops the page load itself.
                if (mLoadingImage.getVisibility() == View.VISIBLE) {
                    mLoadingImage.setVisibility(View.GONE);
                }
            }
        });


        // Checked only here; onResume checks again but never builds the parts skipped at this
        // point.
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (!isNetworkAvailable) {
            mNetWorkErrorLayout.setVisibility(View.VISIBLE);
            mLoadingImage.setVisibility(View.GONE);
        } else {
            // The loading image's drawable must be an AnimationDrawable or this cast throws;
            // onPageStarted starts it.
            mAnimationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();
            initShareControls();
            initWebView();
        }

    }

    /**
     * The sheet slides in with push_in and out with push_out, and mShareBackground covers the area
     * behind it and closes the sheet when tapped.
     */
    private void initShareControls() {
        mShareBackground = (RelativeLayout) findViewById(R.id.share_background);
        mShareBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareRl.getVisibility() == View.VISIBLE) {
                    mShareRl.startAnimation(mAnimDownOut);
                }
            }
        });
        // Assigned after the background listener is created; the listener reads mShareRl only when
        // tapped, by which time it is set.
        mShareRl = (RelativeLayout) findViewById(R.id.share_bottom_rl);
        mShareFb = (ImageView) findViewById(R.id.share_facebook);
        mShareWhatsapp = (ImageView) findViewById(R.id.share_whatsapp);

        mAnimUpIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_in);
        mAnimUpIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareRl.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimDownOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out);
        mAnimDownOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The background hides as soon as the slide-out starts, while the sheet is set
                // GONE only when it ends, so a tap during the animation still finds the sheet
                // VISIBLE.
                mShareBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mShareRl.setVisibility(View.GONE);
                mShareRl.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens only while it, the loading overlay and the error layout are all
                // GONE, so it cannot open over a loading or failed page.
                if (mShareRl.getVisibility() == View.GONE
                        && mLoadingImage.getVisibility() == View.GONE
                        && mNetWorkErrorLayout.getVisibility() == View.GONE) {
                    mShareBackground.setVisibility(View.VISIBLE);
                    mShareRl.setVisibility(View.VISIBLE);
                    // Both views are made visible before the animation starts so push_in has
                    // something to draw.
                    mShareRl.startAnimation(mAnimUpIn);
                }
            }
        });

        mShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isStatusReady()) {
                    // The target is stored on the bridge first, and then the page is asked for its
                    // share data through getShareValue.
                    mChannelTwoWebViewInterface.ShareTo = ChannelTwoWebViewInterface.FACEBOOK;
                    mWebView.loadUrl("javascript:getShareValue()");
                }
            }
        });

        mShareWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isStatusReady()) {
                    mChannelTwoWebViewInterface.ShareTo = ChannelTwoWebViewInterface.WHATSAPP;
                    mWebView.loadUrl("javascript:getShareValue()");
                }

            }
        });
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webview_content);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The same directory serves the database and the app cache, and clearWebViewCache deletes
        // it on destroy.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        Log.v("cachePath", cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
        Log.v("databasepath", mWebView.getSettings().getDatabasePath());
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebChromeClient(new WebChromeClient() {
            // JavaScript alert() calls become short toasts; confirming at once lets the page
            // script continue without a dialog.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsAlert " + message);
                ToastUtil.showShortToast(getApplicationContext(), "" + message);
                result.confirm();
                return true;
            }

            // Confirm and prompt calls are only logged and then left to the default handling.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                Log.e(TAG, "onJsConfirm " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                Log.e(TAG, "onJsPrompt " + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        mWebView.setWebViewClient(new EventWebViewClient(getApplicationContext()) {
            // Shows and starts the loading animation for every page start.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted:" + url);
                mLoadingImage.setVisibility(View.VISIBLE);
                mAnimationDrawable.start();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished:" + url);
                mLoadingImage.setVisibility(View.GONE);
                mLoadingImage.clearAnimation();
                // Asks the page to run updateLikeAction after every finished load.
                mWebView.loadUrl("javascript:updateLikeAction()");
                super.onPageFinished(view, url);
            }

            // Left empty and super is not called, so load errors neither show the error layout nor
            // change the loading overlay.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            // Always returns true, so the WebView never follows a link on its own. A link on a
            // listed host is loaded explicitly. Anything else goes to an ACTION_VIEW intent,
            // including a URL that fails to parse (host stays null). Example: a link to an
            // unlisted host opens in another app, and the current page stays put.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = null;
                try {
                    URL urlScheme = new URL(url);
                    host = urlScheme.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < hosts.length; i++) {
                    if (hosts[i].equals(host)) {
                        view.loadUrl(url);
                        return true;
                    }
                }
                try {
                    // If no installed app can take the URL, the link is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no activity for " + url, e);
                }
                return true;
            }
        });
        // mHandler is a field initializer, so it already exists here even though it is declared
        // further down.
        mChannelTwoWebViewInterface = new ChannelTwoWebViewInterface(this, mWebView, mHandler);
        mWebView.addJavascriptInterface(mChannelTwoWebViewInterface, "Android");
        // The starting URL goes through the same host check. An allowed URL loads here, a
        // disallowed one is handed to another app and leaves the WebView empty, and a missing URL
        // shows the error layout.
        if (mUrl != null && isHostAllowed(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else if (mUrl != null) {
            mLoadingImage.setVisibility(View.GONE);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no activity for " + mUrl, e);
            }
        } else {
            mNetWorkErrorLayout.setVisibility(View.VISIBLE);
            mLoadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false both for URLs that cannot be parsed and for hosts not in the list. Example: a
     * URL on a listed host with any path or port returns true, while one whose host adds a
     * subdomain returns false.
     */
    private boolean isHostAllowed(String url) {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            return false;
        }
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].equals(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built during activity construction on the UI thread, so messages the bridge sends from its
     * own thread are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LIKE:
                    updateLike();
                    break;
                case MSG_STOP_LOADING:
                    onLoadFinished();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the bridge's like count in compact form. Above 9999 it adds 5000 and integer-divides
     * by 10000, rounding half up to whole ten-thousands: 12345 gives 17345, then 1, then "1.0w",
     * and 15000 gives "2.0w". From 1000 to 9999 it does the same with 500 and 1000, so 1499 gives
     * "1.0k" and 1500 gives "2.0k". Smaller counts show as they are.
     */
    private void updateLike() {
        int temp = mChannelTwoWebViewInterface.mFavorite;
        if (temp > 9999) {
            temp = temp + 5000;
            BigDecimal bigDecimal = new BigDecimal(temp / 10000);
            double value = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            mLikeCountTextView.setText(value + "w");
        } else if (temp > 999) {
            temp = temp + 500;
            BigDecimal bigDecimal = new BigDecimal(temp / 1000);
            double value = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            mLikeCountTextView.setText(value + "k");
        } else {
            mLikeCountTextView.setText(mChannelTwoWebViewInterface.mFavorite + "");
        }
        // Any non-zero mFavoriteStatus shows the selected icon and highlight color; zero shows the
        // normal look.
        if (mChannelTwoWebViewInterface.mFavoriteStatus != 0) {
            mLikeImageView.setImageResource(R.drawable.pdny_dianzhan_pre);
            mLikeCountTextView.setTextColor(Color.parseColor("#f97d9d"));
        } else {
            mLikeImageView.setImageResource(R.drawable.pdny_dianzhan_nor);
            mLikeCountTextView.setTextColor(Color.parseColor("#666666"));
        }
    }

    private void onLoadFinished() {
        mLoadingImage.setVisibility(View.GONE);
        mLoadingImage.clearAnimation();
    }

    /**
     * Back first closes the share sheet, then hides the loading overlay, and only after that
     * leaves the screen. The null checks cover the case where no network at start meant the sheet
     * and WebView were never set up.
     */
    @Override
    public void onBackPressed() {
        if (mShareRl != null && mLoadingImage != null && mWebView != null) {
            if (mShareRl.getVisibility() == View.VISIBLE) {
                mShareRl.startAnimation(mAnimDownOut);
                return;
            } else if (mLoadingImage.getVisibility() == View.VISIBLE) {
                mLoadingImage.setVisibility(View.INVISIBLE);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The page's setVideoOnPause runs one second later through mHandler, after
        // mWebView.onPause below has already run; any exception it throws is caught and printed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:setVideoOnPause()");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1000L);
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.event.channeltwo.ChannelTwoWebViewActivity");
        // Without a network on resume, the like display resets to 0 and the error layout is shown;
        // the WebView is still resumed afterwards.
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
        if (!isNetworkAvailable) {
            mLikeCountTextView.setText("0");
            mLikeImageView.setImageResource(R.drawable.pdny_dianzhan_nor);
            mNetWorkErrorLayout.setVisibility(View.VISIBLE);
            mLoadingImage.setVisibility(View.GONE);
        }
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Cache files are removed first, and the WebView is detached from mRootView before destroy
        // is called on it.
        clearWebViewCache();
        if (mRootView != null && mWebView != null) {
            mRootView.removeView(mWebView);
            mWebView.destroy();
        }
        super.onDestroy();

    }

    /**
     * Removes the webview.db and webviewCache.db databases and two folders: files/webcache, which
     * initWebView uses for the database and app cache, and cache/webviewCache.
     */
    private void clearWebViewCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        Log.v(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.v(TAG, "appCacheDir path=" + webviewCacheDir.getAbsolutePath());
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Deletes depth-first, removing each child of a directory before the directory itself, because
     * File.delete removes only empty directories; a path that does not exist is just logged.
     */
    private void deleteFile(File file) {
        Log.v(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.v(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.event.channeltwo.ChannelTwoWebViewActivity");
        super.onStart();
    }
}
