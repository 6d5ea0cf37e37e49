/*
 * Base for a rewarded video adapter: requestAd takes no size, only a listener and extras, and show
 * displays the loaded ad.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventRewardedVideo implements CECustomEvent {
    public abstract void requestAd(Context context, final CECustomEventRewardedVideoListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void show();
}
