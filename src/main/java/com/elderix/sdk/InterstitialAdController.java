/*
 * Loads one interstitial ad for a placement through BaseAdController and presents it, relaying its
 * events to an InterstitialAd.__InterstitialAdListener. The constructor resolves the app key, the
 * shared I2WApi core, the placement group and the ad-break state. loadAd wraps the caller's
 * request in an InternalRequestInfo and hands it to the inherited loader; the overridden notify
 * hooks pass results to the listener. show either drives a mediated CustomEventAdapter, first
 * binding view callbacks that turn ad events into tracking calls and listener calls, or starts
 * InterstitialAdActivity with the ad packed into intent extras. destroy releases the listener
 * registered with I2WApi and the adapter.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.adapter.CustomEventAdapter;
import com.elderix.sdk.adapter.InterstitialAdapter;
import com.elderix.sdk.adapter.RewardedVideoAdapter;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.RequestInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterstitialAdController extends BaseAdController{
    /**
     * Set by setAdListener and nulled by destroy. show registers it with I2WApi as the
     * interstitial view, and setupViewCallbacks captures it.
     */
    private InterstitialAd.__InterstitialAdListener adListener = null;
    /**
     * The enter and exit transition resources are -1 until showWithAnimation sets them, and they
     * are only read when hasEnterAnim is true.
     */
    private int enterAnimId = -1;
    private int exitAnimId = -1;
    private boolean hasEnterAnim = false;
    /**
     * Sent to InterstitialAdActivity as IS_AUTO_CLOSE_WHEN_ENGAGED, encoded as 1 or 0.
     */
    private boolean autoCloseWhenEngaged = false;
    /**
     * Optional; show reads only its SILENT_START entry, and only on the activity path.
     */
    private Map<String, Object> extraParams = null;
    /**
     * Null until the first mediated show, which creates a fresh set. onShow records IMPRESSION
     * here so the impression is tracked once for that show.
     */
    private Set<EventType> reportedEvents = null;

    public InterstitialAdController(final Context context, final String placement) {

        super(context, placement, false);

        logTag = "InterstitialAd_" + "AD";
        // Bound to the main looper, whichever thread builds the controller.
        handler = new Handler(Looper.getMainLooper());

        this.context = context;
        // With a null context, only a log line is written and the core, app key and placement stay
        // unset. show and destroy then skip their context-dependent work.
        if (this.context != null) {
            this.appKey = StorageManager.getInstance(context).getAppKey();
            this.sdkCore = I2WApi.getInstance(context);
            this.placementId = placement;
            // sessionId stays unset when I2WApi has no campaign for the placement; show then sends
            // an empty PLACEMENT_GROUP.
            final PlacementGroup placementGroup = this.sdkCore.getAdCampaign(this.placementId);
            if (placementGroup != null) {
                this.sessionId = placementGroup.getName();
            }
            this.adType = 1;
            this.sdkCore.setActivePlacement(this.placementId);
            this.keyPrefix = sdkCore.getDeviceUuid();
            this.testMode = sdkCore.isFullyLoaded();

            adBreakManager.prepare(this.placementId, null, 0L);

            Logger.verbose(logTag, this + "Interstitial Ad init", new Object[0]);
        }
        else {
            Logger.verbose(logTag, this + "init context is null", new Object[0]);
        }
    }

    /**
     * Performs the same setup as the two-argument constructor and only stores the map. A null map
     * means show writes no SILENT_START extra.
     */
    public InterstitialAdController(final Context context, final String placement, final Map<String, Object> extraParams) {

        this(context, placement);

        this.extraParams = extraParams;
    }

    public void setAdListener(final InterstitialAd.__InterstitialAdListener listener) {

        Logger.verbose(logTag, this + "setAdListener is null " + (listener == null), new Object[0]);

        this.adListener = listener;
        // If an ad has already loaded when a listener is attached, onAdLoaded fires at once, so a
        // late listener still learns of the load. Attaching a listener again repeats the call.
        if (this.ad != null && this.adListener != null) {
            this.adListener.onAdLoaded();
        }
    }

    @Override
    protected boolean loadView() {

        // Reports success without building a view; the ad is displayed later by an adapter or by
        // InterstitialAdActivity in show.
        return true;
    }

    public void setAutoCloseWhenEngaged(final boolean isAutoClose) {

        Logger.verbose(logTag, this + "setAutoCloseWhenEngaged isAutoClose=" + isAutoClose, new Object[0]);

        this.autoCloseWhenEngaged = isAutoClose;
    }

    @Override
    protected Object getAdListener() {

        return this.adListener;
    }

    @Override
    protected void notifyAdLoaded() {

        if (this.adListener != null) {
            this.adListener.onAdLoaded();
        }
    }

    @Override
    protected void notifyError(final AdError error) {

        if (this.adListener != null) {
            this.adListener.onError(error);
        }
    }

    /**
     * A new InternalRequestInfo tagged with this placement replaces any earlier one, and the
     * caller's RequestInfo is copied into it before the three-argument loadAd runs. Any Throwable,
     * including one from the copy, is logged and swallowed, so nothing reaches the listener from
     * here.
     */
    public void loadAd(final long getQueueResultWithRequestInfoTime, final boolean isPlaceHolder, final long cacheExpiry, final RequestInfo requestInfo) {
        try {
            this.requestInfo = new InternalRequestInfo();
            this.requestInfo.setPlacement(this.placementId);
            this.requestInfo.getDataFromRequestInfo(requestInfo);

            this.loadAd(getQueueResultWithRequestInfoTime, isPlaceHolder, cacheExpiry);
        }
        catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public boolean performLoad() {
        return this.isInteractive();
    }

    public int getCurrentState() {

        return this.getAdLength();
    }

    public String getRequestToken() {

        return this.getClickUrl();
    }

    public void show() {

        // show does nothing unless an ad is loaded and a context exists.
        Logger.verbose(logTag, this + " show " + (this.ad != null && this.context != null), new Object[0]);

        if (this.ad != null && this.context != null) {

            if (this.adListener != null) {
                // InterstitialActivityDelegate saves this registered value before swapping
                // handlers and puts it back afterwards.
                I2WApi.getInstance(this.context).setInterstitialView(this.adListener);
            }

            // Mediated ads are shown by their adapter, the others through InterstitialAdActivity
            final CustomEventAdapter adapter = this.ad.getCustomEventAdapter();
            if (adapter != null) {

                // A new set for each mediated show, made before binding so onShow can record
                // IMPRESSION; destroy clears it.
                this.reportedEvents = new HashSet<>();
                // Callbacks are bound before the adapter is asked to show or deliver, so events
                // fired during that call reach this controller.
                setupViewCallbacks(this.adListener);

                // A rewarded adapter is checked first. An adapter of neither type gets its
                // callbacks bound but no show call.
                if (adapter instanceof RewardedVideoAdapter) {
                    ((RewardedVideoAdapter) adapter).claimDelivery();
                }
                else if (adapter instanceof InterstitialAdapter) {
                    ((InterstitialAdapter) adapter).show();
                }
            }
            else {
                final Intent intent = new Intent();
                intent.setClass(this.context, InterstitialAdActivity.class);
                if (!(this.context instanceof Activity)) {
                    // FLAG_ACTIVITY_NEW_TASK, needed when starting from a non-activity context
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The activity receives the ad as its toString form under PROFILE, along with the
                // placement, request key, auto-close flag and group name.
                final Bundle bundle = new Bundle();
                bundle.putString("PROFILE", this.ad.toString());
                bundle.putString("PLACEMENT", this.placementId);
                bundle.putString("TOKEN", this.requestKey);
                bundle.putInt("IS_AUTO_CLOSE_WHEN_ENGAGED", this.autoCloseWhenEngaged ? 1 : 0);
                bundle.putString("PLACEMENT_GROUP", this.sessionId != null ? this.sessionId : "");
                bundle.putLong("app_req_token", this.cacheExpiry);

                bundle.putInt("seq_no", this.adSource);
                bundle.putInt("ad_break_type", this.breakType);
                bundle.putLong("ad_break_value", this.breakValue);
                bundle.putLong("cppt", this.getViewDuration());
                bundle.putInt("cue_point_type", this.cuePointType);
                bundle.putLong("cue_point_value", this.getPlayedDuration());

                if (this.extraParams != null) {
                    // SILENT_START defaults to true when the map lacks the key. An empty map gives
                    // true, and a map holding false gives false. A present value is unboxed to
                    // boolean, so a null or non-Boolean value throws out of show before the
                    // activity starts.
                    bundle.putBoolean("SILENT_START", !this.extraParams.containsKey("SILENT_START") || (boolean)this.extraParams.get("SILENT_START"));
                }

                // With an animation, ENTER_ANIM_ID also travels in the extras.
                // overridePendingTransition must directly follow startActivity to apply; from a
                // non-activity context the transition is skipped.
                if (this.hasEnterAnim) {
                    bundle.putInt("ENTER_ANIM_ID", this.enterAnimId);
                    intent.putExtras(bundle);
                    this.context.startActivity(intent);
                    if (this.context instanceof Activity) {
                        ((Activity)this.context).overridePendingTransition(this.enterAnimId, this.exitAnimId);
                    }
                }
                else {
                    intent.putExtras(bundle);
                    this.context.startActivity(intent);
                }
            }
        }
    }

    /**
     * hasEnterAnim is never reset, so every later show on this controller also uses this
     * transition pair.
     */
    public void showWithAnimation(final int enterAnimId, final int exitAnimId) {

        this.enterAnimId = enterAnimId;
        this.exitAnimId = exitAnimId;
        this.hasEnterAnim = true;

        this.show();
    }

    /**
     * The caller's Rect object is kept itself, so the caller's later changes to it show through
     * getBounds.
     */
    public void setBounds(final Rect rect) {

        this.visibleRect = rect;
    }

    public Rect getBounds() {

        return this.visibleRect;
    }

    /**
     * The listener is released from I2WApi while the reference still exists, and only then nulled.
     * The adapter is destroyed and detached from the ad before the base destroy runs. Any
     * Throwable is logged and not rethrown.
     */
    @Override
    public void destroy() {

        try {
            if (this.context != null && this.adListener != null) {
                I2WApi.getInstance(this.context).releaseInterstitialView(this.adListener);
            }

            this.adListener = null;

            if (this.ad != null) {

                final CustomEventAdapter adapter = this.ad.getCustomEventAdapter();
                if (adapter != null) {

                    if (this.reportedEvents != null) {
                        // Only the mediated path creates this set, so it is cleared only there.
                        this.reportedEvents.clear();
                    }
                    adapter.destroy();
                    this.ad.setCustomEventAdapter((CustomEventAdapter) null);
                }
            }

            super.destroy();
        }
        catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * close finishes whatever AdLifecycle I2WApi holds as the foreground object, not an object
     * tied to this controller. InterstitialActivityDelegate sets that object on resume and clears
     * it on destroy, so with no interstitial activity alive nothing happens. An object of another
     * type makes the cast throw, and the exception is logged.
     */
    public void close(final Context context) {

        Logger.verbose(logTag, this + " close " + (context != null), new Object[0]);

        if (context != null) {
            try {
                final Object obj = I2WApi.getInstance(context).getForegroundObject();
                if (obj != null) {
                    final AdLifecycle lifecycle = (AdLifecycle)obj;
                    lifecycle.finish();
                }
            }
            catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Binds one AdViewFactory.AdEventListener to the loaded ad. Each callback logs, calls a
     * tracker on this controller and, for app-visible events, calls the listener passed in. Each
     * body catches its own exceptions, so a failing callback does not propagate into the ad view.
     * The listener is captured at bind time, so a later setAdListener does not redirect these
     * callbacks.
     */
    private void setupViewCallbacks(final InterstitialAd.__InterstitialAdListener listener) {

        // The request key with _00 appended, used by bindEvents and as the impression key in
        // onShow. A null requestKey gives null_00 through string concatenation.
        final String prefix = this.requestKey + "_00";
        final AdViewFactory.AdEventListener adEventListener = new AdViewFactory.AdEventListener() {

            @Override
            public void onPrepared() {

            }

            @Override
            public void onStart() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Start", new Object[0]);
                    InterstitialAdController.this.onPrepared();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onStop() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Stop", new Object[0]);
                    InterstitialAdController.this.onReleased();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onClick(final String matchedId) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Click", new Object[0]);
                    // The listener hears the click only when trackClick returns true. Mute and
                    // unmute below use the same gate.
                    if (InterstitialAdController.this.trackClick(matchedId)) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onMute(final String matchedId) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Mute", new Object[0]);
                    if (InterstitialAdController.this.trackMute(matchedId)) {
                        if (listener != null) {
                            listener.onAdMute();
                        }
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onUnmute(final String matchedId) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Unmute", new Object[0]);
                    if (InterstitialAdController.this.trackUnmute(matchedId)) {
                        if (listener != null) {
                            listener.onAdUnmute();
                        }
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onReplay(final String matchedId) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Replay", new Object[0]);
                    // Replay is tracked only; the listener has no replay call here.
                    InterstitialAdController.this.trackReplay(matchedId);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onDismiss() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Dismiss", new Object[0]);
                    if (listener != null) {
                        listener.onInterstitialDismissed();
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onShow() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Show", new Object[0]);
                    if (listener != null) {
                        listener.onInterstitialDisplayed();
                    }

                    // Impression is reported only once per show
                    if (InterstitialAdController.this.reportedEvents != null && !InterstitialAdController.this.reportedEvents.contains(EventType.IMPRESSION)) {
                        InterstitialAdController.this.reportedEvents.add(EventType.IMPRESSION);
                        // IMPRESSION is recorded before tracking, so a false or failed
                        // trackImpression is not retried on a later onShow of the same show.
                        // onAdImpression needs both a true result and a listener.
                        if (InterstitialAdController.this.trackImpression(prefix) && listener != null) {
                            listener.onAdImpression();
                        }
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onEngaged() {

                try {
                    InterstitialAdController.this.trackStart();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoPaused() {

                try {
                    InterstitialAdController.this.trackFirstQuartile();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoResumed() {

                try {
                    InterstitialAdController.this.trackMidpoint();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoSkipped() {

                try {
                    InterstitialAdController.this.trackThirdQuartile();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoReplayed() {

                try {
                    InterstitialAdController.this.trackComplete();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoCompleted() {

                try {
                    InterstitialAdController.this.trackSkip();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoStart() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Video Start", new Object[0]);
                    if (listener != null) {
                        listener.onVideoStart();
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoEnd() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Video End", new Object[0]);
                    if (listener != null) {
                        listener.onVideoEnd();
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Both times are forwarded unchanged, for example 30000 total and 7500 current a
            // quarter of the way in; nothing is tracked.
            @Override
            public void onVideoProgress(final int totalMs, final int currentMs) {

                try {
                    if (listener != null) {
                        listener.onVideoProgress(totalMs, currentMs);
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoClosed() {

                try {
                    InterstitialAdController.this.trackRewind();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onTrackingUrls(final List<String> trackingUrls) {

                try {
                    InterstitialAdController.this.trackProgress(trackingUrls);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoFinished() {

                try {
                    InterstitialAdController.this.trackPause();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onVideoError() {

                try {
                    InterstitialAdController.this.trackResume();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAction(final String action) {

                try {
                    InterstitialAdController.this.trackAdError(action);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Only the listener is told about the reward; no tracker runs.
            @Override
            public void onRewarded() {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Rewarded", new Object[0]);
                    if (listener != null) {
                        listener.onRewarded();
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Tracked by network name, separately from the prefix-keyed impression in onShow, and
            // the listener is not called.
            @Override
            public void onCustomEventImpression(String networkName) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Custom Event Impression", new Object[0]);
                    InterstitialAdController.this.trackCustomEventImpression(networkName);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Only logs; the impression counted for this controller is the one onShow tracks.
            @Override
            public void onImpression(String matchedId) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Impression", new Object[0]);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Viewability goes to the tracker only; the listener is not told.
            @Override
            public void onViewableImpression(String matchedId) {

                try {
                    Logger.verbose(logTag, InterstitialAdController.this + "Viewable Impression", new Object[0]);
                    InterstitialAdController.this.trackViewableImpression(matchedId);
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadFailed() {

                try {
                    InterstitialAdController.this.trackViewAttached();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLayoutChanged() {

                try {
                    InterstitialAdController.this.trackAdMarkerClick();
                }
                catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };

        // No extra views or options are passed. The prefix is the same one onShow uses for
        // trackImpression.
        BaseAdView.bindEvents(this.ad, adEventListener, null, null, prefix);
    }
}
