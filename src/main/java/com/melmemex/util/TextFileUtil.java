/*
 * Reads a whole file into a String as UTF-8 and turns every failure into null.
 */
package com.melmemex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TextFileUtil {
    /** The file's text (UTF-8), or null when it can't be read. */
    public static String read(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            // A null path throws in the File constructor, and the catch turns that into null as
            // well.
            return new String(HttpUtil.readAll(in), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            HttpUtil.closeSilently(in);
        }
    }
}
