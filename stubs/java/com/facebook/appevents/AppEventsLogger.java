/*
 * Stand-in for the Facebook SDK (not the real SDK): 
 * app events are sent nowhere; with debugging and
 * LoggingBehavior.APP_EVENTS on, each is written to the log (tag "AppEventsLogger").
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        if (FacebookSdk.getApplicationContext() == null) {
            FacebookSdk.sdkInitialize(context);
        }
        return new AppEventsLogger();
    }

    /**
     * Ignores the application; the SDK's version records app launches and tracks activities.
     */
    public static void activateApp(Application application) {
        log("activateApp", null);
    }

    public static void activateApp(Context context) {
        log("activateApp", null);
    }

    public static void deactivateApp(Context context) {
        log("deactivateApp", null);
    }

    public void logEvent(String eventName) {
        log(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, parameters);
    }

    private static void log(String eventName, Bundle parameters) {
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, eventName + (parameters == null ? "" : " " + parameters));
        }
    }
}
