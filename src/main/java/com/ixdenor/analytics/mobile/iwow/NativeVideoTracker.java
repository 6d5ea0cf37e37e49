/*
 * Empty interface with no methods, so implementers supply nothing.
 */
package com.ixdenor.analytics.mobile.iwow;

public interface NativeVideoTracker {

}
