package com.ixdenor.analytics.mobile.iwow;

import android.app.Application;

public abstract class MoatAnalytics {

    // Singleton instance
	private static MoatAnalytics a_4 = null;

    // Lazily creates the shared instance, falling back to a no-op one if creation fails.
	public static synchronized MoatAnalytics a() {
		if (a_4 == null) {
            try {
                a_4 = new MoatAnalyticsImpl();
            } catch (Exception e) {
                MoatErrorReporter.report(e);
                a_4 = new Inert.Analytics();
            }
        }
		return a_4;
	}

	public abstract void a(MoatOptions moatOptions, Application application);

    public abstract void a(String partnerKey);
}
