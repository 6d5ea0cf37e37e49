/*
 * Sends activity lifecycle events to two analytics services and times each resumed activity with a
 * Firebase Performance trace. onActivityResumed starts a trace named after the activity's simple
 * class name, stores it in activityTraces and starts frame tracking in frameMetrics.
 * onActivityPaused looks up that trace, adds frame counters from the aggregator, then stops and
 * drops it. A pause with no stored trace only notifies the analytics services.
 */
package com.evvemex.facecam;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.stat.StatApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
    /**
     * Open traces keyed by activity simple class name, held from resume until the matching pause;
     * a second resume under the same name replaces the stored trace.
     */
    Map<String,Trace> activityTraces;
    /**
     * Records frame durations for each activity added on resume; remove on pause returns that
     * activity's data and stops tracking it.
     */
    FrameMetricsAggregator frameMetrics;
    public ActivityLifecycleCallbacksImpl() {
        this.activityTraces = new HashMap<>();
        this.frameMetrics = new FrameMetricsAggregator();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        StatApi.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StatApi.onResume(activity);

        MobclickAgent.onResume(activity);
        if(activity != null){
            OnEventChangedOnCreate2OnResume.onResume(activity.getApplicationContext());
        }


        android.util.Log.v("FirebasePerformance", "startTrace:" + activity.getClass().getSimpleName());
        FirebasePerformance instance = FirebasePerformance.getInstance();
        Trace trace = instance.newTrace(activity.getClass().getSimpleName());
        trace.start();
        activityTraces.put(activity.getClass().getSimpleName(),trace);
        frameMetrics.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatApi.onPause(activity);
        MobclickAgent.onPause(activity);
        // Only a trace started by onActivityResumed under this class name is counted and stopped
        // here.
        if(activityTraces.containsKey(activity.getClass().getSimpleName()) ){
            android.util.Log.v("FirebasePerformance", "stopTrace:" + activity.getClass().getSimpleName());
            Trace trace = activityTraces.get(activity.getClass().getSimpleName());
            // The array is indexed by metric type, with null for untracked types; each present
            // array maps a frame duration in milliseconds to its frame count.
            SparseIntArray[] metrics = frameMetrics.remove(activity);
            if(metrics != null){
                for(SparseIntArray metric : metrics){
                    if(metric != null){
                        for(int i = 0;i<metric.size();i++){
                            // Durations above 700 count as frozen and durations from 17 to 700 as slow.
                            // Every entry also adds its frame count to total_frames, so frames of 20
                            // count as slow and in total.
                            int duration = metric.keyAt(i);
                            int count = metric.valueAt(i);
                            if(duration > 700){
                                trace.incrementCounter("frozen_frames", count);
                            }else if(duration > 16){
                                trace.incrementCounter("slow_frames", count);
                            }
                            trace.incrementCounter("total_frames", count);
                        }
                    }
                }
            }
            trace.stop();
            // Dropping the entry makes a later pause without a new resume skip trace handling.
            activityTraces.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        StatApi.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
