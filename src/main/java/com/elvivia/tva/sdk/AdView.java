/*
 * Hosts ad videos inside a LinearLayout and shows them in one of four layouts: a two-column
 * staggered grid, a horizontal carousel, a single video feed, or a content feed. Callers pick the
 * layout with setAdViewLayout, then pass the ads to setAdData, which hands them to the matching
 * adapter or feed view. Attach, detach, window-focus and scroll callbacks are forwarded to the
 * video feed, and two flags track whether scrolling started its player. Tapping a grid or carousel
 * tile opens AdViewActivity with the ad list, and the first tap after each attach also sends a GET
 * to the ad unit URL.
 */
package com.elvivia.tva.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.elvivia.tva.R;
import com.elvivia.tva.activities.AdViewActivity;
import com.elvivia.tva.adapters.DiscoverGridAdsAdapter;
import com.elvivia.tva.adapters.DiscoverLinearAdsAdapter;
import com.elvivia.tva.custom_widgets.BallPulseIndicator;
import com.elvivia.tva.custom_widgets.ElviviaLoadingIndicatorView;
import com.elvivia.tva.utils.Connectivity;
import com.elvivia.tva.utils.ElviviaLog;
import com.elvivia.tva.utils.Utils;
import com.elvivia.tva.vast.VideoData;
import com.elvivia.tva.views.ContentFeedView;
import com.elvivia.tva.views.VideoFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * While attached, this view is registered as the scroll listener. The grid and carousel adapters
 * created in setAdData report tile taps to it.
 */
