/*
 * Keeps ads for one placement preloaded and serves them into an ad break whose progress is tracked
 * in an AdBreakState. prepare runs doSetup, which reads the serving config, the placement group
 * and the per-placement preload cap from I2WApi and builds the break state, then calls preload.
 * preload asks I2WApi to fetch up to the remaining count, capped by maxPreload, and re-posts
 * itself on a main-looper Handler until its time window closes. request and requestWithListener
 * stop the pending preload, redo setup if an earlier one failed, fetch an ad and record it in the
 * break state. The posted runnable takes the same instance lock as the synchronized methods, and
 * destroy ends the preloader permanently.
 */
package com.elderix.sdk.layout;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.adbreak.AdBreakState;
import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.listener.AdFilter;
import com.elderix.sdk.listener.PreloadListener;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.model.PlacementGroup;
import com.elderix.sdk.playback.AdRequestManager;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.playback.TransferCounter;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;

public class AdPreloader {
    /**
     * Set only by destroy. Once true, setup fails with code 7, no pass preloads, and no ad is
     * requested or delivered.
     */
    private boolean canceled = false;
    /**
     * Progress of the current break. It is non-null whenever ready is true, because doSetup sets
     * ready only after AdBreakState.create returns non-null.
     */
    private AdBreakState adCache = null;
    private CEAdBreak adBreak = null;
    /**
     * Set by enableAdBreak. When false, doSetup ignores the caller's CEAdBreak and builds a
     * default one.
     */
    private boolean hasAdBreak = false;
    private Context context = null;
    private I2WApi adManager = null;
    private AdConfig2 servingConfig = null;
    private GroupConfig hierarchy = null;
    private boolean debug = false;
    /**
     * True while preloadRunnable is posted on the handler, so cancelPreloadTask removes callbacks
     * only when one is pending.
     */
    private boolean scheduled = false;
    private Handler handler = null;
    /**
     * Cleared by cancel and destroy. When false, a preload pass may still send a request but no
     * longer re-posts itself.
     */
    private boolean enabled = true;
    /**
     * Clock time of the first pass that re-posted itself. A value of 0 means the rescheduling
     * window has not started.
     */
    private long firstRequest = 0;
    /**
     * Length in ms of the rescheduling window, counted from firstRequest. doSetup replaces it only
     * when given a non-negative argument.
     */
    private long interval = 60000;
    /**
     * Chooses a 30 s delay between passes instead of 5 s.
     */
    private boolean longDelay = false;
    private String placement = null;
    private String adUnitId = null;
    /**
     * I2WApi clock time of the last preload pass, used for the one-second throttle.
     */
    private long lastRun = 0;
    /**
     * Wall-clock time of the last updateProgress call; it is 0 before the first call.
     */
    private long lastProgress = 0;
    /**
     * Upper bound on how many ads one preload request asks for. doSetup reads it for each
     * placement.
     */
    private int maxPreload = 1;
    private boolean ready = false;
    private Runnable preloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Takes the same monitor as the synchronized methods, so a pass cannot interleave
                // with request, cancel or destroy.
                synchronized (AdPreloader.this) {
                    if (AdPreloader.this.debug) {
                        Logger.warn("preloader [" + AdPreloader.this.scheduled + "][" + AdPreloader.this.enabled + "]");
                    }
                    // Cleared before preload runs, so a pass that re-posts itself sets the flag
                    // back to true.
                    AdPreloader.this.scheduled = false;
                    AdPreloader.this.preload();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * The handler is bound to the main looper, so every posted preload pass runs on the main
     * thread.
     */
    public AdPreloader(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
        this.adManager = I2WApi.getInstance(this.context);
        this.handler = new Handler(this.context.getMainLooper());
    }

    // True when nothing is left to preload: not set up, canceled or the ad break is complete.
    public synchronized boolean isReady() {
        boolean ret = false;
        // ready is tested first, and ready being true implies a built adCache, so isFinished is
        // called only on an existing state.
        if (!this.ready || this.canceled || this.adCache.isFinished()) {
            ret = true;
        }
        if (this.debug && ret && this.adCache != null) {
            Logger.debug(this.adCache.toString(), new Object[0]);
        }
        return ret;
    }

    /**
     * interval is the rescheduling window in ms, and a negative value keeps the current one. The
     * first preload pass runs only when setup returns 0.
     */
    public synchronized void prepare(String placement, CEAdBreak adBreak, long interval) {
        if (doSetup(placement, adBreak, interval) == 0) {
            preload();
        }
    }

    /**
     * Returns 0 on success, otherwise a state code: 6 for a null or unknown placement, 7 after
     * destroy, 12 when the serving config or its placement settings are missing, 5 when the group
     * hierarchy is missing, 11 when serving is off, and 15 when the break state cannot be built.
     * The method does not lock anything itself; the callers shown hold the instance lock.
     */
    int doSetup(String placement, CEAdBreak adBreak, long preloadNextAt) {
        int state = 0;
        if (this.debug) {
            Logger.debug("setup", new Object[0]);
        }
        if (placement == null) {
            this.ready = false;
            if (this.debug) {
                Logger.warn("placement is null");
            }
            return 6;
        }
        // Placement and ad break are stored before the cancel check, so a later retry from request
        // reuses them.
        this.placement = placement;
        if (this.hasAdBreak) {
            this.adBreak = adBreak;
        } else {
            this.adBreak = null;
        }
        if (this.canceled) {
            // Code 7 leaves ready unchanged; destroy already cleared it.
            state = 7;
            if (this.debug) {
                Logger.warn("is canceled");
            }
        } else {
            this.servingConfig = this.adManager.getAdBreakConfig();
            if (this.adManager.getSettings() != null) {
                this.hierarchy = this.adManager.getSettings().getHierarchy();
            }
            if (this.servingConfig == null || this.servingConfig.getPlacementSettings() == null) {
                this.ready = false;
                if (this.debug) {
                    Logger.warn("config not ready");
                }
                return 12;
            }
            PlacementGroup ph;
            if (this.servingConfig.isServing()) {
                if (this.hierarchy == null) {
                    this.ready = false;
                    if (this.debug) {
                        Logger.warn("hierarchy not ready");
                    }
                    return 5;
                }
                ph = this.adManager.getAdCampaign(this.placement);
                if (ph == null) {
                    if (this.debug) {
                        Logger.warn("invalid placement");
                    }
                    this.ready = false;
                    return 6;
                }
                this.adUnitId = ph.getName();
                // The cap is looked up by the group's name, not by the placement string passed in.
                this.maxPreload = this.servingConfig.getPlacementSettings().getSetting(ph.getName()).getMaxPreload();
                if (this.debug) {
                    Logger.debug("max preload [" + this.maxPreload + "]", new Object[0]);
                }
                if (this.adBreak == null) {
                    // Default break used when none is supplied or hasAdBreak is off: type 1 with a
                    // non-skippable period of -1.
                    this.adBreak = new CEAdBreak();
                    this.adBreak.setType(1);
                    this.adBreak.setNonSkippablePeriod(-1L);
                }
                if (preloadNextAt >= 0) {
                    this.interval = preloadNextAt;
                }
                // Every successful setup builds a new AdBreakState, which replaces the progress
                // and recorded ads of the previous one.
                this.adCache = AdBreakState.create(this.adBreak);
                if (this.adCache != null) {
                    this.ready = true;
                    if (this.debug) {
                        Logger.debug("create [" + this.adCache.toString() + "]", new Object[0]);
                    }
                } else {
                    this.ready = false;
                    state = 15;
                }
            } else {
                this.ready = false;
                if (this.debug) {
                    Logger.warn("ad not serving");
                }
                return 11;
            }
        }
        return state;
    }

    public void enableAdBreak() {
        this.hasAdBreak = true;
    }

    public boolean hasAdBreak() {
        return this.hasAdBreak;
    }

    private void preload() {
        if (this.ready && !this.canceled && !this.adCache.isFinished()) {
            long current = this.adManager.getClockTime();
            // Run at most once per second.
            if (current - this.lastRun >= 1000) {
                // lastRun is updated before the work, so a pass that throws still counts toward
                // the throttle.
                this.lastRun = current;
                // The TransferCounter from pickAd, called with no filter, supplies the count and
                // byte total given to setProgress.
                TransferCounter counter = this.adManager.getAdLoader().pickAd(this.adUnitId, (AdFilter) null);
                this.adCache.setProgress(counter.getCount(), counter.getTotalBytes());
                if (this.debug) {
                    Logger.debug(this.adCache.toString(), new Object[0]);
                }
                // Example: with 3 ads remaining and maxPreload 1, the pass sends a preload for 1.
                // With 0 remaining it sends nothing and does not re-post.
                int finalDep = this.adCache.getRemaining();
                if (finalDep != 0) {
                    finalDep = Math.min(finalDep, this.maxPreload);
                    if (this.debug) {
                        Logger.debug("finalDep[" + finalDep + "]", new Object[0]);
                    }
                    InternalRequestInfo irInfo = new InternalRequestInfo();
                    irInfo.setPlacement(this.placement);
                    irInfo.setPreloadCount(finalDep);
                    this.adManager.sendPreload(new InternalRequestInfo[]{irInfo}, 1);
                    // Example with interval 60000: if the first pass re-posts at clock 100000, a
                    // pass at 160000 still re-posts because the gap equals the interval, but one
                    // at 165000 does not.
                    if ((this.firstRequest == 0 || current - this.firstRequest <= this.interval) && this.enabled) {
                        this.scheduled = true;
                        this.handler.postDelayed(this.preloadRunnable, (long) (this.longDelay ? 30000 : 5000));
                        // firstRequest is fixed once, at the first pass that re-posts.
                        if (this.firstRequest == 0) {
                            this.firstRequest = current;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops rescheduling and any pending pass, then runs one last pass. Because enabled is now
     * false, that pass may send a preload request but never re-posts. canceled stays false, so
     * request keeps working.
     */
    public synchronized void cancel() {
        this.enabled = false;
        this.cancelPreloadTask();
        this.preload();
    }

    /**
     * Removes the runnable only when scheduled says one is pending, and clears the flag.
     */
    private void cancelPreloadTask() {
        if (this.scheduled) {
            this.handler.removeCallbacks(this.preloadRunnable);
            this.scheduled = false;
        }
    }

    /**
     * Synchronous fetch. It stops the pending preload first, and if an earlier setup failed it
     * retries with the stored placement, break and interval. A successful ad is recorded in the
     * break state. A code from cancellation or setup goes into errorState.state; otherwise
     * errorState is left to requestAd. Returns null when no ad is obtained.
     */
    public synchronized Ad2 request(String showId, int timeout, AdRequestManager.ServeState errorState, InternalRequestInfo irInfo) {
        Ad2 ad = null;
        this.cancelPreloadTask();
        if (this.canceled) {
            errorState.state = 7;
        } else if (!this.ready) {
            int state = this.doSetup(this.placement, this.adBreak, this.interval);
            if (state != 0) {
                errorState.state = state;
            }
        }
        if (this.ready) {
            ad = this.adManager.getAdLoader().requestAd(showId, this.placement, timeout, null, errorState, irInfo);
            if (ad != null) {
                this.adCache.recordAd(ad);
            }
        }
        if (this.debug) {
            Logger.warn(new StringBuilder().append("request isValid[").append(this.ready).append("]isCancel[").append(this.canceled).append("]success[").append(ad != null).append("]").toString());
        }
        return ad;
    }

    /**
     * Asynchronous fetch. A null listener only stops the pending preload, and a failed setup is
     * reported through onCountChanged with its state code. Otherwise the ad loader calls back
     * later. Both callbacks stop the pending preload and stay silent if destroy ran in between,
     * and a delivered ad is recorded in the break state before the listener sees it.
     */
    public synchronized void requestWithListener(String showId, long requestId, int timeout,
                                                 final PreloadListener listener, InternalRequestInfo irInfo) {
        if (listener == null) {
            this.cancelPreloadTask();
            if (this.debug) {
                Logger.debug("listener == null", new Object[0]);
            }
        } else {
            if (!this.ready) {
                int state = this.doSetup(this.placement, this.adBreak, this.interval);
                if (state != 0) {
                    this.cancelPreloadTask();
                    listener.onCountChanged(state);
                    return;
                }
            }
            this.adManager.getAdLoader().requestAdWithCallback(showId, this.placement, timeout, new AdRequestManager.RequestCallback() {
                @Override
                public void onCampaignReady(Ad2 ad) {
                    AdPreloader.this.cancelPreloadTask();
                    if (!AdPreloader.this.canceled) {
                        AdPreloader.this.adCache.recordAd(ad);
                        listener.onAdChanged(ad);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    AdPreloader.this.cancelPreloadTask();
                    if (!AdPreloader.this.canceled) {
                        listener.onCountChanged(errorCode);
                    }
                }
            }, null, requestId, irInfo);
        }
    }

    public CEAdBreak getAdBreak() {
        return this.adBreak;
    }

    public int getAdCount() {
        // Counts the next ad as well: with 2 recorded ads it returns 3, and it returns 1 when
        // setup has not succeeded.
        return this.ready ? this.adCache.getAdCount() + 1 : 1;
    }

    public long getTime() {
        return this.ready ? this.adCache.getAdDuration() : 0;
    }

    public int getCacheCount() {
        // Reads adCache directly, so a successful setup must come first.
        return this.adCache.getAdCount();
    }

    /**
     * canceled is never reset, so the instance cannot be reused. adCache is kept, so isInAdBreak
     * and the progress getters still read the last state.
     */
    public synchronized void destroy() {
        this.canceled = true;
        this.enabled = false;
        this.cancelPreloadTask();
        this.ready = false;
        this.context = null;
        this.placement = null;
        this.adBreak = null;
    }

    /** Playing inside the planned ad break. */
    public boolean isInAdBreak() {
        return this.hasAdBreak && this.adCache != null && !this.adCache.isFinished();
    }

    /** The ad's place in the break (1 for its first ad). */
    public int getAdPosition() {
        return this.adCache != null ? this.adCache.getAdCount() : 0;
    }

    /** The ad time played in the break. */
    public long getElapsedTime() {
        return this.adCache != null ? this.adCache.getAdDuration() : 0L;
    }

    /** Moves the break on by the time since the last update. */
    public void updateProgress() {
        if (this.adCache != null) {
            long now = System.currentTimeMillis();
            // The first call passes 0, and later calls pass the wall-clock gap; for example, calls
            // at 10000 and 12500 pass 2500. This uses System.currentTimeMillis, while preload uses
            // the I2WApi clock.
            this.adCache.setProgress(0, this.lastProgress > 0 ? now - this.lastProgress : 0L);
            this.lastProgress = now;
        }
    }
}
