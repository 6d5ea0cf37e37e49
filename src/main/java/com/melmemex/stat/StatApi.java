/*
 * Fans every analytics call out to a fixed list of backends, in the order they were added at class
 * load. Each method loops over the list and forwards the call. An exception from one backend
 * propagates and skips the backends after it. Only getConfigParams combines results, taking the
 * first non-null answer.
 */
package com.melmemex.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics: every event goes to each backend (Umeng, Google Analytics, Facebook). init() is
 * called once by the application; events sent before it go to the backends all the same, which
 * drop them until they are initialised.
 */
public class StatApi {
    /**
     * Filled once by the static block and never changed after it.
     */
    private static final List<StatApiImpl> sImpls = new ArrayList<StatApiImpl>();

    static {
        sImpls.add(new UmengStatApiImpl());
        sImpls.add(new GoogleAnalyticsStatApiImpl());
        sImpls.add(new FacebookStatApiImpl());
    }

    public static void init(Context context) {
        for (StatApiImpl impl : sImpls) {
            impl.init(context);
        }
    }

    /** The first backend's online parameter of key, or null. */
    public static String getConfigParams(Context context, String key) {
        // Backends are asked in list order. One returning null is skipped, so a value set in a
        // later backend still counts.
        for (StatApiImpl impl : sImpls) {
            String value = impl.getConfigParams(context, key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static void updateOnlineConfig(Context context) {
        for (StatApiImpl impl : sImpls) {
            impl.updateOnlineConfig(context);
        }
    }

    public static void onEvent(Context context, String event) {
        for (StatApiImpl impl : sImpls) {
            impl.onEvent(context, event);
        }
    }

    public static void onEvent(Context context, String event, Map<String, String> attributes) {
        for (StatApiImpl impl : sImpls) {
            impl.onEvent(context, event, attributes);
        }
    }

    /**
     * No Context is passed; backends get only the event and attributes.
     */
    public static void onEventBegin(String event, Map<String, String> attributes) {
        for (StatApiImpl impl : sImpls) {
            impl.onEventBegin(event, attributes);
        }
    }

    public static void onEventEnd(Context context, String event, Map<String, String> attributes) {
        for (StatApiImpl impl : sImpls) {
            impl.onEventEnd(context, event, attributes);
        }
    }

    public static void onStart(Context context) {
        for (StatApiImpl impl : sImpls) {
            impl.onStart(context);
        }
    }

    public static void onResume(Context context) {
        for (StatApiImpl impl : sImpls) {
            impl.onResume(context);
        }
    }

    public static void onPause(Context context) {
        for (StatApiImpl impl : sImpls) {
            impl.onPause(context);
        }
    }

    public static void onStop(Context context) {
        for (StatApiImpl impl : sImpls) {
            impl.onStop(context);
        }
    }
}
