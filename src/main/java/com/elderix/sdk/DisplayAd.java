/*
 * Controls one display ad for a placement. At construction it reads the placement's ad break
 * settings. When loadView runs, it builds and configures an ad view for the current ad, and it
 * exposes playback, mute, sizing and interaction controls over that view. An anonymous event
 * listener created in loadView turns view events into tracking calls and forwards some of them to
 * the registered __AdListener. Most public controls act only after loadView has produced adView,
 * and before then they return early or report false. Interaction views are kept in a set so each
 * new ad view gets them again, while dismiss clicks go through one shared DismissClickListener
 * attached to a weakly held view tree.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.LayoutFactoryRegistry;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.ViewUtils2;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DisplayAd extends BaseAdController {
    /**
     * Uses the first ad break the core reports for the placement, and starts at cue point 0. If
     * the list is empty or the context is null, no ad break is used.
     */
    public DisplayAd(Context context, String placementID, Map<String, Object> extras) {
        super(context, placementID, false);

        CEAdBreak adBreak = null;
        if (context != null) {
            List<CEAdBreak> adBreakList = sdkCore.getAdBreaks(placementID);
            if (null != adBreakList && adBreakList.size() > 0) {
                adBreak = adBreakList.get(0);
            }
        }

        initialize(extras, adBreak, 0);
    }

    /**
     * Takes the ad break and cue point from the caller instead of looking them up, and passes
     * testMode on to the base constructor.
     */
    public DisplayAd(Context context, String placementID, Map<String, Object> extras, CEAdBreak adBreak, long cuePoint, boolean testMode) {
        super(context, placementID, testMode);

        initialize(extras, adBreak, cuePoint);
    }

    /**
     * Shared setup for both constructors. It is called after super() returns, so it runs after the
     * field initializers below and its assignments are not overwritten by them.
     */
    private void initialize(Map<String, Object> extras, CEAdBreak adBreak, long cuePoint) {
        this.logTag = "DISPLAY_AD";
        this.adType = 1;
        this.handler = new Handler(Looper.getMainLooper());

        // With no context it stops here. The placement is then never made active, extras,
        // interactionViews and dismissListener stay null, and the ad break settings keep their -1
        // defaults.
        if (null == context) {
            Logger.verbose(logTag, "" + this + " init context is null");
            return;
        }

        appKey = StorageManager.getInstance(context).getAppKey();

        // requestKey is left unchanged when the core has no campaign for this placement.
        PlacementGroup placementGroup = sdkCore.getAdCampaign(placementId);
        if (placementGroup != null) {
            this.requestKey = placementGroup.getName();
        }

        sdkCore.setActivePlacement(placementId);
        interactionViews = new HashSet<>();
        // A null extras map becomes an empty one, so loadView can copy it with putAll.
        this.extras = (extras == null ? new HashMap<String, Object>() : extras);
        this.keyPrefix = sdkCore.getDeviceUuid();
        this.testMode = SdkConfig.testMode;

        // The break manager is prepared before loadView can run, because loadView reads its
        // in-break state, ad position and elapsed time.
        adBreakManager.prepare(placementId, adBreak, cuePoint);

        dismissListener = new DismissClickListener();

        // Each apply step copies one value from the ad break. With a null break the fields keep
        // -1, which loadView treats as not set.
        applyNonSkippablePeriod(adBreak);
        applyMaxAd(adBreak);
        applyDuration(adBreak);

        Logger.verbose(logTag, "" + this + "Init");
    }

    private __AdListener adListener = null;
    /**
     * Set by checkVideoStartListener when the listener exposes a public onVideoStart. It gates the
     * video start, progress and end callbacks, and nothing in this class sets it back to false.
     */
    private boolean videoStartSeen = false;
    private boolean videoAutoRepeat = true;
    /**
     * Integer.MIN_VALUE means no width was given. loadView passes width to the view only when
     * adSize is null.
     */
    private int width = Integer.MIN_VALUE;
    private Map<String, Object> extras = null;
    /**
     * Held weakly, so registering a dismiss view does not keep that view tree alive.
     */
    private WeakReference<View> registeredView = null;
    private DismissClickListener dismissListener = null;
    private CEAdSize adSize = null;
    /**
     * -1 means the ad break gave no value; loadView only acts on these three when they are in
     * range.
     */
    private long nonSkippablePeriod = -1;
    private int maxAd = -1;
    private long duration = -1;
    private boolean fullscreen;

    /**
     * Every view ever registered for interaction. loadView registers all of them again on each new
     * ad view.
     */
    private HashSet<View> interactionViews = null;

    /**
     * Overrides the adType of 1 set in initialize. It reaches a view only on the next loadView.
     */
    public void setPlace(int place) {
        Logger.verbose(logTag, "" + this + "setPlace[" + place + "]");
        this.adType = place;
    }

    /**
     * Stored for the next loadView, where it is ignored if an ad size is set. resize changes an
     * existing view.
     */
    public void setWidth(int width) {
        Logger.verbose(logTag, "" + this + "setWidth[" + width + "]");
        this.width = width;
    }

    /**
     * Passes the context as the Activity only when it is one; otherwise the view is returned
     * without attaching an activity.
     */
    public View checkLoadable() {
        return getViewForActivity((context instanceof Activity)? (Activity)context : null);
    }

    public View getViewForActivity(Activity activity) {
        Logger.verbose(logTag, "" + this + "getView[" + activity + "]");
        return resolveView(activity);
    }

    /**
     * Returns null until loadView has created adView. Otherwise it attaches the activity, when one
     * is given, before handing out the view.
     */
    private View resolveView(Activity activity) {
        if (null == adView) {
            return null;
        }

        if (null != activity) {
            adView.attachActivity(activity);
        }

        return adView.getView();
    }

    /**
     * Stored as well as applied, so a view created by a later loadView also gets the setting.
     */
    public void reportLoad(boolean autoRepeat) {
        Logger.verbose(logTag, "" + this + "setIsVideoAutoRepeat[" + autoRepeat + "]");
        this.videoAutoRepeat = autoRepeat;
        if (null != adView) {
            adView.setVideoAutoRepeat(this.videoAutoRepeat);
        }
    }

    /**
     * Builds a fresh ad view from the layout factory for the current ad's layout type and
     * configures it. suspended doubles as the result: it is cleared first and set to true only
     * when the view yields a non-null View. Any exception, including one from the factory, clears
     * it again, so the method returns false.
     */
    @Override
    protected boolean loadView() {
        try {
            Logger.verbose(logTag, "" + this + "loadView");

            if (null == context) {
                return false;
            }

            suspended = false;

            // Each callback wraps its work in try/catch, so an exception from tracking or from the
            // listener is logged and never reaches the view. Where a callback also notifies
            // adListener, it does so only when the matching track method returns true.
            adView = LayoutFactoryRegistry.getFactory(ad.getLayoutType()).createAdView(context, AdFormat.STREAM, ad, new AdViewFactory.AdEventListener() {
                @Override
                public void onAdShown() {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Start");
                        onPrepared();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClosed() {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Stop");
                        onReleased();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportReplay(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Replay");
                        trackReplay(url);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportClick(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Click");
                        // The listener hears of the click only when trackClick reports that it
                        // recorded one.
                        if (trackClick(url)) {
                            if (adListener != null) {
                                adListener.onAdClicked();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportImpression(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Impression");
                        if (trackImpression(url)) {
                            if (adListener != null) {
                                adListener.onAdImpression();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportViewableImpression(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Viewable Impression");
                        trackViewableImpression(url);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportProgress(List<String> urls) {
                    try {
                        trackProgress(urls);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportAdError(String url) {
                    try {
                        trackAdError(url);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void showControls() {
                    try {
                        trackResume();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void hideControls() {
                    try {
                        trackPause();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportUnmute(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Unmute");
                        if (trackUnmute(url)) {
                            if (null != adListener) {
                                adListener.onAdUnmute();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportCustomEventImpression(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Custom Event Impression");
                        trackCustomEventImpression(url);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void reportMute(String url) {
                    try {
                        Logger.verbose(logTag, "" + DisplayAd.this + "Mute");
                        if (trackMute(url)) {
                            if (null != adListener) {
                                adListener.onAdMute();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onRetry() {
                    try {
                        trackViewAttached();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onSkip() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onComplete() {
                    try {
                        trackStart();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onCountdownTick() {
                    try {
                        trackFirstQuartile();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onCountdownFinished() {
                    try {
                        trackMidpoint();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onVideoStarted() {
                    try {
                        // A null view is fine here, because DismissClickListener ignores its
                        // argument and only forwards onAdDismiss.
                        dismissListener.onClick(null);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onFullScreenEnter() {
                    try {
                        trackThirdQuartile();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onFullScreenExit() {
                    // The video start, progress and end callbacks reach the listener only after
                    // checkVideoStartListener has found an onVideoStart method.
                    if (videoStartSeen) {
                        try {
                            Logger.verbose(logTag, "" + DisplayAd.this + "Video Start");
                            if (null != adListener) {
                                adListener.onVideoStart();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

                @Override
                public void onProgress(int progress, int duration) {
                    if (videoStartSeen) {
                        try {
                            // Progress updates the break manager too, but only while
                            // videoStartSeen is true.
                            adBreakManager.updateProgress();
                            if (null != adListener) {
                                adListener.onVideoProgress(progress, duration);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

                @Override
                public void onMute() {
                    try {
                        trackRewind();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onUnmute() {
                    if (videoStartSeen) {
                        try {
                            Logger.verbose(logTag, "" + DisplayAd.this + "Video End");
                            if (null != adListener) {
                                adListener.onVideoEnd();
                            }

                            // Outside an ad break, the controller requests a new ad as soon as the
                            // video ends (break id 0, not forced, same cache expiry).
                            if (!isAdBreakEnabled()) {
                                loadAd(0, false, cacheExpiry);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }

                @Override
                public void onExpand() {
                    try {
                        trackComplete();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onCollapse() {
                    try {
                        trackSkip();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onDestroy() {
                    try {
                        trackAdMarkerClick();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Copies controller state kept in the base into the new view before its properties and
            // layout are set.
            adView.setPlacementId(placementId);
            adView.setRequestKey(requestKey);
            adView.setSessionId(sessionId);
            adView.setPlace(adType);
            adView.setVideoAutoRepeat(videoAutoRepeat);
            adView.setCacheExpiry(cacheExpiry);
            adView.setAdSource(adSource);
            adView.setBreakType(breakType);
            adView.setBreakValue(breakValue);
            adView.setCuePointType(cuePointType);

            if (null != adBreakManager) {
                if (adBreakManager.isInAdBreak()) {
                    adView.enableAdBreakMode();
                }
            }

            // Works on a copy, so the properties added below never change the caller's extras map.
            Map<String, Object> config = new HashMap<String, Object>();
            config.putAll(extras);

            // Unless extras carry IN_STREAM_AD set to true, the ad count and the non-skippable
            // button are hidden. An IN_STREAM_AD value that is not a Boolean makes the cast throw,
            // and the outer catch turns that into a failed load.
            if (!(config.containsKey("IN_STREAM_AD") && (boolean) config.get("IN_STREAM_AD"))) {
                config.put(AdProperty.HIDE_AD_COUNT_VIEW, true);
                config.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, true);
            }

            adView.setProperties(config);

            // A period of 0 passes this test. The period and the dismiss listener are applied only
            // when the period is shorter than the video, e.g. 5000 against a 15000 video.
            if (nonSkippablePeriod >= 0 && nonSkippablePeriod < adView.getVideoDuration()) {
                adView.setNonSkippablePeriod(nonSkippablePeriod);
                adView.setDismissListener(dismissListener);
            }

            // Both values must be positive, so a break without a maxAd (still -1) shows no ad
            // position.
            if (adBreakManager.getAdPosition() > 0 && maxAd > 0) {
                adView.setAdPosition(adBreakManager.getAdPosition(), maxAd);
            }

            // Remaining break time is the break duration minus the time already used plus this
            // video's length, floored at 0. For example, duration 30000, elapsed 25000 and video
            // 15000 give 20000, while duration 10000, elapsed 40000 and video 5000 give -25000,
            // which is stored as 0.
            if(duration > 0 && adView.getVideoDuration() > 0) {
                long time = duration - adBreakManager.getElapsedTime() + adView.getVideoDuration();
                if(time < 0) {
                    time = 0;
                }
                adView.setRemainingBreakTime(time);
            }

            if (fullscreen) {
                adView.enableFullscreen();
            }

            // An explicit ad size wins over width. With neither set, the view receives
            // Integer.MIN_VALUE.
            if (adSize != null) {
                adView.setAdSize(adSize);
            } else {
                adView.setWidth(width);
            }

            // Bounds are read after prepareLayout, at origin 0,0, from the view's resulting width
            // and height.
            adView.prepareLayout();
            this.setBounds(new Rect(0, 0, adView.getAdWidth(), adView.getAdHeight()));

            if (context instanceof Activity) {
                adView.attachActivity((Activity)context);
            }

            // Uses the view index and parent view held by the base controller.
            attachView(adView, this.adViewIndex, this.parentView);

            // Interaction views registered before this view existed are registered on it here.
            if (null != adView.getView()) {
                suspended = true;

                for (View interactionView : interactionViews) {
                    adView.registerInteractionView(interactionView);
                }
            }

        } catch (Exception e) {
            suspended = false;
            Logger.logException(e);
        }

        return suspended;
    }

    @Override
    protected Object getAdListener() {
        return adListener;
    }

    @Override
    protected void notifyAdLoaded() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected void notifyError(AdError e) {
        if (adListener != null) {
            adListener.onError(e);
        }
    }

    /**
     * Each call starts from a new InternalRequestInfo filled from the caller's RequestInfo, so
     * nothing from an earlier request carries over. When an ad size is set, its width and height
     * are added to the local extra JSON, which is created if absent. Any Throwable, such as a
     * JSONException from put, is logged, and one thrown before loadAd means no load starts.
     */
    public void loadWithRequest(long breakID, boolean force, long expiry, RequestInfo requestInfo) {
        try {
            this.requestInfo = new InternalRequestInfo();
            this.requestInfo.setPlacement(placementId);
            this.requestInfo.getDataFromRequestInfo(requestInfo);

            if(adSize != null) {
                JSONObject localExtra = this.requestInfo.getLocalExtra();
                if(localExtra == null) {
                    localExtra = new JSONObject();
                }
                localExtra.put("ceadsize_width", adSize.getWidth());
                localExtra.put("ceadsize_height", adSize.getHeight());
                this.requestInfo.setLocalExtra(localExtra);
            }

            loadAd(breakID, force, expiry);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * Replacing the listener runs the onVideoStart check again. If an ad is already loaded, the
     * new listener is told at once, so a listener set after loading still gets onAdLoaded.
     */
    public void setAdListener(__AdListener adListener) {
        try {
            Logger.verbose(logTag, "" + this + "setAdListener(%s)", null == adListener ? "null" : adListener.toString());

            this.adListener = adListener;
            checkVideoStartListener();

            if (null != ad && null != this.adListener) {
                this.adListener.onAdLoaded();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * setShouldPlay is called before the managed check, so a view that manages its own playback
     * still sees the request. Otherwise playback starts directly on the main thread, or is posted
     * there through handler.
     */
    public void performLoad() {
        Logger.verbose(logTag, "" + this + "play");

        if(adView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Logger.verbose(logTag, "" + this + "play, hardware acceleration: " + String.valueOf(adView.getView().isHardwareAccelerated()));
        }

        adView.setShouldPlay(true);
        if(adView.isPlaybackManaged()) {
            return;
        }

        if (ViewUtils2.isMainThread()) {
            adView.startPlayback();
        } else {
            if (handler != null) {
                // adView is read again when the posted task runs rather than captured now, and the
                // task skips playback if it is null by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != adView) {
                                adView.startPlayback();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirrors performLoad: it records that playback should stop, then stops it on the main thread
     * unless the view manages playback itself.
     */
    public void stop() {
        Logger.verbose(logTag, "" + this + "stop");

        if(adView == null) {
            return;
        }

        adView.setShouldPlay(false);
        if(adView.isPlaybackManaged()) {
            return;
        }

        if (ViewUtils2.isMainThread()) {
            adView.stopPlayback();
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != adView) {
                                adView.stopPlayback();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    public void mute() {
        Logger.verbose(logTag, "" + this + "mute");

        if(adView == null) {
            return;
        }

        // Only a real state change is tracked, so calling mute twice records one mute event;
        // unmute below works the same way.
        if(!adView.isMuted()) {
            adView.mute();
            trackMute(adView.getTrackingUrl());
        }
    }

    public void unmute() {
        Logger.verbose(logTag, "" + this + "unmute");

        if(adView == null) {
            return;
        }

        if(adView.isMuted()) {
            adView.unmute();
            trackUnmute(adView.getTrackingUrl());
        }
    }

    public boolean isMute() {
        Logger.verbose(logTag, "" + this + "isMute");
        // Reports muted when there is no view.
        return (adView == null || adView.isMuted());
    }

    /**
     * The view is released before it is destroyed, and suspended is cleared. The base cleanup runs
     * even when there is no view.
     */
    @Override
    public void destroy() {
        try {
            if (adView != null) {
                adView.release();
                adView.destroy();
                suspended = false;
            }

            super.destroy();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean isReady() {
        return isInteractive();
    }

    public int getPlacement() {
        return getAdLength();
    }

    public String getBounds() {
        return getClickUrl();
    }

    /**
     * Uses reflection over the listener's public methods, inherited ones included, and one method
     * named onVideoStart is enough. A null listener leaves the flag as it was.
     */
    private void checkVideoStartListener() {
        if (null != adListener) {
            Method[] methods = adListener.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals("onVideoStart")) {
                    videoStartSeen = true;
                    break;
                }
            }
        }
    }

    /**
     * Shared by dismiss view trees, the ad view's dismiss listener and onVideoStarted. It ignores
     * which view was clicked and forwards onAdDismiss to whichever listener is current.
     */
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (null != adListener) {
                adListener.onAdDismiss();
            }
        }
    }

    /**
     * visibleRect belongs to the base; loadView, resize and resizeToAdSize set it to the view's
     * size at origin 0,0.
     */
    public void setBounds(Rect bounds) {
        this.visibleRect = bounds;
    }

    public Rect getBounds2() {
        return this.visibleRect;
    }

    /**
     * False until loadView has created a view.
     */
    public boolean isAttachableToWindow() {
        boolean result = false;
        if(adView != null) {
            result = adView.isAvailableAttachToWindow();
        }
        Logger.verbose(logTag, "" + this + "isAvailableAttachToWindow " + result);
        return result;
    }

    public void setAdSize(CEAdSize size) {
        adSize = size;
    }

    /**
     * Returns false and leaves width untouched when no view exists. Otherwise the stored width,
     * the view and the bounds all follow the new value.
     */
    public boolean resize(int width) {
        Logger.verbose(logTag, "" + this + "resize width=" + width + " is null " + (adView == null));
        boolean result = false;
        if(adView != null) {
            this.width = width;
            adView.resize(width);
            this.setBounds(new Rect(0, 0, adView.getAdWidth(), adView.getAdHeight()));
            result = true;
        }
        return result;
    }

    /**
     * Like resize, the new size is stored only when a view exists, and later loadView calls reuse
     * it in place of width.
     */
    public boolean resizeToAdSize(CEAdSize newAdSize) {
        boolean result = false;
        if(adView != null) {
            adSize = newAdSize;
            adView.resizeToAdSize(adSize);
            this.setBounds(new Rect(0, 0, adView.getAdWidth(), adView.getAdHeight()));
            result = true;
        }
        return result;
    }

    /**
     * Removes views that are already registered from the caller's own list, so the list passed in
     * is modified. New views go to the current view at once, if there is one, and are always added
     * to the set for future views.
     */
    public void registerInteractionViews(List<View> views) {
        if(views == null) {
            return;
        }

        //remove duplicated elements
        views.removeAll(interactionViews);

        if(adView != null) {
            if(views.size() != 0) {
                for(View interactionView : views) {
                    adView.registerInteractionView(interactionView);
                }
            }
        }

        interactionViews.addAll(views);
    }

    /**
     * Any earlier dismiss view tree loses its click listeners first. Then the given view and every
     * descendant get the dismiss listener.
     */
    public void registerViewForDismiss(View view) {
        this.clearRegisteredView();

        if (null == view) {
            Logger.verbose(logTag, "" + this + "registerViewForDismiss but view == null");
        } else {
            List<View> views = new ArrayList<>();
            collectViews(views, view);
            this.registerViewForInteraction(view, views);
        }
    }

    /**
     * reset runs first, and the dismiss listener is set again after it.
     */
    public void reattachDismissListener() {
        if (adView != null) {
            adView.reset();
            adView.setDismissListener(dismissListener);
        }
    }

    public void enableFullscreen() {
        fullscreen = true;
    }

    private void applyNonSkippablePeriod(CEAdBreak adBreak) {
        if (null == adBreak) {
            return;
        }

        // A value from the break replaces the -1 default even when it is zero or negative.
        nonSkippablePeriod = adBreak.getNonSkippablePeriod();
    }

    private void applyMaxAd(CEAdBreak adBreak) {
        if (null == adBreak) {
            return;
        }

        maxAd = adBreak.getMaxAd();
    }

    private void applyDuration(CEAdBreak adBreak) {
        if (null == adBreak) {
            return;
        }

        duration = adBreak.getDuration();
    }

    //region interaction
    private void attachClickListener(View currentView) {
        currentView.setOnClickListener(dismissListener);
    }

    /**
     * Walks depth-first, adding each parent before its children. For example, a root with children
     * A and B, where A has child C, yields root, A, C, B.
     */
    private void collectViews(List<View> views, View currentView) {
        views.add(currentView);

        if (currentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) currentView;

            for (int i = 0; i < vg.getChildCount(); i++) {
                View rootView = vg.getChildAt(i);
                collectViews(views, rootView);
            }
        }
    }

    /**
     * Clears the previous registration again before checking its input, so a null or empty list
     * still removes the old listeners. Only the parent is remembered; clearing reaches its
     * descendants by walking the tree again.
     */
    private void registerViewForInteraction(View parentView, List interactView) {
        Logger.verbose(logTag, "" + this + "registerViewForInteraction");

        this.clearRegisteredView();

        if (null == parentView || null == interactView || interactView.size() == 0) {
            Logger.verbose(logTag, "" + this + "registerViewForInteraction but view == null or data == null || List size== 0");
            return;
        }

        this.registeredView = new WeakReference(parentView);

        for (Object component : interactView) {
            if (component instanceof View) {
                attachClickListener((View) component);
            }
        }
    }

    /**
     * When the weakly held view has already been collected, nothing is detached and the reference
     * is kept.
     */
    private void clearRegisteredView() {
        if (null != this.registeredView) {
            View oldView = this.registeredView.get();
            if (null != oldView) {
                detachClickListener(oldView);
                this.registeredView = null;
            }
        }
    }

    /**
     * Sets every click listener in the tree to null, including listeners this class did not set.
     */
    private void detachClickListener(View currentView) {
        currentView.setOnClickListener(null);

        if (currentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) currentView;

            for (int i = 0; i < vg.getChildCount(); i++) {
                View rootView = vg.getChildAt(i);
                detachClickListener(rootView);
            }
        }
    }
    //endregion

    /** Hands the controller's callbacks to an in-stream ad's listener. */
    public void setInStreamListener(final com.torrobex.sdk.AdListener listener) {
        // A null listener clears the current one.
        if (listener == null) {
            setAdListener(null);
            return;
        }
        // Adapts the in-stream listener: each callback passes null where that listener takes an ad
        // argument, and onAdDismiss is dropped.
        setAdListener(new __AdListener() {
            @Override
            public void onError(AdError error) {
                listener.onError(null, error);
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded(null);
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked(null);
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression(null);
            }

            @Override
            public void onAdMute() {
                listener.onAdMute(null);
            }

            @Override
            public void onAdUnmute() {
                listener.onAdUnmute(null);
            }

            @Override
            public void onVideoStart() {
                listener.onVideoStart(null);
            }

            @Override
            public void onVideoProgress(int progress, int total) {
                listener.onVideoProgress(null, progress, total);
            }

            @Override
            public void onVideoEnd() {
                listener.onVideoEnd(null);
            }

            @Override
            public void onAdDismiss() {
            }
        });
    }

    /** The ad break has no ad left to play. */
    public boolean isAdBreakFinished() {
        // With no break manager there is no break, so this reports it as finished.
        return adBreakManager == null || !adBreakManager.isInAdBreak();
    }

    /** Shows the countdown of the break's part that can't be skipped. */
    public void showNonSkippableButton() {
        // Requires a positive period, so a period of 0, which loadView still applies, shows no
        // countdown.
        if (adView != null && nonSkippablePeriod > 0) {
            adView.showCountdown(nonSkippablePeriod);
        }
    }
}
