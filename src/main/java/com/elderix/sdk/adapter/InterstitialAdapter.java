/*
 * Loads and shows a full-screen interstitial through a network object built by reflection. Unlike
 * the other adapters it has no view: success carries only the custom JSON, and getView returns
 * null. loadAd posts requestAd to the main thread with a listener that reports load results and
 * passes shown, dismissed and playback events to the base notify methods. Every listener method
 * ignores events after destroy. destroy calls the network's onDestroy and then releases the base
 * state.
 */
package com.elderix.sdk.adapter;

import android.view.View;

import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CECustomEventInterstitial;
import com.torrobex.sdk.CECustomEventInterstitialListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class InterstitialAdapter extends CustomEventAdapter {

    private CECustomEventInterstitial interstitial = null;

    public InterstitialAdapter(CustomEventParams params) {
        super(params);
        // If this gives null, show, loadAd and destroy report a reflection error instead of
        // calling the network.
        interstitial = (CECustomEventInterstitial) ReflectUtil.newInstance(
                CECustomEventInterstitial.class,
                sdkPackage,
                params.getUnitId());
    }

    /**
     * Call only after a successful load. A throw from the network is logged, and a missing network
     * object reports a reflection error, which is delivered only if no result was claimed.
     */
    public void show() {
        if (interstitial != null) {
            try {
                interstitial.show();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void loadAd() {
        if (interstitial != null) {
            final CECustomEventInterstitialListener listener = new CECustomEventInterstitialListener() {
                @Override
                public void onAdLoaded(JSONObject custom) {
                    if (destroyed) return;
                    // An empty layout plus the custom JSON is all a successful interstitial load
                    // delivers.
                    deliverSuccess(new JSONObject(), custom);
                }

                @Override
                public void onAdShown() {
                    if (destroyed) return;
                    // Ends in AdEventListener.onShown, which by default calls onVideoStarted.
                    notifyAdShown();
                }

                @Override
                public void onAdDismissed() {
                    if (destroyed) return;
                    // Ends in AdEventListener.onDismissed, which by default calls onAdClosed.
                    notifyAdDismissed();
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (destroyed) return;
                    // The error reaches the Callback only if nothing was delivered before, and the
                    // ad listener is notified in either case.
                    deliverError(error, false);
                    notifyAdFailed(error);
                }

                @Override
                public void onAdClicked() {
                    if (destroyed) return;
                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                    if (destroyed) return;
                    notifyAdImpression();
                }

                @Override
                public void onAdMute() {
                    if (destroyed) return;
                    notifyAdMute();
                }

                @Override
                public void onAdUnmute() {
                    if (destroyed) return;
                    notifyAdUnmute();
                }

                @Override
                public void onAdStart() {
                    if (destroyed) return;
                    notifyAdStart();
                }

                @Override
                public void onAdEnd() {
                    if (destroyed) return;
                    notifyAdEnd();
                }

                @Override
                public void onAdProgress(long current, long duration) {
                    if (destroyed) return;
                    notifyAdProgress(current, duration);
                }
            };
            // The request runs on the main thread. If posting fails, postToMain reports the api
            // error.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!Thread.currentThread().isInterrupted()) {
                            // Unlike the card and in-stream requests, no ad size is passed, only
                            // the context, the listener and the two extras maps.
                            interstitial.requestAd(context, listener, localExtras, extras);
                        }
                    } catch (Throwable e) {
                        // Any throwable from requestAd becomes the api error, code 204, and is
                        // delivered at most once.
                        reportApiError();
                        Logger.logException(e);
                    }
                }
            });
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        if (interstitial != null) {
            try {
                // If onDestroy throws, the network object and base state are kept and release is
                // skipped.
                interstitial.onDestroy();
                interstitial = null;
                super.release();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }

    /**
     * Always null because the network object shows the ad itself through show.
     */
    @Override
    public View getView() {
        return null;
    }
}
