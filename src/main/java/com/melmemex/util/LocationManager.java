/*
 * Keeps the last location found by LocationUtils.getBestLocation in memory and, when asked, also
 * writes its coordinates to the sp_location preference file. getCurrentLocation answers null until
 * a recordLocation call has found a location.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.cydelor.common.utils.LocationUtils;

/** Keeps the last known location of the device (for the contest's region), in the preferences. */
public class LocationManager {
    public static final String SP_NAME = "sp_location";
    private final Context mContext;
    private Location mLocation;

    public LocationManager(Context context) {
        // The application context is kept so no activity is held.
        mContext = context.getApplicationContext();
    }

    /** Reads the best last known location; when record is true it is kept in the preferences. */
    public void recordLocation(boolean record) {
        Location location = null;
        try {
            location = LocationUtils.getBestLocation(mContext, null);
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            // When nothing is found, the earlier location and the stored values stay as they were.
            return;
        }
        mLocation = location;
        if (record) {
            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // Coordinates are stored as strings under "latitude" and "longitude", and apply writes
            // them asynchronously.
            sp.edit().putString("latitude", String.valueOf(location.getLatitude()))
                    .putString("longitude", String.valueOf(location.getLongitude())).apply();
        }
    }

    public Location getCurrentLocation() {
        return mLocation;
    }
}
