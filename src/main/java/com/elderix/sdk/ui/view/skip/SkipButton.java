/*
 * Keeps a pausable stopwatch of video time and compares it with skipAtMillis. stop() banks the
 * running span into elapsedBefore, start() opens a new span, and seekTo() replaces the banked
 * time. Every change calls update(), which redraws the whole seconds left and, while the count
 * runs, posts the next tick on the main thread.
 */
package com.elderix.sdk.ui.view.skip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The rewarded video's skip button: counts down the seconds until the ad may be left, tells its
 * listener when the count ends, and from then on closes the ad when tapped.
 */
public class SkipButton extends TextView {
    public interface Listener {
        void onClose();

        void onCountdownFinished();
    }

    /**
     * Video time in ms at which skipping becomes allowed.
     */
    private final long skipAtMillis;
    /**
     * Time banked from spans that have ended or that seekTo has set.
     */
    private long elapsedBefore = 0L;
    /**
     * Wall-clock start of the running span; -1 while the count is held.
     */
    private long startedAt = -1L;
    /**
     * Bound to the main looper so ticks run on the UI thread, where setText is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * Taps close the ad only while this is true; a seek back before skipAtMillis clears it again.
     */
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public SkipButton(Context context, int size, long skipAtMillis) {
        super(context);
        this.skipAtMillis = skipAtMillis;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown do nothing.
                if (finished && listener != null) {
                    listener.onClose();
                }
            }
        });
        update();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Counts on from where the count stands (the video plays). */
    public void start() {
        // A second start keeps the first start time, so the running span is not restarted.
        if (startedAt < 0) {
            startedAt = System.currentTimeMillis();
        }
        update();
    }

    /** Holds the count (the video paused). */
    public void stop() {
        if (startedAt >= 0) {
            // Example: with 2000 banked and a span started 1500 ms ago, the bank becomes 3500 and
            // the count halts.
            elapsedBefore += System.currentTimeMillis() - startedAt;
            startedAt = -1L;
        }
        // Drops the queued tick so that a held count stops redrawing.
        handler.removeCallbacks(tick);
    }

    /** Sets the count to a point of the video, such as its start on a replay. */
    public void seekTo(long millis) {
        elapsedBefore = millis;
        // While running, the span restarts now, so time before the seek is not added on top of the
        // new position.
        if (startedAt >= 0) {
            startedAt = System.currentTimeMillis();
        }
        update();
    }

    private long elapsed() {
        return elapsedBefore + (startedAt >= 0 ? System.currentTimeMillis() - startedAt : 0L);
    }

    private void update() {
        // Clears any queued tick first, so at most one tick is pending however often update runs.
        handler.removeCallbacks(tick);
        long remaining = skipAtMillis - elapsed();
        if (remaining <= 0) {
            // The callback fires only on the change from counting to finished, not on later
            // updates.
            if (!finished) {
                finished = true;
                setText("\u2715");
                if (listener != null) {
                    listener.onCountdownFinished();
                }
            }
            return;
        }
        finished = false;
        // Rounds up to whole seconds: 4200 ms left shows 5, 1000 shows 1, and 1 shows 1.
        setText(String.valueOf((remaining + 999) / 1000));
        if (startedAt >= 0) {
            // Waits one second, or less when under a second remains, so the last tick lands when
            // the count ends; a held count posts nothing.
            handler.postDelayed(tick, Math.min(remaining, 1000L));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking once the view leaves the window.
        handler.removeCallbacks(tick);
    }
}
