/*
 * Tracks one ad's impression lifecycle on the main thread. View, playback and page events arrive
 * through the public methods and are passed on to the registered ImpressionTarget objects,
 * EventCallback listeners and the ad event listener. tryReportEvent decides which events count,
 * once per session for most types. A Handler on the main looper drives three delayed tasks: a
 * viewable-impression report, a 500 ms volume poll while unmuted, and an off-screen flush. Ending
 * a session through fireOffScreenTimeout either starts a new session with a fresh token for
 * repeatable ads or deactivates the tracker, after which the active-guarded methods do nothing.
 */
package com.elderix.sdk.ui.impression;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.ui.view.AdView2;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.PlaybackListener;
import com.elderix.sdk.util.DeviceState;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as the player's PlaybackListener, so playback calls pulse, reset, onPause and onResume
 * here; of these, only pulse does any work.
 */
public class ImpressionTracker implements PlaybackListener {
    public enum AdType {
        VIDEO, IMAGE, WEBVIEW
    }

    /**
     * Each method has an empty default, so an implementer overrides only the callbacks it needs.
     */
    public interface StateListener {
        default void onLoaded() {
        }

        default void onOverlaysDetected(List<String> overlays) {
        }

        default void onShown() {
        }

        default void onHidden() {
        }

        default void onPaused() {
        }

        default void onResumed() {
        }

        default void onCompleted() {
        }

        default void onSkipped() {
        }

        default void onClicked() {
        }

        default void onFailed() {
        }

        default void onExpand() {
        }

        default void onCollapse() {
        }

        default void onFullScreenEnter() {
        }

        default void onFullScreenExit() {
        }

        default void onCountdownTick() {
        }

        default void onImages(List<String> images) {
        }

        default void onMute() {
        }

        default void onReplay() {
        }

        default void onSkip() {
        }

        default void onVideoCompleted() {
        }
    }

    /**
     * isTracking, isReady and getName are the only abstract methods; the rest default to no-ops,
     * so a target implements just the events it measures.
     */
    public interface ImpressionTarget {
        default void attachTo(View object) {
        }

        default void detachFrom(View object) {
        }

        public boolean isTracking();

        default void onReplay() {
        }

        default void stopTracking() {
        }

        default void onVideoResumed(int position) {
        }

        default void onVideoSkipped(int position) {
        }

        default void onVolumeChanged(int position, double volume) {
        }

        default void onMuted(int position, double volume) {
        }

        default void onUnmuted(int position, double volume) {
        }

        default void onVideoLoaded() {
        }

        default void onVideoStarted(int position) {
        }

        default void onProgress(int position) {
        }

        default void onVideoPaused(int position) {
        }

        default void onClick() {
        }

        default void release() {
        }

        default void setDuration(int duration) {
        }

        default void onVideoCompleted(int position) {
        }

        default void onVideoStopped(int position) {
        }

        public boolean isReady();

        default void startTracking(boolean muted) {
        }

        default void setExtraTag(String string) {
        }

        default void setTag(String string) {
        }

        public String getName();

        default void onReloadNeeded() {
        }

        default void submit() {
        }

        default void updateVisibleOffset(int offset, double fraction) {
        }
    }

    /**
     * Called by fireOffScreenTimeout at the start of each session end, before the targets are
     * stopped, while the tracker is active.
     */
    public interface TimeoutListener {
        public void onTimeout();
    }

    /**
     * onImpression fires when IMPRESSION is first reported in a session and onReport when
     * VIEWABLE_IMPRESSION is; both receive the token of the current session.
     */
    public interface EventCallback {
        public void onImpression(String impressionToken);

        public void onReport(String impressionToken);
    }

