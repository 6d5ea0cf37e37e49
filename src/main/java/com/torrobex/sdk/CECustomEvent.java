/*
 * Lifecycle hooks shared by the card, in-stream, interstitial, native and rewarded video event
 * bases, used to forward resume, pause and destroy.
 */
package com.torrobex.sdk;

public interface CECustomEvent {
    void onResume();

    void onPause();

    void onDestroy();
}
