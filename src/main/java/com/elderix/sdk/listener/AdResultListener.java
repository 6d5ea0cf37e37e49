/*
 * Callback reporting an Ad2, a success flag and the request id.
 */
package com.elderix.sdk.listener;

import com.elderix.sdk.model.Ad2;

public interface AdResultListener {
    void onAdResult(Ad2 ad2, boolean success, String requestId);
}
