package com.elderix.sdk.ui.view;

import android.graphics.Rect;

/**
 * Bounds and offset of an ad view. Two instances are equal when their offsets match and their
 * bounds are both null or equal.
 */
public class AdViewInfo {

    public Rect    bounds         = null;

    public float  offset      = 0;

    @Override
    public String toString() {
        return "p[" + this.offset + "]" + (this.bounds != null ? this.bounds.toShortString() : "");
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj != null && obj instanceof AdViewInfo) {
            final AdViewInfo other = (AdViewInfo)obj;
            // The first two terms make null and non-null bounds unequal, which keeps the last term
            // from calling equals on null.
            ret =
                this.offset == other.offset &&
                (this.bounds != null || other.bounds == null) &&
                (this.bounds == null || other.bounds != null) &&
                (this.bounds == null && other.bounds == null || this.bounds.equals(other.bounds));
        }

        return ret;
    }
}
