/*
 * Base for ad views. It ties one ad's data to an impression tracker (presenter) with its
 * viewability add-ons, sizes the ad inside a host RelativeLayout, and relays adapter and tracker
 * events to the app's AdEventListener. The constructor reads the ad-break config, builds the
 * presenter, hooks AdView2 visibility callbacks to the SDK-wide view tracker, adds trackers and
 * binds adapter events. A host then calls attachToContainer or prepareLayout so that the container
 * exists and layoutReady is set; resizeAd, relayoutAd and the show/hide pair rely on that. Many
 * public methods are thin aliases for these core calls or for presenter setters, and destroy drops
 * context, listener and views, so later calls that read them meet null.
 */
package com.elderix.sdk.ui.view.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.config.adbreak.AdBreakInfo;
import com.elderix.sdk.config.cue.AdCue;
import com.elderix.sdk.layout.BitmapCache;
import com.elderix.sdk.layout.LayoutSizes;
import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.model.format.MediaType2;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.playback.VideoPlayerController;
import com.elderix.sdk.ui.VastProgressTracker;
import com.elderix.sdk.ui.impression.IasViewabilityTracker;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.ui.impression.MoatTracker;
import com.elderix.sdk.ui.view.AudioToggleButton;
import com.elderix.sdk.ui.view.AdView2;
import com.elderix.sdk.ui.view.AdViewInfo;
import com.elderix.sdk.ui.view.countdown.AdIndexLabel;
import com.elderix.sdk.ui.view.countdown.DelayedTrigger;
import com.elderix.sdk.ui.view.countdown.FadingTextView;
import com.elderix.sdk.ui.view.countdown.SkipButton;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ViewUtils2;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;
import com.torrobex.sdk.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad View Base Class
 *
 */
public abstract class BaseAdView {

    /**
     * Generated once per process and shared by every instance. relayoutAd and updateCornerIcons
     * look up children of the container by these ids, so only children tagged with them take part
     * in aligning the ad view and the corner icons.
     */
    static protected final int VIEW_ID_CONTENT = ViewUtils2.generateViewId();
    static protected final int VIEW_ID_BOTTOM = ViewUtils2.generateViewId();
    static protected final int VIEW_ID_TOP = ViewUtils2.generateViewId();
    static protected final int VIEW_ID_MIDDLE = ViewUtils2.generateViewId();
    static protected final int VIEW_ID_LEFT = ViewUtils2.generateViewId();
    static protected final int VIEW_ID_RIGHT = ViewUtils2.generateViewId();
    static protected final int VIEW_ID_ATTACH_HOST = ViewUtils2.generateViewId();

    /**
     * Last size given to computeAdSize (after the immersive adjustment) or to setAdSize;
     * rebindActivity reuses it to resize once the context becomes an Activity.
     */
    protected CEAdSize adSize;
    /**
     * Results of computeAdSize in px, or AUTO_SIZE when no positive value could be derived;
     * getAdWidth and getAdHeight fall back to the content size when these are not positive.
     */
    protected int adWidth;
    protected int adHeight;

    protected Context context = null;
    protected AdFormat adType = AdFormat.UNKNOWN;
    protected Ad2 adData = null;
    protected AdViewFactory.AdEventListener adListener = null;
    protected View.OnClickListener clickListener = null;
    protected View.OnTouchListener touchListener = null;
    protected LayoutSizes settings = null;
    protected BitmapCache resourceLoader = null;
    protected Handler mainHandler = null;
    protected boolean visible = false;
    /**
     * Set from the SDK request manager in initTouchGuard; adTouchListener handles touches only
     * while it reports adKey's source as playing.
     */
    protected VideoPlayerController touchGuard = null;
    /**
     * Built once in the constructor from format, ad id and creation time, so two views of the same
     * ad get different keys unless they are made in the same millisecond.
     */
    protected String adKey = null;
    /**
     * Forwarded to presenter.setReportFlag by setState.
     */
    protected int playbackState = 1;

    /**
     * Set by markReady, markReadyWithSize or attachToContainer; until then showIfReady and
     * hideIfShown change nothing and return true.
     */
    private boolean layoutReady = false;
    /**
     * Kept apart from visible: onViewShown and onViewHidden flip it so that each listener callback
     * fires once per transition.
     */
    private boolean shown = false;
    /**
     * Makes recordFrequency run at most once per instance, on the first show that happens after a
     * tracking id is set.
     */
    private boolean startReported = false;

    protected String trackingId = null;
    protected String placementId = null;
    protected String tag = null;
    protected AdBreakInfo cueProvider = null;
    protected FadingTextView overlayView = null;
    protected SkipButton countdownView;
    protected AdCue currentCue = null;
    protected long dismissDelay = -1L;
    /**
     * applyCue adds dismiss triggers to this list, so it has to be assigned before a dismiss cue
     * with a delay is applied.
     */
    protected List<PlaybackListener> timers = null;
    protected List<FullScreenHost> observers = null;
    protected AdIndexLabel indicator;

    /**
     * -2 and -1 have the same values as WRAP_CONTENT and MATCH_PARENT in ViewGroup.LayoutParams,
     * so sizes computed here can go straight into layout params.
     */
    protected final int AUTO_SIZE = -2;
    protected final int FULL_SIZE = -1;

    protected PositionListener callback = null;
    protected boolean autoControlVolume = false;
    protected boolean hideCountdown = false;
    protected boolean hideWifiTag = false;
    protected boolean hideSpeaker = false;
    protected boolean hideAdIcon = false;
    protected boolean hideSponsorIcon = false;
    protected boolean hideNonSkippableButton = false;
    protected boolean hideAdCountView = false;

    /**
     * Taken from config in the constructor; a null or empty value leaves the ad icon without a
     * click handler.
     */
    protected String clickUrl = "";
    protected boolean openInWebView = false;
    /**
     * Defaults to true. When false and the view is showable, showIfReady calls onCollapsed before
     * marking the view visible; the value is handed to the presenter on each show.
     */
    protected boolean silentStart = true;

    protected RelativeLayout container = null;
    /**
     * Counts window attaches of the 1x1 attach view; setAdAttached(true) is sent on the step from
     * 0 to 1 and false on the step from 1 to 0.
     */
    protected int attachCount = 0;
    protected AdView2 adView = null;

    protected TextView debugText = null;

    /**
     * Random value from the constructor; equals compares only this, and toString prints it.
     */
    private int instanceId = 0;

    /**
     * True only while resizeAd runs; the AdView2 visibility and detach callbacks ignore events
     * while it is set, so the remove-and-add of adView in relayoutAd does not take the ad out of
     * the view tracker.
     */
    protected boolean updatingSize = false;
    /**
     * isClosed reports true when this or closed is set.
     */
    protected boolean finished = false;
    private boolean autoPlay = true;
    private AdViewInfo viewabilityState = null;

    protected AudioToggleButton topRightView = null;
    protected AudioToggleButton bottomLeftView = null;

    protected ImpressionTracker presenter = null;
    protected boolean inForeground = false;

    protected boolean completed = false;

    private boolean moatInitialized = false;
    private boolean iasInitialized = false;

    /**
     * Down point and drag flag shared by adTouchListener and every listener from
     * createTouchListener; expanded starts true and is only toggled by adTouchListener.
     */
    protected float touchDownX = 0;
    protected float touchDownY = 0;
    protected boolean touchMoved = false;
    protected boolean expanded = true;

    /**
     * Copies of values pushed into the presenter by the matching setters below; the getters return
     * these copies, not the presenter's state.
     */
    private int volumeLevel = 1;
    private int startPosition = -1;
    private int endPosition = -1;
    private long viewableDuration = -1L;
    private long lastViewTime = -1L;
    private long firstFrameTime = -1L;
    private long elapsedTime = -1L;
    protected long durationMs = -1L;

    /**
     * Per client-id FIFO queues read by pollPayload; an entry is removed once its queue is empty.
     */
    private Map<String, List<JSONObject>> pendingPayloads = new HashMap<String, List<JSONObject>>();

    private VastProgressTracker viewTracker = null;
    /**
     * Px distance from the TOUCH_MOVING_DISTANCE size; a move beyond it on either axis turns the
     * gesture into a drag rather than a tap.
     */
    protected final int touchSlop;
    /**
     * IMAGE, WEBVIEW or VIDEO, chosen in the constructor from the media format and passed to the
     * Moat and IAS trackers.
     */
    private ImpressionTracker.AdType adDisplayType;

    /* Toggles the expanded state on a tap; touches are ignored while another source is playing */
    protected View.OnTouchListener adTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean enableTouch = true;

            // With no guard, touches are handled; with one, only while its playing source is this
            // view's key.
            if(null != touchGuard && !touchGuard.isPlayingSource(adKey)) {
                enableTouch = false;
            }

