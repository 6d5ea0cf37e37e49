package com.ixdenor.analytics.mobile.iwow;

import android.app.Activity;

/**
 * The Activity overload is deprecated; a() and b() are the calls without it.
 */
public interface WebAdTracker {
    void a();

    @Deprecated
    void a(Activity activity);

    void b();
}
