/*
 * Reads live device status on every call, with nothing cached. Volume comes from AudioManager's
 * music stream and battery state from the sticky battery broadcast, returned in a BatteryInfo
 * whose defaults mark unknown values.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

/** The device's sound volume, battery and position, as the SDK reports them. */
public class DeviceState {

    /** The music stream's volume as a share of its maximum (0 when muted). */
    public static float getVolumeRatio(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) {
            return 0f;
        }
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: level 7 of 15 gives about 0.47; a maximum of 0 or no audio service gives 0.
        return max > 0 ? (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }

    /** The SDK asks for no location permission, so it knows no position: null. */
    public static double[] getLastKnownLocation(Context context) {
        return null;
    }

    public static BatteryInfo getBatteryInfo(Context context) {
        // A null receiver registers nothing and only returns the last sticky battery intent, or
        // null when there is none.
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        BatteryInfo info = new BatteryInfo();
        if (status != null) {
            int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Scaled to percent: level 45 on scale 50 gives 90. A missing extra leaves -1.
            info.batteryLevel = level >= 0 && scale > 0 ? level * 100 / scale : -1;
            int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any plugged source counts as charging, even when the battery is full.
            info.chargeState = plugged != 0 ? ChargeState.CHARGING : ChargeState.DISCHARGING;
        }
        return info;
    }

    public enum ChargeState {
        UNKNOWN,
        CHARGING,
        DISCHARGING
    }

    public static class BatteryInfo {
        /**
         * Stays UNKNOWN, and the level -1, when no battery intent was available.
         */
        public ChargeState chargeState = ChargeState.UNKNOWN;
        public int batteryLevel = -1;
    }
}
