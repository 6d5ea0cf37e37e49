/*
 * Reports the bar's position, 0 to 100 with the middle at rest, as a brightness from -1 to 1 to
 * one listener. The bar listens to itself, forwards only changes the user drags, and signals each
 * time a drag ends.
 */
package com.evvemex.facecam.camera.display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The preview's brightness bar: a SeekBar whose position is reported as a brightness from -1 (dark)
 * through 0 (unchanged, the middle) to 1 (bright).
 */
public class BrightNessSeekBarWrap extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnBrightNessChangedListener {
        void onBrightNessChanged(float brightNess);

        void onBrightNessStoped();
    }

    private static final int MAX = 100;

    private OnBrightNessChangedListener mListener;

    public BrightNessSeekBarWrap(Context context) {
        this(context, null);
    }

    public BrightNessSeekBarWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Max is set before progress because progress is clamped to the current max. Starting at
        // 50 makes the bar open at brightness 0.
        setMax(MAX);
        setProgress(MAX / 2);
        setOnSeekBarChangeListener(this);
    }

    public void setOnBrightNessChangedListener(OnBrightNessChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are forwarded; a setProgress from code, like the one in the constructor,
        // reports nothing.
        if (mListener != null && fromUser) {
            // Maps progress to a brightness with float division, so no integer truncation: 75
            // gives (75 - 50) / 50 = 0.5, 0 gives -1 and 100 gives 1.
            mListener.onBrightNessChanged((progress - MAX / 2f) / (MAX / 2f));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Fires at the end of every drag, whether or not the progress moved.
        if (mListener != null) {
            mListener.onBrightNessStoped();
        }
    }
}
