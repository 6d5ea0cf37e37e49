/*
 * Gives settings code one time source, per-key last-update times and an Android context.
 */
package com.elderix.sdk.listener;

import android.content.Context;

/** The clock and context the repository reads its settings' ages from. */
public interface SdkClock {
    long getLastUpdate(String key);

    long getCurrentTime();

    Context getContext();
}
