/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK): it has no ad to give, so every
 * load calls back onError with NO_FILL on the main thread, as the real SDK does when it has no fill.
 */
package com.facebook.ads;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> TEST_DEVICES = new LinkedHashSet<>();

    private AdSettings() {
    }

    public static void addTestDevices(Collection<String> deviceHashes) {
        // The devices are only stored, and nothing in the stub reads them.
        TEST_DEVICES.addAll(deviceHashes);
    }

    public static void clearTestDevices() {
        TEST_DEVICES.clear();
    }
}
