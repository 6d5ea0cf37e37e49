/*
 * Wraps a Context to find the SDK's root folder through StorageManager, and offers a static MD5
 * over a whole file. getInstance builds a new reader on every call, so no instance is shared.
 */
package com.elderix.sdk.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Reads the SDK's files: their folder and the MD5 of a file's bytes. */
public class FileContentReader {
    private final Context context;

    private FileContentReader(Context context) {
        this.context = context;
    }

    public static FileContentReader getInstance(Context context) {
        return new FileContentReader(context);
    }

    public String getBasePath() {
        return StorageManager.getInstance(context).getRootDir();
    }

    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String computeChecksum(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Streams the file in 8 KB chunks, so large files are never loaded whole.
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of file, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x prints a byte's unsigned value in two digits, so -1 becomes "ff" and the
                // result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            // The stream is closed on every path; a failure while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
