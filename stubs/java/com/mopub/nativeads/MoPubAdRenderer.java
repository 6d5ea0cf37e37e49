/*
 * Stand-in for the MoPub SDK (not the real SDK): it has no ad to give, so every request calls back
 * its failure listener with NO_FILL on the main thread, as the real SDK does when no ad fills.
 */
package com.mopub.nativeads;

/** Turns a loaded native ad into a view laid out by a ViewBinder. */
public interface MoPubAdRenderer {
}
