/*
 * Wraps one SurfaceView that fills this layout, so sizing the layout sizes the surface. Callers
 * register surface callbacks through addCallback and reach the view itself through getSurfaceView.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the SurfaceView that the camera draws its preview into; PreviewLayoutManager sizes it.
 */
public class SurfaceLayout extends FrameLayout {

    private final SurfaceView mSurfaceView;

    public SurfaceLayout(Context context) {
        this(context, null);
    }

    public SurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // MATCH_PARENT ties the surface to whatever size PreviewLayoutManager gives the layout,
        // including the 1x1 of effect mode.
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addCallback(SurfaceHolder.Callback callback) {
        mSurfaceView.getHolder().addCallback(callback);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }
}
