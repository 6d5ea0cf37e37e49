package com.evvemex.facecam.thumbnail;

/**
 * The capture screens' handle on the gallery thumbnail. The camera screen shows the newest
 * picture itself (BaseImageManager, setLastPictureThumb), so nothing is kept here yet.
 */
public class ThumbnailController {
}