            if(enableTouch) {
                final int action = event.getAction();
                final float x = event.getX();
                final float y = event.getY();
                // Masking drops the pointer-index bits, so secondary-pointer down and up events
                // match no case and change nothing.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = x;
                        touchDownY = y;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel counts as a tap too when no move passed the slop. Toggling
                        // expanded to true pauses the ad, toggling back to false resumes it, then
                        // the matching subclass hook runs.
                        if (!touchMoved) {
                            expanded = !expanded;

                            if(expanded) {
                                pauseAd();
                                onExpanded();
                            } else {
                                resumeAd();
                                onCollapsed();
                            }

                        }
                        // Reset on every up or cancel so the next gesture starts as a tap.
                        touchMoved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!touchMoved) {
                            // Example with touchSlop 16: down at (100,100), move to (110,120)
                            // gives dx -10 and dy -20; |dy| is above 16, so the gesture becomes a
                            // drag and the following up is no tap.
                            final int dx = (int) (touchDownX - x);
                            final int dy = (int) (touchDownY - y);

                            if (Math.abs(dy) > touchSlop || Math.abs(dx) > touchSlop) {
                                touchMoved = true;
                            }
                        }
                        break;
                }
            }
            // Returning false when guarded leaves the event unconsumed for the view's own
            // handling.
            return enableTouch;
        }
    };

    /**
     * Returns the computed adWidth, so when adWidth is not positive the fallback in getAdWidth
     * yields that same value in this class.
     */
    public int getContentWidth() {
        return getAdViewWidth();
    }

    public int getContentHeight() {
        return getAdViewHeight();
    }

    /**
     * -1 means no custom size here.
     */
    public int getCustomWidth(){
        return -1;
    }
    public int getCustomHeight(){
        return -1;
    }
    public View getAdViewForLayout(){
        return this.adView;
    }

    /**
     * Native size of the creative as a Rect at the origin, used as the aspect source in
     * computeAdSize. With an adapter its view decides: no view gives 0x0, a view without params
     * gives AUTO_SIZE for both sides (h starts at AUTO_SIZE), and params give their own width and
     * height, which may be -1 or -2. Without an adapter the first present slot of IMAGE1, COVER
     * and VIDEO gives the pixel size.
     */
    private Rect computeContentRect() {
        int w = 0;
        int h = AUTO_SIZE;
        CustomEventAdapter adapter = adData.getAdapter();
        if (adapter!=null){
            View view = adapter.getView();
            if (view != null){
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp!=null){
                    w = lp.width;
                    h = lp.height;
                }
                else {
                    w = AUTO_SIZE;
                }
            }
            else {
                w = 0;
                h = 0;
            }
            return new Rect(0, 0, w, h);
        }

        // adapter is not in use
        Asset asset = null;
        // Image slots are tried before the video slot, so a cover image's size wins over the
        // video's.
        if(adData.hasAsset(AssetSlot.IMAGE1)) {
            asset = adData.getAsset(AssetSlot.IMAGE1);
        } else if(adData.hasAsset(AssetSlot.COVER)) {
            asset = adData.getAsset(AssetSlot.COVER);
        } else if(adData.hasAsset(AssetSlot.VIDEO)) {
            asset = adData.getAsset(AssetSlot.VIDEO);
        }

        int width = 0;
        int height = 0;

        // No asset, or an asset of another type, leaves 0x0.
        if (null != asset) {
            if (asset.getType() == Asset.AssetType.IMAGE) {
                ImageAsset imageAsset = (ImageAsset) asset;
                width = imageAsset.getWidth();
                height = imageAsset.getHeight();

            } else if (asset.getType() == Asset.AssetType.VIDEO) {
                VideoAsset videoAsset = (VideoAsset) asset;
                width = videoAsset.getWidth();
                height = videoAsset.getHeight();
            }
       }

        return new Rect(0, 0, width, height);
    }

    /**
     * Adds viewability trackers to the presenter: a VAST progress tracker for video formats or
     * adapter ads, one Moat tracker per Moat config entry, then IAS. Each service is set up once;
     * the moatInitialized and iasInitialized flags start true when config disables the service and
     * otherwise turn true only when presenter.addTracker accepts a tracker, so rebindActivity can
     * retry with an Activity after a constructor run with another context.
     */
    private void initTrackers(Context context) {
        if(this.viewTracker == null) {
            if (com.elderix.sdk.model.format.AdFormat.isVideo(adData.getMediaFormat())) {
                this.viewTracker = VastProgressTracker.fromAd(adData);
                this.viewTracker.setInteractive(adData.isInteractive());
                this.presenter.addTracker(this.viewTracker);
            }
            else{
                if (adData.getAdapter()!=null){
                    this.viewTracker = VastProgressTracker.fromAd(adData);
                    this.viewTracker.setInteractive(adData.isInteractive());
                    this.presenter.addTracker(this.viewTracker);
                }
            }
        }

        if (MoatTracker.isMoatSupported() && !moatInitialized) {
            if(null != context) {
                // Moat needs the Application: it is taken from an Activity or used directly, and
                // any other Context only logs, leaving Moat for a later call.
                Application application = null;
                if(context instanceof Activity) {
                    application = ((Activity) context).getApplication();
                } else if(context instanceof Application) {
                    application = (Application)context;
                }

                if(null != application) {
                    JSONArray configs = MoatTracker.getMoat2Config(adData);
                    // A null config array means zero iterations and no Moat tracker.
                    final int count = (null != configs) ? configs.length() : 0;
                    boolean success;
                    for(int i = 0; i < count; i++) {
                        final JSONObject object = configs.optJSONObject(i);

                        success = this.presenter.addTracker(MoatTracker.create(context, mainHandler, adData, this.adDisplayType, object));
                        // |= keeps the flag true once any tracker was added, so a later entry that
                        // fails does not undo it.
                        moatInitialized |= success;
                    }

                    // Analytics start only when at least one Moat tracker was added.
                    if(moatInitialized) {
                        MoatTracker.initMoatAnalytics(application,
                                I2WApi.getInstance(context).isDebugEnabled());
                    }
                } else {
                    Logger.verbose("ADView", "Please use Activity or Application to init MOAT");
                }
            }
        }

        if (!iasInitialized && IasViewabilityTracker.isSupported()) {
            if(null != context) {
                // IAS needs an Activity; any other context waits for a later initTrackers call
                // through rebindActivity.
                if(context instanceof Activity) {
                    boolean success = this.presenter.addTracker(IasViewabilityTracker.create(context, mainHandler, adData, this.adDisplayType));
                    this.iasInitialized |= success;
                } else {
                    Logger.verbose("ADView", "Please use Activity to init IAS");
                }
            }
        }


    }

    /**
     * Order matters: settings comes before touchSlop, config before the Moat/IAS flags,
     * touchGuard, clickUrl and presenter, and presenter before initTrackers and bindEvents, since
     * each step reads the fields set before it.
     */
    public BaseAdView(Context context, AdFormat adType, Ad2 adData, AdViewFactory.AdEventListener adListener) {
        this.instanceId = new Random().nextInt(99999);
        this.context = context;
        this.adType = adType;
        this.adData = adData;
        this.adListener = adListener;
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAdView.this.onAdClicked();
            }
        };
        this.settings = LayoutSizes.getInstance(this.context);
        this.resourceLoader = BitmapCache.getInstance(this.context);
        this.mainHandler = new Handler(this.context.getMainLooper());
        this.adKey = this.buildAdKey(this.adType, this.adData);

        this.viewTracker = null;
        this.touchSlop = this.settings.getSize(LayoutSizes.SizeKey.TOUCH_MOVING_DISTANCE);

        this.config = I2WApi.getInstance(this.context).getAdBreakConfig();
        // Disabled services are marked as already done, so initTrackers skips them.
        this.moatInitialized = !this.config.isMoatEnabled();
        this.iasInitialized = !this.config.isIasEnabled();
        this.initTouchGuard(this.context);
        this.clickUrl = this.config.getClickUrl();
        this.openInWebView = this.config.isOpenInWebView();

        this.adView = new AdView2(this.context);

        // The WEBVIEW test is a substring match on the format name and runs before the video test,
        // so a format named with VPAID counts as WEBVIEW even if isVideo accepts it.
        this.adDisplayType = ImpressionTracker.AdType.IMAGE;
        final com.elderix.sdk.model.format.AdFormat mediaFormat = this.adData.getMediaFormat();
        boolean webview = mediaFormat.toString().contains("VPAID") || mediaFormat.toString().contains("WEBVIEW");
        if(webview) {
            this.adDisplayType = ImpressionTracker.AdType.WEBVIEW;
        } else if(com.elderix.sdk.model.format.AdFormat.isVideo(mediaFormat)) {
            this.adDisplayType = ImpressionTracker.AdType.VIDEO;
        }

        this.presenter = new ImpressionTracker(this.context, this.config, this.adData, this.adListener);
        // The presenter's impression event reaches adListener.reportImpression by way of
        // notifyError; its report event reaches reportViewableImpression directly.
        this.presenter.addCallback(new ImpressionTracker.EventCallback() {
            @Override
            public void onImpression(String impressionToken) {
                notifyError(impressionToken);
            }

            @Override
            public void onReport(String impressionToken) {
                if(BaseAdView.this.adListener != null) {
                    BaseAdView.this.adListener.reportViewableImpression(impressionToken);
                }
            }
        });
        this.presenter.setAdView(this.adView);
        this.presenter.setFlushInterval(config.getFlushInterval());
        // These callbacks are installed only when the presenter has viewability enabled; otherwise
        // this view is not added to the global view tracker from here.
        if(this.presenter.isViewableEnabled()) {
            this.adView.setStateListener(new AdView2.ViewStateListener() {
                @Override
                public void onVisibilityChanged(int state) {
                    // The VISIBLE state adds the view to the SDK-wide view tracker and any other
                    // state removes it; both are skipped while a resize is running.
                    if (!updatingSize && null != BaseAdView.this.context && I2WApi.getInstance(BaseAdView.this.context).getViewTracker() != null) {
                        if (View.VISIBLE == state) {
                            I2WApi.getInstance(BaseAdView.this.context).getViewTracker().addAd(BaseAdView.this);
                        } else {
                            I2WApi.getInstance(BaseAdView.this.context).getViewTracker().removeAd(BaseAdView.this);
                        }
                    }
                }

                @Override
                public void onDetached() {
                    if (!updatingSize && null != BaseAdView.this.context && I2WApi.getInstance(BaseAdView.this.context).getViewTracker() != null) {
                        // Detach also clears visible, so isShown turns false without hideIfShown;
                        // onAttached below has no updatingSize check and adds the view on every
                        // attach.
                        visible = false;
                        I2WApi.getInstance(BaseAdView.this.context).getViewTracker().removeAd(BaseAdView.this);
                    }
                }

                @Override
                public void onAttached() {
                    if (null != BaseAdView.this.context && I2WApi.getInstance(BaseAdView.this.context).getViewTracker() != null) {
                        I2WApi.getInstance(BaseAdView.this.context).getViewTracker().addAd(BaseAdView.this);
                    }
                }
            });
        }
        initTrackers(this.context);
        // Sandbox debug overlay: a black adView background at alpha 90 of 255 and a centered white
        // label that relayoutAd places and setViewabilityState fills.
        if(SdkConfig.sandboxMode) {
            this.adView.setBackgroundColor(Color.BLACK);
            this.adView.getBackground().setAlpha(90);

            this.debugText = new TextView(this.context);
            this.debugText.setTextSize(14);
            this.debugText.setTextColor(Color.WHITE);
            this.debugText.setGravity(Gravity.CENTER);
            this.debugText.setShadowLayer(1.5f, -1.0f, 1.0f, Color.BLACK);
        }
        // No placementId is passed, so adapter events route through the presenter, which exists at
        // this point.
        bindEvents(this.adData, this.adListener, this.presenter, this.viewTracker, null);
    }


    /**
     * Starts Moat analytics for the app without a view, with the SDK's debug flag.
     */
    public static void initMoat(Application application) {
        if(MoatTracker.isMoatSupported())
        {
            MoatTracker.initMoatAnalytics(application, I2WApi.getInstance(application).isDebugEnabled());
        }
    }

    private SkipButton createCountdownView(long skipDelay) {
        return new SkipButton(context, skipDelay, settings);
    }

    protected void addViewTrackerListener(ImpressionTracker.StateListener stateListener) {
        if(this.viewTracker != null) {
            this.viewTracker.addListener(stateListener);
        }
    }

    /**
     * Example: for format SPLASH, ad id 42 and JSON without AD_ID, the key reads SPLASH_42_
     * followed by the current millis; an AD_ID string in the JSON replaces the 42.
     */
    protected String buildAdKey(AdFormat adType, Ad2 adData) {
        String jsonAdId = String.valueOf(adData.getId());
        JSONObject adJson = adData.getJsonData();
        if (adJson!=null) {
          jsonAdId = adJson.optString("AD_ID",String.valueOf(adData.getId()));
        }

        return String.format("%s_%s_%d", adType, jsonAdId, System.currentTimeMillis());
    }


    /**
     * Unknown keys are ignored. Each value is cast to Boolean; a null value fails on unboxing and
     * any other type fails the cast, and both are caught per key so the remaining keys still
     * apply.
     */
    public void applyOptions(Map<String, Object> options) {
        if (options != null) {
            for (String key : options.keySet()) {
                try {
                    if(key.equals("HIDE_COUNTDOWN")) {
                        hideCountdown = (Boolean) options.get(key);
                    } else if(key.equals("HIDE_WIFITAG")) {
                        hideWifiTag = (Boolean) options.get(key);
                    } else if(key.equals("HIDE_SPEAKER")) {
                        hideSpeaker = (Boolean) options.get(key);
                    } else if(key.equals("AUTO_CONTROL_VOLUME")) {
                        autoControlVolume = (Boolean) options.get(key);
                    } else if(key.equals("HIDE_AD_ICON")) {
                        hideAdIcon = (Boolean) options.get(key);
                    } else if(key.equals("SILENT_START")) {
                        silentStart = (Boolean) options.get(key);
                    } else if(key.equals("AUTO_PLAY")) {
                        autoPlay = (Boolean) options.get(key);
                    } else if(key.equals("HIDE_AD_SPONSOR_ICON")) {
                        hideSponsorIcon = (Boolean)options.get(key);
                    } else if(key.equals(AdProperty.HIDE_NON_SKIPPABLE_BUTTON)) {
                        hideNonSkippableButton = (Boolean)options.get(key);
                    } else if(key.equals(AdProperty.HIDE_AD_COUNT_VIEW)) {
                        hideAdCountView = (Boolean)options.get(key);
                    }
                }catch(Throwable ex){
                    Logger.logException(ex);
                }
            }
        }
    }

    public void setState(int state){
        this.playbackState = state;
        if (this.presenter!=null) {
            this.presenter.setReportFlag(this.playbackState);
        }
    }

    /**
     * Every format, SPLASH included, reaches the same size key through the shared case.
     */
    protected int getOverlayWidth() {
        switch(this.adType) {
            case SPLASH:
            default:
                return this.settings.getSize(LayoutSizes.SizeKey.SO_BD_W);
        }
    }

    protected int getOverlayHeight() {
        switch(this.adType) {
            case SPLASH:
            default:
                return this.settings.getSize(LayoutSizes.SizeKey.SO_BD_H);
        }
    }


    /**
     * Loads the slot's file from the SDK storage dir; the cache key joins the ad's cache key and
     * the file name, so the same file name in two ads caches separately. Nothing happens without
     * context, ad data or handler (all cleared or null after destroy) or when the slot is empty;
     * the slot must hold an ImageAsset for the cast.
     */
    protected void loadImage(AssetSlot slot, ImageView v) {
        if(null != this.context && null != this.adData && null != this.mainHandler) {
            String assetFileName = null;
            if (this.adData.getAsset(slot) != null) {
                assetFileName = ((ImageAsset) adData.getAsset(slot)).getFileName();
            }
            if (assetFileName!=null){
                String cacheKey = adData.getCacheKey()+"_"+assetFileName;
                String path = StorageManager.getInstance(this.context).getBaseDir() + assetFileName;
                ViewUtils2.loadImage(this.context, this.mainHandler, path, v, cacheKey, false);
            }
        }
    }

    /**
     * Only sets layoutReady.
     */
    public void markReady(int scheme) {
        layoutReady = true;
    }

    public void markReadyWithSize(CEAdSize size) {
        layoutReady = true;
    }

    /**
     * Must come before resizeAd, relayoutAd, getAdSize and addCountdownView, which read container.
     */
    public void attachToContainer(RelativeLayout host) {
        layoutReady = true;
        this.container = host;
        addAttachListenerView(host);
    }

    public View getPlayerView() {
        return null;
    }


    /**
     * Retries tracker setup with the Activity, since Moat and IAS may need one, then, when a
     * container exists and the stored context is not yet an Activity, swaps the Activity in and
     * reapplies the last adSize so adjustForImmersive can read its window.
     */
    public synchronized void rebindActivity(Activity activity) {
        this.initTrackers(activity);

        if(null != this.container) {
            if(null != activity) {
                if(!(context instanceof Activity)){
                    context = activity;
                    if(null != adSize) {
                        resizeAd(adSize);
                    }
                }

            }
        }
    }

    public int getViewablePercent() {
        return this.presenter.getVisibleThreshold();
    }

    public boolean isShown() {
        return this.visible;
    }

    /**
     * Both steps run even if the first changes nothing: showIfReady handles visibility and the
     * presenter, onViewShown the one-time frequency record and the listener callback.
     */
    public void show() {
        this.showIfReady();
        this.onViewShown();
    }

    /**
     * Mirror of show: hideIfShown tells the presenter, onViewHidden notifies the listener once.
     */
    public void hide() {
        this.hideIfShown();
        this.onViewHidden();
    }

    /**
     * Unmute is reported only while the view counts as shown; pauseVideo reports mute regardless.
     */
    public void resumeVideo(){
        if (isShown()){
            if (presenter!=null){
                presenter.reportUnmute();
            }
        }
    }

    public void pauseVideo(){
        if (presenter!=null){
            presenter.reportMute();
        }

    }

    /**
     * Container without params gives the smart auto size. Negative params, MATCH_PARENT or
     * WRAP_CONTENT alike, become AUTO_SIZE: a container with width -1 and height 250 yields
     * CEAdSize(AUTO_SIZE, 250).
     */
    protected CEAdSize getAdSize() {
        CEAdSize adSize;
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if(null == lp) {
            adSize = CEAdSize.getSmartAuto(this.context);
        } else {
            int width = (lp.width >= 0) ? lp.width : AUTO_SIZE;
            int height = (lp.height >= 0) ? lp.height : AUTO_SIZE;
            adSize = new CEAdSize(this.context, width, height);
        }
        return adSize;
    }

    /**
     * Returns whether the call changed anything; before layout is ready it returns true without
     * acting. When becoming visible with silentStart off and a showable view, onCollapsed runs
     * first, then the presenter gets the silent flag and the view to watch.
     */
    public boolean showIfReady() {
        boolean changed = true;
        if(this.layoutReady) {
            changed = !this.visible;
            if(changed) {
                if(!this.isSilentStart() && this.isShowable()) {
                    this.onCollapsed();
                }
                this.visible = true;
                this.presenter.setSilentStart(this.silentStart);
                this.presenter.onViewShown(this.getAdViewForLayout());
            }
        }

        return changed;
    }


    protected boolean isSilentStart() {
        return silentStart;
    }

    public String getSubType() {
        return "default";
    }

    /**
     * Returns true before layout is ready, false when already hidden, and otherwise tells the
     * presenter the view left.
     */
    public boolean hideIfShown() {
        boolean changed = true;
        if(this.layoutReady) {
            changed = this.visible;
            if(changed) {
                this.visible = false;
                this.presenter.onViewDetached();
            }
        }

        return changed;
    }

    /**
     * Returns true only on a change from not shown to shown; the frequency record needs a tracking
     * id set before this call.
     */
    public boolean onViewShown() {
        boolean changed = !shown;
        if(changed) {
            shown = true;
            if(!startReported && null != this.trackingId) {
                startReported = true;
                I2WApi.getInstance(context).recordFrequency(trackingId, System.currentTimeMillis());
            }
            if(null != adListener) {
                adListener.onVideoPaused();
            }
        }

        return changed;
    }

    /**
     * Returns true only on a change from shown to not shown.
     */
    public boolean onViewHidden() {
        boolean changed = shown;
        if(changed) {
            shown = false;
            if(null != adListener) {
                adListener.onVideoResumed();
            }
        }

        return changed;
    }

    public boolean isReady() {
        return this.presenter.isViewableEnabled();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Adds to isViewableNow the check that at least getViewablePercent of the view is on screen;
     * isAdViewVisible is tested first, so getAdView is non-null when the later terms run.
     */
    public boolean isViewable() {
        return this.isAdViewVisible() && this.isAdViewReady()
                && ViewUtils2.isAreaVisible(this.getAdView(), this.getViewablePercent())
                && this.getAdView().isReady();
    }

    public boolean isViewableNow() {
        return this.isAdViewVisible() && this.isAdViewReady() && this.getAdView().isReady();
    }

    public void onConfigChanged(Configuration config) {

    }



    /**
     * Removes the view from the view tracker, tears down the presenter, empties and detaches the
     * player view, then drops references. getPlayerView returns null here, so only an override
     * reaches the player branch, and its view must be a ViewGroup. presenter and container keep
     * their values.
     */
    public void destroy() {
        if(null != this.context) {
            if(null != I2WApi.getInstance(context).getViewTracker()) {
                I2WApi.getInstance(context).getViewTracker().removeAd(this);
            }
        }

        presenter.destroy();
        final View playerView = getPlayerView();
        if (playerView != null) {
            ViewGroup container = (ViewGroup) playerView;
            container.removeAllViews();
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeView(container);
            }
        }
        this.context = null;
        this.adListener = null;
        this.touchGuard = null;
        this.mainHandler = null;
        this.clickListener = null;
        this.touchListener = null;

        this.adView = null;
        this.config = null;
        this.viewTracker = null;
    }

    /**
     * Image view aligned to its top-left with the given params; the mode tells the button which
     * display mode it belongs to.
     */
    protected AudioToggleButton createImageView(int id, int resId, RelativeLayout.LayoutParams params, FullScreenHost.DisplayMode mode) {
        AudioToggleButton imgView = new AudioToggleButton(this.context, id, resId, mode);
        imgView.setScaleType(ImageView.ScaleType.FIT_START);
        imgView.setLayoutParams(params);
        return imgView;
    }

    protected AudioToggleButton createSimpleImageView(int id, int resId, RelativeLayout.LayoutParams params) {
        AudioToggleButton imgView = new AudioToggleButton(this.context, id, resId);
        imgView.setScaleType(ImageView.ScaleType.FIT_START);
        imgView.setLayoutParams(params);
        return imgView;
    }


    public String getTrackingId() {
        return this.trackingId;
    }

    /**
     * A tracking id set before the first show lets onViewShown record frequency for it.
     */
    public void setTrackingId(String trackingId)  {
        this.trackingId = trackingId;
        if(this.presenter != null) {
            this.presenter.setPrimaryTag(this.trackingId);
        }
    }

    public void setTag(String tag){
        this.tag = tag;
        if(this.presenter != null) {
            this.presenter.setSecondaryTag(this.tag);
        }
    }

    public void setCueProvider(AdBreakInfo cueProvider) {
        this.cueProvider = cueProvider;
    }

    /**
     * Looks up the cue for the media type and stores it. Only a DISMISS cue with a delay other
     * than -1 schedules a DelayedTrigger for adListener; other cues are stored without action.
     */
    protected void applyCue(MediaType2 type) {
        if(null != cueProvider) {
            currentCue = cueProvider.findCue(type);
            if(currentCue != null) {
                if(currentCue.type == Ad2.Action.DISMISS) {
                    dismissDelay = currentCue.delay;
                    if(dismissDelay != -1) {
                        timers.add(DelayedTrigger.create(dismissDelay, adListener));
                    }
                }
            }
        }
    }

    /**
     * Example: "ABCDEFGHIJKL" reaches the presenter as "ABCDEFGHIJ", a nine-character id passes
     * whole and null passes null. When the SDK already holds a tracker for the full id, that
     * tracker replaces presenter after the id was set on the old one.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        // the tracker only keeps the first ten characters
        if(this.placementId != null && this.placementId.length() >= 10) {
            this.presenter.setPlacementId(this.placementId.substring(0, 10));
        } else {
            this.presenter.setPlacementId(this.placementId);
        }
        ImpressionTracker tracker = I2WApi.getInstance(context).findTracker(this.placementId);
        if(tracker != null) {
            this.presenter = tracker;
        }
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public String getImpressionKey() {
        return this.presenter.getKey();
    }

    /**
     * Base hooks: showable, empty expand and collapse handlers, no mute handling and no skipping;
     * subclasses override them.
     */
    public boolean isShowable() {
        return true;
    }

    public void onExpanded() {
    }

    public void onCollapsed() {
    }

    public void setMuted(boolean muted) {
    }

    public void handleMessage(String message) {
    }

    public boolean isSkippable() {
        return false;
    }

    public void setAutoControlVolume(boolean autoControlVolume) {
        this.autoControlVolume = autoControlVolume;
    }

    /**
     * Fits the creative's aspect into the requested size and the screen. Example, portrait
     * 1080x1920 screen, content 640x360: scale is min(1080/640, 1920/360) = 1.6875, so scaledWidth
     * 1080 and scaledHeight 607. A fixed 300x250 request keeps width 300 and gives height 168; a
     * fixed 1000x250 request is limited by height to 444x249.
     */
    public void computeAdSize(CEAdSize size) {
        this.adSize = adjustForImmersive(size);
        Rect rect = computeContentRect();
        int contentWidth = rect.width();
        int contentHeight = rect.height();
        int sizeWidth = this.adSize.getWidth();
        int sizeHeight = this.adSize.getHeight();
        int orientation = this.context.getResources().getConfiguration().orientation;
        float scaleX;
        float scaleY;
        // A full-screen request scales to the request itself; otherwise the screen size is used,
        // with its sides swapped in landscape.
        if (this.adSize.isFullHeight() && this.adSize.isFullWidth()) {
            scaleX = (float) this.adSize.getWidth() / contentWidth;
            scaleY = (float) this.adSize.getHeight() / contentHeight;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleX = (float) this.settings.getScreenHeight() / contentWidth;
            scaleY = (float) this.settings.getScreenWidth() / contentHeight;
        } else {
            scaleX = (float) this.settings.getScreenWidth() / contentWidth;
            scaleY = (float) this.settings.getScreenHeight() / contentHeight;
        }
        float scale = Math.min(scaleX, scaleY);
        int scaledWidth = (int) (contentWidth * scale);
        // Infinite scale comes from a zero content side, a non-positive width or negative scale
        // from AUTO_SIZE content; the orientation-matched screen side then stands in as the width.
        if (Float.isInfinite(scale) || scaledWidth <= 0 || scale < 0.0F) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                scaledWidth = this.settings.getScreenHeight();
            } else {
                scaledWidth = this.settings.getScreenWidth();
            }
        }
        // Without a known content aspect the requested height is kept.
        int scaledHeight = contentWidth > 0 && contentHeight > 0
                ? (int) ((float) scaledWidth / contentWidth * contentHeight) : sizeHeight;
        // Auto height: a fully auto size takes the content width, otherwise the requested width;
        // auto width alone derives width from the requested height and the content aspect.
        if (this.adSize.isAutoHeight()) {
            if (this.adSize.isAutoWidth()) {
                this.adWidth = contentWidth;
            } else {
                this.adWidth = sizeWidth;
            }
        } else if (this.adSize.isAutoWidth()) {
            if (contentHeight > 0 && contentWidth > 0) {
                this.adWidth = (int) ((float) sizeHeight / contentHeight * contentWidth);
            } else {
                this.adWidth = AUTO_SIZE;
            }
        } else {
            // Both sides fixed: ratio is how much the scaled content must shrink to fit the
            // height. If fitting the width would need less shrinking, the height limit wins and
            // width becomes ratio times scaledWidth; otherwise the requested width is used.
            float ratio = (float) sizeHeight / scaledHeight;
            this.adWidth = (float) sizeWidth / scaledWidth > ratio && ratio > 0.0F ? (int) (ratio * scaledWidth) : sizeWidth;
        }
        // The ad never grows wider than the screen-fitted content.
        if (this.adWidth > scaledWidth) {
            this.adWidth = scaledWidth;
        }
        // Height always follows the content aspect from the final width; 300 wide with 640x360
        // content gives 168.
        this.adHeight = (int) ((float) this.adWidth / contentWidth * contentHeight);
        // A non-positive width is written as AUTO_SIZE so it reads as WRAP_CONTENT in layout
        // params.
        if (this.adWidth <= 0) {
            this.adWidth = AUTO_SIZE;
        }
        if (this.adHeight <= 0 && contentWidth <= 0 || contentHeight <= 0) {
            this.adHeight = AUTO_SIZE;
        }
    }

    /**
     * Applies only to a full-width, full-height request from an Activity on API 17 or later, where
     * Display.getRealSize exists; it then swaps in the whole display size.
     */
    private CEAdSize adjustForImmersive(CEAdSize size) {
        if (this.context instanceof Activity && size.isFullWidth() && size.isFullHeight() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int systemUiVisibility = ((Activity) this.context).getWindow().getDecorView().getSystemUiVisibility();
            // navigation or status bar hidden: use the real display size
            if ((systemUiVisibility & 0x600) == 0x600 || (systemUiVisibility & 6) == 6) {
                Point point = new Point();
                ((Activity) this.context).getWindowManager().getDefaultDisplay().getRealSize(point);
                size = new CEAdSize(this.context, point.x, point.y);
            }
        }
        return size;
    }

    /**
     * Width fixed and height auto, so computeAdSize derives the height from the content aspect.
     */
    public void resizeAdToWidth(int width) {
        resizeAd(new CEAdSize(this.context, width, AUTO_SIZE));
    }

    /**
     * The container keeps the requested size when both sides are fixed and takes the computed size
     * otherwise; a VIEW_ID_CONTENT child, if present, takes the computed size. updatingSize
     * brackets all of it so the detach in relayoutAd is not taken as the ad leaving.
     */
    public void resizeAd(CEAdSize size) {
        this.updatingSize = true;
        computeAdSize(size);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
        if (lp != null) {
            if (!this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
                lp.width = this.adSize.getWidth();
                lp.height = this.adSize.getHeight();
            } else {
                lp.width = this.adWidth;
                lp.height = this.adHeight;
            }
            this.container.setLayoutParams(lp);
        }
        View content = this.container.findViewById(VIEW_ID_CONTENT);
        if (content != null) {
            RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) content.getLayoutParams();
            contentLp.width = this.adWidth;
            contentLp.height = this.adHeight;
            content.setLayoutParams(contentLp);
        }
        relayoutAd();
        this.updatingSize = false;
    }

    /**
     * Adds, once per host, a 1x1 child whose window attach and detach events drive setAdAttached;
     * the id check keeps repeat calls from stacking listeners.
     */
    @SuppressLint("NewApi")
    public void addAttachListenerView(RelativeLayout host) {
        if (host.findViewById(VIEW_ID_ATTACH_HOST) == null) {
            RelativeLayout attachView = new RelativeLayout(this.context);
            attachView.setId(VIEW_ID_ATTACH_HOST);
            attachView.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
            attachView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {
                    attachCount--;
                    if (attachCount == 0) {
                        I2WApi.getInstance(context).setAdAttached(false, adData);
                    }
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (attachCount == 0) {
                        I2WApi.getInstance(context).setAdAttached(true, adData);
                    }
                    attachCount++;
                }
            });
            host.addView(attachView);
        }
    }

    /**
     * False without ad data; otherwise the SDK decides.
     */
    public boolean isAdAvailable() {
        return adData != null ? I2WApi.getInstance(context).isAdAvailable(adData) : false;
    }

    /**
     * Repeated calls do nothing until enterBackground flips the flag back; the same flag is shared
     * with resume and pause.
     */
    public void enterForeground() {
        if (!inForeground) {
            inForeground = true;
            if (presenter != null) {
                presenter.onEnterForeground();
            }
        }
    }

    public void enterBackground() {
        if (inForeground) {
            inForeground = false;
            if (presenter != null) {
                presenter.onEnterBackground();
            }
        }
    }

    /**
     * Only an Activity context has a back action; any other context does nothing.
     */
    protected void goBack() {
        if (context != null && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    /**
     * Square icon of AD_ICON_SIZE at the top right of the anchor, or of the parent when anchorId
     * is 0, drawn at 80% opacity. With a click URL, a tap opens it and then tells adListener.
     */
    protected AudioToggleButton createAdIcon(boolean fullScreen, int anchorId) {
        int width = settings.getSize(LayoutSizes.SizeKey.AD_ICON_SIZE);
        int height = settings.getSize(LayoutSizes.SizeKey.AD_ICON_SIZE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        if (anchorId > 0) {
            lp.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
            lp.addRule(RelativeLayout.ALIGN_TOP, anchorId);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        AudioToggleButton icon = createImageView(width, height, lp,
                fullScreen ? FullScreenHost.DisplayMode.FULL_SCREEN : FullScreenHost.DisplayMode.NORMAL);
        icon.setBackgroundDrawable(resourceLoader.getDrawable("ad_icon.png"));
        ViewHelper.setAlpha(icon, 0.8F);
        if (clickUrl != null && !clickUrl.equals("")) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isHttp = clickUrl.toLowerCase().startsWith("http://")
                            || clickUrl.toLowerCase().startsWith("https://");
                    if (openInWebView && isHttp) {
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("mUrlPath", clickUrl);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(clickUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    if (adListener != null) {
                        adListener.onAdIconClicked();
                    }
                }
            });
        }
        return icon;
    }

    /**
     * Pinned to the bottom right or bottom left of the anchor, or of the parent when anchorId is
     * 0, with a bottom margin; small picks the smaller drawable, shown at 80% opacity.
     */
    protected AudioToggleButton createSponsorIcon(int width, int height, int margin, boolean fullScreen, int anchorId,
                                            boolean alignRight, boolean small) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        if (alignRight) {
            if (anchorId > 0) {
                lp.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            lp.leftMargin = margin;
        } else {
            if (anchorId > 0) {
                lp.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            lp.leftMargin = margin;
        }
        lp.bottomMargin = margin;
        AudioToggleButton icon = createImageView(width, height, lp,
                fullScreen ? FullScreenHost.DisplayMode.FULL_SCREEN : FullScreenHost.DisplayMode.NORMAL);
        if (small) {
            icon.setBackgroundDrawable(resourceLoader.getDrawable("ad_sponsor_icon_s.png"));
        } else {
            icon.setBackgroundDrawable(resourceLoader.getDrawable("ad_sponsor_icon.png"));
        }
        ViewHelper.setAlpha(icon, 0.8F);
        return icon;
    }

    public boolean isAdViewReady() {
        return adView != null && adView.isAttached();
    }

    public boolean isAdViewVisible() {
        return adView != null && adView.isOnScreen();
    }

    /**
     * In sandbox mode the debug label shows the ad's index (or its id when the index is -1), the
     * visible ratio, and the presenter's viewable delay and threshold. debugText exists only in
     * sandbox mode, which this branch requires.
     */
    public void setViewabilityState(AdViewInfo viewabilityState) {
        this.viewabilityState = viewabilityState;
        if(this.viewabilityState != null && SdkConfig.sandboxMode) {

            int adId = adData.getIndex()==-1?adData.getId():adData.getIndex();
            String txt = new StringBuilder("id[")
                    .append(adId)
                    .append("]")
                    .append("\r\n")
                    .append("percentage=")
                    .append(this.viewabilityState.visibleRatio)
                    .append("\r\n")
                    .append("viewable duration=")
                    .append(presenter.getViewableDelay())
                    .append("\r\n")
                    .append("viewable percentage=")
                    .append(presenter.getVisibleThreshold()).toString();
            debugText.setText(txt);
        }
    }

    public AdViewInfo getViewabilityState() {
        return this.viewabilityState;
    }

    public AdView2 getAdView() {
        return adView;
    }

    /**
     * Re-adds adView sized like the container and aligned to whichever tagged children exist. In
     * sandbox mode the debug label is re-added first, so the translucent adView is drawn over it.
     */
    public void relayoutAd() {
        if(container != null) {
            if(null != this.adView) {
                if(SdkConfig.sandboxMode) {
                    container.removeView(this.debugText);

                    RelativeLayout.LayoutParams lp = createContainerLayoutParams();
                    if(lp != null) {
                        if (container.findViewById(VIEW_ID_CONTENT) != null) {
                            // Aligning all four edges to the content makes the overlay cover it
                            // exactly; a later rule of the same kind replaces the earlier one, so
                            // an edge view's id wins over content for that edge.
                            lp.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_CONTENT);
                            lp.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);
                        }
                        if (container.findViewById(VIEW_ID_BOTTOM) != null) {
                            lp.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_BOTTOM);
                        }

                        if (container.findViewById(VIEW_ID_TOP) != null) {
                            lp.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_TOP);
                        }

                        if (container.findViewById(VIEW_ID_LEFT) != null) {
                            lp.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_LEFT);
                        }

                        if (container.findViewById(VIEW_ID_RIGHT) != null) {
                            lp.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_RIGHT);
                        }
                        this.debugText.setLayoutParams(lp);

                        container.addView(this.debugText);
                    }
                }

                // Removed before re-adding so addView does not fail on a view that already has
                // this parent.
                container.removeView(this.adView);


                RelativeLayout.LayoutParams lp = createContainerLayoutParams();
                if(lp != null) {
                    if (container.findViewById(VIEW_ID_CONTENT) != null) {
                        lp.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_CONTENT);
                    }
                    if (container.findViewById(VIEW_ID_BOTTOM) != null) {
                        lp.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_BOTTOM);
                    }

                    if (container.findViewById(VIEW_ID_TOP) != null) {
                        lp.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_TOP);
                    }

                    if (container.findViewById(VIEW_ID_LEFT) != null) {
                        lp.addRule(RelativeLayout.ALIGN_LEFT, VIEW_ID_LEFT);

                    }

                    if (container.findViewById(VIEW_ID_RIGHT) != null) {
                        lp.addRule(RelativeLayout.ALIGN_RIGHT, VIEW_ID_RIGHT);
                    }


                    this.adView.setLayoutParams(lp);


                    container.addView(this.adView);
                    if(this.presenter != null) {
                        // The presenter watches the newly added view.
                        this.presenter.attachView(this.adView);
                    }
                }
            }
        }
    }

    protected RelativeLayout.LayoutParams createCenterLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    /**
     * MATCH_PARENT only when the container size is fixed on both sides; any auto side falls back
     * to centered computed size. Needs container to be set.
     */
    protected RelativeLayout.LayoutParams createFullLayoutParams() {
        RelativeLayout.LayoutParams lp = null;
        CEAdSize adSize = getAdSize();
        if (adSize.getHeight() != AUTO_SIZE && adSize.getWidth() != AUTO_SIZE) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            lp = createCenterLayoutParams();
        }
        return lp;
    }

    /**
     * New params copying only the container's width and height, so rules added by relayoutAd do
     * not touch the container's own params; null when the container or its params are missing.
     */
    protected RelativeLayout.LayoutParams createContainerLayoutParams() {
        return (null != this.container && null != this.container.getLayoutParams())? new RelativeLayout.LayoutParams(this.container.getLayoutParams().width, this.container.getLayoutParams().height) : null;
    }

    /* Track the current configuration of this Ad */
    private AdConfig2 config;

    public int getInstanceId() {
        return this.instanceId;
    }

    /**
     * UNKNOWN sorts after every known format when ordered by this value.
     */
    public int getAdTypeOrdinal() {
        return (AdFormat.UNKNOWN == adType) ? Integer.MAX_VALUE : adType.ordinal();
    }

    /**
     * Returns the oldest payload queued for clientId, or null; an entry is dropped once its queue
     * is empty, and its list must be a LinkedList for the cast.
     */
    public synchronized JSONObject pollPayload(String clientId) {
        JSONObject payload = null;

        if(pendingPayloads.containsKey(clientId)) {
            LinkedList<JSONObject> payloadQueue = (LinkedList<JSONObject>)pendingPayloads.get(clientId);
            if(payloadQueue.size() > 0) {
                payload = payloadQueue.pollFirst();
            }

            if(payloadQueue.size() == 0) {
                pendingPayloads.remove(clientId);
            }
        }

        return payload;
    }

    /**
     * Identity rests on instanceId alone, not on ad data.
     */
    @Override
    public boolean equals(Object o) {
        boolean equalValue = false;

        if(null != o) {
            if(o instanceof  BaseAdView) {
                final BaseAdView adView = (BaseAdView)o;
                if(adView.instanceId == this.instanceId) {
                    equalValue = true;
                }
            }
        }

        return equalValue;
    }

    /**
     * Example: instance 123 for ad 42 prints "key[123][42][" plus the format name and "]"; without
     * ad data the result is empty.
     */
    @Override
    public String toString() {
        String ret = "";

        if(null != this.adData) {
            StringBuilder builder = new StringBuilder().append("key[").append(this.instanceId).append("]")
                    .append("[").append(this.adData.getId()).append("]")
                    .append("[").append(this.adData.getMediaFormat().toString()).append("]");

            ret = builder.toString();
        }

        return ret;
    }

    /**
     * Clicks count only through the presenter; with none, nothing is reported.
     */
    public void onAdClicked() {
        if(null != this.presenter){
            this.presenter.reportClick();
        }
    }

    protected void notifyError(String desc) {
        if(adListener != null) {
            adListener.reportImpression(desc);
        }
    }

    /**
     * The SDK's request manager acts as the guard that adTouchListener checks.
     */
    protected void initTouchGuard(final Context context) {
        this.touchGuard = I2WApi.getInstance(context).getRequestManager();
    }

    /**
     * Both hooks are no-ops without a presenter.
     */
    protected void pauseAd(){
        if (presenter!=null){
            presenter.onPauseRequested();
        }
    }

    protected void resumeAd(){
        if (presenter!=null){
            presenter.onResumeRequested();
        }
    }

    public boolean isCompleted() {
        return completed;
    }


    /**
     * Points the presenter at another view for viewability checks.
     */
    public void setViewabilityStateListener(View view) {
        if(this.presenter != null) {
            this.presenter.attachView(view);
        }
    }

    /**
     * Seconds are compared after integer division: video 15500 ms with skip 15000 ms gives 15 and
     * 15, so no countdown is made. This only creates the view without adding it to a layout.
     */
    public void showCountdown(long skipDelay) {
        if(!hideNonSkippableButton) {
            int videoDuration = 0;
            if(adData.hasAsset(AssetSlot.VIDEO)){
                videoDuration = ((VideoAsset)adData.getAsset(AssetSlot.VIDEO)).getDuration();
                if((videoDuration / 1000) <= (skipDelay /1000)) {
                    return;
                }
            }
            this.countdownView = this.createCountdownView(Math.min(videoDuration, skipDelay));
        }
    }

    /**
     * Acts only when a countdown view already exists, so it must follow showCountdown or
     * addCountdownView.
     */
    public void setCloseListener(View.OnClickListener clickListener) {
        if(this.countdownView != null) {
            this.countdownView.setOnClickListener(clickListener);
        }
    }

    /**
     * Creates a zero-delay countdown when none exists and inserts it below adView in drawing
     * order, or appends it when adView is the first child or absent.
     */
    public void addCountdownView() {
        if(!hideNonSkippableButton) {
            if(null == this.countdownView) {
                this.countdownView = this.createCountdownView(0);
                final int index = this.container.indexOfChild(this.adView);
                if(index > 0) {
                    this.container.addView(countdownView, index - 1);
                } else {
                    this.container.addView(countdownView);
                }
            }
        }
    }

    /**
     * With hideAdCountView set no indicator is made and the field keeps its old value.
     */
    public void createIndicator(int bottomPadding, int verticalMargin) {
        if(!hideAdCountView) {
            indicator = new AdIndexLabel(context, bottomPadding, verticalMargin, settings);
        }
    }

    public void setDurationMs(long durationMs){
        this.durationMs = durationMs;
    }

    public void onLoaded(){

    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    /**
     * Each setter stores the value and pushes it into one fixed presenter setter; the getters
     * return the stored copy.
     */
    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
        if(null != this.presenter) {
            this.presenter.setViewableSlot(volumeLevel);
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        if(null != this.presenter) {
            this.presenter.setViewableCount(startPosition);
        }
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
        if(null != this.presenter) {
            this.presenter.setMode(endPosition);
        }
    }

    public void setViewableDuration(long duration) {
        this.viewableDuration = duration;
        if(null != this.presenter) {
            this.presenter.setStartTime(duration);
        }
    }

    public long getLastViewTime() {
        return lastViewTime;
    }

    public void setLastViewTime(long lastViewTime) {
        this.lastViewTime = lastViewTime;
        if(null != this.presenter) {
            this.presenter.setEndTime(lastViewTime);
        }
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    public void setFirstFrameTime(long firstFrameTime) {
        this.firstFrameTime = firstFrameTime;
        if(null != this.presenter) {
            this.presenter.setElapsedTime(firstFrameTime);
        }
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        if(null != this.presenter) {
            this.presenter.setTotalTime(elapsedTime);
        }
    }

    /**
     * Passes -1 as the flush interval, replacing the value the constructor took from config.
     */
    public void resetProgress() {
        this.presenter.setFlushInterval(-1L);
    }

    public View getOverlayView() {
        return null;
    }

    /**
     * Re-pins the existing ad and sponsor icons: to VIEW_ID_CONTENT when the stored adSize has an
     * auto side, otherwise to the parent corners.
     */
    protected void updateCornerIcons(CEAdSize adSize){
        int anchorId = 0;
        if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
            // use view id to resize icon's position
            anchorId = VIEW_ID_CONTENT;
        }

        if(!hideAdIcon && topRightView!=null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topRightView.getLayoutParams();
            if (anchorId>0){
                lp.addRule(RelativeLayout.ALIGN_RIGHT,anchorId);
                lp.addRule(RelativeLayout.ALIGN_TOP,anchorId);
            }
            else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            topRightView.setLayoutParams(lp);
        }

        if(!hideSponsorIcon && bottomLeftView!=null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomLeftView.getLayoutParams();

            if (anchorId>0) {
                lp.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
            }
            else{
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            bottomLeftView.setLayoutParams(lp);
        }
    }
    /**
     * Static so callers without a view can bind using a placementId instead of a presenter. A
     * listener is installed only when the ad has an adapter, adListener is set, and a presenter or
     * placementId is given; each event goes to the presenter when present, else to listener
     * methods keyed by placementId.
     */
    public static void bindEvents(Ad2 adData,
                                  AdViewFactory.AdEventListener adListener,
                                  ImpressionTracker presenter,
                                  VastProgressTracker viewTracker, String placementId) {
        if (null != adData && null != adData.getAdapter()) {

            if (null != adListener && (null != presenter || null != placementId)) {
                adData.getAdapter().setAdListener(new com.elderix.sdk.adapter.AdEventListener() {
                    private long firstDuration = -1L;
                    private long lastDuration = -1L;

                    @Override
                    public void onVideoPaused() {
                        adListener.onVideoPaused();
                    }

                    @Override
                    public void onVideoStarted() {
                        adListener.onVideoStarted();
                    }

                    @Override
                    public void onAdClosed() {
                        adListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailed(CustomEventError error) {
                        // A missing error is replaced by code 105 so a code is reported.
                        if (null == error) {
                            error = new CustomEventError(105);
                        }

                        if(presenter != null) {
                            presenter.onAdError(String.valueOf(error.getErrorCode()));
                        } else {
                            adListener.reportAdError(String.valueOf(error.getErrorCode()));
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if(presenter != null) {
                            presenter.reportClick();
                        } else {
                            adListener.reportClick(placementId);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if(presenter != null) {
                            presenter.reportCustomEventImpression();
                        } else {
                            adListener.reportCustomEventImpression(placementId);
                        }
                    }

                    @Override
                    public void onAdMute() {
                        if(presenter != null) {
                            presenter.notifyTrackersMuted();
                            presenter.onPauseRequested();
                        } else {
                            adListener.reportMute(placementId);
                        }
                    }

                    @Override
                    public void onAdUnmute() {
                        if(presenter != null) {
                            presenter.notifyTrackersUnmuted();
                            presenter.onResumeRequested();
                        } else {
                            adListener.reportUnmute(placementId);
                        }
                    }

                    @Override
                    public void onAdStart() {
                        if(presenter != null) {
                            presenter.notifyVideoPaused();
                        } else {
                            adListener.onVideoCompleted();
                        }
                        adListener.onPlaybackStarted();
                    }

                    @Override
                    public void onAdEnd() {
                        if (presenter != null) {
                            // Completion is reported with the last duration seen, or -1 when no
                            // progress event passed the filter.
                            presenter.reportCompletion((int) lastDuration);
                        } else {
                            adListener.onCollapse();
                        }
                        adListener.onPlaybackEnded();
                    }

                    @Override
                    public void onAdProgress(long progress, long duration) {
                        // Only positive progress with a non-negative duration counts. Calls
                        // (0,30000), (500,30000), (1000,30000) give firstDuration 500, fixed after
                        // the first accepted call, and lastDuration 30000, updated each time.
                        if (progress > 0 && duration >= 0) {
                            if (firstDuration < 0) {
                                firstDuration = progress;
                                if (presenter != null) {
                                    presenter.setDuration((int) firstDuration);
                                }
                            }
                            lastDuration = duration;

                            if (presenter != null) {
                                presenter.setProgress((int) lastDuration);
                            }

                            adListener.onViewportChanged((int) firstDuration, (int) lastDuration);
                        }

                    }
                });

                // The progress tracker's state events are relayed one to one to adListener.
                if (viewTracker != null) {
                    viewTracker.addListener(new ImpressionTracker.StateListener() {
                        @Override
                        public void onVideoCompleted() {
                            adListener.onVideoCompleted();
                        }

                        @Override
                        public void onReplay() {
                            adListener.onReplay();
                        }

                        @Override
                        public void onCountdownTick() {
                            adListener.onCountdownTick();
                        }

                        @Override
                        public void onExpand() {
                            adListener.onExpand();
                        }

                        @Override
                        public void onCollapse() {
                            adListener.onCollapse();
                        }

                        @Override
                        public void onFullScreenEnter() {
                            adListener.onFullScreenEnter();
                        }

                        @Override
                        public void onFullScreenExit() {
                            adListener.onFullScreenExit();
                        }

                        @Override
                        public void onMute() {
                            adListener.onMute();
                        }

                        @Override
                        public void onSkip() {
                            adListener.onSkip();
                        }

                        @Override
                        public void onImages(List<String> images) {
                            adListener.reportProgress(images);
                        }
                    });
                }
            }
        }
    }

    /**
     * Null here, so registerInteractionView clears any touch listener on the view unless a
     * subclass returns one.
     */
    public View.OnTouchListener getTouchListener() {
        return null;
    }

    /**
     * Same tap detection as adTouchListener, but without the guard, and a cancel is no tap. A tap
     * calls clickListener, and every event is consumed.
     */
    protected View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                final float x = event.getX();
                final float y = event.getY();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = x;
                        touchDownY = y;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // UP and CANCEL share this case, so the masked action is tested again to
                        // let only UP click.
                        if (!touchMoved && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            clickListener.onClick(v);
                        }
                        touchMoved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!touchMoved) {
                            final int dx = (int) (touchDownX - x);
                            final int dy = (int) (touchDownY - y);

                            if (Math.abs(dy) > touchSlop || Math.abs(dx) > touchSlop) {
                                touchMoved = true;
                            }
                        }
                        break;
                }
                return true;
            }
        };
    }

    public interface PositionListener {
        void onPosition(int position);
    }

    public enum LoadMode{
        NONE,
        LATEST,
    }


    public String getPlacementId() {
        return this.placementId;
    }

    public ImpressionTracker getPresenter() {
        return this.presenter;
    }

    /** Whether a cover image shows the latest frame or none. */
    public enum CoverState {
        NONE,
        LATEST
    }

    private String requestKey;
    private String sessionId;
    private int place;
    private long cacheExpiry;
    private int adSource;
    private int breakType;
    private long breakValue;
    private int cuePointType;
    private boolean adBreakMode;
    private boolean fullscreen;
    private boolean videoAutoRepeat;
    private boolean shouldPlay;
    private boolean muted;
    private boolean closed;
    private long nonSkippablePeriod = -1L;
    private long remainingBreakTime = -1L;
    private int adPosition;
    private int adCount;
    private int fixedWidth = Integer.MIN_VALUE;
    private View.OnClickListener dismissListener;
    /**
     * Keeps registerInteractionView from adding a view twice.
     */
    private final List<View> interactionViews = new ArrayList<>();

    /** Starts the viewability services the views use (Moat). */
    public static void init(Application application) {
        initMoat(application);
    }

    /** The layout the ad shows in; made on demand for hosts that place the ad themselves. */
    public void prepareLayout() {
        if (this.container == null) {
            RelativeLayout layout = new RelativeLayout(this.context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            attachToContainer(layout);
        }
    }

    public View getView() {
        return this.container;
    }

    public View getContentView() {
        return this.container;
    }

    public void attachActivity(Activity activity) {
        rebindActivity(activity);
    }

    public void setVideoAutoRepeat(boolean autoRepeat) {
        this.videoAutoRepeat = autoRepeat;
    }

    protected boolean isVideoAutoRepeat() {
        return this.videoAutoRepeat;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public void setCacheExpiry(long cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setBreakType(int breakType) {
        this.breakType = breakType;
    }

    public void setBreakValue(long breakValue) {
        this.breakValue = breakValue;
    }

    public void setCuePointType(int cuePointType) {
        this.cuePointType = cuePointType;
    }

    public void onMessage(int adSource) {
        setAdSource(adSource);
    }

    public void onMessage(long breakValue) {
        setBreakValue(breakValue);
    }

    public void enableAdBreakMode() {
        this.adBreakMode = true;
    }

    public void enableFullscreen() {
        this.fullscreen = true;
    }

    public void setProperties(Map<String, Object> properties) {
        applyOptions(properties);
    }

    /** The video's length in ms, or 0 for an ad without video. */
    public long getVideoDuration() {
        if (this.adData != null && this.adData.hasAsset(AssetSlot.VIDEO)) {
            return ((VideoAsset) this.adData.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        return this.durationMs > 0 ? this.durationMs : 0L;
    }

    public void setNonSkippablePeriod(long period) {
        this.nonSkippablePeriod = period;
    }

    /**
     * Also attached to the countdown view when one exists already.
     */
    public void setDismissListener(View.OnClickListener listener) {
        this.dismissListener = listener;
        setCloseListener(listener);
    }

    public void setAdPosition(int position, int count) {
        this.adPosition = position;
        this.adCount = count;
    }

    public void setRemainingBreakTime(long time) {
        this.remainingBreakTime = time;
    }

    public void setAdSize(CEAdSize size) {
        this.adSize = size;
    }

    public void setWidth(int width) {
        this.fixedWidth = width;
    }

    public void setFixedWidth(int width) {
        setWidth(width);
    }

    /**
     * adWidth is AUTO_SIZE when unknown, so a non-positive value falls back to getContentWidth.
     */
    public int getAdWidth() {
        return this.adWidth > 0 ? this.adWidth : getContentWidth();
    }

    public int getAdHeight() {
        return this.adHeight > 0 ? this.adHeight : getContentHeight();
    }

    public int getAdViewWidth() {
        return this.adWidth;
    }

    public int getAdViewHeight() {
        return this.adHeight;
    }

    public int getViewWidth() {
        return getAdWidth();
    }

    public int getViewHeight() {
        return getAdHeight();
    }

    /** Touches on these views count as touches on the ad. */
    public void registerInteractionView(View view) {
        if (view != null && !this.interactionViews.contains(view)) {
            this.interactionViews.add(view);
            view.setOnTouchListener(getTouchListener());
        }
    }

    public void setShouldPlay(boolean shouldPlay) {
        this.shouldPlay = shouldPlay;
    }

    /** A view that starts and stops its own playback as it shows and hides. */
    public boolean isPlaybackManaged() {
        return false;
    }

    public void startPlayback() {
        resumeVideo();
    }

    public void stopPlayback() {
        pauseVideo();
    }

    public int getCurrentPosition() {
        return getStartPosition();
    }

    public int getTotalDuration() {
        return (int) getVideoDuration();
    }

    public int getDuration() {
        return getTotalDuration();
    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Stores the flag before calling the subclass hook, so isMuted reflects the call even where
     * the hook is empty.
     */
    public void mute() {
        this.muted = true;
        setMuted(true);
    }

    public void unmute() {
        this.muted = false;
        setMuted(false);
    }

    public String getTrackingUrl() {
        return getTrackingId();
    }

    public void release() {
        destroy();
    }

    public boolean isAvailableAttachToWindow() {
        return isAdAvailable();
    }

    public void resize(int width) {
        resizeAdToWidth(width);
    }

    public void resizeToAdSize(CEAdSize size) {
        resizeAd(size);
    }

    public void onAdSizeChanged(CEAdSize size) {
        resizeAd(size);
    }

    /**
     * Restarts progress flushing settings and clears closed; finished is left as is.
     */
    public void reset() {
        resetProgress();
        this.closed = false;
    }

    public void onForeground() {
        enterForeground();
    }

    public void onBackground() {
        enterBackground();
    }

    public void handleClick() {
        onAdClicked();
    }

    /**
     * true runs show, false runs hide, with their ready checks and once-only callbacks.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    public boolean isClosed() {
        return this.closed || this.finished;
    }

    /**
     * Eligible only when the SDK still has the ad and neither closed nor finished is set.
     */
    public boolean isEligible() {
        return isAdAvailable() && !isClosed();
    }

    private boolean sideUp;

    public void setAutoRepeat(boolean autoRepeat) {
        setVideoAutoRepeat(autoRepeat);
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /** "side_up" shows the video above its texts. */
    public void setSideUpMode(String sideUpMode) {
        this.sideUp = "side_up".equalsIgnoreCase(sideUpMode);
    }

    public boolean isSideUp() {
        return this.sideUp;
    }

    public int getCoverWidth() {
        return getAdWidth();
    }

    public int getCoverHeight() {
        return getAdHeight();
    }

    protected RelativeLayout.LayoutParams createOverlayLayoutParams() {
        return createFullLayoutParams();
    }

    protected void applyAdSize(CEAdSize size) {
        setAdSize(size);
    }

    /** Resumes the ad's playback; true when it was paused. */
    public boolean resume() {
        boolean changed = !this.inForeground;
        this.inForeground = true;
        resumeVideo();
        return changed;
    }

    /** Pauses the ad's playback; true when it was playing. */
    public boolean pause() {
        boolean changed = this.inForeground;
        this.inForeground = false;
        pauseVideo();
        return changed;
    }

    public int getWidth() {
        return getAdWidth();
    }

    public int getHeight() {
        return getAdHeight();
    }

    /** The ad's offset in its container; a view that places itself otherwise says so. */
    public int getMarginLeft() {
        return 0;
    }

    public int getMarginTop() {
        return 0;
    }

    /** The app's full-screen mode for the ad, by name. */
    public void onMessage(String fullScreenMode) {
        if ("FULL_SCREEN".equals(fullScreenMode)) {
            enableFullscreen();
        }
    }
}
