/*
 * Stand-in for Firebase Performance Monitoring's app start trace (not the real SDK): it notes the
 * time each launcher step of an activity was reached, and reports it nowhere.
 */
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppStartTrace {
    private static final Map<String, Long> TIMES = new LinkedHashMap<>();

    private static synchronized void mark(String step, String activityName) {
        TIMES.put(activityName + "#" + step, System.nanoTime());
    }

    public static void setLauncherActivityOnCreateTime(String activityName) {
        mark("onCreate", activityName);
    }

    public static void setLauncherActivityOnStartTime(String activityName) {
        mark("onStart", activityName);
    }

    public static void setLauncherActivityOnResumeTime(String activityName) {
        mark("onResume", activityName);
    }
}
