/*
 * Declares hooks that mirror Android Activity lifecycle callbacks (creation through destruction,
 * state saving, configuration change, low memory, back press and finish) for an ad component to
 * receive.
 */
package com.elderix.sdk;

import android.content.res.Configuration;
import android.os.Bundle;

public interface AdLifecycle {
    void onConfigurationChanged(Configuration newConfig);
    void onCreate(Bundle saveInstanceState);
    void onDestroy();
    void onPause();
    void onRestart();
    void onResume();
    void onSaveInstanceState(Bundle outState);
    void onStart();
    void onStop();
    void onLowMemory();
    void onBackPressed();
    void finish();
}
