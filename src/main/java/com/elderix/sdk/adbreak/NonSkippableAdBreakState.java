/*
 * Models a single-ad break: one slot remains until an ad is recorded or the playback position
 * moves past zero.
 */
package com.elderix.sdk.adbreak;

import com.torrobex.sdk.CEAdBreak;

public class NonSkippableAdBreakState extends AdBreakState {

    NonSkippableAdBreakState(CEAdBreak breakInfo) {
        super(breakInfo);
        this.remaining = 1;
    }

    protected void recalculate() {
        // This is recomputed from scratch on each call, so finished depends only on whether any ad
        // has been counted.
        this.finished = this.adCount > 0;

        if ( this.finished || this.position > 0 ) {
            this.remaining = 0;
        } else {
            this.remaining = 1;
        }
    }

    @Override
    public String toString() {
        return "type[" + this.adBreak.getType() + "], " +
               "NSKIP[" + this.adBreak.getNonSkippablePeriod() + "]" + super.toString();
    }
}
