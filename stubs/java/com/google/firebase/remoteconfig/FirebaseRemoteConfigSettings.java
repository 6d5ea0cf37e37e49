/*
 * Stand-in for Firebase Remote Config's settings (not the real SDK).
 */
package com.google.firebase.remoteconfig;

/**
 * Unlike Firebase, this stub has no isDeveloperModeEnabled getter, so the stored flag cannot be
 * read back.
 */
public class FirebaseRemoteConfigSettings {
    private final boolean mDeveloperModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        mDeveloperModeEnabled = developerModeEnabled;
    }

    public static class Builder {
        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(mDeveloperModeEnabled);
        }
    }
}
