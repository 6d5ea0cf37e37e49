/*
 * Static camera helpers that keep no state of their own. A camera is opened through the
 * CameraHolder singleton. The two orientation methods read the camera's mounting angle and facing
 * from Camera.getCameraInfo, and getDisplayRotation supplies the degrees argument that
 * getDisplayOrientation takes. The photo path is built from a timestamp.
 */
package com.melmemex.util;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera helpers: opening a camera, the preview's display orientation, the rotation of a taken
 * picture and the path a new photo is saved under.
 */
public class CameraUtil {

    /**
     * The activity argument is not used: the camera comes from CameraHolder's single instance, and
     * any CameraDisabledException is passed on to the caller.
     */
    public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId)
            throws CameraDisabledException {
        return CameraHolder.instance().open(cameraId);
    }

    /** The screen's rotation in degrees (0, 90, 180, 270). */
    public static int getDisplayRotation(Activity activity) {
        // The default branch covers ROTATION_0 and answers 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Degrees to turn the preview by for the screen's rotation (0, 90, 180 or 270 degrees); the
     * front camera's preview is mirrored, so its turn is taken the other way.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera adds the screen turn, and the next line then negates it to undo the
            // mirroring. For example, orientation 270 with degrees 90 gives 0, and 360 - 0 wrapped
            // by % 360 stays 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the value non-negative before %, because Java's % keeps the
            // dividend's sign. For example, orientation 90 with degrees 270 gives (90 - 270 + 360)
            // % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Rotation of a picture taken while the device is held at the given orientation (degrees;
     * OrientationEventListener.ORIENTATION_UNKNOWN counts as upright).
     */
    public static int getPictureRotation(int cameraId, int orientation) {
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // ORIENTATION_UNKNOWN is -1, so it and any other negative value are treated as upright.
        if (orientation < 0) {
            orientation = 0;
        }
        // Rounds to the nearest multiple of 90 and wraps 360 to 0. For example, 44 becomes
        // 89/90*90 = 0, 46 becomes 91/90*90 = 90, and 350 becomes 395/90*90 = 360, which % 360
        // turns into 0.
        orientation = (orientation + 45) / 90 * 90 % 360;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front sensor's angle runs the other way, so the device turn is subtracted. For
            // example, mounting 270 with device 90 gives 180.
            return (info.orientation - orientation + 360) % 360;
        }
        // For the back camera the turns add. For example, mounting 90 with device 270 gives (90 +
        // 270) % 360 = 0.
        return (info.orientation + orientation) % 360;
    }

    /** The path of a new photo taken at dateTaken: IMG_yyyyMMdd_HHmmss_SSS.jpg in the camera folder. */
    public static String createJpegPath(long dateTaken) {
        // Locale.US keeps the digits ASCII on every device. The millisecond field separates photos
        // taken within the same second, but two photos taken in the same millisecond get the same
        // name.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(dateTaken));
        return StorageUtil.DIRECTORY + "/" + name + ".jpg";
    }
}
