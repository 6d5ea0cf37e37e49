/*
 * Base for a card ad adapter: requestAd takes a size plus local and server extras and reports to a
 * card listener.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventCard implements CECustomEvent {
    public abstract void requestAd(Context context, final CECustomEventCardListener listener, CEAdSize cesize, Map<String, Object> localExtras, Map<String, Object> serverExtras);
}
