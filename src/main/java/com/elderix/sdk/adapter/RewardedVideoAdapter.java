/*
 * Wraps a rewarded-video custom event created by reflection: loadAd requests it on the main
 * thread, claimDelivery shows it, and destroy tears it down. The listener maps each callback to
 * the inherited deliver or notify call and ignores all of them once the inherited destroyed flag
 * is set. getView always returns null.
 */
package com.elderix.sdk.adapter;

import android.view.View;

import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CECustomEventRewardedVideo;
import com.torrobex.sdk.CECustomEventRewardedVideoListener;
import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public class RewardedVideoAdapter extends CustomEventAdapter {

    /**
     * Null when reflection failed or after destroy; loadAd, claimDelivery and destroy then report
     * a reflection error instead of acting.
     */
    private CECustomEventRewardedVideo rewardedVideo = null;

    public RewardedVideoAdapter(CustomEventParams params) {
        super(params);
        this.rewardedVideo = (CECustomEventRewardedVideo) ReflectUtil.newInstance(CECustomEventRewardedVideo.class, this.sdkPackage, params.getUnitId());
    }

    /**
     * Calls show on the custom event directly; a throw from show is only logged.
     */
    public void claimDelivery() {

        if (this.rewardedVideo != null) {
            try {
                this.rewardedVideo.show();
            } catch (Throwable throwable) {
                Logger.logException(throwable);
            }
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void loadAd() {
        if (this.rewardedVideo != null) {
            final CECustomEventRewardedVideoListener listener = new CECustomEventRewardedVideoListener() {
                @Override
                public void onAdLoaded(JSONObject props) {
                    if (destroyed) {
                        return;
                    }
                    // A load carries no assets, so an empty JSON object is delivered, with the
                    // network's props as the extra data.
                    deliverSuccess(new JSONObject(), props);
                }

                @Override
                public void onAdShown() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdShown();
                }

                @Override
                public void onAdDismissed() {
                    if (destroyed) {
                        return;
                    }
                    notifyAdDismissed();
                }

                @Override
                public void onAdRewarded(String rewardType, String rewardName, int rewardAmount) {
                    if (destroyed) {
                        return;
                    }
                    // The reward type, name and amount are not passed on; any reward becomes a
                    // plain completion notice.
                    notifyAdCompleted();
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (destroyed) {
                        return;
                    }
                    // Failures go through deliverError with false and then notifyAdFailed, the
                    // same pair the native adapter uses.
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
                        // The request is dropped without any report if the thread running the
                        // posted task is interrupted.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // Unlike the native request, no ad size is passed; a throw is reported as
                        // an API error and logged.
                        rewardedVideo.requestAd(context, listener, localExtras, extras);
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
        if (this.rewardedVideo != null) {
            try {
                // If onDestroy throws, the catch skips both clearing the field and release.
                this.rewardedVideo.onDestroy();
                this.rewardedVideo = null;

                super.release();
            } catch (Throwable throwable) {
                Logger.logException(throwable);
            }
        } else {
            // A second destroy ends here, because the first one sets rewardedVideo to null.
            reportReflectionError();
        }
    }

    @Override
    public View getView() {
        return null;
    }
}
