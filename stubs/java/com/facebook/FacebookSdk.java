/*
 * Stand-in for the Facebook SDK (not the real SDK): 
 * keeps the application context and the debug settings; it sends
 * nothing anywhere.
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static Context sApplicationContext;
    private static boolean sDebugEnabled;
    private static final Set<LoggingBehavior> LOGGING_BEHAVIORS = new HashSet<>();

    private FacebookSdk() {
    }

    /**
     * Keeps only the context, whereas the SDK also reads the app id from the manifest.
     */
    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return sDebugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (LOGGING_BEHAVIORS) {
            LOGGING_BEHAVIORS.add(behavior);
        }
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (LOGGING_BEHAVIORS) {
            return sDebugEnabled && LOGGING_BEHAVIORS.contains(behavior);
        }
    }
}
