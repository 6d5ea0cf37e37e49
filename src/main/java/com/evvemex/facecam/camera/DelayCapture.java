/*
 * Runs a self-timer on the main thread. delayCaptureThread reads the configured seconds, shows
 * them and posts mTick once a second. Each tick lowers the count and reports it, and at zero it
 * asks delayTimeComplete whether to call delayCaptureDoSnap. mDelayCapturing gates every tick, so
 * stopDelayCapture or setDelayCapture(false) ends a countdown, and the tick itself never clears
 * the flag.
 */
package com.evvemex.facecam.camera;

import android.os.Handler;
import android.os.Looper;

import com.evvemex.facecam.AppConfig;
import com.melmemex.util.CameraConfig;

/**
 * The self-timer: counts down the seconds set in CameraConfig (delayCaptureTimer), reporting each
 * second to the callback, and reports 0 when the time is up; the countdown stays "capturing" until
 * it is stopped or the picture is taken.
 */
public class DelayCapture {

    public interface DelayCaptureCallback {
        /** Seconds left; 0 when the time is up. */
        void updateTimerUI(int delaySecond);

        void needKeepScreenOn();

        boolean isSoundEnable();

        boolean delayTimeComplete();

        void delayCaptureDoSnap();

        void afterStopDelayCapture();
    }

    private final DelayCaptureCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDelayCapturing = false;
    private int mSecondsLeft = 0;

    /**
     * Example with 3 seconds: the start shows 3, then ticks show 2, 1 and 0 a second apart, and at
     * 0 no further tick is posted. With 0 seconds the single tick drops the count to -1, which
     * Math.max reports as 0.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mDelayCapturing) {
                return;
            }
            mSecondsLeft--;
            mCallback.updateTimerUI(Math.max(mSecondsLeft, 0));
            if (mSecondsLeft > 0) {
                mHandler.postDelayed(this, 1000);
            } else if (mCallback.delayTimeComplete()) {
                mCallback.delayCaptureDoSnap();
            }
        }
    };

    public DelayCapture(DelayCaptureCallback callback) {
        mCallback = callback;
    }

    private int getDelaySeconds() {
        return CameraConfig.getInstance(AppConfig.getInstance().appContext).getDelayCaptureTimer();
    }

    public boolean isEnableDelayCapture() {
        return getDelaySeconds() > 0;
    }

    public boolean isDelayCapturing() {
        return mDelayCapturing;
    }

    public void setDelayCapture(boolean delayCapturing) {
        mDelayCapturing = delayCapturing;
    }

    /** Starts the countdown from the set number of seconds. */
    public void delayCaptureThread() {
        // Clears any pending tick first, so a restart does not run two tick chains that would
        // count down twice as fast.
        mHandler.removeCallbacks(mTick);
        mDelayCapturing = true;
        mSecondsLeft = getDelaySeconds();
        mCallback.needKeepScreenOn();
        mCallback.updateTimerUI(mSecondsLeft);
        mHandler.postDelayed(mTick, 1000);
    }

    public void stopDelayCapture() {
        // Removing the pending tick ends the countdown at once; afterStopDelayCapture is called on
        // every stop, also when no countdown was running.
        mHandler.removeCallbacks(mTick);
        mDelayCapturing = false;
        mSecondsLeft = 0;
        mCallback.afterStopDelayCapture();
    }
}
