/*
 * AdPreloader sends setup or request error codes to onCountChanged and delivered ads to
 * onAdChanged.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.Ad2;

public interface PreloadListener {
    void onCountChanged(int count);

    void onAdChanged(Ad2 ad2);
}
