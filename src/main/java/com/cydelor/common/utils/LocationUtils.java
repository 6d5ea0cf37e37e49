/*
 * Asks the LocationManager for every enabled provider that fits the criteria, or a default
 * Criteria when none is given, and keeps the cached fix with the newest timestamp.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

/** The most recent last known location of all providers (that the criteria allow). */
public class LocationUtils {
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(criteria == null ? new Criteria() : criteria, true)) {
                Location location = lm.getLastKnownLocation(provider);
                // Providers with no cached fix give null and are skipped; the result is null when
                // none has one.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; handled like having no location.
            return null;
        }
        return best;
    }
}
