/*
 * Wraps a native-ad custom event created by reflection, so the adapter framework can load, track
 * and release a native ad. The constructor builds the custom event, and loadAd posts its request
 * to the main thread with a listener that turns each callback into the inherited deliver and
 * notify calls. A loaded ad is kept in nativeAd, where claimDelivery and getView read it, and
 * destroy tears down the custom event and the ad together.
 */
package com.elderix.sdk.adapter;

import android.view.View;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CECustomEventNative;
import com.torrobex.sdk.CECustomEventNativeListener;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class NativeAdAdapter extends CustomEventAdapter {

    /**
     * Null when reflection could not create the class; loadAd and destroy then only report a
     * reflection error. destroy sets it back to null.
     */
    private CECustomEventNative customEvent = null;
    /**
     * Set only by onAdLoaded with a non-null ad, so it stays null until a load succeeds and again
     * after destroy.
     */
    private CEBaseNativeAd nativeAd = null;

    public NativeAdAdapter(CustomEventParams params) {
        super(params);
        // The unit id is used as a class name inside sdkPackage; the result is null if that class
        // is missing or is not a CECustomEventNative.
        this.customEvent = (CECustomEventNative) ReflectUtil.newInstance(CECustomEventNative.class, this.sdkPackage, params.getUnitId());
    }

    /**
     * Returns the ad held after a successful load, or null before loading and after destroy.
     */
    public CEBaseNativeAd claimDelivery() {
        return this.nativeAd;
    }

    @Override
    public void loadAd() {
        if (this.customEvent != null) {
            final CECustomEventNativeListener listener = new CECustomEventNativeListener() {
                @Override
                public void onAdLoaded(CEBaseNativeAd ad) {
                    try {
                        // An ad that arrives after destroy is released here and not delivered.
                        if (destroyed) {
                            if (ad != null) {
                                ad.destroy();
                            }
                            return;
                        }
                        // A null ad counts as no fill: the error is delivered, then listeners are
                        // notified, and nativeAd keeps whatever value it had.
                        if (ad == null) {
                            deliverError(CustomEventAdapter.NO_AD_ERROR, false);
                            notifyAdFailed(CustomEventAdapter.NO_AD_ERROR);
                        } else {
                            // The assets carry at most two keys, cover and icon1, each added only
                            // for a non-empty URL; when neither qualifies an empty object is still
                            // delivered.
                            JSONObject assets = new JSONObject();

                            nativeAd = ad;
                            // Only image URLs are passed on; images that come with their own view are left out
                            CEImage cover = nativeAd.getAdCover();
                            if (cover != null && cover.getView() == null && !StringUtils2.isEmpty(cover.getUrl())) {
                                assets.put("cover", cover.getUrl());
                            }

                            CEImage icon = nativeAd.getAdIcon();
                            if (icon != null && icon.getView() == null && !StringUtils2.isEmpty(icon.getUrl())) {
                                assets.put("icon1", icon.getUrl());
                            }

                            deliverSuccess(assets, nativeAd.getExtra());
                        }
                    } catch (Throwable throwable) {
                        // A throw before deliverSuccess, including from the JSON puts, is only
                        // logged, so that load reports neither success nor error.
                        Logger.logException(throwable);
                    }
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (destroyed) {
                        return;
                    }
                    deliverError(error, false);
                    notifyAdFailed(error);
                }

                @Override
                public void onAdClicked() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdImpression();
                }

                @Override
                public void onAdMute() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdMute();
                }

                @Override
                public void onAdUnmute() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdUnmute();
                }

                @Override
                public void onAdStart() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdStart();
                }

                @Override
                public void onAdEnd() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdEnd();
                }

                @Override
                public void onAdProgress(long l, long l1) {
                    if (destroyed) {
                        return;
                    }
                    notifyAdProgress(l, l1);
                }
            };

            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request is skipped without any report if the thread running the
                        // posted task is interrupted.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // adSize, localExtras and extras come from the base adapter; a throw from
                        // the custom event is reported as an API error and logged.
                        customEvent.requestAd(context, listener, adSize, localExtras, extras);
                    } catch (Throwable throwable) {
                        reportApiError();
                        Logger.logException(throwable);
                    }
                }
            });
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        if (this.customEvent != null) {
            try {
                // onDestroy runs first; if it throws, the catch skips the rest, so customEvent
                // stays set, the ad is not destroyed and release is not called.
                this.customEvent.onDestroy();
                this.customEvent = null;

                if (this.nativeAd != null) {
                    this.nativeAd.destroy();
                }
                this.nativeAd = null;

                super.release();
            } catch (Throwable throwable) {
                Logger.logException(throwable);
            }
        } else {
            // A second destroy finds customEvent already null and ends here as a reflection error.
            reportReflectionError();
        }
    }

    @Override
    public View getView() {
        // Null until an ad has loaded; after that, whatever media view the ad supplies.
        return this.nativeAd != null ? this.nativeAd.getMediaView() : null;
    }
}