    /**
     * Event types already reported in the current session; it is cleared when a repeatable ad
     * starts a new session, which lets one-shot events fire again.
     */
    private Set<EventType> impressionEvents = new HashSet();
    private Ad2 adModel = null;
    private Handler handler = null;
    private Context context = null;
    private AdViewFactory.AdEventListener adListener = null;
    private TimeoutListener timeoutListener = null;
    private List<ImpressionTarget> trackers = null;
    private List<EventCallback> callbacks = null;
    private String adId = null;
    /**
     * Stays null until setAdId; it is then adId plus a two-digit session index and is rebuilt for
     * each new session.
     */
    private String impressionToken = null;
    private String primaryTag = null;
    private String secondaryTag = null;
    private AdView2 adView = null;
    /**
     * The constructor replaces this from the config; this class only exposes it through
     * getVisibleThreshold.
     */
    private int visibleThreshold = 50;
    private int currentPosition = 0;
    /**
     * -1 means the duration is unknown; reportVideoProgress sends nothing while the duration is
     * zero or less.
     */
    private int duration = -1;
    /**
     * This flag and the slot, count, mode and time fields below are only stored here and passed
     * as-is to reportAdEvent.
     */
    private int reportFlag = 1;
    /**
     * Wraps from 99 back to 0 so that the token suffix stays two digits.
     */
    private int sessionIndex = 0;
    private int viewableSlot = 1;
    private int viewableCount = 1;
    private int mode = 0;
    /**
     * Milliseconds that markOffScreen waits before ending the session; see markOffScreen for zero
     * and negative values.
     */
    private long flushInterval = 0L;
    /**
     * Milliseconds that startViewableTimer waits before reporting VIEWABLE_IMPRESSION; the
     * constructor takes it from the config.
     */
    private long viewableDelay = 2000L;
    private boolean isVideoFormat = false;
    private long startTime = -1L;
    private long endTime = -1L;
    private long elapsedTime = -1L;
    private long totalTime = -1L;
    /**
     * True while viewabilityCheck is posted; it keeps a second poll loop from starting and tells
     * the loop to stop when cleared.
     */
    private boolean timerRunning = false;
    private boolean repeatable = false;
    private boolean viewableEnabled = true;
    /**
     * True while viewableImpressionRunnable is queued, so that repeated starts do not push the
     * report back.
     */
    private boolean viewableTimerPending = false;
    /**
     * Changed only by setImpressionSent and by a new session; it is passed to reportAdEvent.
     */
    private boolean impressionSent = false;
    /**
     * Once set by destroy, fireOffScreenTimeout neither restarts targets nor starts a new session.
     */
    private boolean destroyed = false;
    private boolean debugEnabled = SdkConfig.developBuild && SdkConfig.sandboxMode;
    /**
     * Makes markOnScreen and markOffScreen act only on a change of state.
     */
    private boolean onScreen = false;
    /**
     * Cleared when a non-repeatable session ends or on destroy; most methods then return without
     * effect.
     */
    private boolean active = true;
    /**
     * Passed to every startTracking call.
     */
    private boolean silentStart = true;


