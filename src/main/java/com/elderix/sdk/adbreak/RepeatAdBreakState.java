/*
 * Reports two remaining slots until the playback position reaches 2, and none after that. It never
 * sets finished, and neither ad counts nor elapsed time affect its estimate.
 */
package com.elderix.sdk.adbreak;

import com.torrobex.sdk.CEAdBreak;

public class RepeatAdBreakState extends AdBreakState {

    RepeatAdBreakState(CEAdBreak breakInfo) {
        super(breakInfo);
        remaining = 2;
    }

    protected void recalculate() {
        if ( this.position >= 2 ) {
            this.remaining = 0;
        } else {
            this.remaining = 2;
        }
    }

    @Override
    public String toString() {
        return "type[" + this.adBreak.getType() + "]" + super.toString();
    }
}
