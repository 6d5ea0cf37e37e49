package com.ixdenor.analytics.mobile.iwow.a.a;

import android.support.annotation.Nullable;

/**
 * Every call is a no-op; the argument may be null and is ignored.
 */
public final class a {
    public static void a(@Nullable Object obj) {
    }
}
