/*
 * Callbacks keyed by place for ad impressions and clicks. A click also carries a token.
 */
package com.torrobex.sdk;

/**
 * Hears the impressions and clicks of the ads at each place.
 */
public interface ADEventListener {
    void onAdImpression(String place);

    void onAdClick(String place, String token);
}
