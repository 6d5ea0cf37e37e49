/*
 * Connects one ad impression to the Moat analytics library and forwards the ImpressionTarget
 * callbacks as Moat video events, display tracking or web tracking. create() decides whether to
 * track at all and stores the partner config. setTag, setExtraTag and attachTo must come before
 * startTracking, which builds the tracker from their values. Video ads also need setDuration and
 * onVideoLoaded before quartile and state events are sent. Calls into Moat are moved to the main
 * thread through the supplied Handler, and a static support flag turns Moat off for instances
 * created after any Moat failure.
 */
package com.elderix.sdk.ui.impression;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CheckResult;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.webkit.WebView;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.triggerresponse.JsonParams;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.util.DeviceInfo3;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.ViewUtils2;
import com.ixdenor.analytics.mobile.iwow.MoatAdEvent;
import com.ixdenor.analytics.mobile.iwow.MoatAdEventType;
import com.ixdenor.analytics.mobile.iwow.MoatAnalytics;
import com.ixdenor.analytics.mobile.iwow.MoatFactory;
import com.ixdenor.analytics.mobile.iwow.MoatOptions;
import com.ixdenor.analytics.mobile.iwow.NativeDisplayTracker;
import com.ixdenor.analytics.mobile.iwow.ReactiveVideoTracker;
import com.ixdenor.analytics.mobile.iwow.ReactiveVideoTrackerPlugin;
import com.ixdenor.analytics.mobile.iwow.WebAdTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges one ad impression to a Moat tracker. Only one of the video, display or web trackers is
 * ever created, chosen by adType on the first startTracking with a view attached.
 */
public class MoatTracker implements ImpressionTracker.ImpressionTarget {
    private static final String TAG = "MOAT";

    /**
     * Shared by all instances: -1 means not yet checked, 0 unsupported and 1 supported. Any
     * tracker-creation failure sets it to 0, which makes later constructors skip all setup.
     */
    private static int moatSupportState = -1;

    private MoatFactory moatFactory = null;
    private Ad2 adModel = null;
    /**
     * Partner config passed to create(). Its "info" object supplies the tracking parameter
     * templates used by addMoatParams, and release clears it.
     */
    private JSONObject moatConfig;
    private Context context = null;

    private ReactiveVideoTracker videoTracker = null;
    private NativeDisplayTracker displayTracker = null;
    private WebAdTracker webTracker = null;
    /**
     * Filled by addMoatParams when a display or video tracker is created. The video tracker sends
     * these values later, in trackVideoAd.
     */
    private Map<String, String> trackingParams = null;
    private String appIdentifier = null;
    private String placement = null;
    private String group = null;
    private String sdkVersion = null;
    private ImpressionTracker.AdType adType = ImpressionTracker.AdType.IMAGE;
    private View adView = null;
    private int duration = 0;
    private boolean isTracking = false;
    /**
     * Quartile positions derived by setDuration, in the same units as duration. They stay 0 until
     * setDuration is called.
     */
    private int firstQuartilePos;
    private int midpointPos;
    private int thirdQuartilePos;
    private boolean isVpaid = false;
    /**
     * Holds AdType names as once-only markers for the start calls, plus the names of Moat event
     * types already sent. It is cleared at the start of each tracking session.
     */
    private Set<String> firedEvents = new HashSet<>();

    private Handler mainHandler = null;
    private String pluginName = "intowownativevideo551301493069";

    /**
     * When Moat is unsupported every field keeps its default, so moatFactory stays null and the
     * gate in each tracking method stays closed.
     */
    private MoatTracker(Context context, Handler handler, Ad2 adModel, ImpressionTracker.AdType adType) {
        if (isMoatSupported()) {
            this.context = context;
            this.mainHandler = handler;
            this.adModel = adModel;
            appIdentifier = DeviceInfo3.getPackageName(context);
            sdkVersion = DeviceInfo3.getAndroidId(context);
            this.adType = adType;
            this.isVpaid = this.adModel.isVpaid();

            try {
                trackingParams = new HashMap<>();

                moatFactory = MoatFactory.create();

                // A null factory is treated like a thrown error: support is switched off globally
                // and this instance releases its references.
                if (null == moatFactory) {
                    moatSupportState = 0;
                    release();
                    Logger.verbose(TAG, "get null MoatFactory");
                } else {
                    Logger.verbose(TAG, "create Moat tracking");
                }
            } catch (Throwable e) {
                moatSupportState = 0;
                release();
                Logger.verbose(TAG, "create Moat fail %s", e.toString());
                Logger.logException(e);
            }
        }
    }

