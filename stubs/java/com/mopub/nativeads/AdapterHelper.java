/*
 * Stand-in for the MoPub SDK (not the real SDK): it has no ad to give, so every request calls back
 * its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        // start and interval are ignored, and getAdView binds no ad.
        this.context = context;
    }

    /** A plain view for the ad, reusing the given one when there is one. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd) {
        return convertView != null ? convertView : new View(context);
    }
}
