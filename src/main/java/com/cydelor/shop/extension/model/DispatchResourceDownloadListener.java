/*
 * Fans download events from one task out to several listeners and decides cancellation for all of
 * them. In normal mode, events pass through unchanged. With enableAd(true), real progress is
 * squeezed into 0 to 75 percent, and success is held back until PROVISION_TIME has passed since
 * markStartTime; an animation from 75 to 100 fills the remaining time. Cancellation goes through
 * ensureCancelDownload, which latches the first positive answer, asks ShopResourceManager to
 * cancel the package and sends onDownloadCanceled to every listener.
 */
package com.cydelor.shop.extension.model;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evvemex.facecam.AppConfig;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.util.CommonUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;
import java.util.List;

public class DispatchResourceDownloadListener extends ResourceDownloadListener {
    private static final int TYPE_ENABLE_AD = 1;
    private static final int TYPE_NORMAL = 2;
    /**
     * Set by enableAd; normal pass-through is the default.
     */
    private int mType = TYPE_NORMAL;
    /**
     * Minimum time in milliseconds from markStartTime to the success callback in ad mode.
     */
    private static final long PROVISION_TIME = 2000;
    /**
     * Share of the progress bar given to the real download in ad mode.
     */
    private static final int PERCENT = 75;
    private ShopResourceManager mShopResourceManager = null;
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;

    /**
     * Receives every forwarded event. Nulls are filtered out by both the constructor and
     * addListener.
     */
    List<ResourceDownloadListener> listeners = new ArrayList<>();

    public DispatchResourceDownloadListener(ShopResourcePackageV2 mShopResourcePackageV2, ResourceDownloadListener... listeners) {
        // Kept so the same package can be cancelled through the manager later.
        this.mShopResourceManager = new ShopResourceManager(AppConfig.getInstance().appContext);
        this.mShopResourcePackageV2 = mShopResourcePackageV2;
        if (listeners != null && listeners.length > 0) {
            for (ResourceDownloadListener resourceDownloadListener : listeners) {
                if (resourceDownloadListener != null) {
                    this.listeners.add(resourceDownloadListener);
                }
            }
        }
    }

    public void enableAd(boolean enableAd) {
        mType = enableAd ? TYPE_ENABLE_AD : TYPE_NORMAL;
        if (CommonUtil.DEBUG) {
            Log.e("ShopDebug", "enableAd = " + enableAd);
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public DispatchResourceDownloadListener addListener(ResourceDownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    @Override
    public void onDownloadSucceed() {
        switch (mType) {
            case TYPE_ENABLE_AD:
                //开启广告时有个进度从75到100的过渡
                if (!ensureCancelDownload()) {
                    downloading(PERCENT);
                    // Time elapsed since markStartTime. If markStartTime was never called,
                    // mStartTime is 0, the difference is huge, and success is sent at once.
                    long currentTime = System.currentTimeMillis() - mStartTime;
                    if (currentTime >= PROVISION_TIME) {
                        downloading(100);
                        downloadSuccess();
                    } else {
                        // For example, with 500 ms elapsed the animation runs for 1500 ms from 75
                        // to 100 and then calls downloadSuccess.
                        animatorLimitTime(PROVISION_TIME - currentTime);
                    }
                }
                break;
            case TYPE_NORMAL:
                //未开广告的，直接传递
                downloadSuccess();
                break;
        }
    }

    private long mStartTime = 0;

    private void animatorLimitTime(long limitTime) {
        ValueAnimator animator = ValueAnimator.ofInt(PERCENT, 100);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(limitTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                // The cancel check runs on every frame, so a cancel stops the animation and
                // success is never sent.
                if (ensureCancelDownload()) {
                    animation.cancel();
                } else {
                    downloading(progress);
                    // Success is sent only on the frame that reaches 100, which the animator
                    // delivers when it ends.
                    if (progress == 100) {
                        downloadSuccess();
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public void onDownloadFailed(String mErrorString) {
        downladFailed(mErrorString);
    }

    @Override
    public void onDownloading(int progress) {
        switch (mType) {
            case TYPE_ENABLE_AD:
                if (!ensureCancelDownload()) {
                    //开启广告时，下载进度只映射到0~75
                    int calProgress = progress * PERCENT / 100;
                    downloading(calProgress);
                }
                break;
            case TYPE_NORMAL:
                downloading(progress);
                break;
        }
    }

    /**
     * Latch: once true, ensureCancelDownload stops polling and keeps returning true.
     */
    private boolean mCancelDownload = false;

    @Override
    public boolean ensureCancelDownload() {
        // A true answer from the base class or from any listener means cancel; the loop stops at
        // the first listener that says yes.
        if (!mCancelDownload) {
            boolean cancel = super.ensureCancelDownload();
            for (ResourceDownloadListener listener : listeners) {
                if (listener != null && listener.ensureCancelDownload()) {
                    cancel = true;
                    break;
                }
            }
            mCancelDownload = cancel;
            if (mCancelDownload) {
                // Runs only on the call that first sets the latch, so the manager cancel and the
                // onDownloadCanceled fan-out happen once.
                cancelDownload();
            }
            return cancel;
        }
        return mCancelDownload;
    }

    @Override
    public void onDownloadCanceled() {
        downloadCancelled();
    }

    /**
     * Must be called when the download starts, otherwise the ad-mode delay is skipped.
     */
    public void markStartTime(long time) {
        mStartTime = time;
    }

    private void cancelDownload() {
        if (mShopResourceManager != null) {
            mShopResourceManager.cancelDownload(mShopResourcePackageV2);
        }
        onDownloadCanceled();
    }

    private void downloading(int progress) {
        for (ResourceDownloadListener listener : listeners) {
            listener.onDownloading(progress);
        }
    }

    private void downloadSuccess() {
        for (ResourceDownloadListener listener : listeners) {
            listener.onDownloadSucceed();
        }
    }

    private void downladFailed(String mErrorString) {
        for (ResourceDownloadListener listener : listeners) {
            listener.onDownloadFailed(mErrorString);
        }
    }

    private void downloadCancelled() {
        for (ResourceDownloadListener listener : listeners) {
            listener.onDownloadCanceled();
        }
    }
}
