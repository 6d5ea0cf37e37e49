/*
 * Event message carrying the single PhotoInfo chosen for browsing, fixed at construction.
 */
package com.melmemex.gallery.messageevent;

import com.melmemex.gallery.GalleryUtil;

public class BrowseEvent {
    private GalleryUtil.PhotoInfo photoInfo = null;

    public BrowseEvent(GalleryUtil.PhotoInfo info) {
        photoInfo = info;
    }

    public GalleryUtil.PhotoInfo getPhotoInfo() {
        return photoInfo;
    }
}
