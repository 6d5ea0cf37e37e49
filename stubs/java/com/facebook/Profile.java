/*
 * Stand-in for the Facebook SDK's sign-in (not the real SDK): 
 * the public profile of the signed-in Facebook user (see AccessToken).
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile sCurrent;
    private final String mId;
    private final String mName;
    private final Uri mPictureUri;

    public Profile(String id, String name, Uri pictureUri) {
        mId = id;
        mName = name;
        mPictureUri = pictureUri;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /** The profile picture at the given size (width and height travel as query parameters). */
    public Uri getProfilePictureUri(int width, int height) {
        // Null when no picture URI is stored, whereas the SDK builds the picture address from the
        // user id.
        if (mPictureUri == null) {
            return null;
        }
        return mPictureUri.buildUpon().appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
