/*
 * Hosts an interstitial ad by passing each lifecycle event to a delegate created in onCreate, so
 * every other callback assumes onCreate has run.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.elderix.sdk.InterstitialActivityDelegate;

/**
 * The activity an interstitial ad shows in; the SDK's delegate runs its content (the ad the
 * controller put in the intent, or the wait for the ad list).
 */
public class InterstitialAdActivity extends Activity {
    private InterstitialActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new InterstitialActivityDelegate(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the delegate goes first, before the framework's own pause, stop or
        // destroy. On the way up it goes after super.
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the activity only if the delegate does so itself.
        delegate.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent returns the new intent when the delegate reads it.
        setIntent(intent);
        delegate.onNewIntent(intent);
    }
}
