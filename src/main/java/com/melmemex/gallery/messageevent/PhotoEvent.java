/*
 * Event message pairing a Style with a PhotoInfo, and building a file Uri for the photo when first
 * asked.
 */
package com.melmemex.gallery.messageevent;

import android.net.Uri;
import android.text.TextUtils;

import com.melmemex.gallery.GalleryUtil;
import com.melmemex.gallery.Style;

import java.io.File;

public class PhotoEvent {
    Style style = null;
    GalleryUtil.PhotoInfo photoInfo = null;
    Uri uri = null;
    private PhotoEvent(){}

    public PhotoEvent(Style style, GalleryUtil.PhotoInfo info) {
        this.style = style;
        photoInfo = info;
    }

    public GalleryUtil.PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public Style getStyle() {
        return style;
    }

    /*处函数要确保此时实例中的photoinfo有效*/
    public Uri getUri(){
        if(uri == null){
            // A non-empty path gives a Uri that is then cached. An empty path gives null, which is
            // not cached, so a later call checks the path again.
            uri = TextUtils.isEmpty(photoInfo._data) ? null : Uri.fromFile(new File(photoInfo._data));
        }
        return uri;
    }
}
