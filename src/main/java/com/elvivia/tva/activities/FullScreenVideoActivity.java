/*
 * Plays a list of video ads full screen, one at a time, with a sliding panel that reveals each
 * ad's click-through page in an in-app web view or hands it to an external browser. onCreate reads
 * the list, start index, resume position and tracking map from the launch intent, then builds
 * views, per-video data, the player, the web view and the panel. Each time the index changes, the
 * same initVideoData, initVideoPlayer, setPlayerConfig sequence runs again, on completion, left or
 * right taps and player errors. Shared flags such as firstTimeLaunch, currentVideoCached,
 * isPanelExpanded and mVideoPaused carry state between player callbacks, the panel listener and
 * lifecycle methods. Back presses, close taps and completed pulls all end in onBackPressed, which
 * stops the player, destroys the web view and finishes.
 */
package com.elvivia.tva.activities;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.NonLeakingWebView;
import com.elvivia.tva.custom_widgets.PullBackLayout;
import com.elvivia.tva.custom_widgets.ShadowLayout;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.EventBus;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.sdk.UrlTrackingService;
import com.elvivia.tva.sliding_up_panel.SlidingUpPanelLayout;
import com.elvivia.tva.utils.AudioServiceActivityLeak;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.vast.VideoData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FullScreenVideoActivity extends Activity implements View.OnClickListener,
        PullBackLayout.Callback, VideoPlayer.VideoPlayerListener {

    public static final String TAG = FullScreenVideoActivity.class.getSimpleName();
    private static final String PACKAGE_NAME = "com.elvivia.vastad.discover";
    /**
     * Fade-in time in milliseconds for the loading spinner, passed to showProgressBar.
     */
    private static final int PROGRESS_BAR_ANIM_DURATION = 700;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    // List of video ads to play
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    /**
     * The entry of videoDataList at videoIndex, replaced by initVideoData; the panel listener,
     * setPlayerConfig and the tracking methods all read the current ad from here.
     */
    private VideoData mGlobalVideoData;
    private HttpProxyCacheServer proxy;
    private VideoPlayer mVideoPlayer;
    private ImageView mIconClose;
    private SlidingUpPanelLayout mSlidingUpPanel;
    private ProgressBar mProgressBar;

    private boolean isPanelExpanded = false;
    private String USER_AGENT;
    /**
     * videoIndex is the position in videoDataList and wraps back to 0 after the last entry on
     * forward moves; resumeDuration is a start position handed to seekTo once in onPreparedMedia
     * and then reset to 0, so only the first prepared video is affected.
     */
    private int videoIndex, resumeDuration;
    private PullBackLayout mTopLevelLayout;
    private ShadowLayout mShadowLayout;

    private UrlTrackingService urlTrackingService;
    /**
     * Makes impression URLs fire at most once per selected video; initVideoData clears it, and
     * processImpressions sets it after firing.
     */
    private boolean mIsProcessedImpressions;
    /**
     * Set once play() is called for the current video; onBackPressed passes it to stop() so the
     * player knows whether playback ever started.
     */
    private boolean mIsVideoPlayed;
    private int screenHeight;
    private int screenWidth;
    private LinearLayout dragLayout;
    private ScrollView scrollView;
    /**
     * Set at the start of teardown so the panel's dismiss listener cannot open an external browser
     * while the activity is closing.
     */
    private boolean isNotCompletedPull = false; //pull contraint
    private LinearLayout bottom_type_bar;
    private TextView tvType;
    private NonLeakingWebView myWebView;
    private boolean isWebView;
    /**
     * currentVideoCached says whether the proxy already held the current file, which decides
     * between a fade and a spinner; isFirstTimeResume is set when onPause pauses the player and
     * lets onResume resume it.
     */
    private boolean currentVideoCached, isFirstTimeResume = false;
    private FrameLayout frameOverlay;
    private String proxyUrl;
    private ProgressBar webViewProgress;
    /**
     * One-shot gate for opening the external browser: cleared after a launch and set again on
     * every onResume, so at most one launch happens per resume.
     */
    private boolean swipedUpOnce = true;
    /**
     * True once the web view reports 100% progress; setPlayerConfig clears it, and expanding the
     * panel reloads the click-through page only while it is false.
     */
    private boolean isPageLoaded = false;
    /**
     * Set when the panel enters an in-between state while collapsed and cleared on expand; while
     * set, a return to COLLAPSED does not resume the video.
     */
    private boolean isDraggingPanel = false;
    /**
     * True until the first onPreparedMedia; while true, initVideoData skips its spinner and
     * initVideoPlayer always shows one.
     */
    private boolean firstTimeLaunch = true;
    private PreferenceManager preferenceManager;
    private boolean isFromVideoFeed;
    /**
     * Tracks whether this activity paused the player, so onPause does not pause twice and the
     * panel collapse knows to resume.
     */
    private boolean mVideoPaused;

    private Context mContext;
    /**
     * Set when the tip dialog is shown; it is cleared only by the Done button, so cancelling the
     * dialog keeps it from showing again in this activity.
     */
    private boolean isDisplayingTip;
    private Dialog tipDialog;
    private Handler tipHandler;
    /**
     * Timed tracking events handed over by the launching screen; used in place of the first
     * video's own map when isFromVideoFeed is set.
     */
    private HashMap<TRACKING_EVENTS_TYPE, Vector<String>> previousTrackingEventMap;


    @Override
    protected void attachBaseContext(Context base) {
        // The base context is built from the application context passed through preventLeakOf, not
        // from the incoming context itself.
        super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(base.getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        ElviviaLog.d("myLog", "onBackpressed");

        // With the panel open, back only collapses it and the activity stays open; a second back,
        // with the panel collapsed, tears everything down.
        if (isPanelExpanded) {
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            try {
                if (mShadowLayout != null) {
                    mShadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_transparent));
                }
                if (mVideoPlayer != null) {
                    mVideoPlayer.setVisibility(View.GONE);
                    // The stop flag reflects whether play() was ever called for the current video.
                    if (mIsVideoPlayed) {
                        mVideoPlayer.stop(true);
                    } else {
                        mVideoPlayer.stop(false);
                    }
                    mVideoPlayer.cleanUp();
                }
                isNotCompletedPull = true;
                frameOverlay.setVisibility(View.INVISIBLE);
                EventBus.getBus().post(true);
                // destroyWebView runs before destroyInstances because destroyInstances nulls
                // bottom_type_bar, which destroyWebView still needs to hide.
                destroyWebView();
                destroyInstances();
                finish();

            } catch (Exception e) {
                // Any exception above skips finish(), so the activity stays open after a failed
                // teardown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the caching flags and drops the progress bar, handler, dialog and bar references,
     * then empties the top-level and drag layouts; if initViews never set those layouts, the
     * exception is caught and printed.
     */
    private void destroyInstances() {
        try {
            firstTimeLaunch = true;
            currentVideoCached = false;
            if (webViewProgress != null) {
                webViewProgress.setVisibility(View.GONE);
                webViewProgress = null;
            }
            if (tipHandler != null)
                tipHandler = null;

            tipDialog = null;
            bottom_type_bar = null;
            mTopLevelLayout.removeAllViews();
            dragLayout.removeAllViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    Fade out the overlay to reveal the video view
     */
    private void fadeInVideoView() {
        // The overlay is made visible when the animation starts and invisible when it ends, so a
        // 900 ms fade from opaque to clear uncovers the player underneath; failures are swallowed
        // silently.
        try {
            if (frameOverlay != null) {
                Animation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setInterpolator(new AccelerateInterpolator());
                alphaAnim.setDuration(900);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        frameOverlay.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        frameOverlay.setVisibility(View.INVISIBLE);
                    }
                });
                frameOverlay.startAnimation(alphaAnim);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Each URL is sent with the device's http.agent user agent read in initViews;
     * urlTrackingService must already exist, which initVideoData ensures when it completes.
     */
    private void fireUrls(List<String> urls) {
        ElviviaLog.d(TAG, "entered fireUrls");
        if (urls != null) {
            for (String url : urls) {
                ElviviaLog.v(TAG, "\tfiring url:" + url);
                urlTrackingService.fireUrl(url, USER_AGENT);
            }
        } else {
            ElviviaLog.d(TAG, "\turl list is null");
        }
    }

    /**
     * Get bundle from intent launch
     */
    private void getBundleData() {

        // If the intent has no extras, bundle is null and the first read throws; the catch then
        // leaves videoDataList as the empty list created at declaration.
        try {
            Bundle bundle = getIntent().getExtras();
            videoDataList = (ArrayList<VideoData>) bundle.getSerializable("VIDEO_AD_DATA");
            videoIndex = bundle.getInt("index");
            // Duration for resuming video
            resumeDuration = bundle.getInt("duration");
            isFromVideoFeed = bundle.getBoolean("isFromVideoFeed", false);
            previousTrackingEventMap = (HashMap<TRACKING_EVENTS_TYPE, Vector<String>>) bundle.getSerializable("trackingEvents");

            // finish() only schedules closing; onCreate still goes on to run every init step, and
            // the index lookup in initVideoData then throws and is caught.
            if (videoDataList == null) {
                finish();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The spinner hides at once, while the overlay fades from opaque to clear over 1000 ms and
     * becomes invisible at the end.
     */
    private void hideProgressBar() {
        try {
            ElviviaLog.d(TAG, "hideProgressBar");
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            if (frameOverlay != null) {
                Animation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setInterpolator(new AccelerateInterpolator());
                alphaAnim.setDuration(1000);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        frameOverlay.setVisibility(View.INVISIBLE);
                    }
                });
                frameOverlay.startAnimation(alphaAnim);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only if the video is actually playing, marking it paused so a later collapse resumes
     * it; click tracking fires either way.
     */
    private void infoClicked() {
        ElviviaLog.d(TAG, "entered infoClicked:");
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pauseVideo();
                mVideoPaused = true;

            }
            processClickThroughEvent();
        }
    }

    private void initSlidingPanel() {
        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mSlidingUpPanel.getLayoutParams().width = screenWidth; // width = screen width
        mSlidingUpPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                ElviviaLog.i(TAG, "onPanelStateChanged " + newState);

                try {
                    //In case user dragged video as well as web page
                    if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                        dragLayout.bringToFront();

                        // Repeated EXPANDED events do not pause again or fire click tracking
                        // twice; only the first transition from collapsed counts.
                        if (!isPanelExpanded) {
                            infoClicked();
                        }

                        isDraggingPanel = false;
                        isPanelExpanded = true;
                        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.isEmpty()) {
                            if (!isPageLoaded) {
                                dragLayout.bringToFront();
                                myWebView.loadUrl(mGlobalVideoData.videoClickThrough);
                            }
                            myWebView.setVisibility(View.VISIBLE);
                        }

                    } else if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                        isPanelExpanded = false;
                        //hide in case clickthrough is null
                        if (mGlobalVideoData.videoClickThrough == null || mGlobalVideoData.videoClickThrough.isEmpty()) {
                            bottom_type_bar.setVisibility(View.INVISIBLE);
                        } else {
                            bottom_type_bar.setVisibility(View.VISIBLE);
                        }

                        if (!isDraggingPanel) {
                            mVideoPlayer.resumeVideo();
                            mVideoPaused = false;

                        }

                    } else {
                        // Any other state, such as dragging, hides the bar completely; a drag
                        // counts only when it starts from the collapsed panel.
                        if (!isPanelExpanded) {
                            isDraggingPanel = true;
                        }

                        bottom_type_bar.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Picks the ad at idx and chooses the playback URL: a proxy URL when caching is on, cached or
     * not, and the raw video URL when caching is off; an idx past the list end throws and is
     * caught.
     */
    private void initVideoData(int idx) {


        try {
            VideoData videoData = videoDataList.get(idx);
            mGlobalVideoData = videoData;
            mIsProcessedImpressions = false;

            //caching enbaled
            if (preferenceManager.isVideoCachingEnabled()) {

                proxy = ElviviaVidAiSdk.getProxy();
                //video already cached
                if (proxy != null && proxy.isCached(videoData.videoUrl)) {

                    ElviviaLog.d(TAG, "video cached");

                    currentVideoCached = true;
                    proxyUrl = proxy.getProxyUrl(videoData.videoUrl);
                }
                //video to be cached
                else {

                    ElviviaLog.d(TAG, "video not cached");
                    currentVideoCached = false;


                    // On first launch the spinner is skipped here because initVideoPlayer shows
                    // one anyway when firstTimeLaunch is true.
                    if (!firstTimeLaunch) {
                        showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                    }

                    proxy = ElviviaVidAiSdk.getProxy();
                    // If getProxy returned null, this throws; the catch then leaves proxyUrl at
                    // its previous value and skips creating the tracking service.
                    proxyUrl = proxy.getProxyUrl(videoData.videoUrl);

                }
            }
            //caching disabled
            else {
                ElviviaLog.d(TAG, "caching disabled");
                showProgressBar(PROGRESS_BAR_ANIM_DURATION);

                proxyUrl = videoData.videoUrl;
            }

            // Only the first video initialized after launch from the feed uses the handed-over
            // map; its impressions count as already done, and clearing the flag makes every later
            // video use its own timeTrackingEvents.
            if (isFromVideoFeed) {
                mVideoPlayer.setTrackingEventMap(previousTrackingEventMap);
                isFromVideoFeed = false;
                mIsProcessedImpressions = true;
            } else {
                mVideoPlayer.setTrackingEventMap(videoData.timeTrackingEvents);
            }


            ElviviaLog.d(TAG, "video url : " + videoData.videoUrl);


            // A new tracking service is created each time a video is selected.
            urlTrackingService = new UrlTrackingService();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initVideoPlayer() {


        try {

            // Cleared until onPreparedMedia actually starts playback of the newly set URL.
            mIsVideoPlayed = false;

            if (preferenceManager != null) {
                if (proxyUrl != null && mVideoPlayer != null) {

                    //caching enabled case
                    if (preferenceManager.isVideoCachingEnabled() && mVideoPlayer != null) {

                        // A cached video after the first launch only needs the overlay fade; the
                        // first video, or an uncached one, gets the spinner while it buffers.
                        if (!firstTimeLaunch && currentVideoCached) {
                            fadeInVideoView();
                        } else {
                            showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                        }
                        // Caching mode passes the proxy URL as a String, while the branch below
                        // parses it into a Uri for the other setVideoUrl overload.
                        mVideoPlayer.setVideoUrl(proxyUrl);

                    }
                    //caching disabled case
                    else {
                        ElviviaLog.d(TAG, "caching disabled video uri setting");
                        Uri uri = Uri.parse(proxyUrl);
                        mVideoPlayer.setVideoUrl(uri);

                    }
                }


            }
        } catch (Exception e) {

        }


    }

    private void initViews() {

        try {

            // The full-screen pixel size is read once here and reused for the panel, scroll view,
            // player and tip image.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
            screenWidth = displaymetrics.widthPixels;

            mIconClose = (ImageView) findViewById(R.id.icon_close);
            mIconClose.setOnClickListener(this);
            frameOverlay = (FrameLayout) findViewById(R.id.layout_overlay);
            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            mTopLevelLayout = (PullBackLayout) findViewById(R.id.topLevelLayout);
            mShadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);
            dragLayout = (LinearLayout) findViewById(R.id.dragView);
            scrollView = (ScrollView) findViewById(R.id.scrollView);
            bottom_type_bar = (LinearLayout) findViewById(R.id.bottom_type_bar);
            tvType = (TextView) findViewById(R.id.name);


            webViewProgress = (ProgressBar) findViewById(R.id.webview_progress);

            mVideoPlayer = (VideoPlayer) findViewById(R.id.video_player);
            mVideoPlayer.setListener(this);
            mVideoPlayer.isFromFullScreen(true, screenHeight);


            // Device default HTTP user agent, sent with every tracking request.
            USER_AGENT = System.getProperty("http.agent");

            mTopLevelLayout.setCallback(this);

            if (frameOverlay != null) {
                // As the activity opens, the overlay fades from 70% to full opacity over 800 ms
                // with the primary text colour behind it; it stays up until hideProgressBar or
                // fadeInVideoView clears it.
                Animation alphaAnim = new AlphaAnimation(0.7f, 1.0f);
                alphaAnim.setInterpolator(new AccelerateInterpolator());
                alphaAnim.setDuration(800);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        frameOverlay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {

                    }
                });
                frameOverlay.startAnimation(alphaAnim);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initWebView() {
        try {

            // The scroll view that holds the web view is sized to the full screen.
            scrollView.getLayoutParams().height = screenHeight;
            scrollView.getLayoutParams().width = screenWidth;

            myWebView = (NonLeakingWebView) findViewById(R.id.webview);
            myWebView.setVerticalScrollBarEnabled(true);
            myWebView.setHorizontalScrollBarEnabled(true);
            myWebView.setWebChromeClient(new GoogleClient());
            // Page scripts can reach WebAppInterface as the global "Android" object, whose only
            // method shows a toast.
            myWebView.addJavascriptInterface(new WebAppInterface(FullScreenVideoActivity.this), "Android");
            myWebView.bringToFront();

            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }

            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            // 8 * 1024 = 8192 bytes of application cache.
            webSettings.setAppCacheMaxSize(8 * 1024);
            webSettings.setAppCacheEnabled(true);
            webSettings.setUseWideViewPort(true);

            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


            // API 21 and later call the setter directly; older devices look it up by reflection
            // with the value 2, the same as MIXED_CONTENT_COMPATIBILITY_MODE, and a missing method
            // ends in the catch and is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } else {
                // Older versions: try to reach the setter through reflection
                Method method;
                try {
                    method = WebSettings.class.getMethod("setMixedContentMode", int.class);
                    if (method != null) {
                        method.invoke(myWebView.getSettings(), 2);
                        Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
                    } else {
                        Log.e("WebSettings", "Error getting setMixedContentMode method");
                    }
                } catch (Exception e) {
                    Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
                }
            }
            myWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                    // The default implementation cancels the load
                    super.onReceivedSslError(view, handler, error);
                    ElviviaLog.d(TAG, "on error :" + error);
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*
    Play next Video in the list
        */
    private void playNextVideo() {
        // Stops the current video only if it is playing, then advances and wraps: with 3 videos at
        // index 2, the index becomes 3, which exceeds size - 1 = 2, so it resets to 0.
        try {
            if (mVideoPlayer != null) {

                if (mVideoPlayer.isPlaying()) {
                    mVideoPlayer.stop(true);
                }
            }

            videoIndex++;
            ElviviaLog.d(TAG, "video Index :" + videoIndex);
            if (videoIndex <= videoDataList.size() - 1) {

                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex);

            } else {
                videoIndex = 0;
                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /*
    Play previous Video in the list
        */
    private void playPreviousVideo() {
        try {
            // No wrap going back: at index 0 nothing happens and the current video keeps playing.
            if (videoIndex >= 1) {
                videoIndex--;

                ElviviaLog.d(TAG, "video Index :" + videoIndex);

                if (mVideoPlayer != null) {

                    if (mVideoPlayer.isPlaying()) {

                        mVideoPlayer.stop(true);
                    }
                }

                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Fires only the click-tracking URLs; the click-through URL is just logged here, and opening
     * it is left to the panel and sendBrowserIntent.
     */
    private void processClickThroughEvent() {
        ElviviaLog.d(TAG, "entered processClickThroughEvent:");
        String videoClickThroughUrl = mGlobalVideoData.videoClickThrough;
        ElviviaLog.d(TAG, "clickThrough url: " + videoClickThroughUrl);
        fireUrls(mGlobalVideoData.videoClickTracking);
    }

    private void processImpressions() {
        ElviviaLog.d(TAG, "entered processImpressions");
        // Impression URLs fire once per selected video, since the flag is reset only in
        // initVideoData.
        if (!mIsProcessedImpressions) {
            ElviviaLog.d(TAG, "inside entered processImpressions");

            fireUrls(mGlobalVideoData.impressionEvents);
            mIsProcessedImpressions = true;
        }
    }

    /*
    Update Video View on video Update
     */
    private void setPlayerConfig(int idx) {
        try {
            // Resets the loaded flag so the new ad's page is not mistaken for the previous one;
            // isWebview 0 means the page opens externally.
            isPageLoaded = false;
            if (mGlobalVideoData.isWebview == 0) {
                isWebView = false;
            } else {
                isWebView = true;
            }

            if (mGlobalVideoData.actionName == null || mGlobalVideoData.actionName.isEmpty()) {
                // The bar label falls back to "Swipe Up" when the ad names no action.
                tvType.setText("Swipe Up");
            } else {
                tvType.setText(mGlobalVideoData.actionName.trim());
            }
            // Web view and its progress bar start hidden for every ad; GoogleClient reveals the
            // web view once a load reaches 100%.
            myWebView.setVisibility(View.GONE);
            webViewProgress.setVisibility(View.GONE);
            ElviviaLog.d("isWebCheck", "init :" + Boolean.toString(isWebView));

            if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.trim().isEmpty()) {
                ElviviaLog.d(TAG, "url received :" + mGlobalVideoData.videoClickThrough);


                // External-browser ads pass null to loadUrl instead of a page, while in-app ads
                // preload the click-through page with its progress bar showing, so expanding the
                // panel can show it at once.
                if (mGlobalVideoData.isWebview == 0) {

                    myWebView.loadUrl(null);

                } else {
                    myWebView.loadUrl(mGlobalVideoData.videoClickThrough);
                    webViewProgress.setVisibility(View.VISIBLE);
                }

                // The panel receives isWebView through setFlagForExternalBrowser, or false when
                // there is no click-through URL.
                mSlidingUpPanel.setFlagForExternalBrowser(isWebView);


            } else {
                mSlidingUpPanel.setFlagForExternalBrowser(false);
                //hide if clickthrough is null
                bottom_type_bar.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced on every call and reads mGlobalVideoData when it fires; it
            // opens the browser only for external ads, outside teardown, and once per resume.
            mSlidingUpPanel.setOnWebViewDismissListener(new SlidingUpPanelLayout.WebViewDismissListener() {
                @Override
                public void onDismissInternalWebView() {

                    ElviviaLog.d("isWebCheck", "onDismissInternalWebView :" + Boolean.toString(isWebView));

                    try {
                        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.isEmpty() && !isWebView && !isNotCompletedPull && swipedUpOnce) {
                            sendBrowserIntent(mGlobalVideoData.videoClickThrough);
                            swipedUpOnce = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The overlay is always shown; the spinner fades in over the given duration, such as 700 ms,
     * only for videos the proxy has not cached.
     */
    private void showProgressBar(final int duration) {

        ElviviaLog.d(TAG, "showProgressBar");

        try {

            if (frameOverlay != null) {
                frameOverlay.setVisibility(View.VISIBLE);
            }
            if (mProgressBar != null) {
                if (!currentVideoCached) {
                    Animation alphaAnim = new AlphaAnimation(0f, 1f);
                    alphaAnim.setInterpolator(new AccelerateInterpolator());
                    alphaAnim.setDuration(duration);
                    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    mProgressBar.startAnimation(alphaAnim);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a full-screen dialog whose image takes the screen height; Done dismisses it and
     * stores false for the tip preference, so getDisplayedTip blocks it on later launches.
     */
    private void showTipDialog() {


        try {
            tipDialog = new Dialog(mContext, R.style.TitleDialog);
            View popup_layout = getLayoutInflater().inflate(R.layout.tip_layout, null);
            if (popup_layout != null) {

                ImageView tvTipImage = (ImageView) popup_layout.findViewById(R.id.iv_tip);
                tvTipImage.getLayoutParams().height = screenHeight;

                TextView tvDone = (TextView) popup_layout.findViewById(R.id.tv_tip_done);

                tvDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        preferenceManager.setDisplayedTip(false);
                        isDisplayingTip = false;
                    }
                });

            }


            tipDialog.getWindow().setGravity(Gravity.FILL);
            tipDialog.setCancelable(true);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.setContentView(popup_layout);

            tipDialog.show();


        } catch (Exception e) {

            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Callback after completing playback of one video
     */
    @Override
    public void onCompletionMedia() {

        ElviviaLog.d(TAG, "entered onCOMPLETION -- (MediaPlayer callback)");

        try {

            videoIndex++;

            if (videoIndex <= videoDataList.size() - 1) {

                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex);
            } else {

                videoIndex = 0;
                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Init order matters: the bundle supplies the list and index, views must exist before
        // initVideoData sets the player's tracking map, initVideoData supplies proxyUrl to
        // initVideoPlayer, and the web view and panel must exist before setPlayerConfig uses them.
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.elvivia.tva.activities.FullScreenVideoActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_view);
        try {
            mContext = this;
            preferenceManager = new PreferenceManager(getApplicationContext());
            getBundleData();

            initViews();
            initVideoData(videoIndex);
            initVideoPlayer();
            initWebView();
            initSlidingPanel();
            setPlayerConfig(videoIndex);

            if (mVideoPlayer != null) {
                mVideoPlayer.setVisibility(View.VISIBLE);
            }

            if (videoDataList != null && mGlobalVideoData != null && mGlobalVideoData.videoUrl != null
                    && !ElviviaVidAiSdk.getProxy().isCached(mGlobalVideoData.videoUrl)) {
            }

            // Relax thread policy checks
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                // permitAll lifts every thread-policy check for this thread, and it is applied
                // only after the init calls above.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        ElviviaLog.d(TAG, "entered on onDestroy --(life cycle event)");
        super.onDestroy();
    }

    /**
     * Error callback while playing video
     */
    @Override
    public void onErrorMedia() {

        // Reloads the same index with the spinner shown, so a video that keeps failing is set up
        // again each time this callback fires.
        ElviviaLog.e(TAG, "entered onError -- (MediaPlayer callback)");
        initVideoData(videoIndex);
        showProgressBar(PROGRESS_BAR_ANIM_DURATION);
        initVideoPlayer();
        setPlayerConfig(videoIndex);

    }

    @Override
    protected void onPause() {

        // Pauses only if nothing else already paused the video; isFirstTimeResume then lets
        // onResume restart it.
        ElviviaLog.d(TAG, "entered on onPause --(life cycle event)");
        super.onPause();
        if (mVideoPlayer != null) {
            if (!mVideoPaused) {
                ElviviaLog.d("onPause", "called");
                mVideoPlayer.pauseVideo();
                isFirstTimeResume = true;
                mVideoPaused = true;
            }

        }
    }

    /**
     * Playback callback
     */
    @Override
    public void onPreparedMedia() {

        // Seeks to the handed-over position once, plays only while the panel is collapsed, fires
        // impressions, sets the bar, clears the loading UI and may schedule the tip.
        ElviviaLog.d(TAG, "entered onPrepared called --(MediaPlayer callback) ....about to play");
        if (mShadowLayout != null) {
            mShadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));
        }
        if (resumeDuration > 0) {
            mVideoPlayer.seekTo(resumeDuration);
            resumeDuration = 0;
        }
        if (!isPanelExpanded) {
            mVideoPlayer.play();
            mIsVideoPlayed = true;
            mVideoPaused = false;
        }
        mVideoPlayer.setVisibility(View.VISIBLE);
        mIconClose.setVisibility(View.VISIBLE);
        processImpressions();

        // With a click-through URL, the bar is VISIBLE when collapsed and GONE when expanded;
        // without one it is GONE when expanded and INVISIBLE when collapsed, keeping its space.
        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.trim().isEmpty()) {
            if (!isPanelExpanded) {
                bottom_type_bar.setVisibility(View.VISIBLE);
            } else {
                bottom_type_bar.setVisibility(View.GONE);
            }


        } else {
            if (isPanelExpanded) {
                bottom_type_bar.setVisibility(View.GONE);
            } else {
                bottom_type_bar.setVisibility(View.INVISIBLE);
            }
        }
        //Hide progress bar on start of first video
        if (firstTimeLaunch) {
            hideProgressBar();
            firstTimeLaunch = false;
        }

        if (!currentVideoCached)
            hideProgressBar();


        // The tip appears 1000 ms after playback starts, only if the preference asks for it and no
        // tip is already showing.
        if (preferenceManager.getDisplayedTip() && !isDisplayingTip) {
            tipHandler = new Handler();
            tipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showTipDialog();
                    isDisplayingTip = true;
                }
            }, 1000);

        }

    }

    @Override
    public void onPull(float progress) {


    }

    @Override
    public void onPullCancel() {

        ElviviaLog.d(TAG, "onPullCancel");

    }

    @Override
    public void onPullComplete(int direction) {

        // Player, overlay and close icon are hidden before teardown so nothing flashes while the
        // activity closes; the pull direction is ignored.
        if (frameOverlay != null && mVideoPlayer != null && mIconClose != null) {
            frameOverlay.setVisibility(View.GONE);
            mVideoPlayer.setVisibility(View.GONE);
            mIconClose.setVisibility(View.GONE);

        }
        onBackPressed();
    }

    @Override
    public void onPullStart() {

    }

    /******************************/
    /**** Activity life cycle ****/
    /******************************/

    @Override
    protected void onRestart() {
        ElviviaLog.d(TAG, "entered on onRestart");
        // The current URL is handed to the player again before the activity becomes visible.
        initVideoPlayer();
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ElviviaLog.d(TAG, "in onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.elvivia.tva.activities.FullScreenVideoActivity");

        try {
            ElviviaLog.d(TAG, "entered on onResume");
            super.onResume();
            // Re-arms the one-shot browser launch, so returning from the browser allows another
            // swipe-up to open it.
            swipedUpOnce = true;

            // Resumes only a video that onPause paused, and only while the panel is collapsed.
            if (isFirstTimeResume && !isPanelExpanded) {
                mVideoPlayer.resumeVideo();
                mVideoPaused = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        ElviviaLog.d(TAG, "entered onSaveInstanceState ");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime(
                "com.elvivia.tva.activities.FullScreenVideoActivity");

        ElviviaLog.d(TAG, "entered onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {

        ElviviaLog.d(TAG, "entered on onStop");
        super.onStop();
    }

    /**
     * Tear down the web view and release its resources
     */
    private void destroyWebView() {
        // Hides the web progress bar and the action bar, then detaches the web view from its
        // parent before destroying it and clears the reference so later calls skip this block.
        try {

            if (webViewProgress != null) {
                webViewProgress.setVisibility(View.GONE);
                webViewProgress = null;
            }
            if (bottom_type_bar != null) {
                bottom_type_bar.setVisibility(View.INVISIBLE);
            }

            //destroy web view
            if (myWebView != null) {
                myWebView.removeJavascriptInterface("");
                myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                myWebView.setWebChromeClient(null);
                myWebView.clearFocus();
                myWebView.removeAllViews();
                myWebView.destroyDrawingCache();
                myWebView.clearHistory();
                ((ViewGroup) myWebView.getParent()).removeView(myWebView);
                myWebView.destroy();
                myWebView = null;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    @Override
    public void onTouchLeft() {

        // A left tap goes back one ad and a right tap moves forward, with wrap-around only when
        // moving forward.
        playPreviousVideo();
    }

    @Override
    public void onTouchRight() {

        playNextVideo();
    }
    /******************************/
    /**** Web View Related **/
    /******************************/

    /**
     * To launch link in external browser
     *
     * @param url
     */
    public void sendBrowserIntent(String url) {
        // Click tracking fires before the launch; if no app can handle the URL, startActivity
        // throws and the catch swallows the error.
        try {
            ElviviaLog.d(TAG, "url " + url);
            if (url != null && !url.isEmpty()) {
                processClickThroughEvent();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Javascript interface bridging
     */
    private static class WebAppInterface {
        /**
         * Static nested class, so it holds only the context passed in, not an implicit reference
         * to the outer activity.
         */
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Tracks page load progress and shows the web view once loaded
     */
    private class GoogleClient extends WebChromeClient {

        /**
         * At 100% the page is shown and marked loaded so expanding the panel does not reload it;
         * once teardown nulls webViewProgress, progress updates are ignored.
         */
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);

            if (webViewProgress != null) {
                webViewProgress.setProgress(newProgress);
                if (newProgress == 100) {
                    myWebView.setVisibility(View.VISIBLE);
                    isPageLoaded = true;
                    webViewProgress.setVisibility(View.GONE);
                }
            }


        }
    }
}
