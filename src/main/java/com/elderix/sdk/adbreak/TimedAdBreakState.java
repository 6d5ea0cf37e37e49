/*
 * Estimates the slots left in a time-limited break. It takes the break's duration less the summed
 * durations of recorded ads, then divides that by the average elapsed time per position.
 */
package com.elderix.sdk.adbreak;

import com.torrobex.sdk.CEAdBreak;

public class TimedAdBreakState extends AdBreakState {

    private    long     duration = 0;

    TimedAdBreakState(CEAdBreak breakInfo) {
        super(breakInfo);
        this.duration = breakInfo.getDuration();
        this.remaining = 1;
    }

    protected void recalculate() {
        if ( this.finished ) {
            this.remaining = 0;
            return;
        }

        // A duration of 0 or less finishes the break on the first recalculation, because
        // adDuration starts at 0 and never goes negative.
        this.finished = (this.adDuration >= this.duration);

        long remainingMilli = this.duration - this.adDuration;

        if ( this.finished || this.elapsed >= remainingMilli ) {
            this.remaining = 0;
            return;
        }

        // With no positions yet there is no average to divide by, so one slot is assumed.
        if ( this.position == 0 ) {
            this.remaining = 1;
        } else {
            // Division is done in floating point, so 2501 ms over 2 positions gives 1250.5,
            // and an elapsed time below position still yields a non-zero average.
            final double avgTmePerPos = (double) this.elapsed / this.position;
            // Example: a 30000 ms duration with 10000 ms of ads leaves 20000 ms; elapsed 4000 over
            // position 2 gives 20000 / 2000 = 10 slots.
            this.remaining = (int) Math.ceil( (double) remainingMilli / avgTmePerPos );
        }
    }

    @Override
    public String toString() {
        long remainingMilli = this.duration - this.adDuration;
        if ( remainingMilli < 0 ) {
            remainingMilli = 0;
        }

        return "type[" + this.adBreak.getType() + "], " +
               "FT[" + this.adBreak.getDuration() + "]," +
               "RM[" + remainingMilli + "]" +
               super.toString();
    }
}
