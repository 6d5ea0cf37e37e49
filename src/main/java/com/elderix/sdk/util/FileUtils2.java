/*
 * Static helpers for single files by path: existence, modification time, whole-file write and
 * read, delete, and directory creation. Failures are logged and reported through default return
 * values rather than thrown.
 */
package com.elderix.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtils2 {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns 0 for a missing file and when the lookup throws.
     */
    public static long getLastModified(String path){
        long result = 0;

        try {
            File file = new File(path);
            if(file.exists()) {
                result = file.lastModified();
            }
        } catch(Exception ex){
            Logger.logException(ex);
        }

        return result;
    }

    public static boolean writeFile(String path, String content) {
        BufferedWriter bw = null;
        boolean result = false;

        try {
            // false truncates, so the file is replaced rather than appended to.
            bw = new BufferedWriter(new FileWriter(path, false));
            bw.write(content);
            bw.flush();
            bw.close();
            result = true;

        } catch(Exception ex) {
            Logger.logException(ex);
        } finally {
            // This close covers a failing write; closing the writer again after a successful close
            // is a no-op for BufferedWriter.
            try {
                if(bw != null) {
                    bw.close();
                }
            } catch(Exception ex) {
                Logger.logException(ex);
            }
        }

        return result;
    }

    public static String readFile(String path) {
        InputStreamReader fin = null;
        BufferedReader br = null;
        String result = null;

        try {
            File file = new File(path);
            if(file.exists()) {
                StringBuilder buffer = new StringBuilder("");
                fin = new InputStreamReader(new FileInputStream(file), "UTF8");
                br = new BufferedReader(fin);

                String str;
                // readLine strips line terminators and nothing is put back, so a file holding a,
                // newline, b reads as ab.
                while((str = br.readLine()) != null) {
                    buffer.append(str);
                }

                // An empty existing file gives an empty string; a missing file or a failure gives
                // null.
                result = buffer.toString();
            }
        } catch(Exception ex) {
            Logger.logException(ex);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (br != null){
                    br.close();
                }
            } catch(Exception ex) {
                Logger.logException(ex);
            }
        }
        return result;
    }

    public static void deleteFile(String path) {
        // The boolean result is ignored, and a non-empty directory stays in place.
        new File(path).delete();
    }

    public static void createDirectory(String path) {
        File storageDirectory = new File(path);

        if (!storageDirectory.exists()) {
            // mkdirs also creates missing parent directories; its result is ignored.
            storageDirectory.mkdirs();
        }

    }
}
