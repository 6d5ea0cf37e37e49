/*
 * Takes raw angles from OrientationEventListener and rounds each with
 * CommentUtils.roundOrientation, given the last reported value. The result goes to the listener
 * only when it differs from that value. Readings with no known angle, such as from a device lying
 * flat, are dropped.
 */
package com.evvemex.facecam.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.melmemex.util.CommentUtils;

/**
 * Follows how the device is held and hands the orientation on, rounded to 0, 90, 180 or 270
 * degrees, each time it changes.
 */
public class DeviceOrientationEventListener extends OrientationEventListener {

    public interface ToOutDeviceOrientationListener {
        void onOrientationChanged(int orientation);
    }

    private ToOutDeviceOrientationListener mListener;
    /**
     * Starts as ORIENTATION_UNKNOWN, so the first rounded angle is reported.
     */
    private int mOrientation = ORIENTATION_UNKNOWN;

    public DeviceOrientationEventListener(Context context, Activity activity) {
        super(context);
    }

    public void setDeviceOrientationListener(ToOutDeviceOrientationListener listener) {
        mListener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int rounded = CommentUtils.roundOrientation(orientation, mOrientation);
        if (rounded != mOrientation) {
            mOrientation = rounded;
            // With no listener set the change is still stored, so it is not reported later either.
            if (mListener != null) {
                mListener.onOrientationChanged(rounded);
            }
        }
    }
}
