/*
 * Fetches the advertising id through Google Play services and copies only its id string into
 * AdInfo, so callers handle a plain String; any exception from the Play services call reaches the
 * caller unchanged.
 */
package com.elvivia.tva.utils;

import android.content.Context;

/**
 * The advertising id, as Google Play services' identifier client gives it; call it off the main
 * thread. It throws where Play services are missing.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }
}
