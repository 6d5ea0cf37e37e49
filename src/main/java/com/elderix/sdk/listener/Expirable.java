/*
 * Keyed, timestamped item that can be reset and checked for expiry.
 */
package com.elderix.sdk.listener;

public interface Expirable {
    void reset();

    boolean isExpired(long timestamp);

    long getTimestamp();

    String getKey();
}
