/*
 * Gathers a snapshot of the device when built: screen size, the first lines of /proc/cpuinfo and
 * /proc/meminfo, external storage sizes, language and country. It also carries the user's email,
 * description and image paths, which the activity sets just before upload. The GPU name arrives
 * later on the GL thread, once the layout's GLSurfaceView creates its surface, so it is held apart
 * from the final fields. The activity must forward pause and resume to that view. Version
 * bookkeeping in SharedPreferences records which app version the current one replaced.
 */
package com.evvemex.facecam.setting.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.evvemex.facecam.R;
import com.melmemex.util.CommonConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FeedbackInfo {
    /**
     * Also names the SharedPreferences file used by the version methods.
     */
    private static final String TAG = "FeedbackInfo";
    /** 手机品牌 */
    public final String mBrand = android.os.Build.BRAND;
    /** 手机型号 */
    public final String mModel = android.os.Build.MODEL;
    /** android 系统版本号 */
    public final String mRelease =  android.os.Build.VERSION.RELEASE;
    /** 手机屏幕尺寸*/
    public final String mDisplaySize;
    /** CPU */
    public final String mCpuName;
    /** GPU */
    private static String mGpuName;
    /** 当前手机内存 */
    public final String mMemory;
    /** SD卡 剩余内存 */
    public final String mSdAvailSize;
    /** SD卡 总内存 */
    public final String mSdTotalSize;
    /** 手机语言 */
    public final String mLang;
    /** 地区 */
    public final String mCountry;

    private String mEmail;
    private String mDescription;
    /**
     * Holds the list reference passed in; the activity sets it from the upload view at submit
     * time.
     */
    private List<String> mImagePathList;

    /**
     * The layout's GL view, held so pause and resume can be forwarded to it.
     */
    private GLSurfaceView mGlSurfaceView;

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    void setImagePathList(List<String> list) {
        mImagePathList = list;
    }

    public List<String> getImagePathList() {
        return mImagePathList;
    }

    /**
     * Needs an activity whose content view holds R.id.gl_view, because getGpuInfo casts it and
     * calls setRenderer. The app version and the updated-from version are only logged here, not
     * stored.
     */
    public FeedbackInfo(Activity activity) throws Exception {
        mDisplaySize = getDisplaySize(activity);
        mCpuName = getCpuInfo();
        getGpuInfo(activity);
        mMemory = getMemoryInfo();
        mSdAvailSize = getSDAvailableSize(activity.getApplicationContext());
        mSdTotalSize = getSDTotalSize(activity.getApplicationContext());
        mLang= Locale.getDefault().getLanguage();
        mCountry= CommonConfig.getInstance(activity.getApplicationContext()).getCountryCode();
        Log.i(TAG,"getAppVersion:"+getAppVersion(activity.getApplicationContext()));
        Log.i(TAG,"getUpdateFromVersion:"+getUpdateFromVersion(activity.getApplicationContext()));
    }

    private String getMemoryInfo() {
        String firstLine = null;
        String secondLine = null;
        try
        {
            // Keeps the first two lines, which in Linux's meminfo are normally MemTotal and
            // MemFree. If the file can't be read, both stay null and the result is the text "null
            // null".
            FileReader fileReader = new FileReader("/proc/meminfo");
            try {
                BufferedReader reader = new BufferedReader(fileReader, 8192);
                firstLine = reader.readLine();
                secondLine = reader.readLine();
                reader.close();
            } catch (IOException e) {
            }
        } catch (IOException e) {
        }
        Log.i(TAG, firstLine + " " + secondLine);
        return firstLine + " " +secondLine;
    }

    private String getDisplaySize(Activity act) {
        String display = act.getWindowManager().getDefaultDisplay().getWidth()+"*"+act.getWindowManager().getDefaultDisplay().getHeight();
        Log.i(TAG,"获得手机屏幕宽高："+display);
        return display;
    }

    private String getCpuInfo() {
        String path = "/proc/cpuinfo";
        String cpuName = null;
        try
        {
            FileReader fileReader = new FileReader(path);
            try {
                BufferedReader reader = new BufferedReader(fileReader, 8192);
                // Only the first line of cpuinfo is kept, whatever field it holds on this device;
                // null if the file can't be read.
                cpuName = reader.readLine();
                reader.close();
            } catch (IOException e) {
            }
        } catch (IOException e) {
        }
        Log.i(TAG,"mCpuName:"+cpuName);
        return cpuName;
    }

    private void getGpuInfo(Activity act) {
        mGlSurfaceView = (GLSurfaceView) act.findViewById(R.id.gl_view);

        // These callbacks run on GLSurfaceView's render thread. onSurfaceCreated stores the
        // GL_RENDERER string, so mGpuName stays null until the surface first exists.
        GLSurfaceView.Renderer render = new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Log.i(TAG, "GpuInfo:" + gl.glGetString(GL10.GL_RENDERER));
                mGpuName = gl.glGetString(GL10.GL_RENDERER);
            }
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }
            @Override
            public void onDrawFrame(GL10 gl) {

            }
        };
        // setRenderer starts the render thread, and GLSurfaceView accepts it only once per view.
        mGlSurfaceView.setRenderer(render);
    }

    private String getSDAvailableSize(Context context) {
        String sdcard = Environment.getExternalStorageState();
        String size = null;
        // Returns null when external storage is not mounted.
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.toString());
            statfs.restat(path.toString());
            // The block count is cast to long before multiplying so large volumes don't overflow
            // int; for example, 10,000,000 blocks of 4096 bytes is about 41 billion bytes.
            long available = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
            // Turned into a readable size string with a unit.
            size = Formatter.formatFileSize(context, available);
        }
        return size;
    }

    private String getSDTotalSize(Context context) {
        String sdcard = Environment.getExternalStorageState();
        String size = null;
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.toString());
            statfs.restat(path.toString());
            long total = (long) statfs.getBlockCount() * statfs.getBlockSize();
            size = Formatter.formatFileSize(context, total);
        }
        return size;
    }

    /**
     * Reads versionName from this app's own PackageInfo.
     */
    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Returns the version that updateVersionInfo recorded as preceding the current one. It is null
     * on a first install, and also before updateVersionInfo has ever run.
     */
    public String getUpdateFromVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sharedPreferences.getString(UPDATE_VERSION, null);
    }

    private static final String CURRENT_VERSION = "currentVersion";
    private static final String UPDATE_VERSION = "updateVersion";

    /**
     * Keeps currentVersion and updateVersion in step. When the running version differs from the
     * stored current version, the old current version moves to updateVersion. For example, stored
     * A with B running gives current B and update A; a first run stores null as update; an
     * unchanged version writes nothing.
     */
    public static void updateVersionInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String current = getAppVersion(context);
        String lasted = sharedPreferences.getString(CURRENT_VERSION, null);

        if (!current.equals(lasted)) {
            sharedPreferences.edit().putString(CURRENT_VERSION, current).apply();
            sharedPreferences.edit().putString(UPDATE_VERSION, lasted).apply();
        }
    }

    /**
     * Safe to call before or without a view; both forwarders skip a null mGlSurfaceView.
     */
    void pauseGlSurfaceView() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onPause();
        }
    }

    void resumeGlSurfaceView() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onResume();
        }
    }

    /**
     * Concatenates the values with no separators. Any null part appears as "null", including the
     * GPU name before the surface exists.
     */
    public String getPhoneInfo() {
        return mDisplaySize + mCpuName + mGpuName + mMemory + mSdTotalSize + mSdAvailSize;
    }

}
