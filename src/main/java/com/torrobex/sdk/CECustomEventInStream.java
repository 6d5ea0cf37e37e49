/*
 * Base for an in-stream ad adapter: requestAd loads with a size and extras and reports to an
 * in-stream listener, and show displays the loaded ad.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventInStream implements CECustomEvent {
    public abstract void requestAd(Context context, final CECustomEventInStreamListener listener, CEAdSize cesize, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void show();
}
