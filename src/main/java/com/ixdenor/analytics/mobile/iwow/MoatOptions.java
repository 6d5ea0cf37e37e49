/*
 * Carries settings for MoatAnalytics.start; loggingEnabled starts out false.
 */
package com.ixdenor.analytics.mobile.iwow;

public class MoatOptions {
    public boolean loggingEnabled = false;

}
