/*
 * Static helpers that query the running app and the device. They read package metadata and version
 * data through PackageManager, check the debuggable flag in ApplicationInfo, request runtime
 * permissions, read memory figures from /proc/meminfo and build a device id from ANDROID_ID and
 * Build.SERIAL. The only shared state is IS_DEBUGABLE, which isApkDebugable overwrites on each
 * successful read. Package lookup failures are caught and turned into fallbacks such as 0, null,
 * the current time, a caller default or false.
 */
package com.cydelor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class PackageUtils {
    private static final String TAG = "PackageUtils";
    /**
     * Holds the last flag read by isApkDebugable and stays false until a read succeeds.
     */
    private static boolean IS_DEBUGABLE = false;

    /**
     * 获得设备唯一码。最多36个字节数。是由android_id和设备序列号组成的共36位字节码
     *
     * @param context context
     * @return 唯一码
     */
    public static String getDeviceId(Context context) {
        final int MAX_LENGTH = 36;
        StringBuilder sb = new StringBuilder(MAX_LENGTH);
        String androidId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
        // StringBuilder.append(String) writes "null" when ANDROID_ID is missing, so a missing id
        // still adds four characters.
        sb.append(androidId);
        sb.append(Build.SERIAL);                          //利用系统api获得设备序列号
        // The id is trimmed to its first 36 characters: a 16-character id plus a 25-character
        // serial makes 41, and the last 5 serial characters are dropped.
        if (sb.length() > MAX_LENGTH) {                  //保证sb不超过MAX_LENGTH个字节，避免意外情况导致过长数据
            sb.delete(MAX_LENGTH, sb.length());
        }
        return sb.toString();
    }

    /**
     * 返回版本号，没找到包则返回默认值
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        // 0 is returned when the app's own package cannot be found.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        //可以直接获取到包的信息
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context 上下文
     * @return appVersion
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays null if the lookup fails, so callers must handle a null name.
        String versionName = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 获取安装时间戳
     *
     * @param context 上下文
     * @return firstInstallTime
     */
    public static long getFirstInstallTime(Context context) {
        PackageManager pm = context.getPackageManager();
        long firstInstallTime;
        //可以直接获取到包的信息
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = pi.firstInstallTime;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the current time, so a failed lookup looks like an install that
            // happened just now.
            firstInstallTime = System.currentTimeMillis();
        }

        return firstInstallTime;
    }

    /**
     * 是否能够debug
     *
     * @param context 上下文
     * @return debuggable
     */
    public static boolean isDebuggable(Context context) {
        // FLAG_DEBUGGABLE is a single bit in flags, and a nonzero AND means it is set.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * 获取 AndroidMeta参数
     *
     * @param context       上下文
     * @param key           KEY
     * @param defaultValue  参数默认值
     * @return metaDataValue
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        String value = getMetaDataValue(context, key);
        // Only null triggers the default; an empty meta-data value is returned as the empty
        // string.
        if (null != value) {
            return value;
        }

        return defaultValue;
    }

    @Nullable
    private static String getMetaDataValue(Context context, String key) {
        String value = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_META_DATA must be passed, or metaData is not filled in.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null || applicationInfo.metaData == null) {
                return null;
            }
            Object object = applicationInfo.metaData.get(key);
            if (null == object) {
                return null;
            }
            // Values of any type in the Bundle are turned into text by toString, so an integer
            // entry 5 comes back as "5".
            value = object.toString();
        } catch (NameNotFoundException ignored) {
        }
        // A NameNotFoundException leaves value null, which the public overload treats like a
        // missing key.
        return value;
    }


    /**
     * 调用系统接口申请动态权限
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        // Returns true at once if the permission is already granted. Otherwise it starts the
        // system request and returns false, and the user's answer arrives later in the activity's
        // onRequestPermissionsResult with the same requestCode.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            //这里只对权限进行检测并申请
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                //申请过程中拒绝过一次，对于权限使用的原因会进行重新解释改怎么做
                //在这个回调里面重新申请或者解释都可以
                LogUtils.e(TAG, "user refuse before！");
            }
            // The request is sent whether or not a rationale should be shown; the rationale case
            // is only logged.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return false;
        }

        return true;
    }

    /**
     * 获取手机总内存大小，单位kb
     *
     * @return 手机总内存大小
     */
    public static int getTotalMemory() {
        String memInfoLine = null;
        String line;
        BufferedReader localBufferedReader = null;
        try {
            // The first line of /proc/meminfo is the MemTotal entry, which the kernel reports in
            // kB.
            FileReader localFileReader = new FileReader("/proc/meminfo");// 系统内存信息文件
            localBufferedReader = new BufferedReader(localFileReader, 8);
            try {
                line = localBufferedReader.readLine();
                if (null != line) {
                    memInfoLine = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            if (null != localBufferedReader) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // memInfoLine is still null here if the file could not be opened or read, and it is passed
        // to StringUtils.getFirstIntFromString either way.
        return StringUtils.getFirstIntFromString(memInfoLine);
    }

    /**
     * 获取手机内部可用的内存大小，单位kb
     *
     * @return 手机内部可用内存大小
     */
    public static int getFreeMemory() {
        String memInfoLine = null;
        String line;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");// 系统内存信息文件
            localBufferedReader = new BufferedReader(localFileReader, 8);
            try {
                // The first line (MemTotal) is skipped; the second line is MemFree, which counts
                // only unused memory and not cache the system can reclaim.
                localBufferedReader.readLine();
                line = localBufferedReader.readLine();
                if (null != line) {
                    memInfoLine = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != localBufferedReader) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return StringUtils.getFirstIntFromString(memInfoLine);
    }

    public static boolean low512MMemory() {
        int totalMemory = getTotalMemory();
        // 512 * 1024 = 524288, which is 512 MB when the total is in kB as /proc/meminfo reports
        // it.
        return totalMemory > 512 * 1024;
    }

    public static boolean above512MMemory() {
        int totalMemory = getTotalMemory();
        return totalMemory > 512 * 1024;
    }

    public static boolean above1024MMemory() {
        int totalMemory = getTotalMemory();
        // 1024 * 1024 = 1048576 kB, which is 1 GB. A device reporting exactly that amount returns
        // false because the comparison is strict.
        return totalMemory > 1024 * 1024;
    }

    /**
     * 判断app是否安装在设备
     *
     * @param context     上下文
     * @param packageName 包名
     * @return boolean
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the not-installed signal here.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * 判断apk 是否为debug模式
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isApkDebugable(Context context) {
        try {
            // Any exception keeps the previously stored value instead of propagating.
            IS_DEBUGABLE = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ignored) {
        }
        return IS_DEBUGABLE;
    }

}
