/*
 * Offers a single static sink that discards whatever it is given.
 */
package com.ixdenor.analytics.mobile.iwow.a.a;

import android.support.annotation.Nullable;

/**
 * Every call is a no-op; the argument may be null and is ignored.
 */
public final class NoOp {
    public static void accept(@Nullable Object obj) {
    }
}
