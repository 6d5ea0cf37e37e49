/*
 * Forwards an activity's lifecycle callbacks to one AdLifecycle handler, chosen from the launching
 * intent: a LoadingActivity when AdFlow.hasAd finds an ad in the extras, a ContentHandler
 * otherwise. The handler is created in onCreate or replaced in onNewIntent. On each resume it is
 * registered with I2WApi as the foreground object, and onDestroy unregisters and drops it. Each
 * forwarding call null-checks the handler, so callbacks after onDestroy or after a failed onCreate
 * do nothing. Failures in onCreate, onResume, onPause, onStop and onNewIntent go to handleError;
 * the other callbacks discard exceptions.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.ui.loading.ContentHandler;
import com.elderix.sdk.ui.loading.LoadingActivity;
import com.elderix.sdk.util.AdFlow;
import com.elderix.sdk.util.Logger;

public class InterstitialActivityDelegate {
    /**
     * Cleared by onPause. The delegate has no onStart callback of its own, so the handler's
     * onStart is produced here, on the first onResume after creation or a pause.
     */
    private boolean started = false;
    /**
     * The single receiver of forwarded callbacks. It is null before onCreate, after onDestroy,
     * while releaseHandler runs, and when creation failed early.
     */
    private AdLifecycle contentHandler = null;
    private Activity activity = null;

    public InterstitialActivityDelegate(final Activity activity) {

        this.activity = activity;
    }

    public void onCreate(final Bundle savedInstanceState) {

        try {
            // The extras bundle can be null when the intent carries none. It is passed to
            // AdFlow.hasAd as it is.
            final Bundle bundle = this.activity.getIntent().getExtras();
            // The loading handler is built from the intent extras and ignores savedInstanceState.
            // A recreated activity whose intent still holds an ad therefore starts loading again
            // instead of restoring.
            if (AdFlow.hasAd(bundle)) {
                (this.contentHandler = new LoadingActivity(this.activity)).onCreate(bundle);
            }
            else {
                (this.contentHandler = new ContentHandler(this.activity)).onCreate(savedInstanceState);
            }
        }
        catch (Exception e) {
            Logger.logException(e);
            this.handleError(e);
        }
    }

    public void onResume() {

        try {
            // Start once after each pause, then resume
            if (!this.started) {
                if (this.contentHandler != null) {
                    this.contentHandler.onStart();
                }
                this.started = true;
            }

            if (this.contentHandler != null) {
                this.contentHandler.onResume();
            }

            // This runs after onStart and onResume, so InterstitialAdController.close can fetch
            // this handler through getForegroundObject and finish it. With no handler, null is
            // registered.
            I2WApi.getInstance((Context)this.activity).setForegroundObject(this.contentHandler);
        }
        catch (Exception e) {
            Logger.logException(e);
            this.handleError(e);
        }
    }

    public void onPause() {

        try {
            if (this.contentHandler != null) {
                this.contentHandler.onPause();
            }
            this.started = false;
        }
        catch (Exception e) {
            this.handleError(e);
        }
    }

    public void onStop() {

        try {
            if (this.contentHandler != null) {
                this.contentHandler.onStop();
            }
        }
        catch (Exception e) {
            this.handleError(e);
        }
    }

    public void onDestroy() {

        try {
            if (this.contentHandler != null) {
                this.contentHandler.onDestroy();
                this.contentHandler = null;
            }

            // Cleared even when no handler existed, so a later close() finds nothing to finish.
            I2WApi.getInstance((Context)this.activity).setForegroundObject(null);
        }
        catch (Exception ex) {}
    }

    public void onSaveInstanceState(final Bundle bundle) {

        try {
            if (this.contentHandler != null) {
                this.contentHandler.onSaveInstanceState(bundle);
            }
        }
        catch (Exception ex) {}
    }

    public void onConfigurationChanged(final Configuration configuration) {

        try {
            if (this.contentHandler != null) {
                this.contentHandler.onConfigurationChanged(configuration);
            }
        }
        catch (Exception ex) {}
    }

    public void onBackPressed() {

        try {
            if (this.contentHandler != null) {
                this.contentHandler.onBackPressed();
            }
        }
        catch (Exception ex) {}
    }

    public void onNewIntent(final Intent intent) {

        try {
            final boolean hasNewAd = AdFlow.hasAd(intent.getExtras());
            // A new ad arriving while loading is already in progress is ignored. Otherwise the old
            // handler is stopped and destroyed before a new one replaces it; a LoadingActivity is
            // left as it is, because its onStop ends the process while it is still loading.
            final boolean inLoading = this.contentHandler instanceof LoadingActivity;
            // There are three outcomes. If the extras hold an ad and nothing is loading, a new
            // LoadingActivity is created. If there is no ad but I2WApi has an ad list, a
            // ContentHandler with no saved state replaces the current handler either way.
            // Otherwise the handler is kept.
            if (hasNewAd) {
                if (!inLoading) {
                    this.releaseHandler();
                    (this.contentHandler = new LoadingActivity(this.activity)).onCreate(intent.getExtras());
                }
            }
            else if (I2WApi.getInstance(this.activity.getApplicationContext()).hasAdList()) {
                if (!inLoading) {
                    this.releaseHandler();
                }
                (this.contentHandler = new ContentHandler(this.activity)).onCreate((Bundle)null);
            }
        }
        catch (Exception e) {
            this.handleError(e);
        }
    }

    /**
     * The field is cleared before the old handler gets onStop and onDestroy, so if either throws,
     * handleError finds no handler to finish. The saved interstitial view is the value
     * InterstitialAdController.show stored through setInterstitialView.
     */
    private void releaseHandler() {
        final AdLifecycle old = this.contentHandler;
        this.contentHandler = null;
        if (old != null) {
            // The old handler's onDestroy releases the app's listener, which the new ad reports to.
            final Object view = I2WApi.getInstance((Context)this.activity).getInterstitialView();
            old.onStop();
            old.onDestroy();
            I2WApi.getInstance((Context)this.activity).setInterstitialView(view);
        }
    }

    /**
     * Logs and finishes only when a handler exists; with none, nothing happens here. Exceptions
     * thrown by finish itself are discarded.
     */
    private void handleError(final Throwable th) {

        if (this.contentHandler != null) {
            try {
                Logger.logException(th);
                this.contentHandler.finish();
            }
            catch (Exception ex) {}
        }
    }

}
