package com.ixtanex.hz.selfportrait.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtil {

    /** The path of a new photo taken at dateTaken: IMG_yyyyMMdd_HHmmss_SSS.jpg in the camera folder. */
    public static String createJpegPath(long dateTaken) {
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(dateTaken));
        return StorageUtil.getCameraDirectory() + "/" + name + ".jpg";
    }
}
