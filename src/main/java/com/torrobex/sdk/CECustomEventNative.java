/*
 * Base for a native ad adapter: requestAd takes a size and extras and reports through a native
 * listener.
 */
package com.torrobex.sdk;

import android.content.Context;

import java.util.Map;

public abstract class CECustomEventNative implements CECustomEvent {
    public abstract void requestAd(Context context, final CECustomEventNativeListener listener, CEAdSize cesize, Map<String, Object> localExtras, Map<String, Object> serverExtras);
}
