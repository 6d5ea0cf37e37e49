/*
 * Loads native ads for one placement and wires ad views to report clicks. The listener given to
 * loadAd is stored in a field that the click handlers and destroy also use, so a view registered
 * before loadAd reports no clicks, and after destroy nothing is reported.
 */
package com.fentalix.sdk;

import android.content.Context;
import android.view.View;

/** Loads up to count native ads for one placement. */
public class ADNatived {
    private final Context context;
    private final String placementId;
    private final int count;
    private NativedADListener listener;

    public ADNatived(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void loadAd(final NativedADListener listener) {
        this.listener = listener;
        Logger.debug("ADNatived loadAd " + placementId + " count " + count);
        // The outcome is always the no-fill error, delivered later on the main thread and never
        // inside loadAd; onLoaded is never called here.
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs, so a destroy between loadAd and that
                // moment drops the error.
                if (ADNatived.this.listener != null) {
                    ADNatived.this.listener.onError(NoFill.ERROR, placementId);
                }
            }
        });
    }

    /** A click on the view reports the ad's click to the listener. */
    public void registerViewForInteraction(final AD ad, View view) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ad, placementId);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
