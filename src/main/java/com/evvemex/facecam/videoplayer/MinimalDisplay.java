/*
 * Wraps a SurfaceView for MPlayer: the player registers its surface callbacks on this view's
 * holder and shows video on it. The event methods are empty, so nothing on screen reacts to start,
 * pause, resume or completion.
 */
package com.evvemex.facecam.videoplayer;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * The plainest IMDisplay: a SurfaceView that shows the video and ignores playback events.
 */
public class MinimalDisplay implements IMDisplay {

    private final SurfaceView mSurfaceView;

    public MinimalDisplay(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    @Override
    public View getDisplayView() {
        return mSurfaceView;
    }

    @Override
    public SurfaceHolder getHolder() {
        // Returns the view's own holder, so MPlayer adds and removes callbacks on the same object.
        return mSurfaceView.getHolder();
    }

    @Override
    public void onStart(IMPlayer player) {
    }

    @Override
    public void onComplete(IMPlayer player) {
    }

    @Override
    public void onPause(IMPlayer player) {
    }

    @Override
    public void onResume(IMPlayer player) {
    }
}
