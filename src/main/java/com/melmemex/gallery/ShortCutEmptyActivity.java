/*
 * Activity with no UI that forwards to the target named "main". It logs "gallery_shortcut_enter"
 * through OnEvent_2_22 only when the "short_cut" extra is true. It then builds a route carrying
 * KEY_GO_TO_GALLERY as true, executes it, and finishes. onCreate, onStart and onResume each record
 * a trace time before calling super.
 */
package com.melmemex.gallery;

import android.app.Activity;
import android.os.Bundle;

import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.onevent.OnEvent_2_22;

public class ShortCutEmptyActivity extends Activity{

    public static final String KEY_GO_TO_GALLERY = "is_from_shortcut";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the mark comes ahead of the framework's own onCreate
        // work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.gallery.ShortCutEmptyActivity");
        super.onCreate(savedInstanceState);
        boolean shortCut = getIntent().getBooleanExtra("short_cut",false);
        if (shortCut){
            OnEvent_2_22.onEventWithoutArgs(getApplicationContext(),"gallery_shortcut_enter");
        }
        Router.getInstance().build("main")
                .putExtra(KEY_GO_TO_GALLERY,true)
                .exec(this);
        // Finishing right after starting the route takes this activity out of the task, so Back
        // does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.gallery.ShortCutEmptyActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.gallery.ShortCutEmptyActivity");
        super.onStart();
    }
}
