/*
 * Shows a list of video ads full screen, growing the player out of a thumbnail rectangle given in
 * the launching intent and shrinking it back into that rectangle on exit. onCreate reads the video
 * list and thumbnail geometry, then runs initVideoData, initVideoPlayer and setPlayerConfig in
 * that order to pick an entry, give the player a proxied or direct URL, and prepare the
 * click-through web view. The same three calls run again on completion, on error and on left or
 * right taps; completion and right taps wrap to the start of the list. Player callbacks fire
 * impression URLs once per selected video, and swiping up expands a sliding panel that loads the
 * click-through page and fires click tracking. Pulling the layout down or pressing back removes
 * the web view and runs the exit animation before finishing; shared flags such as isPanelExpanded,
 * mVideoPaused and firstTimeLaunch coordinate these paths.
 */
package com.elvivia.tva.activities;

import android.animation.Animator;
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
import android.view.ViewTreeObserver;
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
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.sdk.UrlTrackingService;
import com.elvivia.tva.sliding_up_panel.SlidingUpPanelLayout;
import com.elvivia.tva.utils.AudioServiceActivityLeak;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.vast.VideoData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the pull callback of the top-level PullBackLayout and the listener of the
 * VideoPlayer; initViews registers both.
 */
public class AdViewActivity extends Activity implements PullBackLayout.Callback, VideoPlayer.VideoPlayerListener {

    public static final String TAG = AdViewActivity.class.getSimpleName();

    //Constants
    private static final String PACKAGE_NAME = "com.elvivia.vastad.discover";
    /**
     * Base length in milliseconds of the enter animation, multiplied by
     * DiscoverActivity.defaultScale in runEnterAnimation.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Length in milliseconds of the progress bar fade-in used between videos and after a playback
     * error.
     */
    private static final int PROGRESS_BAR_ANIM_DURATION = 800;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    //Members
    private NonLeakingWebView myWebView;
    /**
     * The videoDataList entry currently selected by initVideoData; the callbacks read its
     * click-through, tracking and impression fields, so it must be set before any of them run.
     */
    private VideoData mGlobalVideoData;
    /**
     * Replaced with a new instance for each selected video in initVideoData; fireUrls sends every
     * tracking request through it.
     */
    private UrlTrackingService urlTrackingService;
    private PullBackLayout mTopLevelLayout;
    private SlidingUpPanelLayout mSlidingUpPanel;
    private PreferenceManager preferenceManager;
    private ShadowLayout mShadowLayout;
    private LinearLayout dragLayout, bottom_type_bar;
    private FrameLayout frameOverlay;
    private ProgressBar mProgressBar, webViewProgress;
    private VideoPlayer mVideoPlayer;
    private HttpProxyCacheServer proxy;
    private TextView tvType;
    private ScrollView scrollView;
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private Dialog tipDialog;
    private Handler tipHandler;
    private Context mContext;
    /**
     * Set by GoogleClient when the page reaches 100 percent and cleared by setPlayerConfig, so
     * expanding the panel reloads the click-through URL only when the current page has not
     * finished loading.
     */
    private boolean isPageLoaded = false;
    /**
     * Set when back handling begins; the dismiss listener in setPlayerConfig then refuses to open
     * the external browser while the activity is closing.
     */
    private boolean isNotCompletedPull = false;
    /**
     * Set by onPause after it pauses the video; onResume resumes playback only when this is true.
     */
    private boolean isFirstTimeResume = false;
    /**
     * Allows one external browser launch per resume: the dismiss listener clears it after calling
     * sendBrowserIntent, and onResume sets it back to true.
     */
    private boolean swipedUpOnce = true;
    /**
     * True after the panel left the collapsed state without reaching expanded; a return to
     * collapsed in that state does not resume the video, because it was never paused.
     */
    private boolean isDraggingPanel = false;
    /**
     * Cleared in onPreparedMedia once the first video is prepared; until then initVideoData shows
     * no spinner and initVideoPlayer always shows the progress bar.
     */
    private boolean firstTimeLaunch = true;
    /**
     * Value reported by onPullComplete and applied as the overlay's top in onBackPressed; it stays
     * 0 when back is pressed without a pull.
     */
    private int pullLayoutTop = 0;
    /**
     * Screen position and size of the thumbnail the ad grows from, read from the intent extras;
     * the pre-draw listener in onCreate turns them into mLeftDelta, mTopDelta and the two scale
     * factors.
     */
    private int thumbnailTop;
    private int thumbnailLeft;
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Orientation at launch; runExitAnimation compares it with the current orientation to decide
     * between shrinking back to the thumbnail and fading out in place.
     */
    private int mOriginalOrientation;
    /**
     * Translation from the overlay's laid-out position to the thumbnail; runExitAnimation sets
     * both to 0 after a rotation.
     */
    private int mLeftDelta;
    private int mTopDelta;
    /**
     * Ratios of thumbnail size to screen size, used as the start scale of the enter animation and
     * the end scale of the exit animation.
     */
    private float mWidthScale;
    private float mHeightScale;
    /**
     * Display size in pixels from initViews; it sizes the sliding panel, the scroll view and the
     * tip image.
     */
    private int screenHeight, screenWidth;
    //The below two flags are used for video player
    private boolean mIsVideoPlayed, mVideoPaused;
    /**
     * True when the cache proxy already holds the current video; showProgressBar fades the spinner
     * in only when this is false.
     */
    private boolean currentVideoCached;
    /**
     * Reset for each video in initVideoData and set by processImpressions, so impressions fire
     * once per selected video even if the player prepares more than once.
     */
    private boolean mIsProcessedImpressions;
    /**
     * Position in videoDataList of the video being played, first taken from the "index" extra.
     */
    private int videoIndex;
    private boolean isPanelExpanded = false;// initially it is in collapsed state
    /**
     * URL given to the player: the cache proxy URL when caching is enabled, otherwise the raw
     * video URL.
     */
    private String proxyUrl;
    /**
     * Value of the http.agent system property, sent with every tracking URL.
     */
    private String USER_AGENT;
    /**
     * Set when the delayed tip appears and cleared by the dialog's done button, so onPreparedMedia
     * does not schedule a second tip over a visible one.
     */
    private boolean isDisplayingTip;

