/*
 * Static checks that keep no state. The distribution channel comes from manifest meta-data through
 * PackageUtils, device quirks come from model-prefix lists, and total RAM is read from
 * /proc/meminfo again on every call.
 */
package com.melmemex.util;

import android.content.Context;
import android.os.Build;

import com.cydelor.common.utils.PackageUtils;

/** Device and channel differences the camera, makeup and settings screens adapt to. */
public class CompatibilityUtil {
    /** The manifest meta-data that names the distribution channel. */
    public static final String META_CHANNEL = "UMENG_CHANNEL";
    /** Channels of a business (to-B) distribution start with this. */
    public static final String TOB_CHANNEL_PREFIX = "tob";

    /**
     * Entries are model prefixes matched with startsWith, so a model such as "SM-J700F" also
     * matches.
     */
    private static final String[] FRONT_FLASH_BY_TORCH = {"SM-J700", "SM-J710", "SM-J730"};
    private static final String[] ONE_SHOT_PREVIEW = {"GT-I9100", "GT-N7000"};

    public static boolean isToBChannel(Context context) {
        // A missing entry reads as "". Lower-casing lets "ToB_store" count as a business channel.
        String channel = PackageUtils.getMetaDataValue(context, META_CHANNEL, "");
        return channel != null && channel.toLowerCase().startsWith(TOB_CHANNEL_PREFIX);
    }

    public static boolean toAdaptationPhoneFrontFlash() {
        return modelIn(FRONT_FLASH_BY_TORCH);
    }

    public static boolean useOneShot() {
        return modelIn(ONE_SHOT_PREVIEW);
    }

    public static boolean above512MMemory() {
        // The comparison is strict, so a device reporting exactly 512 MiB answers false. When
        // memory can't be read, the 0 fallback makes both checks false.
        return totalMemory() > 512L * 1024 * 1024;
    }

    public static boolean above1024MMemory() {
        return totalMemory() > 1024L * 1024 * 1024;
    }

    /** The device's RAM from /proc/meminfo ("MemTotal: n kB"); 0 when it can't be read. */
    private static long totalMemory() {
        java.io.BufferedReader reader = null;
        try {
            reader = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal:  1843720 kB" becomes 1843720, and
                    // multiplying by 1024 gives bytes.
                    String kb = line.replaceAll("[^0-9]", "");
                    return Long.parseLong(kb) * 1024;
                }
            }
        } catch (Exception e) {
            // An unreadable file or an unparsable number gives 0, and the reader is still closed
            // in finally.
            return 0;
        } finally {
            HttpUtil.closeSilently(reader);
        }
        return 0;
    }

    private static boolean modelIn(String[] models) {
        // A null model becomes "", which matches none of the listed prefixes.
        String model = Build.MODEL == null ? "" : Build.MODEL;
        for (String m : models) {
            if (model.startsWith(m)) {
                return true;
            }
        }
        return false;
    }
}