public class AdView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener,
        DiscoverGridAdsAdapter.DiscoverAdsClickListener, DiscoverLinearAdsAdapter.LinearAdsClickListener {

    /**
     * Prefix for the bundle keys that onItemClick uses for orientation and tile bounds.
     */
    private static final String PACKAGE = "com.elvivia.vastad.discover";
    /**
     * Bundle key under which onItemClick stores the serialized ad list for AdViewActivity.
     */
    public static final String VIDEO_DATA_EXTRA = "VIDEO_AD_DATA";
    public static final String TAG = "AdView";

    private DiscoverGridAdsAdapter discoverGridAdsAdapter;
    private DiscoverLinearAdsAdapter mDiscoverLinearAdAdapter;
    /**
     * Holds the context passed to the constructor, which may be an Activity. It is used for the
     * dialog and the VideoFeedView, while the superclass gets the application context.
     */
    private Context mActivityContext;

    private RecyclerView.LayoutManager mLayoutManager;
    private View mDiscoverOrCarousel;
    private View mVideoFeed;
    private View mContentFeed;
    private VideoFeedView videoFeedView;
    private ContentFeedView contentFeedView;
    private RecyclerView recyclerViewDiscover;
    private TextView tvError;
    private ImageView iconWifi;
    private ElviviaLoadingIndicatorView loadingIndicatorView;

    private Activity activity;
    private AppCompatActivity appCompatActivity;
    private int screenWidth;
    private int screenHeight;

    private String adUnitUrl;

    /**
     * Application context used for connectivity checks, for starting AdViewActivity and for
     * reading the carousel height.
     */
    private WeakReference<Context> mContext;

    /**
     * Display options read from XML attributes in initializeViews. setAdViewLayout copies them
     * into the VideoFeedView, so they only take effect in the VIDEO_FEED layout.
     */
    private boolean mIsEnableHeader;
    private boolean mIsActionButtonEnabled;
    private boolean mIsEnableFooter;
    private boolean mTapToFullScreen;
    private boolean mVideoAutoPlay;
    private int mHeaderTextSize;
    private int mFooterTextSize;
    private int mHeaderTextColor;
    private int mFooterTextColor;
    private Typeface mTypeface;

    public enum AdViewLayout {
        DISCOVER_WALL,
        CAROUSEL,
        VIDEO_FEED,
        CONTENT_FEED
    }

    /**
     * Stays null until setAdViewLayout runs, so every switch on it checks for null first.
     */
    private AdViewLayout AD_LAYOUT_TYPE;

    public interface AdViewListener {
        void onAdViewLayoutErrors(String message);
    }

    private AdViewListener adViewErrorListener;

    private TypedArray typedArray;
    private boolean windowFocus = true;
    /**
     * Copy of the list the active grid or carousel adapter shows, refilled on each setAdData call
     * so that a tap sends the same items the user sees.
     */
    private ArrayList<VideoData> adsDataListForActivity = new ArrayList<>();
    /**
     * While true, the next tile tap fires the ad unit URL. onItemClick clears it after firing and
     * onDetachedFromWindow sets it again, so the URL is hit at most once per attach.
     */
    public boolean adUnitFlag = true;

    /**
     * contentInitialized is true once scrolling has started the player. contentPaused is true
     * while that player may be paused by scrolling it out of view.
     */
    private boolean contentInitialized = false;
    private boolean contentPaused = false;
    /**
     * Set on detach so that the next attach rebuilds the video player before forwarding the event.
     */
    private boolean isViewDestroyed = false;

    public AdView(Context context) {
        // The superclass receives the application context, while inflation and attribute reading
        // use the context that was passed in.
        super(context.getApplicationContext());
        initializeViews(context, null);
    }

    public AdView(Context context, AttributeSet attributeSet) {
        super(context.getApplicationContext(), attributeSet);
        initializeViews(context, attributeSet);
    }

    public AdView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context.getApplicationContext(), attributeSet, defStyleAttr);
        initializeViews(context, attributeSet);
    }

    /**
     * Inflates the shared layout into this view, reads the styling attributes with their defaults,
     * stores the screen size and looks up the child views. Without attributes, header and footer
     * sizes default to 15 and 12 pixels and both colors use the primary text color.
     */
    private void initializeViews(Context context, AttributeSet attributeSet) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate(context, R.layout.video_ad_view_layout, this);

        if (attributeSet != null) {
            typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AdView);
        }

        mActivityContext = context;

        // Only set when built from an AppCompatActivity. ContentFeedView receives this field, so
        // it gets null otherwise.
        if (mActivityContext instanceof AppCompatActivity) {
            appCompatActivity = (AppCompatActivity) context;
        }

        if (mActivityContext instanceof Activity) {
            activity = (Activity) context;
        }

        mContext = new WeakReference<Context>(context.getApplicationContext());

        if (typedArray != null) {
            mIsEnableHeader = typedArray.getBoolean(R.styleable.AdView_displayHeader, false);
            mIsEnableFooter = typedArray.getBoolean(R.styleable.AdView_displayFooter, false);
            mIsActionButtonEnabled = typedArray.getBoolean(R.styleable.AdView_showActionButton, false);
            mVideoAutoPlay = typedArray.getBoolean(R.styleable.AdView_videoAutoPlay, false);
            mTapToFullScreen = typedArray.getBoolean(R.styleable.AdView_tapToFullscreen, false);
            mHeaderTextSize = typedArray.getDimensionPixelSize(R.styleable.AdView_headerTextSize, 15);
            mFooterTextSize = typedArray.getDimensionPixelSize(R.styleable.AdView_footerTextSize, 12);
            mHeaderTextColor = typedArray.getColor(R.styleable.AdView_headerTextColor, ContextCompat.getColor(context, R.color.tva_textColorPrimary));
            mFooterTextColor = typedArray.getColor(R.styleable.AdView_footerTextColor, ContextCompat.getColor(context, R.color.tva_textColorPrimary));
            String fontAssetName = typedArray.getString(R.styleable.AdView_textFont);
            // The font name is read before recycle, because the TypedArray must not be used
            // afterwards.
            typedArray.recycle();

            // Loads the font from the app assets. On failure the message is logged and mTypeface
            // stays null.
            if (fontAssetName != null) {
                try {
                    mTypeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
                } catch (Exception exception) {
                    ElviviaLog.e(TAG, exception.getMessage());
                }
            }
        } else {
            mHeaderTextSize = 15;
            mFooterTextSize = 12;
            mHeaderTextColor = ContextCompat.getColor(context, R.color.tva_textColorPrimary);
            mFooterTextColor = ContextCompat.getColor(context, R.color.tva_textColorPrimary);
        }

        // The size is stored only when Utils returns at least two values, and both fields stay 0
        // otherwise.
        int[] wh = Utils.getDeviceXY(getContext());
        if (wh != null && wh.length > 1) {
            screenWidth = wh[0];
            screenHeight = wh[1];
        }

        // mDiscoverOrCarousel and recyclerViewDiscover refer to the same rvAds view: the first is
        // used for visibility and the second as a RecyclerView.
        mDiscoverOrCarousel = findViewById(R.id.rvAds);
        mContentFeed = findViewById(R.id.viewpager_content_feed);
        mVideoFeed = findViewById(R.id.video_feed_root);
        tvError = findViewById(R.id.tv_error_msg);
        iconWifi = findViewById(R.id.icon_wifi);
        loadingIndicatorView = findViewById(R.id.loading_indicator);
        loadingIndicatorView.setIndicator(new BallPulseIndicator());
        // The loader takes the header text color, which falls back to the primary text color when
        // the view is built without XML attributes.
        loadingIndicatorView.setIndicatorColor(mHeaderTextColor);
        recyclerViewDiscover = findViewById(R.id.rvAds);
    }

    /**
     * Sends an asynchronous GET with HIGH priority, tagged with TAG and carrying the given
     * User-Agent header. The response is only logged and its body is not read.
     */
    public void fireAdUnitUrl(final String adUnitUrl, final String userAgent) {
        ElviviaLog.d(TAG, "firing ad unit url");
        // The analytics listener logs the timing, the byte counts and whether the result came from
        // the cache.
        AndroidNetworking.get(adUnitUrl)
                .setTag(TAG)
                .setPriority(Priority.HIGH)
                .addHeaders("User-Agent", userAgent)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent,
                                           long bytesReceived, boolean isFromCache) {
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
                        // A zero error code means no HTTP status came back, so only the error
                        // detail is logged.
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

    /**
     * Also hides the loader, the wifi icon and clears the error text, leaving the layout
     * containers as they are.
     */
    public void hideErrorMessage() {
        loadingIndicatorView.setVisibility(GONE);
        iconWifi.setVisibility(GONE);
        tvError.setText("");
        tvError.setVisibility(GONE);
    }

    /**
     * Uses INVISIBLE, so the loader keeps its space, while the other methods use GONE.
     */
    public void hideProgress() {
        loadingIndicatorView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ElviviaLog.d(TAG, "onAttachedToWindow");

        // Pairs with the removal in onDetachedFromWindow, so scroll callbacks arrive only while
        // attached.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnScrollChangedListener(this);
        }

        if (AD_LAYOUT_TYPE != null) {
            switch (AD_LAYOUT_TYPE) {
                case VIDEO_FEED:
                    // After a detach the player is set up again in the same order setAdData uses.
                    // On the first attach the setup done by setAdViewLayout and setAdData is used
                    // as it is.
                    if (isViewDestroyed && videoFeedView != null) {
                        videoFeedView.configPlayerVideo();
                        videoFeedView.setAdDisplayValues();
                        videoFeedView.initVideoPlayer();
                    }

                    if (videoFeedView != null) {
                        videoFeedView.onAttachedToWindow();
                    }
                    break;
                case CONTENT_FEED:
                    if (contentFeedView != null) {
                    }
                    break;
            }

        }

        // Cleared after handling the attach, so a later attach rebuilds the player only if a
        // detach happened in between.
        isViewDestroyed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ElviviaLog.d(TAG, "onDetachedFromWindow");
        // Allows the next tap after reattaching to fire the ad unit URL again.
        adUnitFlag = true;

        isViewDestroyed = true;
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.removeOnScrollChangedListener(this);
        }

        if (AD_LAYOUT_TYPE != null) {
            switch (AD_LAYOUT_TYPE) {
                case VIDEO_FEED:
                    if (videoFeedView != null) {
                        videoFeedView.onDetachedFromWindow();
                        // Resetting both flags lets onScrollChanged start the player again once
                        // the feed is fully visible after reattaching.
                        contentInitialized = false;
                        contentPaused = false;
                    }
                    break;
                case CONTENT_FEED:
                    if (contentFeedView != null) {
                    }
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs when AdView is inflated from XML and looks up the same children as initializeViews.
        mDiscoverOrCarousel = findViewById(R.id.rvAds);
        mContentFeed = findViewById(R.id.viewpager_content_feed);
        mVideoFeed = findViewById(R.id.video_feed_root);
        tvError = findViewById(R.id.tv_error_msg);
        iconWifi = findViewById(R.id.icon_wifi);
        loadingIndicatorView = findViewById(R.id.loading_indicator);
        loadingIndicatorView.setIndicator(new BallPulseIndicator());
        recyclerViewDiscover = findViewById(R.id.rvAds);
    }

    @Override
    public void onItemClick(int position, View viewRoot) {
        // Both a connection and a fast connection are required. Otherwise the listener gets a
        // message and a dialog is shown.
        if (Connectivity.isConnected(mContext.get()) && Connectivity.isConnectedFast(mContext.get())) {
            // The tapped tile's on-screen position and size, together with the orientation and the
            // tapped index, go into the bundle for AdViewActivity.
            int[] screenLocation = new int[2];
            viewRoot.getLocationOnScreen(screenLocation);
            int orientation = getResources().getConfiguration().orientation;
            Intent intent = new Intent(mContext.get(), AdViewActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable(VIDEO_DATA_EXTRA, adsDataListForActivity);
            bundle.putInt(PACKAGE + ".orientation", orientation);
            bundle.putInt(PACKAGE + ".left", screenLocation[0]);
            bundle.putInt(PACKAGE + ".top", screenLocation[1]);
            bundle.putInt(PACKAGE + ".width", viewRoot.getWidth());
            bundle.putInt(PACKAGE + ".height", viewRoot.getHeight());
            bundle.putInt("index", position);
            intent.putExtras(bundle);
            mContext.get().startActivity(intent);
            // The URL is fired only when it was set and the flag is still true. It then stays
            // quiet until the next detach.
            if (adUnitFlag && adUnitUrl != null) {
                // The device's default HTTP agent string is sent as the User-Agent.
                fireAdUnitUrl(adUnitUrl, System.getProperty("http.agent"));
                adUnitFlag = false;
            }
        } else {
            // The listener is null until setAdData has been called, so only the dialog appears
            // before then.
            if (adViewErrorListener != null) {
                adViewErrorListener.onAdViewLayoutErrors("Poor or limited internet connectivity, check network connection");
            }
            showNoInternetDialog();
        }
    }

    /**
     * Invoked when something in the view tree scrolls.
     * Starts the video once the feed is (almost) fully visible and pauses it otherwise.
     */
    @Override
    public void onScrollChanged() {
        // Only acts once setAdViewLayout has built a VideoFeedView.
        if (videoFeedView != null) {
            Rect scrollBounds = new Rect();
            // A 2 px tolerance: with a 600 px tall AdView, a visible height of 598 counts as fully
            // visible and 597 does not. getGlobalVisibleRect returns false when the feed is
            // entirely off screen.
            int minHeight = getHeight() - 2;
            if (mVideoFeed.getGlobalVisibleRect(scrollBounds) && scrollBounds.height() >= minHeight) {
                // Starts the player once per full appearance. contentPaused is set so that a later
                // scroll out of view pauses it.
                if (!contentInitialized) {
                    ElviviaLog.d(TAG, "content initialized");
                    videoFeedView.initVideoPlayer();
                    contentInitialized = true;
                    contentPaused = true;
                }
            } else if (contentPaused) {
                ElviviaLog.d(TAG, "content paused");
                videoFeedView.pauseVideo();
                contentInitialized = false;
                contentPaused = false;
            }
        }
    }

    /**
     * Window focus is forwarded only to the video feed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        ElviviaLog.d(TAG, "onWindowFocusChanged: " + Boolean.toString(hasWindowFocus));

        if (AD_LAYOUT_TYPE != null) {
            switch (AD_LAYOUT_TYPE) {
                case VIDEO_FEED:
                    if (videoFeedView != null) {
                        videoFeedView.onWindowFocusChanged(hasWindowFocus);
                    }
                    break;
                case CONTENT_FEED:
                    if (contentFeedView != null) {
                    }
                    break;
            }
        }
    }

    /**
     * Stores the error listener, hides the loader and error text, and routes the ads by layout. If
     * setAdViewLayout has not run yet, nothing is displayed.
     */
    public void setAdData(List<VideoData> adsData, AdViewListener adViewErrorListener) {
        this.adViewErrorListener = adViewErrorListener;

        loadingIndicatorView.setVisibility(GONE);
        tvError.setVisibility(GONE);

        if (AD_LAYOUT_TYPE != null) {
            switch (AD_LAYOUT_TYPE) {
                case DISCOVER_WALL:
                    discoverGridAdsAdapter = new DiscoverGridAdsAdapter(adsData, getContext());
                    recyclerViewDiscover.setAdapter(discoverGridAdsAdapter);
                    discoverGridAdsAdapter.setOnItemClickListener(this);
                    discoverGridAdsAdapter.notifyDataSetChanged();
                    adsDataListForActivity.clear();
                    // The tap bundle takes its items from the adapter's list rather than from
                    // adsData, so it matches what the adapter shows.
                    adsDataListForActivity.addAll(discoverGridAdsAdapter.getList());
                    break;

                case CAROUSEL:
                    mDiscoverLinearAdAdapter = new DiscoverLinearAdsAdapter(adsData, getContext());
                    recyclerViewDiscover.setAdapter(mDiscoverLinearAdAdapter);
                    mDiscoverLinearAdAdapter.setOnItemClickListener(this);
                    mDiscoverLinearAdAdapter.notifyDataSetChanged();
                    adsDataListForActivity.clear();
                    adsDataListForActivity.addAll(mDiscoverLinearAdAdapter.getList());
                    break;

                case VIDEO_FEED:
                    if (videoFeedView != null) {
                        // The video feed gets adUnitUrl here, so setAdUnitUrl must be called
                        // before setAdData for it to be used.
                        videoFeedView.setVideoData(adsData, adUnitUrl);
                        videoFeedView.configPlayerVideo();
                        videoFeedView.setAdDisplayValues();
                        videoFeedView.initVideoPlayer();
                    }
                    break;

                case CONTENT_FEED:
                    if (contentFeedView != null) {
                        contentFeedView.setVideoData(adsData);
                    }
                    break;
            }
        }
    }

    public void setAdUnitUrl(String adUnitUrl) {
        this.adUnitUrl = adUnitUrl;
    }

    /**
     * Needs layout params to exist, because CAROUSEL and VIDEO_FEED read getLayoutParams(). Call
     * it after the view is inflated or added to a parent, and before setAdData.
     */
    public void setAdViewLayout(AdViewLayout adViewLayout) {
        switch (adViewLayout) {
            case DISCOVER_WALL:
                mDiscoverOrCarousel.setVisibility(VISIBLE);
                AD_LAYOUT_TYPE = AdViewLayout.DISCOVER_WALL;
                // Two vertical columns for the discover wall.
                mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerViewDiscover.setHasFixedSize(true);
                recyclerViewDiscover.setLayoutManager(mLayoutManager);
                break;

            case CAROUSEL:
                mDiscoverOrCarousel.setVisibility(VISIBLE);
                AD_LAYOUT_TYPE = AdViewLayout.CAROUSEL;
                // The carousel height comes from a dimension resource and is written into the
                // existing layout params.
                int adViewParamsHeightCarousel = (int) mContext.get().getResources().getDimension(R.dimen.carousal_height_small);
                getLayoutParams().height = adViewParamsHeightCarousel;
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerViewDiscover.setHasFixedSize(true);
                recyclerViewDiscover.setLayoutManager(layoutManager);
                break;

            case VIDEO_FEED:
                AD_LAYOUT_TYPE = AdViewLayout.VIDEO_FEED;
                mVideoFeed.setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = getLayoutParams();
                // The feed view gets the constructor's context, the video root and this view's
                // layout params. Every styling value is set before setUpView so that the setup can
                // use it.
                videoFeedView = new VideoFeedView(mActivityContext, mVideoFeed, params);
                videoFeedView.setIsEnableHeader(mIsEnableHeader);
                videoFeedView.setIsEnableFooter(mIsEnableFooter);
                videoFeedView.setIsActionButtonEnabled(mIsActionButtonEnabled);
                videoFeedView.setVideoAutoPlay(mVideoAutoPlay);
                videoFeedView.setTapToFullScreen(mTapToFullScreen);
                videoFeedView.setHeaderTextSize(mHeaderTextSize);
                videoFeedView.setFooterTextSize(mFooterTextSize);
                videoFeedView.setHeaderTextColor(mHeaderTextColor);
                videoFeedView.setFooterTextColor(mFooterTextColor);
                videoFeedView.setTypeface(mTypeface);

                videoFeedView.setUpView();
                // Attach is forwarded right away, because the feed view is created after this view
                // may already be attached.
                videoFeedView.onAttachedToWindow();
                break;

            case CONTENT_FEED:
                AD_LAYOUT_TYPE = AdViewLayout.CONTENT_FEED;
                mContentFeed.setVisibility(VISIBLE);
                // appCompatActivity is null unless this view was built from an AppCompatActivity.
                contentFeedView = new ContentFeedView(appCompatActivity, getContext(), mContentFeed, getLayoutParams());
                break;
        }
    }

    /**
     * Shows the error text and hides the wifi icon and all three layout containers. INVISIBLE
     * keeps the view's size.
     */
    public void setErrorMessage(String msg) {
        loadingIndicatorView.setVisibility(GONE);

        tvError.setText(msg);
        tvError.setVisibility(VISIBLE);
        iconWifi.setVisibility(GONE);
        mVideoFeed.setVisibility(INVISIBLE);
        mContentFeed.setVisibility(INVISIBLE);
        mDiscoverOrCarousel.setVisibility(INVISIBLE);
    }

    /**
     * Unlike setErrorMessage, this also shows the wifi icon and leaves the layout containers
     * visible.
     */
    public void showInternetErrorMsg() {
        loadingIndicatorView.setVisibility(GONE);

        tvError.setText("Poor or No Internet Connection \n We are unable to load videos");
        tvError.setVisibility(VISIBLE);
        iconWifi.setVisibility(VISIBLE);
    }

    /**
     * The dialog is built with mActivityContext and a custom layout, and the DISMISS button
     * cancels it. Any exception while building or showing it is caught, and in that case no dialog
     * appears.
     */
    public void showNoInternetDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivityContext);
            final View alertLayout = ((LayoutInflater) mActivityContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_internet_dialog_layout, null);

            alertDialogBuilder.setView(alertLayout);
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setPositiveButton("DISMISS",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = alertDialogBuilder.create();
            alert11.show();
        } catch (Exception e) {}
    }

    /**
     * Shows the loader that setAdData, setErrorMessage and hideErrorMessage hide.
     */
    public void showProgress() {
        loadingIndicatorView.setVisibility(VISIBLE);
    }
}
