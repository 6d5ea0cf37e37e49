/*
 * Looks in the bitmap_http cache folder for a file named after the hex hash of the URL. If that
 * file is absent or will not decode, downloads the picture through BitmapUtils.decodeBitmapHttp
 * and writes the result as PNG for the next call.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures downloaded once and kept in the cache folder, named by the hash of their URL. */
public class CachedBitmapUtil {
    /** The cached picture, or the downloaded one (then cached); null when it can't be had. */
    public static Bitmap decodeBitmapHTTP(Context context, String url) {
        if (url == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "bitmap_http");
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                // A file that exists but fails to decode falls through to a fresh download, which
                // overwrites it.
                return bitmap;
            }
        }
        Bitmap bitmap = BitmapUtils.decodeBitmapHttp(url);
        if (bitmap != null) {
            dir.mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless and ignores the quality value. A failed write deletes the
                // partial file, and the downloaded bitmap is returned either way.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                file.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        // nothing to do
                    }
                }
            }
        }
        return bitmap;
    }
}
