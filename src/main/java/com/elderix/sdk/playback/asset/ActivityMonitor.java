/*
 * Keeps a weak reference to the activity most recently attached or resumed. It also turns the
 * app's resume and pause callbacks into bundles for the event dispatcher. register hooks the
 * monitor once into the Application's lifecycle callbacks, while attach sets the current activity
 * directly, before any resume is seen. Both replace the dispatcher, so events go to whichever one
 * was passed last, and no events are sent until one is passed.
 */
package com.elderix.sdk.playback.asset;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: which one is in front, and tells the dispatcher when the app's
 * activities resume and pause.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private final boolean debug;
    private final Context context;
    /**
     * Weak, so the monitor never keeps a finished activity alive; it starts empty, so
     * getCurrentActivity returns null until attach or the first resume.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private EventDispatcher dispatcher;
    private boolean registered;

    public ActivityMonitor(boolean debug, Context context) {
        this.debug = debug;
        this.context = context;
    }

    public void register(Context context, AdContext settings, EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        Context app = context.getApplicationContext();
        // The flag stops a second register from adding the same callbacks twice; a context whose
        // application context isn't an Application leaves the monitor unregistered, so only attach
        // updates it then.
        if (!registered && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public void attach(Activity activity, AdContext settings, EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.current = new WeakReference<>(activity);
        if (debug) {
            Logger.debug("attach %s", activity.getClass().getSimpleName());
        }
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    private void dispatch(EventDispatcher.EventType type) {
        if (dispatcher != null) {
            Bundle bundle = new Bundle();
            // The event travels as the enum's ordinal under "type", so the receiver must decode it
            // with the same EventType order.
            bundle.putInt("type", type.ordinal());
            dispatcher.dispatch(bundle);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        dispatch(EventDispatcher.EventType.ACTIVITY_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(EventDispatcher.EventType.ACTIVITY_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current one; a background activity being
        // destroyed leaves the front one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
