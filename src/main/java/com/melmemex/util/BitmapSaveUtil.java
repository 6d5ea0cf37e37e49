/*
 * Saves a bitmap into a hidden .olympic folder under DCIM and keeps only the most recent image.
 * The previous save's timestamp name is stored in the OlympicPhotoSavePath preferences, and that
 * file is deleted before the new one is written. Returns the new file, or null if writing fails.
 */
package com.melmemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**保存生成的图片工具类
 *
 */
public class BitmapSaveUtil {
    
    private static final String TAG = "BitmapSaveUtil";

    /**
     * Resolved once when the class loads. For the one model string matched here, a fixed sdcard1
     * DCIM path is used; on every other device the public DCIM directory is used.
     */
    public static final String DCIM = "Lenovo_A398t+".equals(Models.getModel())?  "/storage/sdcard1/DCIM" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    /**
     * 保存图片到DCIM下的.olympic目录，并删除上次保存的图片
     * @param context
     * @param bmp
     * @return 保存的文件，失败时为null
     */
    public static File saveBitmap(Context context, Bitmap bmp) {
        Log.e(TAG, "保存图片");
        File appDir = new File(DCIM + "/.olympic");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        SharedPreferences mSave = context.getSharedPreferences("OlympicPhotoSavePath", Context.MODE_PRIVATE);
        String lastFilename = mSave.getString("filename", "");
        // 上一个图片名字 存在 删除上个图片
        if (!lastFilename.equals("")) {
            File file = new File(DCIM + "/.olympic", lastFilename + ".jpg");
            if (file.exists()) {
                file.delete();
            }
        }

        // The millisecond time is both the file name and the stored marker, so a time of 12345
        // writes 12345.jpg. The name is recorded before the write, so even a failed write is
        // targeted for deletion by the next save.
        long fileName = System.currentTimeMillis();
        mSave.edit().putString("filename", fileName + "").apply();
        File file = new File(DCIM + "/.olympic", fileName + ".jpg");
        Log.v(TAG, file.getAbsolutePath());
        FileOutputStream fos = null;
        try {
            if(file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // The quality argument has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "已经保存");
        } catch (Exception e) {
            // On any exception the method returns null, so callers must check the result before
            // using the file.
            file = null;
            e.printStackTrace();
        }
        return file;
    }
}
