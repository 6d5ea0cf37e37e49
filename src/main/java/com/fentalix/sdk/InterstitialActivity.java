/*
 * A full-screen activity that shows the ad view held by InterstitialAdHolder. launch starts it in
 * a new task. onCreate moves the ad view into a centered container, and for a CloseableAdView it
 * reports the ad as shown and attaches a CloseListener. The live instance is kept in a static
 * field so that close() can finish it from other code. A back press notifies and clears the
 * holder's current ad before closing.
 */
package com.fentalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.firebase.perf.metrics.AppStartTrace;

public class InterstitialActivity extends Activity {
    public static InterstitialActivity instance;
    private FrameLayout contentContainer;

    public static void launch(Context context) {
        Intent _intent = new Intent(context, InterstitialActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as an
        // application context, which Android otherwise rejects.
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time under this activity's name with the Firebase Performance start
        // trace before the normal create runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fentalix.sdk.InterstitialActivity");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentContainer = new FrameLayout(this);
        FrameLayout.LayoutParams _params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        _params.gravity = Gravity.CENTER;
        contentContainer.setLayoutParams(_params);
        // The ad view is added to the container before setContentView, so the window opens with
        // the ad already attached; if the holder has no view, the container stays empty.
        createInterstitialAd(this);

        setContentView(contentContainer);

        // Set only after setup, so a close() call made earlier finds null and does nothing.
        instance = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Notifies the ad's onClose and clears the holder, so a later back press does not notify
        // the same ad again.
        if (InterstitialAdHolder.currentAd != null) {
            InterstitialAdHolder.currentAd.onClose();
            InterstitialAdHolder.currentAd = null;
        }

        close();

        Logger.debug(" --------- onBackPressed --------- ");
    }

    public static void close() {
        // The null check makes repeated calls harmless, and clearing the field drops the static
        // reference to the finished activity.
        if (instance != null) {
            instance.finish();
            instance.onDestroy();
            instance = null;
        }
    }

    private void createInterstitialAd(Context context) {
        View adView = InterstitialAdHolder.getAdView();
        Log.d(getClass() + "", " createInterstitalAd -------------- " + (adView != null ? adView.getParent() : ""));
        if (adView == null)
            return;

        // Only closeable views get a shown report and a close listener here; the same submit
        // entity is passed to both.
        if (adView instanceof CloseableAdView) {
            SubmitAdEntity submitAdEntity = ((CloseableAdView) adView).getmSubmitAdEntity();
            AdSubmitHelper.reportShown(submitAdEntity);

            ((CloseableAdView) adView).setCloseListener(new CloseListener(this, submitAdEntity));
        } else if (adView instanceof AdVideoView) {
            AdVideoView videoView = (AdVideoView) adView;
        } else if (adView instanceof AdNativeView) {
            AdNativeView nativeView = (AdNativeView) adView;
        }

        // Android refuses to add a view that still has a parent, so the ad view is first detached
        // from any earlier container and the old children are cleared.
        removeFromParent(adView);
        contentContainer.removeAllViews();

        Log.d(getClass() + "", " createInterstitalAd -------------- " + adView);
        contentContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeFromParent(View v) {
        // Only a ViewGroup parent can remove a child, so other parent types are left as they are.
        if (v != null && v.getParent() != null) {
            if (v.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeView(v);
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fentalix.sdk.InterstitialActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fentalix.sdk.InterstitialActivity");
        super.onStart();
    }
}
