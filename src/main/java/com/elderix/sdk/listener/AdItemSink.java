/*
 * Receives untyped items with an int, and Ad2 values keyed by id.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.Ad2;

public interface AdItemSink {
    void onItem(Object obj, int i);

    void putAd(String id, Ad2 ad2);
}
