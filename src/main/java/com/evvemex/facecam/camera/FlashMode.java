/*
 * Intersects the flash modes the camera reports with MODES and keeps MODES' order.
 */
package com.evvemex.facecam.camera;

import android.hardware.Camera.Parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Which flash modes (off, auto, on) a camera supports.
 */
public class FlashMode {

    public static final String[] MODES = {Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_AUTO,
            Parameters.FLASH_MODE_ON};

    /** The app's modes that the camera supports, in the app's order; null without a flash. */
    public List<String> getSupported(Parameters params) {
        if (params == null) {
            return null;
        }
        List<String> supported = params.getSupportedFlashModes();
        if (supported == null) {
            return null;
        }
        // A camera that lists modes but none of these three gives an empty list rather than null.
        List<String> result = new ArrayList<String>();
        for (String mode : MODES) {
            if (supported.contains(mode)) {
                result.add(mode);
            }
        }
        return result;
    }
}