    /**
     * Posted by markOffScreen after flushInterval; markOnScreen and destroy remove it.
     */
    private Runnable offScreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (ImpressionTracker.this.debugEnabled) {
                Logger.warn(this.toString() + "mOffScreenTimer timeout");
            }
            ImpressionTracker.this.fireOffScreenTimeout();
        }
    };
    // Re-posts itself every 500 ms while the timer is running and the tracker is active.
    private Runnable viewabilityCheck = new Runnable() {
        @Override
        public void run() {
            try {
                // A null context means destroy ran; in each stop case the loop ends without
                // reposting, and clearing timerRunning lets scheduleViewabilityCheck start it
                // again.
                if (ImpressionTracker.this.context == null || !ImpressionTracker.this.timerRunning || !ImpressionTracker.this.active) {
                    ImpressionTracker.this.timerRunning = false;
                    return;
                }

                // Each tick sends the current device volume ratio to every target as
                // onVolumeChanged at the current position.
                float volumeRatio = DeviceState.getVolumeRatio(ImpressionTracker.this.context);
                ImpressionTracker.this.notifyTrackersVolume(volumeRatio);
                
                ImpressionTracker.this.handler.postDelayed(ImpressionTracker.this.viewabilityCheck, 500L);
            }
            catch (Exception e) {
                // On failure the loop stops, so timerRunning is not left true with nothing posted.
                Logger.logException(e);
                ImpressionTracker.this.timerRunning = false;
            }
        }
    };
    /**
     * Clears the pending flag first so a later startViewableTimer can post again; the callbacks
     * get onReport only the first time VIEWABLE_IMPRESSION is reported in the session.
     */
    private Runnable viewableImpressionRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ImpressionTracker.this.viewableTimerPending = false;
                if (ImpressionTracker.this.tryReportEvent(EventType.VIEWABLE_IMPRESSION)) {
                    Iterator<EventCallback> iterator = ImpressionTracker.this.callbacks.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onReport(ImpressionTracker.this.impressionToken);
                    }
                }
            }
            catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * The context and ad must be non-null, since both are dereferenced here. Video formats take
     * the threshold and delay from the video-specific getters and other formats from the general
     * ones. The handler uses the main looper, so every posted task runs on the main thread.
     */
    public ImpressionTracker(Context context, AdConfig2 adConfig2, Ad2 ad2, AdViewFactory.AdEventListener adEventListener) {
        this.context = context;
        this.adModel = ad2;
        this.adListener = adEventListener;
        this.handler = new Handler(context.getMainLooper());
        this.repeatable = this.adModel.isRepeatable();
        this.isVideoFormat = AdFormat.isVideo(this.adModel.getFormat());
        this.trackers = new ArrayList();
        this.callbacks = new ArrayList();
        if (this.isVideoFormat) {
            this.visibleThreshold = adConfig2.getVideoVisibleThreshold();
            this.viewableDelay = adConfig2.getVideoViewableDelay();
        } else {
            this.visibleThreshold = adConfig2.getVisibleThreshold();
            this.viewableDelay = adConfig2.getViewableDelay();
        }
        this.viewableEnabled = adConfig2.isViewableEnabled();
    }

    /**
     * A callback added after deactivation is dropped without notice.
     */
    public void addCallback(EventCallback callback) {
        if(this.active) {
            this.callbacks.add(callback);
        }
    }

    /**
     * Returns false for a null target or an inactive tracker. A new target gets any tags already
     * set, so tags may be set before or after targets are added.
     */
    public boolean addTracker(ImpressionTarget tracker) {
        if(this.active && tracker != null) {
            if(this.primaryTag != null) {
                tracker.setTag(this.primaryTag);
            }
            if(this.secondaryTag != null) {
                tracker.setExtraTag(this.secondaryTag);
            }
            this.trackers.add(tracker);
            return true;
        }
        return false;
    }

    public void setFlushInterval(long interval) {
        this.flushInterval = interval;
    }

    public void setTimeoutListener(TimeoutListener listener) {
        if(this.active) {
            this.timeoutListener = listener;
        }
    }

    /**
     * Must be called before anything is reported, because the token depends on adId; for example
     * "abc" with session 0 gives "abc_00".
     */
    public void setAdId(String adId) {
        this.adId = adId;
        this.impressionToken = this.buildImpressionToken();
    }

    public String getImpressionToken() {
        return this.impressionToken;
    }

    public void setReportFlag(int flag) {
        this.reportFlag = flag;
    }

    /**
     * Ends the current session. It is reached when the off-screen flush fires, directly from
     * markOffScreen when flushInterval is 0, and from destroy.
     */
    public void fireOffScreenTimeout() {
        try {
            if(this.debugEnabled) {
                Logger.warn(this.toString() + "offScreenTimeout");
            }
            if(this.active) {
                if(this.timeoutListener != null) {
                    this.timeoutListener.onTimeout();
                }

                if(this.isVideoFormat) {
                    // Sent before currentPosition is reset below, so the final report carries the
                    // last pulsed position.
                    this.reportVideoProgress(this.currentPosition);

                    Iterator<ImpressionTarget> timeIterator = this.trackers.iterator();
                    while(timeIterator.hasNext()) {
                        timeIterator.next().onVideoStopped(this.currentPosition);
                    }
                }

                Iterator<ImpressionTarget> iterator = this.trackers.iterator();
                while(iterator.hasNext()) {
                    ImpressionTarget tracker = iterator.next();
                    tracker.stopTracking();
                    // After destroy the targets are still stopped but are not started again.
                    if(this.destroyed || !tracker.isReady()) {
                        continue;
                    }
                    // Ready targets restart right away so that the next session is measured.
                    tracker.startTracking(this.silentStart);
                }

                this.currentPosition = 0;
                // Repeatable ads start a new session with a fresh token instead of deactivating.
                if(this.repeatable && !this.destroyed) {
                    // Clearing the reported events and the sent flag lets IMPRESSION,
                    // VIEWABLE_IMPRESSION and VIDEO_VIEW fire again under the new token.
                    this.impressionEvents.clear();
                    this.impressionSent = false;
                    // For example, session 99 wraps to 0, so the token goes from "abc_99" to
                    // "abc_00".
                    ++this.sessionIndex;
                    if(this.sessionIndex > 99) {
                        this.sessionIndex = 0;
                    }

                    this.impressionToken = this.buildImpressionToken();
                } else {
                    // A non-repeatable or destroyed tracker deactivates here, which turns the
                    // guarded methods into no-ops.
                    this.active = false;
                }
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
    }

    @VisibleForTesting
    public String buildImpressionToken() {
        // Pads the index to two digits, so session 7 gives "_07"; a null adId becomes the text
        // "null" through string concatenation.
        return this.adId + "_" + String.format("%02d", new Object[] { this.sessionIndex });
    }

    /**
     * Calls tryReportEvent for VIDEO_VIEW, which is not an always-allowed type, so only one report
     * goes out per session. The event is marked as reported even when the duration is unknown and
     * nothing is sent.
     */
    private void reportVideoProgress(int currentPosition) {
        if(this.context == null) {
            return;
        }

        if(!this.tryReportEvent(EventType.VIDEO_VIEW)) {
            return;
        }

        if(this.duration <= 0) {
            return;
        }

        int progress;
        if(currentPosition <= 0) {
            progress = 0;
        } else {
            // Rounds the percentage up: position 1000 of a 3000 duration gives ceil(33.33) = 34,
            // and a position past the duration gives more than 100.
            progress = (int)Math.ceil(100.0F * currentPosition / this.duration);
        }

        I2WApi.getInstance(this.context).reportAdEvent(this.impressionToken, this.primaryTag, this.impressionSent, this.adModel, this.reportFlag, currentPosition, progress, this.duration, this.startTime, this.viewableSlot, this.viewableCount, this.endTime, this.elapsedTime, this.mode, this.totalTime);
    }

    @Override
    public void pulse(int time) {
        if(this.active) {
            this.currentPosition = time;
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onProgress(this.currentPosition);
            }
        }
    }

    @Override
    public void reset() {
    }

    public void reportCustomEventImpression() {
        if(this.active) {
            this.adListener.reportCustomEventImpression(this.impressionToken);
        }
    }

    public void notifyVideoPaused() {
        if(this.active) {
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onVideoStarted(this.currentPosition);
            }
        }
    }

    public void notifyVideoResumed() {
        if(this.active) {
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onVideoPaused(this.currentPosition);
            }

            this.cancelViewabilityCheck();
        }
    }

    public void notifyVideoCompleted() {
        if(this.active) {
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onVideoResumed(this.currentPosition);
            }
        }
    }

    public void notifyVideoSkipped() {
        if(this.active) {
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onVideoSkipped(this.currentPosition);
            }
        }
    }

    public void notifyVideoStarted() {
        if(this.active) {
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onVideoLoaded();
            }
        }
    }

    /**
     * Attaches and starts each target that is not yet tracking, sends IMPRESSION to the callbacks
     * once per session, and tells the ad listener. With viewability off, the ad counts as on
     * screen at once.
     */
    public void onViewShown(View view) {
        if(this.active) {
            Iterator<ImpressionTarget> trackerIterator = this.trackers.iterator();
            while(trackerIterator.hasNext()) {
                ImpressionTarget tracker = trackerIterator.next();
                // Targets already tracking are skipped: they are neither attached nor started
                // again.
                if(tracker.isTracking()) {
                    continue;
                }
                tracker.attachTo(view);
                tracker.startTracking(this.silentStart);
            }

            if(this.tryReportEvent(EventType.IMPRESSION)) {
                Iterator<EventCallback> callbackIterator = this.callbacks.iterator();
                while(callbackIterator.hasNext()) {
                    callbackIterator.next().onImpression(this.impressionToken);
                }
            }

            if(this.adListener != null) {
                this.adListener.onAdShown();
            }

            if(!this.isViewableEnabled()) {
                this.markOnScreen();
            }
        }
    }

    /**
     * With viewability off, detaching counts as going off screen, which can end the session
     * through markOffScreen; with it on, only the pending viewable report is cancelled.
     */
    public void onViewDetached() {
        if(this.active) {
            if(!this.isViewableEnabled()) {
                this.markOffScreen();
            } else {
                this.cancelViewableTimer();
            }

            this.cancelViewabilityCheck();
            if(this.adListener != null) {
                this.adListener.onAdClosed();
            }
        }
    }

    /**
     * Reports at the full duration, so a known duration d gives ceil(100 * d / d) = 100 percent.
     */
    public void reportCompletion(int position) {
        if(this.active) {
            int duration = this.duration;
            this.reportVideoProgress(duration);
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onVideoCompleted(duration);
            }

            this.cancelViewabilityCheck();
        }
    }

    private void cancelViewabilityCheck() {
        if(this.handler != null && this.timerRunning) {
            this.handler.removeCallbacks(this.viewabilityCheck);
            this.timerRunning = false;
        }
    }

    /**
     * The first tick runs 500 ms later; the timerRunning check keeps a second call from starting a
     * parallel loop.
     */
    public void scheduleViewabilityCheck() {
        if(this.active && this.handler != null && !this.timerRunning) {
            this.timerRunning = true;
            this.handler.postDelayed(this.viewabilityCheck, 500L);
        }
    }

    /**
     * Not guarded by active. Volume polling stops while muted, and reportUnmute restarts it.
     */
    public void reportMute() {
        if(this.adListener != null) {
            this.adListener.reportMute(this.impressionToken);
        }

        this.cancelViewabilityCheck();
    }

    public void reportUnmute() {
        if(this.adListener != null) {
            this.adListener.reportUnmute(this.impressionToken);
        }

        this.scheduleViewabilityCheck();
    }

    /**
     * The volume ratio is read once and sent to all targets; polling then stops until an unmute
     * schedules it again.
     */
    public void notifyTrackersMuted() {
        if(this.active) {
            double volumeRatio = DeviceState.getVolumeRatio(this.context);

            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onMuted(this.currentPosition, volumeRatio);
            }

            this.cancelViewabilityCheck();
        }
    }

    public void notifyTrackersUnmuted() {
        if(this.active) {
            double volumeRatio = DeviceState.getVolumeRatio(this.context);

            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().onUnmuted(this.currentPosition, volumeRatio);
            }

            this.scheduleViewabilityCheck();
        }
    }

    private void notifyTrackersVolume(double volumeRatio) {
        Iterator<ImpressionTarget> iterator = this.trackers.iterator();
        while(iterator.hasNext()) {
            iterator.next().onVolumeChanged(this.currentPosition, volumeRatio);
        }
    }

    /**
     * Not guarded by active, so after a non-repeatable session ends, clicks still reach any
     * remaining targets and the listener.
     */
    public void reportClick() {
        Iterator<ImpressionTarget> iterator = this.trackers.iterator();
        while(iterator.hasNext()) {
            iterator.next().onClick();
        }

        if(this.adListener != null) {
            this.adListener.reportClick(this.impressionToken);
        }
    }

    public void reportReplay() {
        Iterator<ImpressionTarget> iterator = this.trackers.iterator();
        while(iterator.hasNext()) {
            iterator.next().onReplay();
        }

        if(this.adListener != null) {
            this.adListener.reportReplay(this.impressionToken);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public boolean isViewableEnabled() {
        return this.viewableEnabled;
    }

    /**
     * Posts the viewable report once. While a report is pending, repeat calls do nothing, so the
     * delay is never restarted; the removeCallbacks ensures at most one queued copy.
     */
    public void startViewableTimer() {
        if(this.active && this.handler != null && this.isViewableEnabled()) {
            if(!this.viewableTimerPending) {
                this.viewableTimerPending = true;
                this.handler.removeCallbacks(this.viewableImpressionRunnable);
                this.handler.postDelayed(this.viewableImpressionRunnable, this.viewableDelay);
            }
        }
    }

    public void cancelViewableTimer() {
        if(this.handler != null && this.isViewableEnabled() && (this.viewableTimerPending)) {
            this.handler.removeCallbacks(this.viewableImpressionRunnable);
            this.viewableTimerPending = false;
        }
    }

    public void onAdError(String message) {
        if(this.active && this.adListener != null) {
            this.adListener.reportAdError(message);
        }
    }

    public boolean isImpressionSent() {
        return this.impressionSent;
    }

    public void setImpressionSent(boolean impressionSent) {
        this.impressionSent = impressionSent;
    }

    /**
     * Stored for the progress percentage and passed on to each target.
     */
    public void setDuration(int duration) {
        if(this.active) {
            this.duration = duration;

            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                iterator.next().setDuration(this.duration);
            }
        }
    }

    /**
     * Updates the existing targets now; addTracker applies the tag to targets added later.
     */
    public void setPrimaryTag(@NonNull String tag) {
        if(this.active) {
            this.primaryTag = tag;
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                ImpressionTarget tracker = iterator.next();
                if(this.primaryTag != null) {
                    tracker.setTag(this.primaryTag);
                }
            }
        }
    }

    public void setSecondaryTag(@NonNull String tag) {
        if(this.active) {
            this.secondaryTag = tag;
            Iterator<ImpressionTarget> iterator = this.trackers.iterator();
            while(iterator.hasNext()) {
                ImpressionTarget tracker = iterator.next();
                if(this.secondaryTag != null) {
                    tracker.setExtraTag(this.secondaryTag);
                }
            }
        }
    }

    /**
     * Coming back on screen removes any pending off-screen flush, so an absence shorter than
     * flushInterval keeps the session alive.
     */
    public void markOnScreen() {
        if(this.active) {
            if(!this.onScreen) {
                this.onScreen = true;
                if(this.debugEnabled) {
                    Logger.warn(this.toString() + "onScreen");
                }
                if(this.handler != null) {
                    this.handler.removeCallbacks(this.offScreenRunnable);
                }
            }
        }
    }

    /**
     * Acts only on the change from on screen to off screen. It drops any pending viewable report
     * and then schedules the session end; for example, with flushInterval 3000 the session ends 3
     * s later unless markOnScreen runs first.
     */
    public void markOffScreen() {
        if(this.active) {
            if(this.onScreen) {
                this.onScreen = false;
                if(this.debugEnabled) {
                    Logger.warn(this.toString() + "onOffScreen");
                }

                if(this.handler != null && this.isViewableEnabled()) {
                    this.handler.removeCallbacks(this.viewableImpressionRunnable);
                    this.viewableTimerPending = false;
                }

                // A negative interval never flushes; zero flushes at once.
                if(this.flushInterval >= 0L) {
                    if(this.flushInterval == 0L) {
                        this.fireOffScreenTimeout();
                    } else if(this.handler != null) {
                        this.handler.postDelayed(this.offScreenRunnable, this.flushInterval);
                    }
                }
            }
        }
    }

    public void attachView(View view) {
        Iterator<ImpressionTarget> iterator = this.trackers.iterator();
        while(iterator.hasNext()) {
            iterator.next().detachFrom(view);
        }
    }

    /**
     * destroyed is set first so that fireOffScreenTimeout deactivates instead of starting a new
     * session, and the timers are removed so no queued task runs later. The context and handler
     * are cleared only after the final progress report, which needs the context.
     */
    public void destroy() {
        this.destroyed = true;
        if(this.handler != null) {
            this.handler.removeCallbacks(this.offScreenRunnable);
            this.cancelViewableTimer();
            this.cancelViewabilityCheck();
        }

        this.fireOffScreenTimeout();

        Iterator<ImpressionTarget> iterator = this.trackers.iterator();
        while(iterator.hasNext()) {
            iterator.next().release();
        }

        this.trackers.clear();
        this.context = null;
        this.handler = null;
        this.adView = null;
        this.active = false;
    }

    /**
     * Returns true the first time a type is seen in the session and records it; after that, only
     * the types in isAlwaysAllowedEvent return true. For example, IMPRESSION twice gives true then
     * false, and CLICK twice gives true, true. It always returns false once inactive.
     */
    public boolean tryReportEvent(EventType eventType) {
        if(!this.active) {
            return false;
        }

        boolean report = false;
        if(!this.impressionEvents.contains(eventType)) {
            report = true;
        }

        if(report) {
            this.impressionEvents.add(eventType);
        } else {
            report = this.isAlwaysAllowedEvent(eventType);
        }
        return report;
    }

    // Events that may be reported more than once per session.
    private boolean isAlwaysAllowedEvent(EventType eventType) {
        boolean allowed;
        switch(eventType) {
            case CLICK:
            case CLICK_TRACKING:
            case AD_MARKER_CLICK:
            case PROGRESS:
            case MUTE:
            case UNMUTE:{
                allowed = true;
                break;
            }
            default: {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    public int getVisibleThreshold() {
        return this.visibleThreshold;
    }

    public long getViewableDelay() {
        return this.viewableDelay;
    }

    /**
     * When the view first attaches, the ad listener is asked to retry; a null listener is only
     * logged in develop builds.
     */
    public void setAdView(AdView2 adView) {
        this.adView = adView;
        if(this.adView != null) {
            this.adView.setFirstAttachListener(new AdView2.AdViewCallback() {
                @Override
                public void onFirstAttach() {
                    if(ImpressionTracker.this.adListener != null) {
                        ImpressionTracker.this.adListener.onRetry();
                    } else if(SdkConfig.developBuild) {
                        Logger.warn(this.toString() + " mADViewListener is null");
                    }
                }
            });
        }
    }

    public void setSilentStart(boolean silentStart) {
        this.silentStart = silentStart;
    }

    public void setViewableSlot(int viewableSlot) {
        this.viewableSlot = viewableSlot;
    }

    public void setViewableCount(int viewableCount) {
        this.viewableCount = viewableCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Used as the prefix of the debug log lines; it returns an empty string when there is no ad
     * model, and uses the fallback id when getId returns -1.
     */
    @Override
    public String toString() {
        String result = "";
        if (this.adModel != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("ID[");
            builder.append(this.adModel.getId() != -1 ? String.valueOf(this.adModel.getId()) : String.valueOf(this.adModel.getFallbackId()));
            builder.append("]FORMAT[");
            builder.append(this.adModel.getFormat().toString());
            builder.append("]FLUSH[");
            builder.append(String.valueOf(this.flushInterval));
            builder.append("]REPEAT[");
            builder.append(String.valueOf(this.repeatable));
            builder.append("]DESTROY[");
            builder.append(String.valueOf(this.destroyed));
            builder.append("]TKN[");
            builder.append(this.impressionToken);
            builder.append("]");
			
            for(ImpressionTarget tracker : this.trackers) {
                builder.append(tracker.getName());
                builder.append("[true]");
            }
			
            builder.append("=>\t");
            result = builder.toString();
        }
        return result;
    }

    /**
     * Only stored and read through its accessors in this class.
     */
    private boolean playbackTracked = false;

    /**
     * The placement id serves as the primary tag given to the targets.
     */
    public void setPlacementId(String placementId) {
        setPrimaryTag(placementId);
    }

    public String getKey() {
        return getImpressionToken();
    }

    /**
     * onResume and onPause are empty here, so this method and onEnterBackground have no effect.
     */
    public void onEnterForeground() {
        onResume();
    }

    public void onEnterBackground() {
        onPause();
    }

    /**
     * Goes through reportMute, which also stops the volume poll.
     */
    public void onPauseRequested() {
        reportMute();
    }

    public void onResumeRequested() {
        reportUnmute();
    }

    public void setProgress(int position) {
        pulse(position);
    }

    /** The player is ready at the given position. */
    public void onVideoReady(int position) {
        pulse(position);
    }

    /**
     * MUTE is always allowed, so this only records the event; the result is ignored and nothing
     * reaches targets or listeners.
     */
    public void notifyMuted() {
        tryReportEvent(EventType.MUTE);
    }

    public void notifyUnmuted() {
        tryReportEvent(EventType.UNMUTE);
    }

    public void onMute() {
        notifyMuted();
    }

    public void onMuted() {
        notifyMuted();
    }

    public void onUnmute() {
        notifyUnmuted();
    }

    public void onUnmuted() {
        notifyUnmuted();
    }

    /**
     * REPLAY is not always allowed, so only the first call in a session records it; nothing else
     * happens.
     */
    public void onReplay() {
        tryReportEvent(EventType.REPLAY);
    }

    public void onPlaybackStarted() {
        notifyVideoStarted();
    }

    public void onPlaybackResumed() {
        notifyVideoResumed();
    }

    public void notifyVideoStopped() {
        notifyVideoPaused();
    }

    public boolean isPlaybackTracked() {
        return playbackTracked;
    }

    public void setPlaybackTracked(boolean playbackTracked) {
        this.playbackTracked = playbackTracked;
    }

    /** An event a VPAID page sent, as JSON: its "type" names the event to report. */
    public void sendEvent(String json) {
        try {
            // A missing "type" gives an empty string, which matches no constant name, so nothing
            // is reported.
            String type = new org.json.JSONObject(json).optString("type", "");
            for (EventType eventType : EventType.values()) {
                // The match ignores case, so "impression" selects IMPRESSION.
                if (eventType.name().equalsIgnoreCase(type)) {
                    // The impressions reach the callbacks as onViewShown and the viewable timer
                    // send them, which then find them reported.
                    if (tryReportEvent(eventType) && (eventType == EventType.IMPRESSION || eventType == EventType.VIEWABLE_IMPRESSION)) {
                        Iterator<EventCallback> iterator = this.callbacks.iterator();
                        while (iterator.hasNext()) {
                            EventCallback callback = iterator.next();
                            if (eventType == EventType.IMPRESSION) {
                                callback.onImpression(this.impressionToken);
                            } else {
                                callback.onReport(this.impressionToken);
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Malformed JSON is logged and otherwise ignored.
            Logger.logException(e);
        }
    }

    /** A page asked to open its click-through. */
    public void openUrl(String json) {
        reportCustomEventImpression();
    }

    /** A click on the ad: reported as reportClick reports it. */
    public void onAdClicked() {
        reportClick();
    }

    public void onPlayerEvent(String json) {
        sendEvent(json);
    }
}
