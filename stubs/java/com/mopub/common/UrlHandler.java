/*
 * Stand-in for the MoPub SDK (not the real SDK): opens a URL the user tapped with the system's
 * ACTION_VIEW, unless it is an about: URL and that is to be ignored.
 */
package com.mopub.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.EnumSet;

public class UrlHandler {
    private final EnumSet<UrlAction> supported;

    private UrlHandler(EnumSet<UrlAction> supported) {
        this.supported = supported;
    }

    public void handleUrl(Context context, String url) {
        if (url == null || (url.startsWith("about:") && supported.contains(UrlAction.IGNORE_ABOUT_SCHEME))) {
            return;
        }
        // Every other URL opens this way whatever actions were set, where the real handler follows
        // only the supported kinds.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final class Builder {
        private final EnumSet<UrlAction> supported = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction... actions) {
            supported.addAll(Arrays.asList(actions));
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(supported);
        }
    }
}
