/*
 * Opens a camera through android.hardware.Camera and wraps it in a CameraProxy whose methods are
 * all synchronized on the proxy. Calls made from different threads therefore never overlap on the
 * device. Opening is package-private, so outside callers get a proxy through CameraHolder. The
 * proxy also caches the Parameters object between reads and writes.
 */
package com.melmemex.util;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera device and hands it out as a CameraProxy, which serializes the calls made on
 * the device from the preview, focus and capture code.
 */
public class CameraManager {

    private static final CameraManager sInstance = new CameraManager();

    private CameraProxy mCameraProxy;

    public static CameraManager instance() {
        return sInstance;
    }

    /**
     * Package-private, so only this package can open a device. A null from Camera.open is returned
     * as null.
     */
    CameraProxy cameraOpen(int cameraId) {
        Camera camera = Camera.open(cameraId);
        if (camera == null) {
            return null;
        }
        mCameraProxy = new CameraProxy(camera);
        return mCameraProxy;
    }

    /**
     * The calls of android.hardware.Camera that the app makes, each under the proxy's lock.
     */
    public class CameraProxy {
        private final Camera mCamera;
        private Parameters mParameters;

        private CameraProxy(Camera camera) {
            mCamera = camera;
        }

        /**
         * Returns the raw device; calls made on it bypass the proxy's lock.
         */
        public Camera getCamera() {
            return mCamera;
        }

        public synchronized void release() {
            // Clearing the cache means a stale Parameters object is not returned after release.
            mParameters = null;
            mCamera.release();
        }

        public synchronized void reconnect() throws IOException {
            mCamera.reconnect();
        }

        public synchronized void unlock() {
            mCamera.unlock();
        }

        public synchronized void lock() {
            mCamera.lock();
        }

        public synchronized void setPreviewTexture(SurfaceTexture surfaceTexture) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                // IOException is rethrown unchecked, so callers need no try block but may see a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }

        public synchronized void setPreviewDisplayAsync(SurfaceHolder surfaceHolder) {
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                // IOException is rethrown unchecked here too.
                throw new RuntimeException(e);
            }
        }

        public synchronized void startPreviewAsync() {
            mCamera.startPreview();
        }

        public synchronized void stopPreview() {
            mCamera.stopPreview();
        }

        public synchronized void setPreviewCallback(PreviewCallback cb) {
            mCamera.setPreviewCallback(cb);
        }

        public synchronized void setOneShotPreviewCallback(PreviewCallback cb) {
            mCamera.setOneShotPreviewCallback(cb);
        }

        public synchronized void setPreviewCallbackWithBuffer(PreviewCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb);
        }

        public synchronized void addCallbackBuffer(byte[] callbackBuffer) {
            mCamera.addCallbackBuffer(callbackBuffer);
        }

        public synchronized void autoFocus(AutoFocusCallback cb) {
            mCamera.autoFocus(cb);
        }

        public synchronized void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public synchronized void takePicture(ShutterCallback shutter, PictureCallback raw,
                                             PictureCallback postview, PictureCallback jpeg) {
            // A null postview callback selects the three-callback overload.
            if (postview == null) {
                mCamera.takePicture(shutter, raw, jpeg);
            } else {
                mCamera.takePicture(shutter, raw, postview, jpeg);
            }
        }

        public synchronized void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        public synchronized void setParameters(Parameters params) {
            // Null is ignored, leaving both the device and the cache unchanged.
            if (params == null) {
                return;
            }
            // The object passed in becomes the cached one, so the next getParameters returns it
            // without asking the device.
            mParameters = params;
            mCamera.setParameters(params);
        }

        /**
         * The device's parameters, read once and then kept as the last ones set.
         */
        public synchronized Parameters getParameters() {
            // The first read asks the device. Later reads return the same object, so a caller's
            // changes to it reach the device only through setParameters.
            if (mParameters == null) {
                mParameters = mCamera.getParameters();
            }
            return mParameters;
        }
    }
}
