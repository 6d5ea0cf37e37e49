/*
 * Adapts the StatApiImpl analytics interface to the Facebook app events logger. init turns on app
 * event tracking and creates the logger, the two onEvent overloads forward events through it, and
 * setDebugMode switches SDK debug logging. The begin/end timing, online config, lifecycle and
 * error callbacks are empty, and getConfigParams returns null. Events sent before init are
 * dropped, because the logger field stays null until then.
 */
package com.melmemex.stat;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookStatApiImpl implements StatApiImpl {
    /**
     * Null until init runs; both onEvent overloads check it, so events logged earlier are silently
     * dropped.
     */
    private AppEventsLogger mAppEventsLogger = null;
    @Override
    public void init(Context context) {
        // An Application context uses the activateApp(Application) overload; any other context
        // goes through the Context overload.
        if (context instanceof Application) {
            AppEventsLogger.activateApp((Application)context);
        } else {
            AppEventsLogger.activateApp(context);
        }
        mAppEventsLogger = AppEventsLogger.newLogger(context);
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }

    @Override
    public void updateOnlineConfig(Context context) {

    }

    @Override
    public void onEventBegin(Context context, String event, String label) {

    }

    @Override
    public void onEventEnd(Context context, String event, String label) {

    }

    @Override
    public void onEventBegin(String event, Map<String, String> attributes) {

    }

    @Override
    public void onEventEnd(Context context, String event, Map<String, String> attributes) {

    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> attributes) {
        if (mAppEventsLogger != null) {
            Bundle parameters = new Bundle();
            // Each map entry becomes a string parameter in the Bundle; the attributes map must be
            // non-null.
            for (String key: attributes.keySet()) {
                parameters.putString(key, attributes.get(key));
            }
            mAppEventsLogger.logEvent(event, parameters);
        }
    }

    @Override
    public void onEvent(Context context, String event) {
        if (mAppEventsLogger != null) {
            mAppEventsLogger.logEvent(event);
        }
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void setDebugMode(Boolean enable) {
        FacebookSdk.setIsDebugEnabled(enable);
        // Disabling only clears the debug flag; an APP_EVENTS logging behavior added by an earlier
        // call stays registered.
        if (enable) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void reportError(Context context, String error) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }
}
