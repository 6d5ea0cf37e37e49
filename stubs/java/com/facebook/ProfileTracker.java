/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * is told when the current Profile changes (LoginManager signs in and out).
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKERS = new ArrayList<>();

    public ProfileTracker() {
        synchronized (TRACKERS) {
            TRACKERS.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    public void stopTracking() {
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
        }
    }

    static void notifyChanged(Profile oldProfile, Profile newProfile) {
        List<ProfileTracker> trackers;
        synchronized (TRACKERS) {
            trackers = new ArrayList<>(TRACKERS);
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }

    /** For the stand-in's LoginManager: the current profile becomes this one. */
    public static void changeCurrentProfile(Profile newProfile) {
        Profile old = Profile.getCurrentProfile();
        Profile.setCurrentProfile(newProfile);
        // Only this method tells trackers, because the stub's Profile.setCurrentProfile notifies
        // nobody, unlike the SDK's.
        if (old != newProfile && (old != null || newProfile != null)) {
            notifyChanged(old, newProfile);
        }
    }
}
