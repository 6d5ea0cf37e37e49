/*
 * Drives one in-feed video ad. It binds to an inflated layout, picks a random entry from a list of
 * VideoData, fills the header, footer and thumbnail, and plays the chosen video in a VideoPlayer
 * whose prepared, completion and error callbacks come back to this class. The usual order is
 * setVideoData and the setters, then setUpView, then configPlayerVideo, setAdDisplayValues and
 * initVideoPlayer. Completion, error, resetPlayer and a Boolean posted on the event bus repeat the
 * last three. Shared flags such as videoPlayed, expandClicked, mVideoAutoPlay and isMuted decide
 * whether a tap, a prepared player or a focus change starts, pauses or resumes playback, or hands
 * it to FullScreenVideoActivity.
 */
package com.elvivia.tva.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.elvivia.tva.R;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.elvivia.tva.activities.WebViewActivity;
import com.elvivia.tva.custom_widgets.CircularImageView;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.EventBus;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.sdk.UrlTrackingService;
import com.elvivia.tva.utils.Connectivity;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.utils.Utils;
import com.elvivia.tva.vast.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import okhttp3.Response;

/**
 * Serves as both the click listener for the ad's controls and the listener of the VideoPlayer, so
 * user events and player events all arrive at this one object and share its fields.
 */
public class VideoFeedView implements View.OnClickListener, VideoPlayer.VideoPlayerListener {


    public static final String TAG = VideoFeedView.class.getSimpleName();

    //<-----progressbar animation period-------->
    private static final int PROGRESS_BAR_ANIM_DURATION = 700;

    /**
     * Static, so every instance shares the value read by the most recent constructor; fireUrls and
     * openInAppBrowser send it with each tracking request.
     */
    private static String USER_AGENT;

    /**
     * Created anew only in configPlayerVideo when the list is non-empty, so fireUrls and the click
     * tracking in openInAppBrowser need configPlayerVideo to have run first.
     */
    private UrlTrackingService urlTrackingService;
    /**
     * Starts empty and is replaced only by setVideoData with a non-empty list; configPlayerVideo
     * picks from it, and the whole list is handed to the full-screen activity along with the
     * chosen index.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();

    private PreferenceManager preferenceManager;

    //<-----------proxy server for video caching-------->
    private HttpProxyCacheServer proxy;
    /**
     * URL given to the player: the cache proxy's URL for the chosen video, or the raw video URL
     * when caching is off or no proxy exists. initVideoPlayer does nothing while it is null.
     */
    private String proxyUrl;
    /**
     * Stored together with the data list and requested at most once, while adUnitFlag is still
     * true.
     */
    private String adUnitUrl;

    //<----------------Ad display globals---------------->
    private boolean isMuted = true;
    private Context mContext;
    /**
     * True once startVideo has begun playback. It decides whether initVideoPlayer resumes instead
     * of loading, whether onDetachedFromWindow stops the player, and whether focus changes pause
     * or resume; completion, reset, detach and both full-screen hand-offs clear it.
     */
    private boolean videoPlayed;
    private RelativeLayout mHeader;
    private RelativeLayout mFooter;
    private RelativeLayout mVideoContainer;
    private CircularImageView civBrand;
    private TextView tvTitle;
    private TextView tvSponsor;
    private TextView tvDescription;
    private VideoPlayer videoFeedPlayer;
    private ProgressBar videoFeedProgress;
    private FrameLayout videoFeedFrameOverlay;
    private ImageView mVideoThumbnail;
    private ImageView mPlayIcon;
    private ImageView mVolumeIcon;
    private ImageView mExpandIcon;
    private Button mVideoFeedAction;
    /**
     * Set by configPlayerVideo when caching is on: true when the cache already holds the chosen
     * video, so the progress bar is skipped and the overlay only fades out. With caching off it
     * keeps its last value.
     */
    private boolean currentVideoCached;

    //<----------------------xml layout parameters-------------->
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Index of the chosen entry in videoDataList, passed to the full-screen activity so it shows
     * the same ad.
     */
    private int luckyIndex;
    /**
     * The chosen entry; null until configPlayerVideo runs with a non-empty list, and onClick,
     * setAdDisplayValues and processImpressions read it without a null check.
     */
    private VideoData mGlobalVideoData;
    /**
     * With autoplay off, makes the play icon open full screen instead of playing inline.
     */
    private boolean mTapToFullScreen;
    /**
     * Keeps impressions to one firing per chosen video; configPlayerVideo clears it for each new
     * pick.
     */
    private boolean mIsProcessedImpressions;
    /**
     * Read only by startVideo, to look the player up again when videoFeedPlayer is null.
     */
    private LinearLayout mVideoFeed;
    private HashMap<TRACKING_EVENTS_TYPE, Vector<String>> mTrackingEventMap;
    /**
     * When true, onPreparedMedia starts playback by itself if the player is fully visible. A tap
     * on the play icon that plays inline also sets it, so later picks start without a tap.
     */
    private boolean mVideoAutoPlay;
    /**
     * The header and footer flags are read only by setUpView, so their setters must run before it.
     */
    private boolean isHeaderEnabled;
    private boolean isFooterEnabled;
    /**
     * Even when true, the button shows only if the ad data has an action name and a click-through
     * URL, as checked in setAdDisplayValues.
     */
    private boolean isActionButtonEnabled;

