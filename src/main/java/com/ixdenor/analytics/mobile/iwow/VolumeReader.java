/*
 * Returns the music stream's volume divided by its maximum, or 0 when ActivityState has no
 * Application yet; for example, level 7 of 15 gives about 0.47.
 */
package com.ixdenor.analytics.mobile.iwow;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

/**
 * Reads the device's media volume as a fraction from 0 to 1.
 */
class VolumeReader {

    static double getDeviceVolume() {
        Application application = ActivityState.getApplication();
        if (application == null) {
            return 0.0;
        }
        AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Guards the division, returning 0 instead of NaN or infinity when the maximum is not
        // positive.
        if (max <= 0) {
            return 0.0;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (double) max;
    }
}
