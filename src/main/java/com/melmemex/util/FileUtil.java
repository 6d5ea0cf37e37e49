/*
 * Forwards to the common library's FileUtils.getPath to turn a content or file uri into a path.
 */
package com.melmemex.util;

import android.content.Context;
import android.net.Uri;

public class FileUtil {
    /** The file path of a picked content or file uri. */
    public static String getPath(Context context, Uri uri) {
        return com.cydelor.common.utils.FileUtils.getPath(context, uri);
    }
}
