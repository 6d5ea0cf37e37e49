/*
 * Turns video playback events into state-listener callbacks for a VAST ad. Each callback fires
 * only while a tracking session is active, and several fire at most once per session.
 * startTracking clears the once-only flags and starts a session. The handlers then map start,
 * quartile crossings, completion and replay to once-only listener calls, and pause, resume and
 * skip to calls that repeat every time. Progress also walks the offset entries taken from the ad's
 * progress response and gives listeners the URLs of entries whose offset has been reached;
 * completion silences every handler until the next startTracking.
 */
package com.elderix.sdk.ui;

import android.support.annotation.CheckResult;
import android.view.View;

import com.elderix.sdk.event.EventType;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class VastProgressTracker implements ImpressionTracker.ImpressionTarget {

    /**
     * Quartile points share the units of duration and offsets and use integer division; a duration
     * of 30000 gives 7500, 15000 and 22500.
     */
    private int firstQuartile;
    private int midpoint;
    private int thirdQuartile;
    /**
     * Holds indices into offsetArray, not offset values; because entries are reported in order,
     * its size is the next index to check.
     */
    private Set<Integer> reportedOffsets = new HashSet<Integer>();
    private JSONArray offsetArray = null;

    private boolean interactive = false;
    private boolean loaded = false;
    private boolean firstQuartileFired = false;
    private boolean midpointFired = false;
    private boolean thirdQuartileFired = false;
    private boolean completed = false;
    private boolean closeFired = false;
    private boolean urlsSent = false;
    /**
     * False until startTracking; every handler that fires callbacks ignores calls while it is
     * false.
     */
    private boolean tracking = false;

    private List<ImpressionTracker.StateListener> listeners = null;

    public VastProgressTracker(int duration, JSONArray offsetArray) {
        this.firstQuartile = duration / 4;
        this.midpoint = duration / 2;
        this.thirdQuartile = duration * 3 / 4;
        this.offsetArray = offsetArray;
        this.listeners = new ArrayList<>();
    }

    public static VastProgressTracker fromAd(Ad2 ad) {
        // Offset entries are the items of the ad's progress response for "*", or null when the ad
        // has none.
        TriggerResponse response = ad.getResponse("*", EventType.PROGRESS);
        JSONArray offsetArray = null;
        if (response != null) {
            offsetArray = response.getItems();
        }
        int duration = 0;
        if (ad.hasAsset(AssetSlot.VIDEO)) {
            duration = ((VideoAsset)ad.getAsset(AssetSlot.VIDEO)).getDuration();
        }
        return new VastProgressTracker(duration, offsetArray);
    }

    public void addListener(ImpressionTracker.StateListener listener) {
        this.listeners.add(listener);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public String getName() {
        return "VAST";
    }

    @Override
    public void stopTracking() {
        this.tracking = false;
    }

    @Override
    public void onReplay() {
        // A replay before completion reports onCompleted once per session.
        if (this.tracking && !this.completed && !this.closeFired) {
            for (ImpressionTracker.StateListener listener : this.listeners) {
                listener.onCompleted();
            }
            this.closeFired = true;
        }
    }

    @Override
    public void onMuted(int offset, double volume) {}

    // Recomputes the quartile points for a new duration
    @Override
    public void setDuration(int duration) {
        this.firstQuartile = duration / 4;
        this.midpoint = duration / 2;
        this.thirdQuartile = duration * 3 / 4;
    }

    @Override
    public void updateVisibleOffset(int offset, double fraction) {}

    @Override
    public boolean isReady() {
        return this.interactive;
    }

    @Override
    public void setTag(String tag) {}

    @Override
    public void setExtraTag(String extraTag) {}

    @Override
    public void attachTo(View view) {}

    @Override
    public void detachFrom(View view) {}

    @Override
    public void onReloadNeeded() {}

    @Override
    public void submit() {}

    @Override
    public void onVideoStarted(int offset) {
        // The first start in a session calls onLoaded; later starts do nothing.
        if (this.tracking && !this.completed && !this.loaded) {
            for (ImpressionTracker.StateListener listener : this.listeners) {
                listener.onLoaded();
            }
           this.loaded = true;
        }
    }

    @Override
    public void onVideoStopped(int offset) {}

    @Override
    public void onProgress(int offset) {
        if (this.tracking && !this.completed) {
            // The test is strict, so an offset equal to a quartile point does not fire; one large
            // jump can fire several quartiles in the same call.
            if (offset > this.firstQuartile && !this.firstQuartileFired) {
                for (ImpressionTracker.StateListener listener : this.listeners) {
                    listener.onShown();
                }
                this.firstQuartileFired = true;
            }
            if (offset > this.midpoint && !this.midpointFired) {
                for (ImpressionTracker.StateListener listener : this.listeners) {
                    listener.onHidden();
                }
                this.midpointFired = true;
            }
            if (offset > this.thirdQuartile && !this.thirdQuartileFired) {
                for (ImpressionTracker.StateListener listener : this.listeners) {
                    listener.onPaused();
                }
                this.thirdQuartileFired = true;
            }
            if (this.offsetArray != null && this.offsetArray.length() > 0 && !this.urlsSent) {
                try {
                    // Depends on the entries being sorted by ascending offset, because the walk
                    // stops at the first entry still ahead of playback. With offsets 5000 and
                    // 10000, progress 6000 reports index 0 and stops at 1; progress 12000 then
                    // resumes at 1.
                    int pos = this.reportedOffsets.size();
                    List<String> urls = new ArrayList<>();
                    for (; pos < this.offsetArray.length(); pos++) {
                        if (!this.reportedOffsets.contains(pos)) {
                            if (offset < this.offsetArray.getJSONObject(pos).optLong("offset")) {
                                break;
                            }
                            this.reportedOffsets.add(pos);
                            String url = this.offsetArray.getJSONObject(pos).optString("url");
                            // An entry with a blank url is still marked as reported, so it counts
                            // toward completion but sends nothing.
                            if (url != null && !url.trim().isEmpty()) {
                                urls.add(url);
                            }
                        }
                    }

                    // Listeners get the list on every progress call until all entries are
                    // reported, even when the list is empty.
                    for (ImpressionTracker.StateListener listener : this.listeners) {
                        listener.onOverlaysDetected(urls);
                    }

                    // Once every index is reported, the offset walk is skipped for the rest of the
                    // session.
                    if (this.reportedOffsets.size() == this.offsetArray.length()) {
                        this.urlsSent = true;
                    }
                } catch (Exception e) {Logger.logException(e);}
            }
        }
    }

    @CheckResult
    @Override
    public boolean isTracking() {
        return this.tracking;
    }

    @Override
    public void onVideoCompleted(int offset) {
        // Completion reports onResumed and then blocks every later event in the session.
        if (this.tracking && !this.completed) {
            for (ImpressionTracker.StateListener listener : this.listeners) {
                listener.onResumed();
            }
            this.completed = true;
        }
    }

    @Override
    public void release() {
        // Stops tracking until startTracking starts a new session; fired flags stay set until
        // then.
        this.tracking = false;
        // Reported indices are dropped now, and startTracking clears them again anyway, so a new
        // session always starts its offset walk at index 0.
        this.reportedOffsets.clear();
    }

    @Override
    public void onVideoPaused(int offset) {
        // Unlike the once-only events, pause, resume and skip notify on every call until
        // completion.
        if (this.tracking && !this.completed) {
            for (ImpressionTracker.StateListener listener : this.listeners) {
                listener.onSkipped();
            }
        }
    }

    @Override
    public void onVideoResumed(int offset) {
        if (this.tracking && !this.completed) {
            for (ImpressionTracker.StateListener listener : this.listeners) {
                listener.onClicked();
            }
        }
    }

    @Override
    public void onVideoSkipped(int offset) {
        if (this.tracking && !this.completed) {
            for (ImpressionTracker.StateListener listener : this.listeners) {
                listener.onFailed();
            }
        }
    }

    /**
     * Starts a fresh tracking session and resets every once-only flag, ignoring the muted
     * argument.
     */
    @Override
    public void startTracking(boolean muted) {
        this.loaded = false;
        this.firstQuartileFired = false;
        this.midpointFired = false;
        this.thirdQuartileFired = false;
        this.completed = false;
        this.closeFired = false;
        this.urlsSent = false;

        this.tracking = true;
        // Cleared so the offset walk restarts at the first entry.
        this.reportedOffsets.clear();
    }

    @Override
    public void onVolumeChanged(int offset, double volume) {}
}
