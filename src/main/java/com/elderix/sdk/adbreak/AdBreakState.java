/*
 * Tracks progress through one ad break and estimates how many more ad slots it may still hold. The
 * static factory picks a subclass by the break's type code. Callers then report playback progress
 * through setProgress and each played ad through recordAd. Valid input to either method makes the
 * subclass's recalculate refresh the shared remaining and finished fields, which the getters read
 * back.
 */
package com.elderix.sdk.adbreak;

import com.elderix.sdk.model.Ad2;
import com.torrobex.sdk.CEAdBreak;

public abstract class AdBreakState {

    // type codes as returned by CEAdBreak.getType()
    public static AdBreakState create(CEAdBreak adBreak) {
        // A null break, or a type code other than these four, yields null, so callers must check
        // the result.
        if (adBreak != null) {
            // Each subclass constructor seeds remaining with its own starting value, so
            // getRemaining has an answer before any progress is reported.
            switch (adBreak.getType()) {
                case CEAdBreak.SINGLE_AD:     return new NonSkippableAdBreakState(adBreak);
                case CEAdBreak.FIXED_TIME:     return new TimedAdBreakState(adBreak);
                case CEAdBreak.MULTI_AD:     return new CountAdBreakState(adBreak);
                case CEAdBreak.UNLIMITED:     return new RepeatAdBreakState(adBreak);
            }
        }
        return null;
    }

    // updates remaining and finished from the current progress
    protected abstract void recalculate();

    int                 remaining  = 0;    // remaining ad slots
    int                 position   = 0;    // playback position
    int                 adCount    = 0;    // ad count
    long                elapsed    = 0;    // elapsed time
    long                adDuration = 0;    // total ad duration
    boolean             finished   = false;
    CEAdBreak           adBreak    = null;

    AdBreakState(CEAdBreak breakInfo) {
        this.adBreak = breakInfo;
    }

    public void setProgress(int posInMilli, long elaspedMilli) {
        // Negative values are dropped silently, leaving the previous position, elapsed time and
        // estimate unchanged.
        if ( posInMilli >= 0 && elaspedMilli >= 0 ) {
            this.position = posInMilli;
            this.elapsed = elaspedMilli;

            this.recalculate();
        }
    }

    public int getRemaining() {
        return remaining;
    }

    public void recordAd(Ad2 ad) {
        // A null ad throws NullPointerException here, and a negative duration is ignored, so that
        // ad is neither counted nor added to the total.
        if ( ad.getDuration() >= 0 ) {
            this.adCount++;
            this.adDuration += ad.getDuration();

            this.recalculate();
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public int getAdCount() {
        return adCount;
    }

    public long getAdDuration() {
        return adDuration;
    }

    @Override
    public String toString() {
        // The cue point is appended only when non-null, but adBreak itself is dereferenced
        // unconditionally.
        return "ISF[" + finished + "]" +
               "DEP[" + remaining + "]" +
               "CA[" + position + "]" +
               "CD[" + elapsed + "]" +
               "UC[" + adCount + "]" +
               "UD[" + adDuration + "]" +
               (this.adBreak.getCuePoint() == null ? "" : this.adBreak.getCuePoint().toString());
    }
}
