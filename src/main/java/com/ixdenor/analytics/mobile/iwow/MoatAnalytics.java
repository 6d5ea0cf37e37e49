package com.ixdenor.analytics.mobile.iwow;

import android.app.Application;

public abstract class MoatAnalytics {

    // Singleton instance
	private static MoatAnalytics instance = null;

    // Lazily creates the shared instance, falling back to a no-op one if creation fails.
	public static synchronized MoatAnalytics getInstance() {
		if (instance == null) {
            try {
                instance = new MoatAnalyticsImpl();
            } catch (Exception e) {
                MoatErrorReporter.report(e);
                instance = new Inert.Analytics();
            }
        }
		return instance;
	}

	public abstract void start(MoatOptions moatOptions, Application application);

    public abstract void prepareNativeDisplayTracking(String partnerKey);
}
