/*
 * Base for an interstitial adapter. Unlike the card and native bases, requestAd takes no size, and
 * show displays the loaded ad.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventInterstitial implements CECustomEvent {
    public abstract void requestAd(Context context, final CECustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void show();
}
