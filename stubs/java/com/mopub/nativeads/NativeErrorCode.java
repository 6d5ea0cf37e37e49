/*
 * Stand-in for the MoPub SDK (not the real SDK): it has no ad to give, so every request calls back
 * its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL;

    @Override
    public String toString() {
        return "No ads found.";
    }
}
