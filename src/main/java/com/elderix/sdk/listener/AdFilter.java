/*
 * Predicate over Ad2; AdPreloader passes a null filter to pickAd.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.Ad2;

public interface AdFilter {
    boolean accept(Ad2 ad2);
}
