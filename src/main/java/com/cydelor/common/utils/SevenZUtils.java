/*
 * Wraps a native 7z library that is loaded when the class initializes. extract7z unpacks an
 * archive, and executeCommand runs a command string built with SevenZCommandBuilder.
 * unzipByAsyncTask checks the source and creates the destination, then runs extraction on a
 * background thread through UIUtils.postToSub. It reports the outcome to a FileUtils.UnzipListener
 * on the main thread, judging success by whether the destination has any content.
 */
package com.cydelor.common.utils;

import java.io.File;

public class SevenZUtils {
    static {
        // Must complete before any native method is called; if the library cannot be loaded, class
        // initialization fails.
        System.loadLibrary("7z");
    }

    public static class SevenZCommandBuilder {
        private StringBuffer buffer;

        public SevenZCommandBuilder () {
            buffer = new StringBuffer();
        }

        public SevenZCommandBuilder (String cmd) {
            buffer = new StringBuffer();
            buffer.append(cmd);
        }

        public SevenZCommandBuilder append(String arg) {
            if (buffer.length() == 0) {
                buffer.append(arg);
            } else {
                // Arguments are joined with single spaces; new
                // SevenZCommandBuilder("t").append("a").append("b") builds "t a b".
                buffer.append(" " + arg);
            }
            return this;
        }

        public void run() {
            // The int returned by executeCommand is discarded.
            executeCommand(buffer.toString());
        }
    }


    public native static int extract7z(String src, String dest, boolean overwrite);

    public enum ZipType {
        ZIP("zip"),
        SEVEN_Z("7z");

        private String type;

        ZipType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static void unzipByAsyncTask(final String path, final String destDir, FileUtils.UnzipListener listener) {
        unzipByAsyncTask(path, destDir, false, listener);
    }

    public static void unzipByAsyncTask(final String path, final String destDir, final boolean overwrite, final FileUtils.UnzipListener listener) {

        File file = new File(path);
        // A missing source fails synchronously on the caller's thread, before any background work
        // starts.
        if (!file.exists()) {
            if (listener != null) {
                listener.onFail(path, " file not exist");
            }
            return;
        }

        // Destination folders are created before the background task starts.
        FileUtils.makeFolders(destDir);

        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                try {
                    extract7z(path, destDir, overwrite);

                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // Success is decided by inspecting destDir, not by the int that
                                // extract7z returns.
                                if (isFileEmpty(destDir)) {
                                    listener.onFail(path, "file unzip error");
                                } else {
                                    listener.onSuccess(path);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from the native call is reported on the main thread as one
                    // generic IO failure.
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFail(path, " IO exception ");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A missing path counts as empty; a directory is empty when it has no entries, and a file is
     * empty when it has zero bytes.
     */
    private static  boolean isFileEmpty(String path) {
        File file = new File(path);
        boolean empty = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                empty = file.list().length > 0 ? false : true;
            } else {
                empty = file.length() > 0 ? false : true;
            }
        }
        return empty;
    }

    public native static int executeCommand(String command);
}
