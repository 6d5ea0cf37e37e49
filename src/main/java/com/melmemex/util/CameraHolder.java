/*
 * Keeps at most one camera open for the whole app, behind a lazily created singleton with
 * synchronized methods. open returns the held device for the same id, switches devices for a
 * different id, and turns any open failure into CameraDisabledException.
 */
package com.melmemex.util;

import android.hardware.Camera;

/**
 * Holds the one camera device the app has open: open hands out the device (opening it when
 * another one or none is held) and release closes it again.
 */
public class CameraHolder {

    private static CameraHolder sHolder;

    private CameraManager.CameraProxy mCameraDevice;
    private int mCameraId = -1;
    /**
     * Read once, when instance() first creates the holder.
     */
    private final int mNumberOfCameras;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
        mNumberOfCameras = Camera.getNumberOfCameras();
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public synchronized CameraManager.CameraProxy open(int cameraId) throws CameraDisabledException {
        // Switching ids closes the held device first: open(0) then open(1) releases camera 0
        // before opening camera 1.
        if (mCameraDevice != null && mCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = CameraManager.instance().cameraOpen(cameraId);
            } catch (RuntimeException e) {
                mCameraDevice = null;
            }
            if (mCameraDevice == null) {
                throw new CameraDisabledException();
            }
            // Recorded only after a successful open, so a repeat call with this id returns the
            // same proxy without reopening.
            mCameraId = cameraId;
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }
}
