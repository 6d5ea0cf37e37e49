/*
 * Estimates the slots left in a break capped at a maximum ad count, as that maximum minus the ads
 * recorded so far.
 */
package com.elderix.sdk.adbreak;

import com.torrobex.sdk.CEAdBreak;

public class CountAdBreakState extends AdBreakState {

    private int maxAd = 0;

    CountAdBreakState(CEAdBreak breakInfo) {
        super(breakInfo);
        this.maxAd      = breakInfo.getMaxAd();
        this.remaining  = maxAd;
    }

    protected void recalculate() {
        // Once set, finished is never cleared, so every later call keeps remaining at 0.
        if ( this.finished ) {
            this.remaining = 0;
            return;
        }

        // With maxAd 3 and two ads recorded, remaining is 1; the third ad sets finished. A maxAd
        // of 0 finishes on the first recalculation.
        if ( this.adCount >= this.maxAd ) {
            this.finished = true;
            this.remaining = 0;

        } else {
            this.remaining = this.maxAd - this.adCount;
        }
    }

    @Override
    public String toString() {
        return "type[" + this.adBreak.getType() + "], " +
               "maxAd[" + this.adBreak.getMaxAd() + "]" +
               "," + super.toString();
    }
}
