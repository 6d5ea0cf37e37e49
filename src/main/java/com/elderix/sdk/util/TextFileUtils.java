/*
 * Text file helpers by path: a checksum match test, line-joining readers with a chosen charset,
 * overwrite or append writes, and recursive deletion. The readers return null for a missing file
 * but, unlike FileUtils2.readFile, return the text read so far when reading fails.
 */
package com.elderix.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class TextFileUtils {
    public static boolean fileContentMatches(String path, String expected) {
        File file = new File(path);
        // A missing file never matches, even when no checksum is expected.
        if (file == null || !file.exists()) {
            return false;
        }
        // A null expectation accepts any existing file without computing a checksum.
        if (expected == null) {
            return true;
        }
        // Exact string comparison, so expected must be in the same form that
        // FileContentReader.computeChecksum returns.
        return expected.equals(FileContentReader.computeChecksum(path));
    }

    public static String readText(String path) {
        // Decodes as UTF-8, with line breaks removed as in readTextWithCharset.
        return TextFileUtils.readTextWithCharset(path, "utf-8");
    }

    public static String readTextWithCharset(String path, String charset) {
        InputStreamReader in = null;
        BufferedReader br = null;
        String result = null;
        StringBuilder content = new StringBuilder("");

        try {
            File file = new File(path);
            if (file.exists()) {
                in = new InputStreamReader(new FileInputStream(file), charset);
                br = new BufferedReader(in);
                String s;
                // Lines are concatenated with no separator, so line terminators are lost.
                while ((s = br.readLine()) != null) {
                    content.append(s);
                }
                result = content.toString();
            }
        } catch (Exception ex) {
            // An unsupported charset or a read error still returns the partial text, possibly
            // empty, rather than null.
            Logger.logException(ex);
            // return whatever was read before the failure
            result = content.toString();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        return result;
    }

    public static String readJoinedLines(String path, String separator, String charset) {
        String result = null;
        BufferedReader br = null;
        InputStreamReader in = null;
        StringBuilder content = new StringBuilder("");
        try {
            File file = new File(path);
            if (file.exists()) {
                in = new InputStreamReader(new FileInputStream(file), charset);
                br = new BufferedReader(in);
                String msg;
                while ((msg = br.readLine()) != null) {
                    // The separator follows every line, the last one included: lines a and b with
                    // separator ; give a;b;.
                    content.append(msg).append(separator);
                }
                result = content.toString();
            }
        } catch (Exception e) {
            // content is never null here, so this returns the partial text; unlike
            // readTextWithCharset, nothing is logged.
            result = content != null ? content.toString() : null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean overwriteText(String path, String content) {
        // false selects truncating rather than appending.
        return TextFileUtils.writeText(path, content, false);
    }

    /**
     * Returns true once the content is written and closed; any exception, such as a missing parent
     * directory, gives false.
     */
    public static boolean writeText(String path, String content, boolean append) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(path, append));
            bw.write(content);
            if (bw != null) {
                bw.flush();
                bw.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Depth-first: regular files are deleted directly, anything else is recursed into, and the
     * directory is deleted after its children. A null or missing file is ignored. listFiles
     * returns null for a plain file, so a file passed in directly is deleted by the first branch.
     * Delete failures are not reported.
     */
    public static void deleteRecursively(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children == null || children.length == 0) {
            f.delete();
        } else {
            int count = children.length;
            int index = 0;
            while (index < count) {
                File child = children[index];
                if (child.isFile()) {
                    child.delete();
                } else {
                    TextFileUtils.deleteRecursively(child);
                }
                ++index;
            }
            // Runs after the loop so the directory is empty when deleted, provided every child
            // delete succeeded.
            f.delete();
        }
    }
}
