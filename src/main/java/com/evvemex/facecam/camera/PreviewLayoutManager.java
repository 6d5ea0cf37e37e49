/*
 * Each change of rotation or preview size re-runs layout. Layout does nothing until both sizes are
 * known, and it re-reads the effect setting each time. In effect mode it shows the filter view,
 * shrinks the surface to 1x1 and reports no rect. Otherwise it sizes the surface to the screen's
 * width at the preview's upright aspect, hides the filter view and posts the resulting rect to the
 * listener on the given handler.
 */
package com.evvemex.facecam.camera;

import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.evvemex.facecam.AppConfig;
import com.melmemex.filter.FilterView;

/**
 * Lays out the camera preview. With the real-time effect on (AppConfig), the filter view shows
 * the frames and the camera's own surface is kept at one pixel; with it off, the surface shows the
 * preview, fitted to the screen's width below its top, and this class reports where it lies.
 */
public class PreviewLayoutManager {

    /**
     * Shared by all instances; the effect flag is read from it on every layout, not cached.
     */
    public static AppConfig mAppConfig = AppConfig.getInstance();

    private final SurfaceLayout mSurfaceLayout;
    private final FilterView mFilterView;
    private final Handler mHandler;
    private FilterView.onSetPreviewDisplayRectDoneListener mListener;
    private int mRotation = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    public PreviewLayoutManager(SurfaceLayout surfaceLayout, FilterView filterView, Handler handler) {
        mSurfaceLayout = surfaceLayout;
        mFilterView = filterView;
        mHandler = handler;
        // The filter view is told the effect state only here; later layouts change only its
        // visibility.
        mFilterView.setOpenEffect(getEffectValue());
    }

    public boolean getEffectValue() {
        return mAppConfig.getRealTimeEffectValue();
    }

    public void setPreviewDisplayRectDoneListener(FilterView.onSetPreviewDisplayRectDoneListener listener) {
        mListener = listener;
    }

    public void setRotation(int degrees) {
        mRotation = degrees;
        layout();
    }

    public void setPreViewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        layout();
    }

    private void layout() {
        if (mPreviewWidth <= 0 || mPreviewHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = mSurfaceLayout.getLayoutParams();
        if (getEffectValue()) {
            mFilterView.setVisibility(View.VISIBLE);
            lp.width = 1;
            lp.height = 1;
            mSurfaceLayout.setLayoutParams(lp);
            return;
        }
        // the sensor's frames are landscape: a turn of 90 or 270 degrees shows them upright
        boolean turned = mRotation % 180 != 0;
        float w = turned ? mPreviewHeight : mPreviewWidth;
        float h = turned ? mPreviewWidth : mPreviewHeight;
        int screenWidth = mSurfaceLayout.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1280x720 preview at 90 degrees becomes 720 wide and 1280 tall, so on a 1080
        // px wide screen the rect is 1080x1920.
        final RectF rect = new RectF(0, 0, screenWidth, screenWidth * h / w);
        lp.width = (int) rect.width();
        lp.height = (int) rect.height();
        mSurfaceLayout.setLayoutParams(lp);
        mFilterView.setVisibility(View.INVISIBLE);
        if (mListener != null) {
            // Posted rather than called directly, so the listener runs later on the handler's
            // thread. It is checked again because it may be cleared before the post runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSetDisplayRectDone(rect);
                    }
                }
            });
        }
    }
}
