/*
 * Loads a card ad through a network object built by reflection, and passes its load result and
 * playback events to the shared adapter base. loadAd builds a listener and posts the network's
 * requestAd to the main thread. The listener handles each kind of event differently: a loaded view
 * is stored and reported as success, a failure is both delivered and notified, and every other
 * event goes to the matching notify method. After destroy, the destroyed flag makes the listener
 * ignore anything the network still sends.
 */
package com.elderix.sdk.adapter;

import android.view.View;

import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CECustomEventCard;
import com.torrobex.sdk.CECustomEventCardListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class CardAdapter extends CustomEventAdapter {

    private CECustomEventCard card = null;
    private View adView = null;

    public CardAdapter(CustomEventParams params) {
        super(params);

        // ReflectUtil.newInstance may give null. Card then stays null, and loadAd and destroy
        // report a reflection error instead of calling the network.
        card = (CECustomEventCard) ReflectUtil.newInstance(
                CECustomEventCard.class,
                sdkPackage,
                params.getUnitId());
    }

    @Override
    public View getView() {
        // Null until a load succeeds with a view, and null again after destroy.
        return adView;
    }

    @Override
    public void loadAd() {
        if (card != null) {
            final CECustomEventCardListener listener = new CECustomEventCardListener() {
                @Override
                public void onAdLoaded(View view, JSONObject custom) {
                    // The destroyed flag is set by release. Any callback that arrives after
                    // destroy is dropped here and in every method below.
                    if (destroyed) return;

                    // A load without a view counts as a failure: reportError claims delivery and
                    // fails with code 101, undefinedErrorCode and the invalid-view message.
                    if (view == null) {
                        reportError(invalidViewMessage);
                    } else {
                        adView = view;
                        // The view is stored before the success is posted, so getView already
                        // returns it when the callback runs on its handler.
                        deliverSuccess(new JSONObject(), custom);
                    }
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (destroyed) return;
                    // The error goes to the Callback only if no result was claimed yet. The ad
                    // listener is notified in either case.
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
            // The network request runs on the main thread. If posting fails, postToMain reports
            // the api error.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request is skipped if the running thread is interrupted, and then no
                        // result is delivered.
                        if (!Thread.currentThread().isInterrupted()) {
                            card.requestAd(context, listener, adSize, localExtras, extras);
                        }
                    } catch (Throwable e) {
                        // Any throwable from requestAd becomes the api error, code 204, and is
                        // delivered only if no earlier result was claimed.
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
        if (card != null) {
            try {
                // onDestroy runs first. If it throws, card, view and the base state are all kept,
                // and release does not happen.
                card.onDestroy();
                card = null;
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
