/*
 * Sets focus on a camera proxy. setFocusMode picks continuous-picture focus and falls back to
 * auto. handleAreaFocus shows a ring at a touch, maps the point through calculateArea into a
 * 200-unit driver square, and sets that square as the focus and metering area. calculateArea
 * depends on the display orientation, mirror flag and view rect being set beforehand; with an
 * empty view rect a touch only shows the ring. mFocusAreaSupported records whether the last touch
 * set an area.
 */
package com.evvemex.facecam.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;

import com.melmemex.util.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's focus: continuous focus where the camera has it, and touch focus on an area, found
 * by mapping the touched point of the preview's display rect into the camera's -1000..1000 driver
 * coordinates (turned by the display orientation, mirrored for the front camera).
 */
public class FocusController {

    private static final int AREA_SIZE = 200;
    private static final long RING_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FocusRenderView mRenderView;
    private int mDisplayOrientation = 0;
    private boolean mMirror = false;
    private final RectF mViewRect = new RectF();
    private boolean mFocusAreaSupported = false;

    public FocusController(Context context) {
    }

    public void setFocusRenderView(FocusRenderView view) {
        mRenderView = view;
    }

    public void setDisplayOrientation(int degrees) {
        mDisplayOrientation = degrees;
    }

    public void setBooleanMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setViewLayoutSize(RectF rect) {
        mViewRect.set(rect);
    }

    public boolean isBooleanFocusAreaSupported() {
        return mFocusAreaSupported;
    }

    /** Continuous-picture focus if the camera has it, else auto focus. */
    public void setFocusMode(CameraManager.CameraProxy camera) {
        if (camera == null) {
            return;
        }
        Parameters params = camera.getParameters();
        if (params == null) {
            return;
        }
        List<String> modes = params.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        } else {
            // With neither mode available the parameters are left as they are and not written
            // back.
            return;
        }
        camera.setParameters(params);
    }

    /**
     * Sets the focus (and metering) area around the touched point and switches to auto focus; the
     * caller starts the focus when isBooleanFocusAreaSupported says the camera takes areas.
     */
    public void handleAreaFocus(CameraManager.CameraProxy camera, float x, float y) {
        if (mRenderView != null) {
            mRenderView.showFocus(x, y);
            // Drops the previous touch's pending clear, so each touch keeps its ring for a full
            // RING_MS.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRenderView.clearFocus();
                }
            }, RING_MS);
        }
        // Cleared before the early returns, so a touch that sets no area reports false.
        mFocusAreaSupported = false;
        if (camera == null || mViewRect.isEmpty()) {
            return;
        }
        Parameters params = camera.getParameters();
        if (params == null || params.getMaxNumFocusAreas() <= 0) {
            return;
        }
        Rect area = calculateArea(x, y);
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // 1000 is the highest weight Camera.Area accepts; the same one-entry list also serves as
        // the metering area.
        areas.add(new Camera.Area(area, 1000));
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null && modes.contains(Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        }
        params.setFocusAreas(areas);
        if (params.getMaxNumMeteringAreas() > 0) {
            params.setMeteringAreas(areas);
        }
        camera.setParameters(params);
        mFocusAreaSupported = true;
    }

    /** The driver-coordinate square around the point, kept inside -1000..1000. */
    Rect calculateArea(float x, float y) {
        Matrix matrix = new Matrix();
        // Builds the driver-to-view mapping (mirror, turn, scale 2000 units to the view's size,
        // move the origin to its centre), and its inverse maps the touch back. Example: in a
        // 1080x1440 view at 90 degrees, touch (0,0) becomes (-1000,-1000) before the turn and
        // (-1000,1000) once the turn is undone.
        matrix.setScale(mMirror ? -1 : 1, 1);
        matrix.postRotate(mDisplayOrientation);
        matrix.postScale(mViewRect.width() / 2000f, mViewRect.height() / 2000f);
        matrix.postTranslate(mViewRect.centerX(), mViewRect.centerY());
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        int half = AREA_SIZE / 2;
        // Clamping the centre by half the area keeps the whole square within -1000..1000. The
        // example above gets centre (-900,900) and rect (-1000,800,-800,1000), while a touch at
        // the view's centre gives (-100,-100,100,100).
        int cx = clamp((int) pt[0], -1000 + half, 1000 - half);
        int cy = clamp((int) pt[1], -1000 + half, 1000 - half);
        return new Rect(cx - half, cy - half, cx + half, cy + half);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
