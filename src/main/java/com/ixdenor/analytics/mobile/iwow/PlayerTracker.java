/*
 * Tracks a video player by polling it every 200 ms on the inherited handler once track is called,
 * and turns changes in position, play state and device volume into ad events. poll runs a small
 * state machine and fires each quartile event once through firedEvents. serialize fills in or
 * corrects each event's playhead and decides whether a completion stays COMPLETED or becomes
 * STOPPED. Subclasses supply the position, duration and playing flag, and lastPosition is shared
 * as the fallback playhead.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

import org.json.JSONObject;

abstract class PlayerTracker<PlayerOrIMAAd> extends BaseTracker<PlayerOrIMAAd> {
    /**
     * Integer.MIN_VALUE and NaN mean not yet seen; duration is taken from the first poll with a
     * non-zero position and is never updated after that.
     */
    private int maxPosition = Integer.MIN_VALUE;
    int duration = Integer.MIN_VALUE;
    private int lastPosition = Integer.MIN_VALUE;
    private double lastVolume = Double.NaN;
    private int errorCount = 0;
    protected enum State {
        UNINITIALIZED, PAUSED, PLAYING, STOPPED, COMPLETED
    }
    private State state = State.UNINITIALIZED;

    PlayerTracker(final String adKey) {
        super(adKey);
    }

    /**
     * Posts a runnable that reposts itself every 200 ms and stops the tracker when the view is
     * gone, the tracker is stopped, poll returns false or polling throws.
     */
    private void startPolling() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (viewRef.get() == null || isStopped()) {
                        PlayerTracker.this.stop();
                    } else {
                        if (poll()) {
                            handler.postDelayed(this, 200L);
                        } else {
                            PlayerTracker.this.stop();
                        }
                    }
                }
                catch (Exception e) {
                    PlayerTracker.this.stop();
                    MoatErrorReporter.report(e);
                }
            }
        };
        handler.postDelayed(runnable, 200L);
    }

    @Override
    public boolean track(Map<String, String> dict, PlayerOrIMAAd player, final View view) {
        try {
            startPolling();
        } catch (Exception e) {
            MoatErrorReporter.report(e);
        }
        return super.track(dict, player, view);
    }

    @Override
    protected JSONObject serialize(final MoatAdEvent event) {
        if (event.playhead.equals(MoatAdEvent.UNSET_PLAYHEAD)) {
            //if playhead is not set, it should be just set it
            try {
                event.playhead = getPosition();
            } catch (Exception e) {
                // Fall back to the last known position
                event.playhead = lastPosition;
            }
        }
        // A negative position, or zero on completion, is replaced by the last known position
        if (event.playhead < 0 || (event.playhead == 0
                && event.type == MoatAdEventType.AD_EVT_COMPLETE && lastPosition > 0)) {
            event.playhead = lastPosition;
        }
        // COMPLETED needs both a known playhead and a known duration that isNear accepts;
        // otherwise the event is sent as STOPPED, so a tracker that never read a position reports
        // a stop.
        if (event.type == MoatAdEventType.AD_EVT_COMPLETE) {
            if (event.playhead != Integer.MIN_VALUE &&
                    duration != Integer.MIN_VALUE &&
                    isNear(event.playhead, duration)) {
                state = PlayerTracker.State.COMPLETED;
            } else {
                state = PlayerTracker.State.STOPPED;
                event.type = MoatAdEventType.AD_EVT_STOPPED;
            }
        }

        return super.serialize(event);
    }

    @Override
    public void complete() {
        try {
            track(new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE));
        } catch (Exception e) {
            MoatErrorReporter.report(e);
        }
    }

    protected abstract Integer getPosition();

    protected abstract boolean isPlaying();

    protected abstract Integer getDuration();

    /**
     * Returns true to keep polling, and false when the view is gone, the tracker is stopped, the
     * position turns negative after a valid one, or failures repeat.
     */
    boolean poll() {
        boolean shouldContinuePolling;
        shouldContinuePolling = false;
        if (viewRef.get() != null && !isStopped()) {
            try {
                int position = getPosition();
                // A negative reading after a non-negative one ends polling at once.
                if (lastPosition >= 0 && position < 0) {
                    return false;
                }

                lastPosition = position;
                // Position zero means playback has not begun, so polling goes on without reading
                // the duration or sending anything.
                if (position == 0) shouldContinuePolling = true;
                else {
                    int duration = getDuration();
                    boolean isPlaying = isPlaying();
                    double quartile = duration / 4.0;
                    double volume = VolumeReader.getDeviceVolume();

                    MoatAdEventType type = null;
                    if (position > maxPosition)
                        maxPosition = position;

                    if (this.duration == Integer.MIN_VALUE)
                        this.duration = duration;

                    if (isPlaying) {
                        if (state == State.UNINITIALIZED) {
                            type = MoatAdEventType.AD_EVT_START;
                            state = State.PLAYING;
                        } else if (state == State.PAUSED) {
                            type = MoatAdEventType.AD_EVT_PLAYING;
                            state = State.PLAYING;
                        } else {
                            // With a duration of 20000 a quartile is 5000, so position 12000 gives
                            // floor(2.4) - 1 = 1, the second QUARTILE_EVENTS entry; positions
                            // under one quartile give -1 and the full duration gives 3, and both
                            // are skipped.
                            int index = (int) Math.floor(position / quartile) - 1;
                            if (index > -1 && index < 3) {
                                type = QUARTILE_EVENTS[index];

                                // A quartile seen again clears type, so nothing is sent for it.
                                if (!firedEvents.containsKey(type))
                                    firedEvents.put(type, 1);
                                else
                                    type = null;
                            }
                        }
                    } else if (state != State.PAUSED) {
                        // Any non-playing reading outside PAUSED, including one before the first
                        // start, sends one PAUSED event, and later paused polls stay silent.
                        type = MoatAdEventType.AD_EVT_PAUSED;
                        state = State.PAUSED;
                    }

                    boolean shouldSendEvent = type != null;
                    // Volume is reported only when no other event was chosen and a previous
                    // reading exists; the first poll only records the baseline.
                    if (!shouldSendEvent && !Double.isNaN(lastVolume) && Math.abs(lastVolume - volume) > 0.05) {
                        shouldSendEvent = true;
                        type = MoatAdEventType.AD_EVT_VOLUME_CHANGE;
                    }

                    if (shouldSendEvent)
                        track(new MoatAdEvent(type, position, volume));

                    lastVolume = volume;

                    //reset errorCount
                    errorCount = 0;

                    // Keep polling for events
                    shouldContinuePolling = true;
                }
            } catch (Exception e) {
                // If polling continuously fails stop it
                if (errorCount++ < 5) {
                    // The post-increment lets five failures in a row keep polling, and the sixth
                    // stops it; errorCount resets after each successful non-zero poll.
                    shouldContinuePolling = true;
                } else {
                    shouldContinuePolling = false;
                }
            }
        }
        return shouldContinuePolling;
    }

}
