/*
 * setPreviewSize starts a run, onPreviewFrame counts its frames and stamps the first, and onPause
 * turns the count into a rate. A rate under 15 moves the stored target height to the next lower
 * entry of HEIGHTS, and that lower target stays for later starts. onEventArgs sends the last run's
 * size and rounded rate to StatApi.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Size;
import android.os.SystemClock;

import com.evvemex.facecam.AppConfig;
import com.melmemex.stat.StatApi;

import java.util.HashMap;

/**
 * Chooses how tall a preview the device can carry: it counts the frames of each preview run, and
 * when a run reaches under MIN_FPS frames a second the next preview is asked for one step smaller
 * (kept in the preferences). onEventArgs reports the last run's size and rate.
 */
public class PreviewSizeOption {

    private static final String PREF = "camera_preview_size_option";
    private static final String KEY_TARGET_HEIGHT = "target_preview_height";
    /**
     * In descending order: the first entry below the current target is the next step down, and
     * nothing lies below 360.
     */
    private static final int[] HEIGHTS = {720, 480, 360};
    private static final int MIN_FPS = 15;
    private static final long MIN_RUN_MS = 3000;

    private Size mPreviewSize;
    private int mFrames = 0;
    private long mFirstFrameTime = 0;
    private float mLastFps = 0;

    private SharedPreferences prefs() {
        return AppConfig.getInstance().appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public int getTargetPreviewHeight() {
        // 720 until a slow run lowers it.
        return prefs().getInt(KEY_TARGET_HEIGHT, HEIGHTS[0]);
    }

    public void setPreviewSize(Size size) {
        mPreviewSize = size;
        mFrames = 0;
        mFirstFrameTime = 0;
    }

    public void onPreviewFrame() {
        if (mFrames == 0) {
            mFirstFrameTime = SystemClock.elapsedRealtime();
        }
        mFrames++;
    }

    /** Ends the run: a slow run lowers the target for the next preview. */
    public void onPause() {
        long elapsed = SystemClock.elapsedRealtime() - mFirstFrameTime;
        // Runs with fewer than two frames or shorter than three seconds are too short to judge and
        // get no rate.
        if (mFrames < 2 || elapsed < MIN_RUN_MS) {
            return;
        }
        // Frames minus one counts the intervals after the first frame. Example: 40 frames over
        // 4000 ms give 9.75 fps, which is under 15, so a target of 720 drops to 480. 46 frames
        // over 3000 ms give exactly 15 and keep the target.
        mLastFps = (mFrames - 1) * 1000f / elapsed;
        mFrames = 0;
        if (mLastFps < MIN_FPS) {
            int target = getTargetPreviewHeight();
            for (int height : HEIGHTS) {
                if (height < target) {
                    prefs().edit().putInt(KEY_TARGET_HEIGHT, height).apply();
                    break;
                }
            }
        }
    }

    public void onEventArgs() {
        // Nothing is sent before a size is set and a run has produced a rate.
        if (mPreviewSize == null || mLastFps <= 0) {
            return;
        }
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("preview_size", mPreviewSize.width + "x" + mPreviewSize.height);
        args.put("fps", String.valueOf(Math.round(mLastFps)));
        StatApi.onEvent(AppConfig.getInstance().appContext, "camera_preview_fps", args);
    }
}
