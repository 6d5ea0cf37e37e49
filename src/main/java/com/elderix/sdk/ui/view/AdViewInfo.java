package com.elderix.sdk.ui.view;

import android.graphics.Rect;

/**
 * Bounds and visibleRatio of an ad view. Two instances are equal when their offsets match and their
 * rect are both null or equal.
 */
public class AdViewInfo {

    public Rect    rect         = null;

    public float  visibleRatio      = 0;

    @Override
    public String toString() {
        return "p[" + this.visibleRatio + "]" + (this.rect != null ? this.rect.toShortString() : "");
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj != null && obj instanceof AdViewInfo) {
            final AdViewInfo other = (AdViewInfo)obj;
            // The first two terms make null and non-null rect unequal, which keeps the last term
            // from calling equals on null.
            ret =
                this.visibleRatio == other.visibleRatio &&
                (this.rect != null || other.rect == null) &&
                (this.rect == null || other.rect != null) &&
                (this.rect == null && other.rect == null || this.rect.equals(other.rect));
        }

        return ret;
    }
}
