/*
 * Keeps one process-wide instance, built on the first getInstance call from the application
 * context so no activity is held. The constructor creates the ads and cache folders under the
 * files directory, and later calls reuse that instance whatever context they pass. The many path
 * getters all return the same ads folder with a trailing separator, so callers can join a file
 * name directly. Stats and isRuleMet measure free space on the disk that holds that folder.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where the SDK keeps its files: a folder under the app's files directory for ad files (the
 * root, with "file://" URLs for web views) and one for its key-value cache, and how much space
 * the disk has left.
 */
public class StorageManager {
    /**
     * Set once under the class lock in getInstance and never cleared.
     */
    private static StorageManager instance;

    private final Context context;
    private final File baseDir;
    private final File cacheDir;

    private StorageManager(Context context) {
        // Falls back to the given context when it has no application context, so the folder paths
        // still resolve.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.baseDir = new File(this.context.getFilesDir(), "i2w_ads");
        this.cacheDir = new File(this.context.getFilesDir(), "i2w_cache");
        // Creates any missing parents too; isAvailable later reports whether the ads folder ended
        // up as a writable directory.
        baseDir.mkdirs();
        cacheDir.mkdirs();
    }

    /**
     * synchronized so two threads starting at once build only one instance; once it exists, the
     * context argument of later calls is not used.
     */
    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    public static StorageManager from(Context context) {
        return getInstance(context);
    }

    /** The ad files' folder, ending in a separator so that a file name can be appended. */
    public String getRootDir() {
        return baseDir.getAbsolutePath() + File.separator;
    }

    public String getBaseDir() {
        return getRootDir();
    }

    public String getRootPath() {
        return getRootDir();
    }

    public String getBasePath() {
        return getRootDir();
    }

    /** The ad files' folder in internal storage. */
    public String getDirectory() {
        return getRootDir();
    }

    public String getFilesPath() {
        return getRootDir();
    }

    /** The folder of ad files on external storage; the SDK keeps none there, so the same folder. */
    public String getCachePath() {
        return getRootDir();
    }

    public String getBaseUrl() {
        return "file://" + getRootDir();
    }

    /** The prefix of the SDK's own files (such as its assets archive) in the app's files folder. */
    public String getStoragePath() {
        // Not under the ads folder and without a trailing separator, so callers append their own
        // suffix.
        return new File(context.getFilesDir(), "i2w").getAbsolutePath();
    }

    public String getCacheDirectory() {
        return cacheDir.getAbsolutePath() + File.separator;
    }

    /** Where the app's ad files are found: an image's local path is this key and its file name. */
    public String getAppKey() {
        return getRootDir();
    }

    public boolean isAvailable() {
        return baseDir.isDirectory() && baseDir.canWrite();
    }

    /** The files live in internal storage. */
    public static boolean isExternal() {
        return false;
    }

    public static Stats statsFor(Context context) {
        return new Stats(getInstance(context).baseDir);
    }

    public static long availableBytes(long available) {
        // Clamps a negative count to 0; other values pass through unchanged.
        return Math.max(0L, available);
    }

    /**
     * Storage rule 0 asks nothing; a rule of n asks for at least n MiB free on the ads' disk.
     */
    public static boolean isRuleMet(Context context, int rule) {
        if (rule <= 0) {
            return true;
        }
        // The multiplication is done in long to avoid int overflow: a rule of 3000 asks for
        // 3,145,728,000 bytes, which is past the int range.
        return statsFor(context).getAvailable() >= rule * 1024L * 1024L;
    }

    /** The free and total bytes of a folder's disk. */
    public static class Stats {
        private final long available;
        private final long total;

        Stats(File dir) {
            long free = 0L;
            long all = 0L;
            try {
                // Measures the data partition when the folder is missing, so a figure still comes
                // back before the folder exists.
                StatFs stat = new StatFs(dir.exists() ? dir.getAbsolutePath() : Environment.getDataDirectory().getAbsolutePath());
                free = stat.getAvailableBytes();
                all = stat.getTotalBytes();
            } catch (Exception e) {
                Logger.logException(e);
            }
            this.available = free;
            this.total = all;
        }

        public long getAvailable() {
            return available;
        }

        public long getTotal() {
            return total;
        }
    }
}
