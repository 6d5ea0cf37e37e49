/*
 * Holds one share item's decoded thumbnail URL, saved image Uri, link and title.
 */
package com.melmemex.event;

import android.net.Uri;

public class WebShareItemInfo {
    public Uri mThumbUri;
    public String thumbUriPath;
    public String link;
    public String title;
}
