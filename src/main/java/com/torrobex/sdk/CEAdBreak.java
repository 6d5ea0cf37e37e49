/*
 * Describes an ad break by its kind (single ad, fixed time, multiple ads or unlimited), an
 * optional cue point and kind-specific limits. getValue picks the one limit that applies to the
 * current kind, so callers can read a single number without switching on the type themselves.
 */
package com.torrobex.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CEAdBreak {
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface CEAdBreakType {
    }

    /**
     * Kind codes for setType. CEAdBreakType has source retention only, so it is gone after
     * compilation and nothing checks these values at run time.
     */
    public static final int SINGLE_AD = 1;
    public static final int FIXED_TIME = 2;
    public static final int MULTI_AD = 3;
    public static final int UNLIMITED = 4;
    /**
     * Sentinel for an unset limit. getValue also returns it for UNLIMITED or for an unrecognized
     * type.
     */
    public static final long UNDEFINED = -1;

    private int type = SINGLE_AD;
    private int maxAd = 0;
    /**
     * Stays UNDEFINED until it is set, so by default a SINGLE_AD break reports -1 from getValue.
     */
    private long nonSkippablePeriod = UNDEFINED;

    private long duration = 0;
    private CECuePoint cuePoint;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMaxAd() {
        return maxAd;
    }

    public void setMaxAd(int maxAd) {
        this.maxAd = maxAd;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNonSkippablePeriod(long period) {
        this.nonSkippablePeriod = period;
    }

    public long getNonSkippablePeriod() {
        return this.nonSkippablePeriod;
    }

    public CECuePoint getCuePoint() {
        return cuePoint;
    }

    public void setCuePoint(CECuePoint cuePoint) {
        this.cuePoint = cuePoint;
    }

    /**
     * Example: MULTI_AD with maxAd 3 gives 3, FIXED_TIME with duration 30000 gives 30000,
     * SINGLE_AD gives nonSkippablePeriod, and UNLIMITED or any other code gives -1.
     */
    public long getValue() {
        long value;

        switch (this.type) {
            case MULTI_AD:
                value = (long) maxAd;
                break;
            case FIXED_TIME:
                value = duration;
                break;
            case SINGLE_AD:
                value = nonSkippablePeriod;
                break;
            default:
                value = UNDEFINED;
        }

        return value;
    }
}
