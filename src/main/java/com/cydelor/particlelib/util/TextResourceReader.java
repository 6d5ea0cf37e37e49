/*
 * Reads an asset fully into memory in 4096-byte chunks and decodes it as UTF-8; an I/O failure, a
 * missing file included, gives null, and an opened stream is always closed.
 */
package com.cydelor.particlelib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file of the assets as UTF-8. */
public class TextResourceReader {

    /** The file's text, or null when it can't be read. */
    public static String readStringFromAssets(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding runs once on the full byte array, so a multibyte character split across two
            // chunks is kept whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
