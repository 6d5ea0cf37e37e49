package com.ixdenor.analytics.mobile.iwow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the Application and a weak reference to the current foreground Activity, updated from
 * lifecycle callbacks.
 */
class a_2 {
    private static Application c;
    private static boolean b = false;

    /**
     * Weak so a destroyed Activity is never kept alive here; may be null or hold a cleared
     * referent.
     */
    static WeakReference<Activity> a;

    static Application a() {
        return c;
    }

    /**
     * The Application can be replaced on later calls, but callbacks are registered only once, on
     * the first one; they stay bound to that first Application.
     */
    static void a(Application application) {
        a_2.c = application;
        if (!b) {
            b = true;
            a_2.c.registerActivityLifecycleCallbacks(new a());
        }
    }

    private static boolean b(Activity activity) {
        // Identity check, so only the tracked Activity clears the reference; pausing an Activity
        // that is not tracked leaves it untouched.
        return a != null && a.get() == activity;
    }

    private static class a implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        /**
         * Every callback catches all exceptions and reports them through l.a, so a failure never
         * propagates into the app's lifecycle dispatch.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                DebugLogger.log(3, "MoatActivityState", this, "Activity destroyed: " + activity.getClass() + "@" + activity.hashCode());
                if (a_2.b(activity))
                    a_2.a = new WeakReference<>(null);
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                // Cleared before logging so the state is already updated even if building the log
                // text throws.
                if (a_2.b(activity))
                    a_2.a = new WeakReference<>(null);
                DebugLogger.log(3, "MoatActivityState", this, "Activity paused: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                // Set before RemoteConfigHolder.getInstance().apply() runs so that call sees the
                // Activity that just resumed.
                a_2.a = new WeakReference<>(activity);
                RemoteConfigHolder.getInstance().apply();
                DebugLogger.log(3, "MoatActivityState", this, "Activity resumed: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                a_2.a = new WeakReference<>(activity);
                DebugLogger.log(3, "MoatActivityState", this, "Activity started: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                if (a_2.b(activity))
                    a_2.a = new WeakReference<>(null);
                DebugLogger.log(3, "MoatActivityState", this, "Activity stopped: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }
    }
}
