/*
 * The native load callback hands over a CEBaseNativeAd instead of a ready view.
 */
package com.torrobex.sdk;

public interface CECustomEventNativeListener extends CECustomEventListener {
    void onAdLoaded(CEBaseNativeAd ad);
}
