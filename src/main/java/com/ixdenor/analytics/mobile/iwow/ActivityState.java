/*
 * Tracks which Activity is in front by listening to lifecycle callbacks on the Application passed
 * to init. Started and resumed set the reference; paused, stopped and destroyed clear it only when
 * they concern the Activity it holds. Resumed also reapplies the remote config, so tracking state
 * is refreshed each time an Activity comes to the front. The static fields are not synchronized;
 * the lifecycle callbacks that write them are delivered on the main thread.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Holds the Application and a weak reference to the current foreground Activity, updated from
 * lifecycle callbacks.
 */
class ActivityState {
    private static Application application;
    /**
     * Guards against registering a second callbacks object, which would make every update run
     * twice.
     */
    private static boolean callbacksRegistered = false;

    /**
     * Weak so a destroyed Activity is never kept alive here; may be null or hold a cleared
     * referent.
     */
    static WeakReference<Activity> currentActivity;

    /**
     * Returns the last Application passed to init, or null before the first init.
     */
    static Application getApplication() {
        return application;
    }

    /**
     * The Application can be replaced on later calls, but callbacks are registered only once, on
     * the first one; they stay bound to that first Application.
     */
    static void init(Application application) {
        ActivityState.application = application;
        if (!callbacksRegistered) {
            callbacksRegistered = true;
            ActivityState.application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        }
    }

    /**
     * Returns false before any Activity has started, while currentActivity is still null. A
     * cleared referent is null, and a real Activity argument is never null, so a cleared reference
     * never counts as current.
     */
    private static boolean isCurrent(Activity activity) {
        // Identity check, so only the tracked Activity clears the reference; pausing an Activity
        // that is not tracked leaves it untouched.
        return currentActivity != null && currentActivity.get() == activity;
    }

    private static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Creation is not tracked; an Activity becomes current only once it starts.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        /**
         * Every callback catches all exceptions and reports them through MoatErrorReporter.report,
         * so a failure never propagates into the app's lifecycle dispatch.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            try {
                // Logs before the check, the opposite of pause; if building the log text throws,
                // the clear is skipped and the exception goes to the reporter.
                DebugLogger.log(Log.DEBUG, "MoatActivityState", this, "Activity destroyed: " + activity.getClass() + "@" + activity.hashCode());
                // A fresh empty reference is stored instead of null, so once anything has started,
                // later reads always find a reference object whose get returns null.
                if (ActivityState.isCurrent(activity))
                    ActivityState.currentActivity = new WeakReference<>(null);
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                // Cleared before logging so the state is already updated even if building the log
                // text throws.
                if (ActivityState.isCurrent(activity))
                    ActivityState.currentActivity = new WeakReference<>(null);
                DebugLogger.log(Log.DEBUG, "MoatActivityState", this, "Activity paused: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                // Set before RemoteConfigHolder.getInstance().apply() runs so that call sees the
                // Activity that just resumed.
                ActivityState.currentActivity = new WeakReference<>(activity);
                // Runs on every resume, so a config set since the last resume reaches
                // TrackingState no later than here.
                RemoteConfigHolder.getInstance().apply();
                DebugLogger.log(Log.DEBUG, "MoatActivityState", this, "Activity resumed: " + activity.getClass() + "@" + activity.hashCode());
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
                // Sets the reference as resumed does, so an Activity counts as current from
                // onStart even before it resumes; no config is applied at this point.
                ActivityState.currentActivity = new WeakReference<>(activity);
                DebugLogger.log(Log.DEBUG, "MoatActivityState", this, "Activity started: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                // Switching from A to B: A pauses and clears the reference, B starts and resumes
                // and is stored, then A stops; A is no longer held, so B stays current.
                if (ActivityState.isCurrent(activity))
                    ActivityState.currentActivity = new WeakReference<>(null);
                DebugLogger.log(Log.DEBUG, "MoatActivityState", this, "Activity stopped: " + activity.getClass() + "@" + activity.hashCode());
            } catch (Exception e) {
                MoatErrorReporter.report(e);
            }
        }
    }
}