    /**
     * Layout size in dp, compared with the 150, 200, 220 and 300 dp thresholds in setUpView and
     * setIsActionButtonEnabled; MATCH_PARENT is tested on the raw layout value instead.
     */
    private float adViewHeight;
    private float adViewWidth;

    //<--------------Fire adunit url on 1st video based on flag-------------->
    public boolean adUnitFlag=true;
    /**
     * True allows startVideo to play inline; both openInFullScreen methods clear it and only
     * resetPlayer sets it again.
     */
    private boolean expandClicked=true;

    /**
     * Binds every child view from the inflated layout, sizes the player to the layout params and
     * routes the clickable controls to this object. Any exception, such as a missing view or null
     * layout params, is caught and logged, and the fields after the failing step stay null.
     */
    public VideoFeedView(Context context, View view, ViewGroup.LayoutParams layoutParams) {
        try {
            mContext = context;
            mLayoutParams = layoutParams;

            // The thresholds in setUpView are in dp, so the pixel layout size is converted once
            // here.
            adViewHeight=Utils.convertPixelsToDp(mLayoutParams.height,mContext);
            adViewWidth=Utils.convertPixelsToDp(mLayoutParams.width,mContext);

            mHeader = (RelativeLayout) view.findViewById(R.id.header);
            mFooter = (RelativeLayout) view.findViewById(R.id.footer);
            mVideoContainer = (RelativeLayout) view.findViewById(R.id.video_container);
            civBrand = (CircularImageView) view.findViewById(R.id.civ_brand);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvSponsor = (TextView) view.findViewById(R.id.tv_sponsored);
            tvDescription = (TextView) view.findViewById(R.id.tv_desc);
            videoFeedPlayer = (VideoPlayer) view.findViewById(R.id.video_player);
            videoFeedPlayer.setListener(this);
            videoFeedPlayer.setHeightWidth(mLayoutParams.height,mLayoutParams.width);
            videoFeedFrameOverlay = (FrameLayout) view.findViewById(R.id.frame_overlay);
            videoFeedProgress = (ProgressBar) view.findViewById(R.id.progressbar);
            mVideoThumbnail = (ImageView) view.findViewById(R.id.iv_video_thumbnail);
            // Hidden at start; onPreparedMedia shows it again when the player does not start by
            // itself.
            mVideoThumbnail.setVisibility(View.GONE);
            mPlayIcon = (ImageView) view.findViewById(R.id.icon_play);
            mVolumeIcon = (ImageView) view.findViewById(R.id.icon_volume);
            mExpandIcon = (ImageView) view.findViewById(R.id.icon_expand);
            mVideoFeedAction = (Button) view.findViewById(R.id.btn_action);

            mPlayIcon.setOnClickListener(this);
            mVolumeIcon.setOnClickListener(this);
            mExpandIcon.setOnClickListener(this);
            mVideoContainer.setOnClickListener(this);
            mVideoFeedAction.setOnClickListener(this);

            // The system HTTP agent string is stored in the shared static field used for tracking
            // requests.
            USER_AGENT = System.getProperty("http.agent");

            preferenceManager = new PreferenceManager(mContext);
            ElviviaLog.d(TAG, "Banner height in dp :" + adViewHeight);
            ElviviaLog.d(TAG, "Banner width :" + adViewWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the overlay that covers the player from opaque to transparent over 500 ms and hides it
     * when done, uncovering the video. With no overlay, or on any exception, nothing happens.
     */
    private void fadeInVideoView() {
        try {
            ElviviaLog.d(TAG, "fadeInVideoView");
            if (videoFeedFrameOverlay != null) {
                Animation fadeOutVideoThumbAnim = new AlphaAnimation(1.0f, 0.0f);
                fadeOutVideoThumbAnim.setInterpolator(new AccelerateInterpolator());
                fadeOutVideoThumbAnim.setDuration(500);
                fadeOutVideoThumbAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The overlay is made visible first so the fade is seen even if it had
                        // been hidden.
                        videoFeedFrameOverlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        videoFeedFrameOverlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                videoFeedFrameOverlay.startAnimation(fadeOutVideoThumbAnim);
            }
        } catch (Exception e) {

        }
    }

    // <-----------fire the impressions/error/video completion urls-------->
    private void fireUrls(List<String> urlList) {

        // Sends each URL through urlTrackingService with the shared user agent, in list order; a
        // URL listed twice is fired twice, and a null list is only logged.
        ElviviaLog.d(TAG, "entered fireUrls");
        if (urlList != null) {
            for (String url : urlList) {
                ElviviaLog.v(TAG, "\tfiring url:" + url);
                urlTrackingService.fireUrl(url, USER_AGENT);
            }
        } else {
            ElviviaLog.d(TAG, "\turl list is null");
        }
    }

    //<--------------------hide progress bar------------------>
    private void hideProgressBar() {
        try {
            ElviviaLog.d(TAG, "hideProgressBar");
            if (videoFeedProgress != null) {
                videoFeedProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<--------Mute/Unmute the player-------------->
    private void muteUnmuteSetting() {
        // Toggles sound. isMuted holds the state before the tap, so true leads to unmute and the
        // high-volume icon. Only this toggle passes true to the player; startVideo passes false
        // when it reapplies the stored state.
        if (videoFeedPlayer != null) {
            if (isMuted) {
                videoFeedPlayer.unmute(true);
                isMuted = false;
                mVolumeIcon.setImageResource(R.drawable.ic_volume_high);
            } else {
                videoFeedPlayer.mute(true);
                isMuted = true;
                mVolumeIcon.setImageResource(R.drawable.ic_volume_off);
            }
        }
    }

    //<--------------open the inner webview when clicked on video-------------->
    private void openInAppBrowser(final String clickThroughUrl, List<String> urlTrackingList, int webViewFlag) {

        try {

            // A flag of 1 opens the in-app web view activity with the URL under the key webUrl;
            // any other value hands the URL to an external browser. FLAG_ACTIVITY_NEW_TASK lets
            // the start work from a context that is not an activity.
            if (webViewFlag == 1) {
                Intent webViewIntent = new Intent(mContext,WebViewActivity.class);
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle2 = new Bundle();
                bundle2.putString("webUrl",clickThroughUrl);
                webViewIntent.putExtras(bundle2);
                mContext.startActivity(webViewIntent);

            } else {
                sendBrowserIntent(clickThroughUrl);
            }

            //<-------------FIRE clicks track URLs-------------------->
            if (urlTrackingList != null) {
                for (String url : urlTrackingList) {
                    ElviviaLog.v(TAG, "\tfiring click tracking url:" + url);
                    urlTrackingService.fireUrl(url, USER_AGENT);
                }
            } else {
                ElviviaLog.d(TAG, "\turl list is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<--------OPEN THE VIDEO IN FULL SCREEN-POSITION ZERO---------------->
    private void openInFullScreen() {
        // Used by the tap-to-full-screen path before any inline playback, so it passes the list
        // and chosen index with no resume position. A missing or slow connection shows the
        // no-internet dialog instead. Clearing videoPlayed and expandClicked keeps the inline
        // player from resuming or starting behind the activity.
        if(Connectivity.isConnected(mContext)&&Connectivity.isConnectedFast(mContext)) {
            videoPlayed = false;
            expandClicked=false;
            Intent intent = new Intent(mContext, FullScreenVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO_AD_DATA", videoDataList);
            bundle.putInt("index", luckyIndex);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }else{
            showNoInternetDialog();
        }
    }

    //<--------OPEN THE VIDEO IN FULL SCREEN BASED ON CURRENT POSITION---------------->
    private void openInFullScreen(int position) {
        // Used by the expand icon during inline playback: it stops the player without firing its
        // events and passes the position, the isFromVideoFeed flag and the copied tracking map, so
        // the activity can carry on from the same point. Without a fast connection the inline
        // player keeps playing and only the dialog appears.
        if(Connectivity.isConnected(mContext)&&Connectivity.isConnectedFast(mContext)) {
            // The tracking map is copied before stopWithoutEvent clears it, so that the full-screen
            // activity gets the events from the current playback state along with the resume position.
            HashMap<TRACKING_EVENTS_TYPE, Vector<String>> videoTrackingEvent = new HashMap<>(videoFeedPlayer.getTrackingEventMap());
            videoFeedPlayer.stopWithoutEvent();
            videoPlayed = false;
            expandClicked=false;
            Intent intent = new Intent(mContext, FullScreenVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("VIDEO_AD_DATA", videoDataList);
            bundle.putInt("index", luckyIndex);
            // The position read by onClick from getCurrentPosition, stored under the key duration.
            bundle.putInt("duration", position);
            bundle.putBoolean("isFromVideoFeed", true);
            bundle.putSerializable("trackingEvents", videoTrackingEvent);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }else{
            showNoInternetDialog();
        }
    }

    /**
     * Fires the chosen video's impression URLs once per configPlayerVideo call. startVideo calls
     * it on every play, so a resume or a second play of the same pick fires nothing more.
     */
    private void processImpressions() {
        ElviviaLog.d(TAG, "entered processImpressions");
        if (!mIsProcessedImpressions) {
            ElviviaLog.d(TAG, "inside entered processImpressions");
            fireUrls(mGlobalVideoData.impressionEvents);
            mIsProcessedImpressions = true;
        }
    }

    //<------------ send Intent to open browser---------------->
    private void sendBrowserIntent(String url) {

        try {
            ElviviaLog.d(TAG, "url " + url);
            // Null or empty URLs are skipped. A URL that no app can open makes startActivity throw
            // ActivityNotFoundException, which the catch logs.
            if (url != null && !url.isEmpty()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(browserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //<----------------------show progress bar---------------->
    private void showProgressBar(int duration) {
        ElviviaLog.d(TAG, "showProgressBar");
        try {
            // Covers the player with the overlay and, only for an uncached video, fades the
            // progress bar in over the given duration. hideProgressBar removes it later from
            // startVideo, onPreparedMedia or the expand click.
            if (videoFeedFrameOverlay != null) {
                videoFeedFrameOverlay.setVisibility(View.VISIBLE);
            }

            if (videoFeedProgress != null && !currentVideoCached) {

                Animation showProgressAnimation = new AlphaAnimation(0.0f, 1.0f);
                showProgressAnimation.setInterpolator(new AccelerateInterpolator());
                showProgressAnimation.setDuration(duration);
                showProgressAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        videoFeedProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                videoFeedProgress.startAnimation(showProgressAnimation);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<---choose the video file to be played------>
    public void configPlayerVideo() {
        try {
            // Picks an entry uniformly at random: with 4 videos nextInt(4) yields 0 to 3, and n
            // adds nothing. An empty list leaves the previous pick, proxyUrl and tracking service
            // in place.
            if (videoDataList != null && videoDataList.size() > 0) {
                Random random = new Random();
                int m = videoDataList.size();
                // to generate range between m to n i.e [m,n[
                int n = 0;
                int luckyNum = random.nextInt(m + n) + n;
                luckyIndex = luckyNum;

                // A new pick gets its own impression firing.
                mIsProcessedImpressions = false;
                mGlobalVideoData = videoDataList.get(luckyIndex);

                //<-----------cache the videos------------->
                if (preferenceManager.isVideoCachingEnabled()) {
                    proxy = ElviviaVidAiSdk.getProxy();

                    // A null proxy falls into the uncached branch.
                    if (proxy != null && proxy.isCached(mGlobalVideoData.videoUrl)) {
                        ElviviaLog.d(TAG, "video cached");
                        currentVideoCached = true;
                        proxyUrl = proxy.getProxyUrl(mGlobalVideoData.videoUrl);


                    } else {
                        ElviviaLog.d(TAG, "video not cached");
                        mPlayIcon.setVisibility(View.INVISIBLE);
                        currentVideoCached = false;
                        // The proxy is fetched again; if getProxy returns null here, the raw
                        // video URL is used instead.
                        proxy = ElviviaVidAiSdk.getProxy();
                        proxyUrl = proxy != null ? proxy.getProxyUrl(mGlobalVideoData.videoUrl) : mGlobalVideoData.videoUrl;
                    }
                } else {
                    ElviviaLog.d(TAG, "caching disabled");
                    proxyUrl = mGlobalVideoData.videoUrl;
                }

                // The player gets the pick's time-based tracking events before playback starts.
                videoFeedPlayer.setTrackingEventMap(mGlobalVideoData.timeTrackingEvents);
                ElviviaLog.d(TAG, "video url : " + mGlobalVideoData.videoUrl);
                // A new tracking service for each pick; every impression and click URL fired for
                // this pick goes through it.
                urlTrackingService = new UrlTrackingService();
                // The height is fixed to a positive layout height and width 0 lets Picasso keep
                // the aspect ratio; MATCH_PARENT loads the icon unresized.
                if (mLayoutParams.height > 0) {
                    Picasso.with(mContext).load(mGlobalVideoData.getIconUrl()).resize(0, mLayoutParams.height).into(mVideoThumbnail);
                } else {
                    Picasso.with(mContext).load(mGlobalVideoData.getIconUrl()).into(mVideoThumbnail);
                }
                // Keeps the thumbnail above the player; whether it is visible is decided
                // elsewhere.
                mVideoThumbnail.bringToFront();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //<-------------FIRE AD UNIT URL------------>
    public void fireAdUnitUrl(String url,String userAgent) {
        // Sends a high-priority GET with the given User-Agent header and only logs the timing,
        // response or error. Nothing in this class waits for or reads the result, so the call
        // returns at once.
        AndroidNetworking.get(url)
                .setTag("VideoFeedView")
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent",userAgent)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        ElviviaLog.d(TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        ElviviaLog.d(TAG, " bytesSent : " + bytesSent);
                        ElviviaLog.d(TAG, " bytesReceived : " + bytesReceived);
                        ElviviaLog.d(TAG, " isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        ElviviaLog.d(TAG, response.toString());
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A code of 0 comes with no server response, so only the detail is logged.
                        if (anError.getErrorCode() != 0) {
                            ElviviaLog.d(TAG, "onError errorCode : " + anError.getErrorCode());
                            ElviviaLog.d(TAG, "onError errorBody : " + anError.getErrorBody());
                            ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            ElviviaLog.d(TAG, "onError errorDetail : " + anError.getErrorDetail());
                        }

                    }
                });
    }


    //<--------------Initialise the video Player---------------->
    public void initVideoPlayer() {

        ElviviaLog.d(TAG, "initVideoPlayer");

        try {
            // Before any video has started it loads proxyUrl into the player, which later calls
            // onPreparedMedia; after one has started it only resumes. Nothing is loaded while
            // proxyUrl, the player or the preference manager is null, for example before
            // configPlayerVideo has picked a video.
            if (!videoPlayed) {

                if (preferenceManager != null && proxyUrl != null && videoFeedPlayer != null) {
                    // With caching, a cached video only uncovers the player and an uncached one
                    // shows the progress bar. The URL goes in as a String here and as a Uri in the
                    // other branch.
                    if (preferenceManager.isVideoCachingEnabled() && videoFeedPlayer != null) {
                        mPlayIcon.setVisibility(View.INVISIBLE);
                        mVideoThumbnail.setVisibility(View.GONE);
                        if (currentVideoCached) {
                            fadeInVideoView();
                        } else {
                            showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                        }
                        videoFeedPlayer.setVideoUrl(proxyUrl);
                    } else {
                        ElviviaLog.d(TAG, "caching disabled");
                        showProgressBar(PROGRESS_BAR_ANIM_DURATION);
                        // With caching off, proxyUrl holds the raw video URL set by
                        // configPlayerVideo.
                        Uri vidUri = Uri.parse(proxyUrl);
                        videoFeedPlayer.setVideoUrl(vidUri);
                    }
                    videoFeedPlayer.requestFocus();
                }
            } else {
                ElviviaLog.d(TAG, "initVideoPlayer - resume");
                resumeVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<----------register the event bus----------------->
    public void onAttachedToWindow() {
        ElviviaLog.d(TAG, "onAttachedToWindow");
        try {
            // Registration lets the bus deliver onEventStartVideo; onDetachedFromWindow
            // unregisters, so the two calls are meant to come in pairs.
            EventBus.getBus().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Each view id is checked on its own. The container and the action button both open the
        // click-through, but only the container first checks for a non-empty URL and a tracking
        // list.
        if (v.getId() == R.id.icon_volume) {
            muteUnmuteSetting();
        }

        if((v.getId()==R.id.icon_play)) {
            // With tap-to-full-screen and no autoplay, a tap opens full screen and fires the
            // ad-unit URL once; otherwise it plays inline and turns autoplay on for later picks.
            if (mTapToFullScreen && !mVideoAutoPlay) {
                openInFullScreen();

                //<--HIT AD-UNIT URL--->
                if (adUnitFlag && adUnitUrl != null) {
                    fireAdUnitUrl(adUnitUrl,System.getProperty("http.agent"));
                    adUnitFlag=false;
                }
            } else {
                startVideo();
                mVideoAutoPlay = true;
            }
        }

        if (v.getId() == R.id.icon_expand) {
            ElviviaLog.d(TAG, "expand icon clicked");
            // The player records the expand event before its position is read and openInFullScreen
            // stops it.
            videoFeedPlayer.processExpandEvent();
            openInFullScreen(videoFeedPlayer.getCurrentPosition());
            hideProgressBar();

        }

        if (v.getId() == R.id.video_container) {
            ElviviaLog.d(TAG, "root container clicked");
            if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.isEmpty() && mGlobalVideoData.videoClickTracking != null) {
                openInAppBrowser(mGlobalVideoData.videoClickThrough, mGlobalVideoData.videoClickTracking, mGlobalVideoData.isWebview);
            }
        }

        if (v.getId() == R.id.btn_action) {
            openInAppBrowser(mGlobalVideoData.videoClickThrough, mGlobalVideoData.videoClickTracking, mGlobalVideoData.isWebview);
        }
    }

    //<---------------on video completion pick a video and init the player again------------>
    @Override
    public void onCompletionMedia() {
        // Clearing videoPlayed makes initVideoPlayer load the new pick rather than resume; the
        // random pick can land on the same entry again.
        videoPlayed = false;
        configPlayerVideo();
        setAdDisplayValues();
        initVideoPlayer();
    }

    //<--------------calls when the adUnit is detached from the window----------------->
    public void onDetachedFromWindow() {

        ElviviaLog.d(TAG, "onDetachedFromWindow");

        try {
            // The player is stopped only if playback had begun; a loaded but unstarted player is
            // left as it is.
            if (videoFeedPlayer != null && videoPlayed) {
                videoFeedPlayer.stop(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //<---------unregister from the event bus----------->
        try {
            // Clearing videoPlayed means a later initVideoPlayer loads again rather than resuming.
            videoPlayed = false;
            EventBus.getBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<-----on a player error pick a video and configure the player again
    @Override
    public void onErrorMedia() {
        // With no other video to pick, the failed one is not tried again.
        if (videoDataList.size() > 1) {
            // A new random pick is made, which can land on the failed entry again.
            configPlayerVideo();
            setAdDisplayValues();
            initVideoPlayer();
        }
    }

    /* This function should call on user action to start video */
    @Subscribe
    public void onEventStartVideo(Boolean start) {
        // Delivered by the event bus while this object is registered; only true restarts, through
        // resetPlayer, with a fresh pick.
        if (start) {
            resetPlayer();
        }
    }


    //<----Called when the media player is prepared and ready for playback---->
    @Override
    public void onPreparedMedia() {
        ElviviaLog.d(TAG, "onPreparedMedia");
        Rect currentViewport = new Rect();
        // Autoplay needs the whole player on screen: getLocalVisibleRect must report a visible
        // part whose height equals the view height. A 300 px player with only 200 px visible waits
        // behind its thumbnail and play icon instead.
        if (mVideoAutoPlay && videoFeedPlayer.getLocalVisibleRect(currentViewport) && (currentViewport.height() == videoFeedPlayer.getHeight())) {
            startVideo();
        } else {
            hideProgressBar();
            fadeInVideoView();
            mVideoThumbnail.setVisibility(View.VISIBLE);
            mPlayIcon.setVisibility(View.VISIBLE);
            mPlayIcon.bringToFront();
        }
    }

    //<----Function to manage videoPlayer if launcher is pressed while video playing------> OnPause
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ElviviaLog.d(TAG, "onWindowFocusChanged: " + Boolean.toString(hasWindowFocus));
        // Regaining focus resumes a started video, and resumeVideo again needs the player fully
        // visible; losing focus pauses it. Before any video has started, focus changes do nothing.
        if(hasWindowFocus && videoPlayed) {
            if (hasWindowFocus) {
                ElviviaLog.d(TAG, "hasWindowFocus-resume video...");
                resumeVideo();
            } else {
                ElviviaLog.d(TAG, "hasWindowFocus-pause video...");
                pauseVideo();
            }
        } else {
            ElviviaLog.d(TAG, "hasWindowFocus-resetPlayer...");
            if(videoPlayed) {
                ElviviaLog.d(TAG, "hasWindowFocus-resetPlayer pause...");
                pauseVideo();
            }
        }



    }

    //<------------Pause the video----------->
    public void pauseVideo() {
        // Pauses only a player that is playing, so repeated calls change nothing.
        if(videoFeedPlayer != null) {
            if(videoFeedPlayer.isPlaying()) {
                videoFeedPlayer.pauseVideo();
            }

        }
    }

    //<------------Reset the player---------->
    public void resetPlayer() {
        // The only place that re-enables inline playback after a full-screen hand-off; it then
        // picks and reloads a video as onCompletionMedia does.
        ElviviaLog.d(TAG, "resetPlayer");
        expandClicked=true;
        videoPlayed = false;
        configPlayerVideo();
        setAdDisplayValues();
        initVideoPlayer();
    }

    //<----------Resume the video----------->
    public void resumeVideo() {
        if(videoFeedPlayer != null) {
            Rect currentViewport = new Rect();
            // Same full-visibility test as onPreparedMedia, so a player partly off screen stays
            // paused.
            if(videoFeedPlayer.getLocalVisibleRect(currentViewport) && (currentViewport.height() == videoFeedPlayer.getHeight())) {
                videoFeedPlayer.resumeVideo();
            }
        }
    }

    //<--------------Fill the Header/Footer with the ad values---------------->
    public void setAdDisplayValues() {

        ElviviaLog.d(TAG, "setAdDisplayValues");

        // Needs mGlobalVideoData, so configPlayerVideo must have picked a video first. The ad
        // title goes into the description line with its HTML reduced to trimmed plain text.
        if (mGlobalVideoData.getAdTitle() != null && mGlobalVideoData.getAdTitle().length() > 0) {
            tvDescription.setText(Html.fromHtml(mGlobalVideoData.getAdTitle()).toString().trim());
        } else {
            tvDescription.setText("");
        }

        // A non-empty placeholder URL from the SDK is loaded into the round brand image, with the
        // bundled logo shown if loading fails.
        if(ElviviaVidAiSdk.PLACEHOLDER_URL!=null&&!ElviviaVidAiSdk.PLACEHOLDER_URL.isEmpty()){
            //<---Circular Image------->
            Picasso.with(mContext).load(ElviviaVidAiSdk.PLACEHOLDER_URL).error(R.drawable.logo).into(civBrand);
        }else{
            //<---Circular Image------->
            Picasso.with(mContext).load(R.drawable.logo).into(civBrand);
        }

        // The brand name keeps its HTML styling, unlike the description; a missing name gets a
        // fixed default title.
        if (mGlobalVideoData.getBrandName() != null && !mGlobalVideoData.getBrandName().isEmpty()) {
            tvTitle.setText(Html.fromHtml(mGlobalVideoData.getBrandName().trim()));
        } else {
            tvTitle.setText("Elvivia TV");
        }

        // The button is hidden when the click-through URL or the action name is missing; with both
        // present it shows only if enabled, and otherwise keeps its current visibility.
        if (mGlobalVideoData.videoClickThrough != null && !mGlobalVideoData.videoClickThrough.isEmpty() && mGlobalVideoData.actionName != null && !mGlobalVideoData.actionName.isEmpty()) {
            mVideoFeedAction.setText(Html.fromHtml(mGlobalVideoData.actionName.trim()));
            if (isActionButtonEnabled) {
                mVideoFeedAction.setVisibility(View.VISIBLE);
            }
        } else {
            mVideoFeedAction.setVisibility(View.GONE);
        }

        // Repeats the thumbnail load from configPlayerVideo, so the thumbnail follows the current
        // pick here as well.
        if (mLayoutParams.height > 0) {
            Picasso.with(mContext).load(mGlobalVideoData.getIconUrl()).resize(0, mLayoutParams.height).into(mVideoThumbnail);
        } else {
            Picasso.with(mContext).load(mGlobalVideoData.getIconUrl()).into(mVideoThumbnail);
        }
        mVideoThumbnail.bringToFront();
        // Expand and volume stay hidden until startVideo shows them.
        mExpandIcon.setVisibility(View.INVISIBLE);
        mVolumeIcon.setVisibility(View.INVISIBLE);
    }

    public void setFooterTextColor(int colorCode) {
        // The footer color also applies to the action button's text.
        if (tvDescription != null) {
            tvDescription.setTextColor(colorCode);
        }

        if (mVideoFeedAction != null) {
            mVideoFeedAction.setTextColor(colorCode);
        }
    }

    public void setFooterTextSize(int size) {
        if (tvDescription != null) {
            // The size is converted with Utils.pixelsToSp because setTextSize with one argument
            // takes sp.
            tvDescription.setTextSize(Utils.pixelsToSp(mContext, size));
        }
    }

    public void setHeaderTextColor(int colorCode) {
        if (tvTitle != null) {
            tvTitle.setTextColor(colorCode);
        }
    }

    public void setHeaderTextSize(int size) {
        if (tvTitle != null) {
            tvTitle.setTextSize(Utils.pixelsToSp(mContext, size));
        }
    }

    public void setIsActionButtonEnabled(boolean actionButtonEnabled) {
        isActionButtonEnabled = actionButtonEnabled;
        // The button shows only when enabled and the ad is MATCH_PARENT wide or at least 200 dp
        // wide; an enabled button on a 180 dp wide ad stays hidden here. setAdDisplayValues later
        // checks the flag and the ad data but not the width.
        if (mVideoFeedAction != null && (mLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || adViewWidth >= 200)) {
            if (isActionButtonEnabled) {
                mVideoFeedAction.setVisibility(View.VISIBLE);
            } else
                mVideoFeedAction.setVisibility(View.GONE);
        } else {
            mVideoFeedAction.setVisibility(View.GONE);
        }
    }

    public void setIsEnableFooter(boolean footerEnabled) {
        isFooterEnabled = footerEnabled;
    }

    public void setIsEnableHeader(boolean headerEnabled) {
        isHeaderEnabled = headerEnabled;
    }

    /**
     * Read by onClick for the play icon, and only matters when autoplay is off.
     */
    public void setTapToFullScreen(boolean tapToFullScreen) {
        mTapToFullScreen = tapToFullScreen;
    }

    public void setTypeface(Typeface typeface) {
        try {

            // The typeface is applied only when it is not null and all three text views exist;
            // otherwise nothing changes.
            if (tvTitle != null && tvDescription != null && mVideoFeedAction != null && typeface != null) {
                tvTitle.setTypeface(typeface);
                tvDescription.setTypeface(typeface);
                mVideoFeedAction.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<------------Setup the view----------------->
    public void setUpView() {

        ElviviaLog.d(TAG, "setUpView");

        // Picks one of three bands from the dp size, with MATCH_PARENT counting as large on either
        // side: at least 300 by 300 dp, at least 150 by 150 dp, or anything else. In the two
        // larger bands the header and footer flags decide which bars show, and the container gets
        // the ad height minus the bars; otherwise both bars are hidden.
        if ((mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || adViewHeight >= 300) && (mLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || adViewWidth >= 300)) {

            ElviviaLog.d(TAG, "match parent or >= 300");

            // Both bars at 60 dp: a 400 dp high ad leaves 400 - 120 = 280 dp for the video. With
            // MATCH_PARENT height the bar and container heights are left to the layout.
            if (isHeaderEnabled && isFooterEnabled) {
                ElviviaLog.d(TAG, "isHeader or isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.VISIBLE);
                    tvDescription.setLines(3);
                    if (mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {

                    } else {
                        mHeader.getLayoutParams().height = Utils.convertDpToPixel(60, mContext);
                        mFooter.getLayoutParams().height = Utils.convertDpToPixel(60, mContext);
                        mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 120, mContext);
                    }
                }
            } else if (isHeaderEnabled && !isFooterEnabled) {
                ElviviaLog.d(TAG, "isHeader or !isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.GONE);
                    // Unlike the footer-only case, the header height is set even with MATCH_PARENT
                    // height; only the container is left alone.
                    mHeader.getLayoutParams().height = Utils.convertDpToPixel(60, mContext);
                    if (mLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 60, mContext);
                    }
                }
            } else if (!isHeaderEnabled && isFooterEnabled) {
                ElviviaLog.d(TAG, "!isHeader or isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.GONE);
                    mFooter.setVisibility(View.VISIBLE);
                    tvDescription.setLines(3);
                    if (mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {

                    } else {
                        mFooter.getLayoutParams().height = Utils.convertDpToPixel(60, mContext);
                        mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 60, mContext);
                    }
                }
            } else {
                ElviviaLog.d(TAG, "!isHeader or !isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.GONE);
                    mFooter.setVisibility(View.GONE);
                    // With no bars the container takes the whole ad height.
                    mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight, mContext);
                }
            }
        } else if ((mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || adViewHeight >= 150) && (mLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || adViewWidth >= 150)) {

            ElviviaLog.d(TAG, ">= 150");

            // The footer always shows at 50 dp with two description lines; the header with a 40 dp
            // brand image is added only if the ad is at least 220 dp high and 200 dp wide. A 250
            // by 320 dp ad keeps 250 - 100 = 150 dp of video; a 180 by 320 dp ad hides the header
            // and keeps 180 - 50 = 130 dp.
            if (isHeaderEnabled && isFooterEnabled) {
                ElviviaLog.d(TAG, "isHeader or isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mFooter.setVisibility(View.VISIBLE);
                    mFooter.getLayoutParams().height = Utils.convertDpToPixel(50, mContext);
                    tvDescription.setLines(2);
                    if ((mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || adViewHeight >= 220) && (mLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || adViewWidth >= 200)) {
                        mHeader.setVisibility(View.VISIBLE);
                        civBrand.getLayoutParams().height = Utils.convertDpToPixel(40, mContext);
                        civBrand.getLayoutParams().width = Utils.convertDpToPixel(40, mContext);
                        mHeader.getLayoutParams().height = Utils.convertDpToPixel(50, mContext);

                        if (mLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                            mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 100, mContext);
                        }

                    } else {
                        mHeader.setVisibility(View.GONE);
                        if (mLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                            mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 50, mContext);
                        }
                    }
                }
            } else if (isHeaderEnabled && !isFooterEnabled) {
                ElviviaLog.d(TAG, "isHeader or !isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.GONE);
                    civBrand.getLayoutParams().height = Utils.convertDpToPixel(40, mContext);
                    civBrand.getLayoutParams().width = Utils.convertDpToPixel(40, mContext);
                    mHeader.getLayoutParams().height = Utils.convertDpToPixel(50, mContext);
                    if (mLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 50, mContext);
                    }
                }
            } else if (!isHeaderEnabled && isFooterEnabled) {
                ElviviaLog.d(TAG, "!isHeader or isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.GONE);
                    mFooter.setVisibility(View.VISIBLE);
                    mFooter.getLayoutParams().height = Utils.convertDpToPixel(50, mContext);
                    tvDescription.setLines(2);
                    if (mLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight - 50, mContext);
                    }
                }
            } else {
                ElviviaLog.d(TAG, "!isHeader or !isFooter");
                if (mHeader != null && mFooter != null && mVideoContainer != null) {
                    mHeader.setVisibility(View.GONE);
                    mFooter.setVisibility(View.GONE);
                    mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight, mContext);
                }
            }
        } else {
            // Also reached when only one side is large enough, for example 400 dp high by 100 dp
            // wide: both bars are hidden and the container takes the ad height.
            ElviviaLog.d(TAG, "less than 150");
            if (mHeader != null && mFooter != null && mVideoContainer != null) {
                mHeader.setVisibility(View.GONE);
                mFooter.setVisibility(View.GONE);
                mVideoContainer.getLayoutParams().height = Utils.convertDpToPixel(adViewHeight, mContext);
            }
        }
    }

    public void setVideoAutoPlay(boolean videoAutoPlay) {
        // A tap on the play icon that plays inline also sets this to true.
        mVideoAutoPlay = videoAutoPlay;
    }

    //<------------SET THE VIDEO DATA LIST------------>
    public void setVideoData(List<VideoData> dataList, String adUnitUrl) {
        // A null or empty list changes nothing, not even adUnitUrl. The list must be an ArrayList
        // because of the cast, and it is kept as the same object rather than copied.
        if (dataList != null && dataList.size() > 0) {
            this.adUnitUrl=adUnitUrl;
            videoDataList = (ArrayList<VideoData>) dataList;
        }
    }

    //<------NO-INTERNET DIALOG---->
    public void showNoInternetDialog() {

        // Builds an alert from the no-internet layout with a single DISMISS button that cancels
        // it; any exception while building or showing it is swallowed.
        try {
            AlertDialog.Builder builder;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.no_internet_dialog_layout,
                    null);

            builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            builder.setCancelable(true);
            builder.setPositiveButton("DISMISS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.cancel();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
        }

    }

    //<--------------Starts the initial video---------------->
    public void startVideo() {

        ElviviaLog.d(TAG, "inside startVideo");

        try {
            // Plays inline only while expandClicked is true, so never after a full-screen hand-off
            // until resetPlayer runs. It then swaps the thumbnail and play icon for the expand and
            // volume controls and fires the one-time ad-unit URL and the once-per-pick
            // impressions.
            if (expandClicked&&videoFeedPlayer != null) {
                videoFeedPlayer.play();
                hideProgressBar();
                fadeInVideoView();
                videoPlayed = true;
                mPlayIcon.setVisibility(View.GONE);
                mVideoThumbnail.setVisibility(View.GONE);
                mExpandIcon.setVisibility(View.VISIBLE);
                mVolumeIcon.setVisibility(View.VISIBLE);
                mExpandIcon.bringToFront();
                mVolumeIcon.bringToFront();
                mPlayIcon.bringToFront();

                //<--HIT AD-UNIT URL--->
                if (adUnitFlag && adUnitUrl != null) {
                    fireAdUnitUrl(adUnitUrl,System.getProperty("http.agent"));
                    adUnitFlag=false;
                }

                ElviviaLog.d(TAG, "isMuted " + Boolean.toString(isMuted));

                // Reapplies the stored mute state with false, unlike the toggle; the first play is
                // muted because isMuted starts true.
                if (isMuted) {
                    videoFeedPlayer.mute(false);
                    isMuted = true;
                    mVolumeIcon.setImageResource(R.drawable.ic_volume_off);
                } else {
                    videoFeedPlayer.unmute(false);
                    isMuted = false;
                    mVolumeIcon.setImageResource(R.drawable.ic_volume_high);
                }
                processImpressions();
            } else if (videoFeedPlayer == null) {
                // With no player the view is looked up in mVideoFeed and wired to this listener
                // again, but nothing plays on this call.
                videoFeedPlayer = (VideoPlayer) mVideoFeed.findViewById(R.id.video_player);
                videoFeedPlayer.setListener(this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
