/*
 * Loads an in-stream ad through a network object built by reflection, keeps the view it returns,
 * and lets the caller show it. loadAd posts requestAd to the main thread with a listener that
 * handles results and events. That listener stores the view and reports success, delivers and
 * notifies failures, and passes playback events to the base notify methods. Every listener method
 * ignores events once destroyed is set. destroy calls the network's onDestroy before releasing the
 * base state.
 */
package com.elderix.sdk.adapter;

import android.view.View;

import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CECustomEventInStream;
import com.torrobex.sdk.CECustomEventInStreamListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class InStreamAdapter extends CustomEventAdapter {

    private CECustomEventInStream inStream = null;
    private View adView = null;

    public InStreamAdapter(CustomEventParams params) {
        super(params);
        // If ReflectUtil.newInstance gives null, show, loadAd and destroy report a reflection
        // error instead of calling the network.
        inStream = (CECustomEventInStream) ReflectUtil.newInstance(
                CECustomEventInStream.class,
                sdkPackage,
                params.getUnitId());
    }

    @Override
    public View getView() {
        return adView;
    }

    /**
     * A throw from the network's show is only logged. Without a network object, the reflection
     * error reaches the Callback only if no result was delivered yet.
     */
    public void show() {
        if (inStream != null) {
            try {
                inStream.show();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void loadAd() {
        if (inStream != null) {
            final CECustomEventInStreamListener listener = new CECustomEventInStreamListener() {
                @Override
                public void onAdLoaded(View view, JSONObject custom) {
                    if (destroyed) return;
                    // The view is stored before the success is posted, so getView returns it by
                    // the time the callback runs.
                    adView = view;
                    deliverSuccess(new JSONObject(), custom);
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (destroyed) return;
                    // The error goes to the Callback only while no result has been claimed, and
                    // the ad listener is notified regardless.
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
            // The request runs on the main thread, with the ad size and both extras maps copied in
            // the constructor.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request is skipped if the running thread is interrupted, and then no
                        // result arrives.
                        if (!Thread.currentThread().isInterrupted()) {
                            inStream.requestAd(context, listener, adSize, localExtras, extras);
                        }
                    } catch (Throwable e) {
                        // A throwable from requestAd becomes the api error, code 204, and is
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
        if (inStream != null) {
            try {
                // If onDestroy throws, the network object, the view and the base state are kept
                // and release is skipped.
                inStream.onDestroy();
                inStream = null;
                adView = null;
                super.release();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }
}
