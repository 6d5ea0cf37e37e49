/*
 * Adds an unzip that writes each entry under one folder, checking each entry's path before writing
 * it.
 */
package com.ixtanex.hz.selfportrait.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The editor's zip helpers: those of com.melmemex.util.ZipUtil, and unzipping a download. */
public class ZipUtil extends com.melmemex.util.ZipUtil {

    /**
     * Unzips the stream into root/name; entries that would land outside it are refused. False
     * when the stream is not a zip or cannot be written.
     */
    public static boolean unzip(InputStream is, String root, String name) {
        File target = new File(root, name);
        ZipInputStream zis = new ZipInputStream(is);
        boolean any = false;
        try {
            // The trailing separator stops a sibling folder from matching: with base /root/skin/,
            // an entry ../skinX/a resolves to /root/skinX/a and is refused.
            String base = target.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    // Entries written before the refused one stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // out lies under target, so its parent is never null here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
                any = true;
            }
            // An empty zip, or one with only folders, gives false; the stream passed in is left
            // open for the caller to close.
            return any;
        } catch (IOException e) {
            return false;
        }
    }
}