    /**
     * Does nothing without an application or when the ad config does not enable Moat. Moat is
     * started on the main thread, and the start is posted there when this is called from another
     * thread.
     */
    public static void initMoatAnalytics(Application application, boolean isDebugMode) {
        if (application == null) {
            return;
        }

        AdConfig2 config = I2WApi.getInstance(application).getAdConfig();
        if (!(config != null && config.isMoatEnabled())) {
            return;
        }

        if (ViewUtils2.isMainThread()) {
            startMoatAnalytics(application, isDebugMode);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startMoatAnalytics(application, isDebugMode);
                }
            });
        }
    }


    /**
     * Any Throwable from the analytics library is logged here instead of reaching the caller or
     * the posted runnable.
     */
    private static void startMoatAnalytics(Application application, boolean isDebugMode) {
        try {
            MoatOptions moatOptions = new MoatOptions();
            moatOptions.loggingEnabled = isDebugMode;

            MoatAnalytics.getInstance().start(moatOptions, application);
            MoatAnalytics.getInstance().prepareNativeDisplayTracking("intowownativedisplay919298090356");
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
    
    @Override
    public String getName() {
        return "MOAT";
    }

    @Override
    public void onReplay() {

    }

    @Override
    public void attachTo(View view) {
        // A null view is ignored. The attached view is read only when startTracking builds a
        // tracker, so replacing it afterwards does not move an existing tracker.
        if (null != view && adView != view) {
            adView = view;
        }
    }

    @Override
    public synchronized void startTracking(boolean muted) {
        // proceed only once
        if (null != adView && !isTracking) {
            // Clearing firedEvents lets every once-only event fire again in a new session, after
            // stopTracking has reset isTracking.
            firedEvents.clear();
            // isTracking is set before the tracker is built because every track and dispatch gate
            // requires it.
            isTracking = true;
            switch (adType)
            {
                case VIDEO:
                {
                    // The video tracker is only created here. trackVideoAd waits for
                    // onVideoLoaded, by which time the duration is known.
                    videoTracker = createVideoTracker(moatFactory, trackingParams, adModel, appIdentifier, placement, sdkVersion, group);
                    break;
                }
                case IMAGE:
                {
                    displayTracker = createDisplayTracker(adView, moatFactory, trackingParams, adModel, appIdentifier, placement, sdkVersion, group);
                    runTrackImageAd();
                    break;
                }
                case WEBVIEW:
                {
                    // For any other view no web tracker is built, yet isTracking stays true until
                    // stopTracking, so later startTracking calls do nothing.
                    if (adView instanceof WebView) {
                        webTracker = createWebTracker((WebView) adView, moatFactory);
                        runTrackWebViewAd();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public synchronized void stopTracking() {
        // Trackers are stopped on the main thread. From another thread the stop is posted to
        // mainHandler, and with no handler nothing is stopped.
        if (ViewUtils2.isMainThread()) {
            stopTrackers();
        } else {
            if (null != mainHandler) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopTrackers();
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    @CheckResult
    public boolean isReady() {
        // Reflects only whether the ad model reported VPAID at construction. It stays false for an
        // instance built while Moat was unsupported.
        return isVpaid;
    }

    @Override
    @CheckResult
    public boolean isTracking() {
        return isTracking;
    }

    @Override
    public void setExtraTag(String param) {
        // A null value keeps the previous group. The group becomes the GROUP entry in the macro
        // params, with a blank group replaced by UNKNOWN.
        if (null != param)
            group = param;
    }

    @Override
    public void setTag(String param) {
        // The placement must be non-null before startTracking, because createDisplayTracker and
        // createVideoTracker both skip creation without it.
        if (null != param)
            placement = param;
    }

    @Override
    public void onVideoLoaded() {
        // The VIDEO marker in firedEvents records that trackVideoAd was called. It is both the
        // once-only guard and the gate that onVideoCompleted, onVideoPaused, onVideoResumed and
        // onVideoStopped check before sending.
        if (null != moatFactory
                && !firedEvents.contains(ImpressionTracker.AdType.VIDEO.toString())
                && null != videoTracker
                && null != adModel
                && isTracking) {
            for (String key : trackingParams.keySet()) {
                Logger.verbose(TAG, "moat trackVideoAd key %s value %s", key, trackingParams.get(key));
            }
            videoTracker.trackVideoAd(trackingParams, duration, adView);
            firedEvents.add(ImpressionTracker.AdType.VIDEO.toString());
            Logger.verbose(TAG, "moat trackVideoAd duration %d for adid %d", duration, adModel.getId());
        }
    }

    @Override
    public void onProgress(int position) {
        // Each crossing only requests the event, and sendEvent lets each quartile through once per
        // session. Example: a duration of 8000 gives 2000, 4000 and 6000, so position 4500
        // requests the first quartile and the midpoint.
        if (position > firstQuartilePos) {
            dispatchFirstQuartile(position);
        }
        if (position > midpointPos) {
            dispatchMidpoint(position);
        }
        if (position > thirdQuartilePos) {
            dispatchThirdQuartile(position);
        }
    }

    @Override
    public void setDuration(int duration) {
        // Integer division truncates, so a duration of 10 gives positions 2, 5 and 7. Calling this
        // during playback changes the thresholds only for later onProgress calls.
        this.duration = duration;
        firstQuartilePos = this.duration / 4;
        midpointPos = this.duration / 2;
        thirdQuartilePos = this.duration * 3 / 4;
    }

    private void runTrackImageAd() {
        // Display tracking is started on the main thread. From another thread the call is posted
        // to mainHandler, any Throwable there is logged, and without a handler the call is
        // dropped.
        if (ViewUtils2.isMainThread()) {
            trackImageAd();
        } else {
            if (null != mainHandler) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            trackImageAd();
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void trackImageAd() {
        // The IMAGE marker is added before startTracking, so even if that call throws, display
        // tracking is not tried again until the next session.
        if (null != moatFactory
                && !firedEvents.contains(ImpressionTracker.AdType.IMAGE.toString())
                && null != adModel
                && null != displayTracker
                && isTracking) {
            for (String key : trackingParams.keySet()) {
                Logger.verbose(TAG, "moat trackImageAd key %s value %s", key, trackingParams.get(key));
            }
            firedEvents.add(ImpressionTracker.AdType.IMAGE.toString());
            displayTracker.startTracking();
            Logger.verbose(TAG, "moat trackImageAd for adid %d", adModel.getId());
        }
    }

    private void runTrackWebViewAd() {
        // Uses the same main-thread routing as runTrackImageAd, applied to the web tracker.
        if (ViewUtils2.isMainThread()) {
            trackWebViewAd();
        } else {
            if (null != mainHandler) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            trackWebViewAd();
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void trackWebViewAd() {
        // The WEBVIEW marker limits startTracking on the web tracker to one call per session.
        if (null != moatFactory
                && !firedEvents.contains(ImpressionTracker.AdType.WEBVIEW.toString())
                && null != webTracker
                && null != adModel
                && isTracking) {
            firedEvents.add(ImpressionTracker.AdType.WEBVIEW.toString());
            webTracker.startTracking();
            Logger.verbose(TAG, "moat trackWebViewAd for adid %d", adModel.getId());
        }
    }

    @Override
    public void onVideoStarted(int position) {
        // The start event is once-only like the quartiles, but unlike completion, pause, resume
        // and stop it does not wait for trackVideoAd to have run.
        MoatAdEventType eventType = MoatAdEventType.AD_EVT_START;
        dispatchEvent(eventType, position, true);
    }

    private void dispatchFirstQuartile(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, position, true);
    }

    private void dispatchMidpoint(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_MID_POINT, position, true);
    }

    private void dispatchThirdQuartile(int position) {
        dispatchEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, position, true);
    }

    @Override
    public void onVideoSkipped(int position) {
        // A skip is reported to Moat as completion, so no further video events or volume changes
        // are sent after it.
        onVideoCompleted(position);
    }

    @Override
    public void onVideoCompleted(int position) {
        // Completion is reported only after trackVideoAd has run. Once it is recorded, sendEvent
        // and applyVolume refuse every later event in the session.
        if (firedEvents.contains(ImpressionTracker.AdType.VIDEO.toString())) {

            MoatAdEventType eventType = MoatAdEventType.AD_EVT_COMPLETE;
            dispatchEvent(eventType, position, true);
        }
    }

    @Override
    public void onVideoPaused(int position) {
        if (firedEvents.contains(ImpressionTracker.AdType.VIDEO.toString())) {
            MoatAdEventType eventType = MoatAdEventType.AD_EVT_PAUSED;
            // Pause and resume pass isOnce false, so they can repeat as playback toggles, until
            // completion is recorded.
            dispatchEvent(eventType, position, false);
        }
    }

    @Override
    public void onVideoResumed(int position) {
        if (firedEvents.contains(ImpressionTracker.AdType.VIDEO.toString())) {
            MoatAdEventType eventType = MoatAdEventType.AD_EVT_PLAYING;
            dispatchEvent(eventType, position, false);
        }
    }

    @Override
    public void onVideoStopped(int position) {
        if (firedEvents.contains(ImpressionTracker.AdType.VIDEO.toString())) {
            MoatAdEventType eventType = MoatAdEventType.AD_EVT_STOPPED;
            // The stop event is once-only, but unlike completion it does not block later events.
            dispatchEvent(eventType, position, true);
        }
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onMuted(int position, double volume) {
        // Moat receives one of its two fixed levels: muted here, and unmuted in onUnmuted.
        setVolume(true);
    }

    @Override
    public void onUnmuted(int position, double volume) {
        setVolume(false);
    }

    @Override
    public void onVolumeChanged(int position, double volume) {}

    @Override
    public void detachFrom(View view) {
    }

    /**
     * Events are sent on the main thread. From another thread the event is posted with its
     * arguments captured, so the gates in sendEvent are checked when the runnable runs, not when
     * the event was requested.
     */
    private void dispatchEvent(final MoatAdEventType type, final int position, final boolean isOnce) {
        if (ViewUtils2.isMainThread()) {
            sendEvent(type, position, isOnce);
        } else {
            if (null != mainHandler) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendEvent(type, position, isOnce);
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void sendEvent(MoatAdEventType type, int position, boolean isOnce) {
        // Requires an active session and a video tracker. Once-only types are skipped if already
        // in firedEvents, and nothing is sent after AD_EVT_COMPLETE is recorded. Repeatable types
        // are also added to the set but are never blocked by it.
        if (isTracking
                && null != moatFactory
                && null != videoTracker
                && adModel != null
                && (!isOnce || !firedEvents.contains(type.toString()))
                && !firedEvents.contains(MoatAdEventType.AD_EVT_COMPLETE.toString())) {
            firedEvents.add(type.toString());

            MoatAdEvent event = new MoatAdEvent(type, position);
            videoTracker.dispatchEvent(event);
            Logger.verbose(TAG, "moat dispatchEvent type = " + type + " position %d for adid %d", position, adModel.getId());
        }
    }

    /**
     * Uses the same main-thread routing as dispatchEvent, applied to volume changes.
     */
    private void setVolume(final boolean isAudible) {
        if (ViewUtils2.isMainThread()) {
            applyVolume(isAudible);
        } else {
            if (null != mainHandler) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyVolume(isAudible);
                        } catch (Throwable e) {
                            Logger.logException(e);
                        }
                    }
                });
            }
        }
    }

    private void applyVolume(boolean isAudible) {
        // Unlike the other senders, this also rechecks isMoatSupported, so a creation failure in
        // any instance stops volume reports here as well.
        if (isTracking
                && !firedEvents.contains(MoatAdEventType.AD_EVT_COMPLETE.toString())
                && isMoatSupported()
                && moatFactory != null
                && videoTracker != null
                && adModel != null) {

            double volume = (isAudible ? MoatAdEvent.VOLUME_UNMUTED : MoatAdEvent.VOLUME_MUTED);
            // Only a change from the last level sent is forwarded, so repeated mute calls reach
            // Moat once.
            if (lastVolume != volume) {
                lastVolume = volume;
                videoTracker.setPlayerVolume(lastVolume);
                Logger.verbose(TAG, "moat setPlayerVolume for adid %d, volume: %f", adModel.getId(), lastVolume);
            }
        }
    }

    private WebAdTracker createWebTracker(WebView view, MoatFactory factory) {
        // A null result or any Throwable from Moat turns support off for instances created
        // afterwards and releases this one, and null is returned.
        WebAdTracker tracker = null;
        if (null != view && null != factory) {
            try {
                tracker = factory.createWebAdTracker(view);
                if (null == tracker) {
                    moatSupportState = 0;
                    release();
                    Logger.verbose(TAG, "create WebAdTracker null");
                }
            } catch (Throwable e) {
                moatSupportState = 0;
                release();
                Logger.verbose(TAG, "create WebAdTracker fail %s", e.toString());
                Logger.logException(e);
            }
        }
        return tracker;
    }

    private NativeDisplayTracker createDisplayTracker(View view, MoatFactory factory, Map<String, String> trackingParams, Ad2 adModel, String appIdentifier, String placement, String sdkVersion, String group) {
        NativeDisplayTracker tracker = null;
        // group may be null here, because addMoatParams substitutes UNKNOWN for it.
        if (null != view &&
                null != factory &&
                null != trackingParams &&
                null != adModel &&
                null != appIdentifier && null != placement && null != sdkVersion) {
            try {
                // Params are added before creation because the display tracker receives the map
                // when it is created.
                addMoatParams(trackingParams, sdkVersion, group, placement);
                tracker = factory.createNativeDisplayTracker(view, trackingParams);
                if (null != tracker) {
                    Logger.verbose(TAG, "NativeDisplayTracker is created for adid %d", adModel.getId());
                } else {
                    moatSupportState = 0;
                    release();
                    Logger.verbose(TAG, "create NativeDisplayTracker null");
                }
            } catch (Throwable e) {
                moatSupportState = 0;
                release();
                Logger.verbose(TAG, "create NativeDisplayTracker fail %s", e.toString());
                Logger.logException(e);
            }
        }
        return tracker;
    }

    private ReactiveVideoTracker createVideoTracker(MoatFactory factory, Map<String, String> trackingParams, Ad2 adModel, String appIdentifier, String placement, String sdkVersion, String group) {
        ReactiveVideoTracker tracker = null;
        if (null != factory &&
                null != trackingParams &&
                null != adModel &&
                null != appIdentifier &&
                null != placement &&
                null != sdkVersion) {
            try {
                // The plugin is built from pluginName, which create() replaces with the partner
                // code. Params are added only once a tracker exists, and trackVideoAd sends them
                // later.
                tracker = (ReactiveVideoTracker) factory.createCustomTracker(new ReactiveVideoTrackerPlugin(pluginName));
                if (null != tracker) {
                    addMoatParams(trackingParams, sdkVersion, group, placement);
                    Logger.verbose(TAG, "NativeVideoTracker is created for adid %d", adModel.getId());
                } else {
                    moatSupportState = 0;
                    release();
                    Logger.verbose(TAG, "create NativeVideoTracker null");
                }
            } catch (Throwable e) {
                moatSupportState = 0;
                release();
                Logger.verbose(TAG, "create NativeVideoTracker fail %s", e.toString());
                Logger.logException(e);
            }
        }
        return tracker;
    }


    @VisibleForTesting
    void addMoatParams(Map<String, String> trackingParams, String sdkVersion, String group, String placement) {
        // Without a config, or without its "info" object, trackingParams is left unchanged.
        if (null == moatConfig) {
            return;
        }
        JSONObject config = moatConfig.optJSONObject("info");
        if (null == config) {
            return;
        }

        Iterator<String> keys = config.keys();
        JSONObject adData = adModel.getAdJson();

        try {
            JSONObject params;
            if (null == adData) {
                params = new JSONObject();
            } else {
                // The ad JSON is copied through its string form, so the PLACEMENT and GROUP keys
                // added next never reach the ad model's own object.
                params = new JSONObject(adData.toString());
            }
            // "placement".toUpperCase() yields the key PLACEMENT. For example, a blank placement
            // is stored as PLACEMENT with the value UNKNOWN.
            params.put("placement".toUpperCase(), StringUtils2.isBlank(placement) ? "UNKNOWN" : placement);
            params.put("group".toUpperCase(), StringUtils2.isBlank(group) ? "UNKNOWN" : group);

            while (keys.hasNext()) {
                String key = keys.next();
                // The macros in each template value under info are filled from the SDK settings'
                // macro values and from params, and the result is stored under the same key in
                // trackingParams.
                String macroed =
                        TrackingUtils.replaceMacros(
                                config.optString(key),
                                I2WApi.getInstance(context).getSettings().getMacroValues(),
                                JsonParams.parse(params.toString()));
                trackingParams.put(key, macroed);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void release() {
        // stopTracking runs first, but off the main thread it is only posted. The fields cleared
        // below may therefore already be null when stopTrackers runs, which is why it falls back
        // to an adid of 0.
        stopTracking();
        context = null;
        adModel = null;
        moatFactory = null;
        moatConfig = null;
    }

    private void stopTrackers() {
        if (isTracking) {
            int aid = (null != adModel) ? adModel.getId() : 0;
            // Only one of the three trackers can be non-null, so the else-if chain stops whichever
            // one exists.
            if (null != videoTracker) {
                videoTracker.stopTracking();
                videoTracker = null;
                Logger.verbose(TAG, "NativeVideoTracker stopTracking for adid %d", aid);
            } else if (null != displayTracker) {
                displayTracker.stopTracking();
                displayTracker = null;
                Logger.verbose(TAG, "NativeDisplayTracker stopTracking for adid %d", aid);
            } else if (null != webTracker) {
                webTracker.stopTracking();
                webTracker = null;
                Logger.verbose(TAG, "WebAdTracker stopTracking for adid %d", aid);
            }
            // Resetting lastVolume makes the first volume state of a new session be sent again.
            lastVolume = -1;
            isTracking = false;
        }
    }

    public static boolean isMoatSupported() {
        // The result is cached in moatSupportState, so the check runs only while the state is
        // still -1. Below Lollipop support is off; otherwise it is on if constructing MoatOptions
        // throws nothing.
        if (moatSupportState == -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                moatSupportState = 0;
            } else {
                try {
                    MoatOptions moatOptions = new MoatOptions();
                    moatSupportState = 1;
                } catch (Throwable e1) {
                    moatSupportState = 0;
                }
            }
            Logger.warn("is support moat sdk " + (moatSupportState == 1));
        }
        return 1 == moatSupportState;
    }

    /**
     * The last level passed to setPlayerVolume, or -1 when none has been sent in the current
     * session.
     */
    private double lastVolume = -1;

    /**
     * Returns the "moat2" array from the ad's third-party config, or null when the ad, its config
     * or that entry is missing.
     */
    public static JSONArray getMoat2Config(Ad2 ad2) {
        if (null == ad2 || null == ad2.getThirdPartyConfig()) {
            return null;
        }
        return ad2.getThirdPartyConfig().optJSONArray("moat2");
    }

    /**
     * Returns null unless context, ad and config are all present and partnerCode is non-empty.
     * VPAID formats are always tracked; others are sampled by ratio, so a ratio of 0.25 tracks
     * about one ad in four and a missing ratio tracks none.
     */
    public static MoatTracker create(Context context, Handler handler, Ad2 ad2, ImpressionTracker.AdType adType, JSONObject moatConfig) {
        MoatTracker tracker = null;
        if (context != null && null != ad2 && null != moatConfig) {
            String partnerCode = moatConfig.optString("partnerCode", "");
            if (!partnerCode.isEmpty() && (ad2.getFormat().toString().contains("VPAID")
                    || (new Random()).nextDouble() < moatConfig.optDouble("ratio", 0))) {
                tracker = new MoatTracker(context, handler, ad2, adType);
                // pluginName and moatConfig are set after construction, which the constructor
                // allows because it never reads them; they are first used when startTracking
                // builds a tracker.
                tracker.pluginName = partnerCode;
                tracker.moatConfig = moatConfig;
            }
        }
        return tracker;
    }
}