    @Override
    protected void attachBaseContext(Context base) {
        // Uses as base context the result of passing the application context, not the incoming
        // activity context, through AudioServiceActivityLeak.preventLeakOf.
        super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(base.getApplicationContext()));
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window close transition, so the only motion seen is the exit animation
        // that runExitAnimation has just played.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        ElviviaLog.d("myLog", "onBackpressed");
        // With the panel expanded, back only collapses it, and the COLLAPSED branch of the panel
        // listener then resumes playback; the teardown below runs only from the collapsed state.
        if (isPanelExpanded) {
            //Collapse the panel when back button pressed
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            try {
                if (mShadowLayout != null) mShadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_transparent));
                //Consider it as not completed the pulldown for showing the clickthrough URL
                isNotCompletedPull = true;
                if (mVideoPlayer != null) {
                    mVideoPlayer.setVisibility(View.GONE);
                    // The argument to stop depends on whether playback ever started for the
                    // current video, which initVideoPlayer resets and onPreparedMedia sets.
                    if (mIsVideoPlayed) {
                        mVideoPlayer.stop(true);
                    } else {
                        mVideoPlayer.stop(false);
                    }
                    mVideoPlayer.cleanUp();
                }
                //show overlay
                frameOverlay.setVisibility(View.VISIBLE);
                frameOverlay.setTop(pullLayoutTop);
                destroyWebView();
                // destroyInstances and finish run as the animation's end action; on versions
                // before JELLY_BEAN runExitAnimation calls that action at once.
                runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        destroyInstances();
                        finish();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletionMedia() {
        ElviviaLog.d(TAG, "entered onCOMPLETION -- (MediaPlayer callback)");
        try {
            // Advances to the next entry and wraps after the last one; with 3 videos, index 2
            // becomes 3, which is more than size minus 1 = 2, so the index resets to 0. Both
            // branches then run the same three set-up calls.
            videoIndex = videoIndex + 1;
            if (videoIndex <= (videoDataList.size() - 1)) {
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
        // Records the create time with the performance library's start trace under this activity's
        // class name.
        AppStartTrace.setLauncherActivityOnCreateTime(com.elvivia.tva.activities.AdViewActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_view);
        mContext = this;
        preferenceManager = new PreferenceManager(getApplicationContext());
        // The order matters: getBundleData supplies videoDataList and videoIndex, initViews finds
        // the player and measures the screen for initVideoData and initVideoPlayer, and
        // setPlayerConfig needs the web view and sliding panel set up just before it.
        getBundleData();
        initViews();
        initVideoData(videoIndex);
        initVideoPlayer();
        initWebView();
        initSlidingPanel();
        setPlayerConfig(videoIndex); // for loading the urls to the respective fields
        try {
            // The enter animation runs only on a fresh start, not when the activity is recreated
            // from saved state.
            if (savedInstanceState == null) {
                frameOverlay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the geometry is read, and the animation
                        // started, only on the first pre-draw, once the overlay has its final
                        // screen position.
                        frameOverlay.getViewTreeObserver().removeOnPreDrawListener(this);
                        final int[] screenLocation = new int[2];
                        frameOverlay.getLocationOnScreen(screenLocation);
                        // For example, a thumbnail at (100, 400) over an overlay laid out at (0,
                        // 0) gives deltas of 100 and 400 pixels.
                        mLeftDelta = thumbnailLeft - screenLocation[0];
                        mTopDelta = thumbnailTop - screenLocation[1];

                        // Scale factors to make the large version the same size as the thumbnail
                        mWidthScale = (float) thumbnailWidth / screenWidth;
                        mHeightScale = (float) thumbnailHeight / screenHeight;
                        runEnterAnimation();
                        return true;
                    }
                });
            }
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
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

    @Override
    public void onErrorMedia() {
        // Retries the same entry instead of advancing: it reselects the current videoIndex, shows
        // the progress bar and gives the player the URL again.
        ElviviaLog.e(TAG, "entered onError -- (MediaPlayer callback)");
        initVideoData(videoIndex);
        showProgressBar(PROGRESS_BAR_ANIM_DURATION);
        initVideoPlayer();
        setPlayerConfig(videoIndex);

    }

    @Override
    protected void onPause() {
        ElviviaLog.d(TAG, "entered on onPause --(life cycle event)");
        super.onPause();
        // Pauses only a video that is not already paused and records, through isFirstTimeResume,
        // that onResume should resume it.
        if (mVideoPlayer != null && !mVideoPaused) {
            //Has interrupted the video player
            ElviviaLog.d("onPause", "called");
            mVideoPlayer.pauseVideo();
            isFirstTimeResume = true;
            mVideoPaused = true;
        }
    }

    @Override
    public void onPreparedMedia() {
        ElviviaLog.d(TAG, "entered onPrepared called --(MediaPlayer callback) ....about to play");
        // The dark backdrop appears only once a video is prepared; onBackPressed sets the layout
        // back to transparent.
        if (mShadowLayout != null) mShadowLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary)); //set background dark behind the video
        // With the panel expanded the video is prepared but not started; the panel's COLLAPSED
        // branch resumes it later.
        if (!isPanelExpanded) {
            mVideoPlayer.play();
            mIsVideoPlayed = true;
            mVideoPaused = false;
        }
        mVideoPlayer.setVisibility(View.VISIBLE);
        processImpressions(); // send impressions only for the first time and only when playback has started
        // Bottom bar is visible with a non-blank click-through while collapsed, GONE while
        // expanded, and INVISIBLE, keeping its space, when there is no click-through.
        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.trim().isEmpty() && !isPanelExpanded) {//bottom bar to be displayed if the url exists
            bottom_type_bar.setVisibility(View.VISIBLE);
        } else if (isPanelExpanded) {
            bottom_type_bar.setVisibility(View.GONE);
        } else {
            bottom_type_bar.setVisibility(View.INVISIBLE);
        }
        // The progress bar hides after the first prepared video and after any uncached one; a
        // later cached video is uncovered by fadeInVideoView in initVideoPlayer.
        if (firstTimeLaunch) {
            //Only on first video hide the progress bar
            hideProgressBar();
            firstTimeLaunch = false;
        }
        if (!currentVideoCached) {
            hideProgressBar();
        }
        //Show tip dialog on top of SurfaceView
        if (preferenceManager.getDisplayedTip() && !isDisplayingTip) {
            tipHandler = new Handler();
            tipHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //show tip
                    showTipDialog();
                    isDisplayingTip = true;
                }
            }, 1000);
        }
    }

    @Override
    public void onPull(float translationY) {
    }

    @Override
    public void onPullCancel() {
        ElviviaLog.d(TAG, "onPullCancel");
    }

    @Override
    public void onPullComplete(int viewLeft) {
        // Stores the reported value as the overlay top and takes the back-button path, which only
        // collapses the panel if it is expanded.
        pullLayoutTop = viewLeft;
        onBackPressed();
    }

    @Override
    public void onPullStart() {
    }

    @Override
    protected void onRestart() {
        ElviviaLog.d(TAG, "entered on onRestart");
        // Gives the player the current proxyUrl again before the restart continues, since the
        // player may have released it while the activity was stopped.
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
        AppStartTrace.setLauncherActivityOnResumeTime(com.elvivia.tva.activities.AdViewActivity.class.getName());
        try {
            ElviviaLog.d(TAG, "entered on onResume");
            super.onResume();
            // Each resume allows one more swipe-up browser launch.
            swipedUpOnce = true;
            // Resumes only a video that onPause paused, and never while the expanded panel is
            // showing the click-through page.
            if (isFirstTimeResume && !isPanelExpanded) {
                mVideoPlayer.resumeVideo();
                mVideoPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        ElviviaLog.d(TAG, "entered onSaveInstanceState ");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(com.elvivia.tva.activities.AdViewActivity.class.getName());
        ElviviaLog.d(TAG, "entered onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        ElviviaLog.d(TAG, "entered on onStop");
        super.onStop();
    }

    @Override
    public void onTouchLeft() {
        playPreviousVideo();
    }

    @Override
    public void onTouchRight() {
        playNextVideo();
    }

    /**
     * Initializes the thumbnail positions and other parameters to do smooth expand and collapse animation
     */
    public void runEnterAnimation() {
        // Duration scales with DiscoverActivity.defaultScale; a scale of 1.5, for example, gives
        // 450 ms.
        final long duration = (long) (ANIM_DURATION * DiscoverActivity.defaultScale);
        // Set starting values for properties we're going to animate. These
        // values scale and position the full size version down to the thumbnail
        // size/location, from which we'll animate it back up
        frameOverlay.setPivotX(0);
        frameOverlay.setPivotY(0);
        frameOverlay.setScaleX(mWidthScale);
        frameOverlay.setScaleY(mHeightScale);
        frameOverlay.setTranslationX(mLeftDelta);
        frameOverlay.setTranslationY(mTopDelta);

        // Animates the overlay from the thumbnail rectangle to its laid-out size and position,
        // decelerating.
        frameOverlay.animate().setDuration(duration).
                scaleX(1).scaleY(1).
                translationX(1).translationY(1).
                setInterpolator(sDecelerator).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the grow, the progress bar fades in over 500 ms only if the cache proxy
                // does not yet hold the current video; the player is then made visible.
                if (videoDataList != null && mGlobalVideoData != null && mGlobalVideoData.videoUrl != null
                        && !ElviviaVidAiSdk.getProxy().isCached(mGlobalVideoData.videoUrl)) {
                    showProgressBar(500);
                }
                if (mVideoPlayer != null) {
                    mVideoPlayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (frameOverlay != null) {
            // At the same time the overlay fades from 60 to 100 percent opacity over 500 ms, with
            // the dark background set as the fade starts.
            Animation a = new AlphaAnimation(0.6f, 1);
            a.setInterpolator(new AccelerateInterpolator());
            a.setDuration(500);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    frameOverlay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            frameOverlay.startAnimation(a);
        }
    }

    /**
     * Does animations while exiting from the transition layout
     *
     * @param endAction action run when the exit animation ends
     */
    public void runExitAnimation(final Runnable endAction) {
        boolean fadeOut = false;
        // After a rotation since launch the thumbnail position no longer matches, so the overlay
        // shrinks about its centre with no translation and also fades to transparent.
        if (getResources().getConfiguration().orientation != mOriginalOrientation) {
            frameOverlay.setPivotX(frameOverlay.getWidth() / 2);
            frameOverlay.setPivotY(frameOverlay.getHeight() / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
            fadeOut = true;
        }
        // Animate image back to thumbnail size/location

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            frameOverlay.animate().setDuration(500).
                    scaleX(mWidthScale).scaleY(mHeightScale).
                    translationX(mLeftDelta).translationY(mTopDelta).withEndAction(endAction);
        } else {
            frameOverlay.animate().setDuration(500).
                    scaleX(mWidthScale).scaleY(mHeightScale).
                    translationX(mLeftDelta).translationY(mTopDelta);
            endAction.run();
        }
        // Fade it out if transitioning between orientations
        if (fadeOut) {
            frameOverlay.animate().alpha(0);
        }
        if (frameOverlay != null) {
            // A parallel 500 ms fade to half opacity ends by setting the overlay to GONE.
            Animation a = new AlphaAnimation(1, 0.5f);
            a.setInterpolator(new AccelerateInterpolator());
            a.setDuration(500);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    frameOverlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    frameOverlay.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tva_textColorPrimary));
                }
            });
            frameOverlay.startAnimation(a);
        }
    }

    /**
     * Method to start browser intent, from within the app
     *
     * @param url the URL to open
     */
    public void sendBrowserIntent(String url) {
        try {
            ElviviaLog.d(TAG, "url " + url);
            // A null or empty URL does nothing, not even click tracking; otherwise the click
            // tracking URLs fire before the browser starts.
            if (url != null && !url.isEmpty()) {
                processClickThroughEvent();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the WebView and its related views.
     */
    private void destroyWebView() {
        // webViewProgress and myWebView are set to null afterwards, so later calls skip them; any
        // exception during removal is printed and ignored.
        try {
            if (webViewProgress != null) {
                webViewProgress.setVisibility(View.GONE);
                webViewProgress = null;
            }
            if (bottom_type_bar != null) {
                bottom_type_bar.setVisibility(View.INVISIBLE);
            }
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

    /**
     * Fades the overlay that covers the player from opaque to transparent over one second, then
     * makes it INVISIBLE so the video shows through; initVideoPlayer uses it instead of
     * showProgressBar for a cached video after the first one. Exceptions are dropped without
     * logging.
     */
    private void fadeInVideoView() {
        try {
            if (frameOverlay != null) {
                Animation a = new AlphaAnimation(1, 0);
                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(1000);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        frameOverlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        frameOverlay.setVisibility(View.VISIBLE);
                    }
                });
                frameOverlay.startAnimation(a);
            }
        } catch (Exception e) {

        }
    }

    //Fire registered URL's
    private void fireUrls(List<String> urlsList) {
        // Sends each URL through the current urlTrackingService with the device user agent;
        // initVideoData must have created that service. A null list is only logged and an empty
        // list sends nothing.
        ElviviaLog.d(TAG, "entered fireUrls");
        if (urlsList != null) {
            for (String tempURL : urlsList) {
                ElviviaLog.v(TAG, "\tfiring url:" + tempURL);
                urlTrackingService.fireUrl(tempURL, USER_AGENT);
            }
        } else {
            ElviviaLog.d(TAG, "\turl list is null");
        }
    }

    private void getBundleData() {
        try {
            // Thumbnail keys are the constant prefix plus a suffix such as ".top"; a missing int
            // extra reads as 0. If there are no extras the exception is printed and videoDataList
            // stays the empty list from the field.
            Bundle extras = getIntent().getExtras();
            videoDataList = (ArrayList<VideoData>) extras.getSerializable("VIDEO_AD_DATA");
            thumbnailTop = extras.getInt(PACKAGE_NAME + ".top");
            thumbnailLeft = extras.getInt(PACKAGE_NAME + ".left");
            thumbnailWidth = extras.getInt(PACKAGE_NAME + ".width");
            thumbnailHeight = extras.getInt(PACKAGE_NAME + ".height");
            mOriginalOrientation = extras.getInt(PACKAGE_NAME + ".orientation");
            videoIndex = extras.getInt("index");
            // finish only asks for the activity to close; onCreate still runs its later set-up
            // calls, each inside its own catch.
            if (videoDataList == null) {
                //close current activity
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner at once, then fades the overlay out over one second and sets it INVISIBLE,
     * uncovering the player.
     */
    private void hideProgressBar() {
        try {
            if (mProgressBar != null) mProgressBar.setVisibility(View.INVISIBLE);
            if (frameOverlay != null) {
                Animation a = new AlphaAnimation(1, 0);
                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(1000);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        frameOverlay.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                frameOverlay.startAnimation(a);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click tracking fires whether or not the player was playing, but only when the player exists.
     */
    private void infoClicked() {
        ElviviaLog.d(TAG, "entered infoClicked:");
        //pauses playback and fires the click tracking urls
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pauseVideo();
                mVideoPaused = true;
            }
            processClickThroughEvent();
        }
    }

    private void initSlidingPanel() {
        // Uses screenWidth from initViews, so this must run after it.
        mSlidingUpPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);//params to be set for panel
        mSlidingUpPanel.getLayoutParams().width = screenWidth;
        mSlidingUpPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                ElviviaLog.i(TAG, "onPanelStateChanged " + newState);
                try {
                    // The first expansion from the collapsed state pauses playback and fires click
                    // tracking once; repeated EXPANDED events while already expanded skip that
                    // step.
                    if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                        dragLayout.bringToFront(); //ensure that drag panel is always on top of webview
                        if (!isPanelExpanded) {
                            //if it started with collapsed panel state - info will be displayed in the web view
                            infoClicked(); //call the click event after dragging completed for the first time.
                        }
                        isDraggingPanel = false;
                        isPanelExpanded = true;
                        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.isEmpty()) {
                            // Loads the click-through only if the load started by setPlayerConfig
                            // has not reached 100 percent, for example when isWebview is 0 and
                            // nothing was loaded.
                            if (!isPageLoaded) {
                                dragLayout.bringToFront();
                                ElviviaLog.d(TAG, "webView url: " + mGlobalVideoData.videoClickThrough);
                                myWebView.loadUrl(mGlobalVideoData.videoClickThrough);
                            }
                            myWebView.setVisibility(View.VISIBLE);
                        }
                    } else if (newState != null && newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                        isPanelExpanded = false;
                        // A null or empty click-through hides the bottom bar, as in the
                        // EXPANDED branch.
                        if (mGlobalVideoData.videoClickThrough == null || mGlobalVideoData.videoClickThrough.isEmpty()) {
                            bottom_type_bar.setVisibility(View.INVISIBLE);
                        } else {
                            bottom_type_bar.setVisibility(View.VISIBLE);
                        }
                        // Resumes only after a real expansion; a drag from collapsed that springs
                        // back leaves isDraggingPanel true and the video, never paused, is not
                        // touched.
                        if (!isDraggingPanel) {
                            mVideoPlayer.resumeVideo();
                            mVideoPaused = false;
                        }
                    } else {
                        // Any state other than expanded or collapsed hides the bottom bar, and a
                        // drag that started from collapsed is marked through isDraggingPanel.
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

    private void initVideoData(int index) {
        try {
            // An index out of range throws and is caught, which keeps mGlobalVideoData and
            // proxyUrl from the previous video.
            VideoData videoData = videoDataList.get(index);
            mGlobalVideoData = videoData;
            // Reset here so processImpressions fires the new video's impressions once.
            mIsProcessedImpressions = false;
            // With caching on, the player gets the proxy URL in both branches; whether the video
            // is cached only decides whether a spinner is needed.
            if (preferenceManager.isVideoCachingEnabled()) {
                proxy = ElviviaVidAiSdk.getProxy();
                if (proxy != null && proxy.isCached(videoData.videoUrl)) {
                    //No need to show progress bar
                    ElviviaLog.d(TAG, "video cached");
                    currentVideoCached = true;
                    proxyUrl = proxy.getProxyUrl(videoData.videoUrl);
                } else {
                    ElviviaLog.d(TAG, "video not cached");
                    currentVideoCached = false;
                    //Caching is enabled, its always better to show progressBar Not on first launch.
                    if (!firstTimeLaunch) {
                        showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                    }
                    proxy = ElviviaVidAiSdk.getProxy();
                    proxyUrl = proxy.getProxyUrl(videoData.videoUrl);
                }
            } else {
                // Without caching the raw URL is used and the progress bar is always shown.
                ElviviaLog.d(TAG, "caching disabled");
                showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                proxyUrl = videoData.videoUrl;
            }
            mVideoPlayer.setTrackingEventMap(videoData.timeTrackingEvents);
            ElviviaLog.d(TAG, "video url : " + videoData.videoUrl);
            urlTrackingService = new UrlTrackingService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initVideoPlayer() {
        try {
            // Reset so onBackPressed can tell whether the new video ever started. Nothing happens
            // without a proxyUrl or player, and exceptions are dropped without logging.
            mIsVideoPlayed = false;
            if (preferenceManager != null && proxyUrl != null && mVideoPlayer != null) {
                if (preferenceManager.isVideoCachingEnabled() && mVideoPlayer != null) {
                    // With caching on, a later cached video is uncovered by fading the overlay,
                    // and the first video or an uncached one gets the progress bar. The URL goes
                    // in as a String here and as a parsed Uri when caching is off.
                    if (!firstTimeLaunch && currentVideoCached) {
                        fadeInVideoView();
                    } else {
                        showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                    }
                    mVideoPlayer.setVideoUrl(proxyUrl);
                } else {
                    ElviviaLog.d(TAG, "caching disabled video uri setting");
                    Uri videoUri = Uri.parse(proxyUrl);
                    mVideoPlayer.setVideoUrl(videoUri);
                }
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        try {
            // Screen size is measured first because the video player, sliding panel, scroll view
            // and tip dialog are all sized from it.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            frameOverlay = (FrameLayout) findViewById(R.id.layout_overlay);
            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            mTopLevelLayout = (PullBackLayout) findViewById(R.id.topLevelLayout);
            mShadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);
            dragLayout = (LinearLayout) findViewById(R.id.dragView);//contains both info dialog and webview
            scrollView = (ScrollView) findViewById(R.id.scrollView);
            bottom_type_bar = (LinearLayout) findViewById(R.id.bottom_type_bar);
            tvType = (TextView) findViewById(R.id.name);
            webViewProgress = (ProgressBar) findViewById(R.id.webview_progress);
            mVideoPlayer = (VideoPlayer) findViewById(R.id.video_player);
            // The player reports prepared, completion and error events to this activity;
            // isFromFullScreen also receives the screen height.
            mVideoPlayer.setListener(this);
            mVideoPlayer.isFromFullScreen(true, screenHeight);
            USER_AGENT = System.getProperty("http.agent");
            mTopLevelLayout.setCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebView() {
        try {
            // The scroll view holding the web view is sized to the full screen.
            scrollView.getLayoutParams().height = screenHeight;
            scrollView.getLayoutParams().width = screenWidth;
            myWebView = (NonLeakingWebView) findViewById(R.id.webview);
            myWebView.setVerticalScrollBarEnabled(true);
            myWebView.setHorizontalScrollBarEnabled(true);
            myWebView.setWebChromeClient(new GoogleClient()); // tracks page load progress
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //Android 4.2 and above expose only @JavascriptInterface methods
                myWebView.addJavascriptInterface(new WebAppInterface(this), "Android"); // handles JavaScript calls
            }
            myWebView.bringToFront();
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //Android 4.2 and above
                webSettings.setMediaPlaybackRequiresUserGesture(false); // allows videos to autoplay.
            }
            //below code needed to support HTML5
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true); //cache HTML5 apps for offline support
            webSettings.setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache"); //define cachePath for HTML5 apps
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/databases"); //enable local storage for HTML5 apps
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setAppCacheMaxSize(8192); //app cache size limit in bytes
            webSettings.setAppCacheEnabled(true);
            webSettings.setUseWideViewPort(true); //honour the page's viewport meta tag
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // to ensure high priority rendering of external content.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // Android 5.0 for http content
            } else {
                try {
                    // Below LOLLIPOP the setter is looked up by reflection; a failed lookup or
                    // call is only logged, and the web view keeps its default mode.
                    Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                    if (m == null) {
                        Log.e("WebSettings", "Error getting setMixedContentMode method");
                    } else {
                        m.invoke(myWebView.getSettings(), 2); // 2 = MIXED_CONTENT_COMPATIBILITY_MODE
                        Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
                    }
                } catch (Exception ex) {
                    Log.e("WebSettings", "Error calling setMixedContentMode: " + ex.getMessage(), ex);
                }
            }
            // Page finish adds nothing beyond the default, and an SSL error cancels the load, so
            // the page is not shown.
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    ElviviaLog.d(TAG, "on error :" + error);
                    handler.cancel(); //do not load pages with an invalid SSL certificate
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playNextVideo() {
        try {
            // A playing video is stopped first; the index then advances with the same wrap as
            // onCompletionMedia, so the last index returns to 0.
            if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                mVideoPlayer.stop(true);//stops immediate playback and cleans up the video player data.
            }
            videoIndex = videoIndex + 1;
            ElviviaLog.d(TAG, "video Index :" + videoIndex);
            if (videoIndex <= (videoDataList.size() - 1)) {
                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex); // for loading the urls to the respective fields
            } else {
                videoIndex = 0;
                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex); // for loading the urls to the respective fields
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playPreviousVideo() {
        try {
            // At index 0 a previous request does nothing; unlike playNextVideo there is no wrap to
            // the last video, and the current video is not stopped.
            if (videoIndex >= 1) {
                videoIndex = videoIndex - 1;
                ElviviaLog.d(TAG, "video Index :" + videoIndex);
                if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                    mVideoPlayer.stop(true);//stops immediate playback and cleans up the video player data.
                }
                initVideoData(videoIndex);
                initVideoPlayer();
                setPlayerConfig(videoIndex); // for loading the urls to the respective fields
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the click tracking list is fired; the click-through URL is read just for logging.
     */
    private void processClickThroughEvent() {
        ElviviaLog.d(TAG, "entered processClickThroughEvent:");
        String clickThroughUrl = mGlobalVideoData.videoClickThrough;
        ElviviaLog.d(TAG, "clickThrough url: " + clickThroughUrl);
        fireUrls(mGlobalVideoData.videoClickTracking);
    }

    /**
     * Called on every onPreparedMedia; the flag limits firing to once per initVideoData.
     */
    private void processImpressions() {
        ElviviaLog.d(TAG, "entered processImpressions");
        if (!mIsProcessedImpressions) {
            fireUrls(mGlobalVideoData.impressionEvents);
            mIsProcessedImpressions = true;
        }
    }


    /**
     * Configures the player from mGlobalVideoData, so initVideoData must have selected the entry
     * first; the page-loaded flag is cleared because the web view gets new content.
     */
    private void setPlayerConfig(int index) {
        try {
            final boolean isWebCopy;
            boolean isWeb;
            isPageLoaded = false;
            // isWebview 0 marks a video whose click-through opens outside the app; any other value
            // loads it in the inline web view.
            if (mGlobalVideoData.isWebview == 0) {
                isWeb = false;
            } else {
                isWeb = true;
            }

            if (mGlobalVideoData.actionName != null && !mGlobalVideoData.actionName.isEmpty()) {
                tvType.setText(mGlobalVideoData.actionName.trim());
            } else {
                tvType.setText("Swipe Up"); // Default string
            }

            myWebView.setVisibility(View.GONE);
            webViewProgress.setVisibility(View.GONE);
            ElviviaLog.d("isWebCheck", "init :" + Boolean.toString(isWeb));
            // With a non-blank click-through the panel receives isWeb through
            // setFlagForExternalBrowser, and an inline video starts loading at once with its
            // progress bar shown; without one the panel receives false and the bottom bar is
            // hidden.
            if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.trim().isEmpty()) {
                ElviviaLog.d(TAG, "url received :" + mGlobalVideoData.videoClickThrough);
                if (mGlobalVideoData.isWebview == 0) {
                    myWebView.loadUrl(null);
                } else {
                    myWebView.loadUrl(mGlobalVideoData.videoClickThrough);
                    webViewProgress.setVisibility(View.VISIBLE);
                }
                mSlidingUpPanel.setFlagForExternalBrowser(isWeb);
            } else {
                mSlidingUpPanel.setFlagForExternalBrowser(false); // will always be an internal processor
                bottom_type_bar.setVisibility(View.INVISIBLE);
            }

            // isWeb is copied into a final local so the anonymous listener can capture it.
            isWebCopy = isWeb;
            mSlidingUpPanel.setOnWebViewDismissListener(new SlidingUpPanelLayout.WebViewDismissListener() {
                @Override
                public void onDismissInternalWebView() {
                    ElviviaLog.d("isWebCheck", "onDismissInternalWebView :" + Boolean.toString(isWebCopy));
                    try {
                        // The browser opens only for a video with isWebview 0 and a click-through,
                        // only while the activity is not closing, and only once per resume,
                        // because swipedUpOnce is then cleared.
                        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.isEmpty() && !isWebCopy && !isNotCompletedPull && swipedUpOnce) { //sendBrowserIntent when every swipe up action occurs on VideoView (not DragView)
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
     * Always shows the overlay, but fades the spinner in only for an uncached video;
     * durationInMillis is the fade length, such as 800 ms from PROGRESS_BAR_ANIM_DURATION or 500
     * ms after the enter animation.
     */
    private void showProgressBar(final int durationInMillis) {
        try {
            if (frameOverlay != null) frameOverlay.setVisibility(View.VISIBLE);
            if (mProgressBar != null && !currentVideoCached) {
                Animation a = new AlphaAnimation(0, 1);
                a.setInterpolator(new AccelerateInterpolator());
                a.setDuration(durationInMillis);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                });
                mProgressBar.startAnimation(a);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTipDialog() {
        try {
            // The dialog fills the window and its image is stretched to the screen height.
            // Cancelling it with back or an outside touch closes it without changing the
            // preference or isDisplayingTip.
            tipDialog = new Dialog(mContext, R.style.TitleDialog);
            View contentView = getLayoutInflater().inflate(R.layout.tip_layout, null);
            if (contentView != null) {
                ImageView tip_iv = (ImageView) contentView.findViewById(R.id.iv_tip);
                tip_iv.getLayoutParams().height = screenHeight;
                TextView tv_done = (TextView) contentView.findViewById(R.id.tv_tip_done);
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        // Stores false so getDisplayedTip no longer asks for the tip on later
                        // preparations.
                        preferenceManager.setDisplayedTip(false);
                        isDisplayingTip = false;
                    }
                });
            }
            tipDialog.getWindow().setGravity(Gravity.FILL);
            tipDialog.setCancelable(true);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.setContentView(contentView);
            tipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroys the instances used in the activity
     */
    private void destroyInstances() {
        // Runs from the exit animation's end action just before finish, after destroyWebView has
        // already removed the web view.
        try {
            tipDialog = null;
            bottom_type_bar = null;
            //remove all views
            mTopLevelLayout.removeAllViews();
            dragLayout.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposed to page JavaScript under the name "Android" on JELLY_BEAN_MR1 and later; showToast,
     * its only annotated method, shows its argument as a short toast.
     */
    private static class WebAppInterface {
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
     * Mirrors page load progress in webViewProgress; at 100 it shows the web view, sets
     * isPageLoaded so that expanding the panel will not reload the page, and hides the progress
     * bar.
     */
    private class GoogleClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, final int progress) {
            super.onProgressChanged(view, progress);
            webViewProgress.setProgress(progress);
            if (progress == 100) {
                myWebView.setVisibility(View.VISIBLE);
                isPageLoaded = true;
                webViewProgress.setVisibility(View.GONE);
            }
        }
    }
}
