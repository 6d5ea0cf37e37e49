/*
 * Static helpers for the app. They close streams and threads silently, dump raw or NV21 frames,
 * save bitmaps through MediaStore, map between content URIs and paths, open viewers or other apps,
 * and run a job behind a modal progress dialog. save calls saveToUri, which writes a timestamped
 * copy, updates the URI row and then calls updataImageDimensionInDB, and save then removes the
 * source file. initLaunchCount and CountCapture share one SharedPreferences file, and the praise
 * helpers use another.
 */
package com.melmemex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;

import com.cam001.util.BitmapUtil;
import com.melmemex.common.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Collection of utility functions used in this package.
 */
public class Util {
    private static final String TAG = "Util";

	public interface valentineBoxOpenCallBack {
		public void onValentineBoxDialogDismiss();
	}

	/**
	 * Throws AssertionError on a false condition whether or not JVM assertions are enabled.
	 */
	public static void Assert(boolean cond) {
		if (!cond) {
			throw new AssertionError();
		}
	}

	/**
	 * Null is a no-op and any Throwable from close is swallowed, so it can sit in a finally block.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Blocks until the thread ends; on interruption it prints the trace and returns, possibly
	 * before the thread has finished.
	 */
	public static void joinThreadSilently(Thread thread) {
		if(thread == null)
			return;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void closeSilently(ParcelFileDescriptor c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Creates or truncates the file; failures are printed, not thrown, and the stream is closed
	 * either way.
	 */
	public static void dumpToFile(byte[] data, String filename) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(fos);
		}
	}

	/**
	 * Expects width*height*3/2 bytes of NV21 (640x480 needs 460800) and encodes the whole frame at
	 * JPEG quality 85.
	 */
	public static void dumpNv21ToJpeg(byte[] data, int width, int height, String filename) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			Rect rect = new Rect(0, 0, width, height);
			YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
			yuvImage.compressToJpeg(rect, 85, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(fos);
		}
	}

	/**
	 * Valid means it can be opened for reading; a missing file raises FileNotFoundException, an
	 * IOException, giving false, while runtime exceptions propagate.
	 */
	public static boolean isUriValid(Uri uri, ContentResolver resolver) {
		if (uri == null)
			return false;

		try {
			ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
			if (pfd == null) {
				Log.e(TAG, "Fail to open URI. URI=" + uri);
				return false;
			}
			pfd.close();
		} catch (IOException ex) {
			return false;
		}

		return true;
	}

	/**
	 * Tries the review action first and falls back to ACTION_VIEW; NEW_TASK lets a non-activity
	 * context start it.
	 */
	public static void viewUri(Uri uri, Context context) {
		if (!isUriValid(uri, context.getContentResolver())) {
			Log.e(TAG, "Uri invalid. uri=" + uri);
			return;
		}

		Intent intent = new Intent();
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			intent.setAction("com.android.action.REVIEW");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no activity for ACTION_REVIEW, try ACTION_VIEW.
			try {
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e1) {
				Log.e(TAG, "review image fail. uri=" + uri, e1);
			}
		}
	}

	/**
	 * Casts truncate toward zero: 1.9 becomes 1 and -0.5 becomes 0, which can differ from rounding
	 * by one pixel.
	 */
	public static Rect RectFtoRect(RectF rect) {
		return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
	}

	/**
	 * Runs on a worker thread; the finally block posts mCleanupRunner even when the job throws, so
	 * dismissal is always attempted.
	 */
	private static class BackgroundJob implements Runnable {
		private final Activity mActivity;
		private final Dialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;
		private final Runnable mCleanupRunner = new Runnable() {
			@Override
			public void run() {
				// Skips dismissal while the activity is finishing or the dialog has no window, and
				// swallows anything dismiss throws.
				if (!mActivity.isFinishing() && mDialog.getWindow() != null) {
					try{
						mDialog.dismiss();
					}catch (Exception e){

					}
				}
			}
		};

		public BackgroundJob(Activity activity, Runnable job, Dialog dialog, Handler handler) {
			mDialog = dialog;
			mJob = job;
			mHandler = handler;
			mActivity = activity;
		}

		@Override
		public void run() {
			try {
				mJob.run();
			} finally {
				mHandler.post(mCleanupRunner);
			}
		}
	}

	/**
	 * Call on the UI thread, with a handler on that thread, since the cleanup dismisses the dialog
	 * through it. An exception while building or showing the dialog is swallowed and the job then
	 * never runs.
	 */
	public static void startBackgroundJob(Activity activity, Runnable job, Handler handler) {
		try{

			Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
			dialog.setContentView(R.layout.camera_panel_progress);
			dialog.setCancelable(false);
			dialog.show();

			// Do the job in background
			Thread thread = new Thread(new BackgroundJob(activity, job, dialog, handler));
			thread.start();
		}catch(Exception e) {

		}
	}

	/**
	 * True if any network reports CONNECTED; a missing service, null list or any exception, such
	 * as a missing permission, gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try{
			ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (cm != null) {
	        	NetworkInfo[] nets=cm.getAllNetworkInfo();
	        	if(nets!=null){
	        		for(int i=0; i<nets.length; i++){
	        			if(nets[i].getState()==NetworkInfo.State.CONNECTED)
	        				return true;
	        		}
	        	}
	        }
		}catch(Exception e){

		}
        return false;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when no package has that name, which maps to
	 * false.
	 */
	public static boolean isAppInstalled(Context context,String uri) {
		PackageManager pm =context.getPackageManager();
		boolean isInstalled=false;
		try{
			pm.getPackageInfo(uri,0);
			isInstalled=true;
		}catch(PackageManager.NameNotFoundException e){
			isInstalled=false;
		}
		return isInstalled;
	}
	
	/**
	 * An ActivityNotFoundException from startActivity is not caught here.
	 */
	public static void launchApplication(Context srcActivity, String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, className));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		srcActivity.startActivity(intent);
	}

	/**
	 * The new file sits beside path and is named by the current time. The extension comes from a
	 * substring test, jpg before png, else none: /sdcard/DCIM/a.jpg at t=1700 gives
	 * /sdcard/DCIM/1700.jpg. path must contain a slash or substring throws. It returns null if the
	 * write fails.
	 */
	public static Uri saveToUri(Context context, Bitmap bitmap, Uri uri, String path){
		LogUtil.startLogTime("save");
        long t=System.currentTimeMillis();

        String suffix = "";
        Log.e("xu", "src path==" + path);
        if(path.contains("jpg")){
        	suffix = ".jpg";
        }else if(path.contains("png")){
        	suffix = ".png";
        }
        String destPath = path.substring(0, path.lastIndexOf("/")) + "/" + t + suffix;

        ContentValues values = StorageUtil.buildContentValues(context, uri, new File(destPath), t);

        if(!StorageUtil.saveImageToStorage(destPath, bitmap)){
            uri=null;
        }else{

            if(values != null){
                Log.e("xu", "ContentValues is not null==============");
            }

            // Runs only after the file is written; failures in the dimension update below are
            // ignored and the uri is still returned.
            context.getContentResolver().update(uri, values, null, null);
            try{
            	updataImageDimensionInDB(context, new File(destPath), bitmap.getWidth(), bitmap.getHeight());
            }catch(Exception e){

            }
        	LogUtil.stopLogTime("save");
        }
		return uri;
	}

    /**
     * Updates rows whose DATA equals the absolute path; size is File.length, 0 for a missing file.
     * True only if at least one row changed, and a null file gives false.
     */
    public static boolean updataImageDimensionInDB(Context context, File image, int w, int h)
    {
        boolean result = false;
        if (image != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.WIDTH, w);
                    values.put(MediaStore.Images.Media.HEIGHT, h);
                    values.put(MediaStore.MediaColumns.SIZE, image.length());
                    //执行数据库更新操作
                    int nUpdate = context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, MediaStore.MediaColumns.DATA + "=?", new String[]{image.getAbsolutePath(),});
                    Log.e("xu", "update Image DB==" + nUpdate);
                    if(nUpdate > 0){
                        result = true;
                    }

        }
        return result;
    }

	private static void deleteImage(Context context, String path){
		File file = new File(path);
		file.delete();
	}

	/**
	 * The source is deleted whenever saveToUri returns normally, even with null; if it throws, the
	 * source stays and null is returned.
	 */
	public static Uri save(Context context, Uri uri, Bitmap bitmap, String path){
		Uri destUri = null;

		try{
			destUri = saveToUri(context, bitmap, uri, path);
			deleteImage(context, path);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return destUri;
	}

	/**
	 * context must be an Activity for managedQuery. A null or empty cursor or a missing column
	 * leaves path null. On API 14 and above the cursor is left to the activity.
	 */
	public static String getPath(Context context, Uri uri) {
		String[] projection = { MediaStore.MediaColumns.DATA };

		String path = null;
		Cursor cursor = ((Activity)context).managedQuery(uri,
				projection,
				null,
				null,
				null);
		try{
			 int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			 cursor.moveToFirst();
			 path = cursor.getString(column_index);
		}catch(Exception e){
			 
		}
		try{
			int currentapiVersion = Build.VERSION.SDK_INT;
			if(currentapiVersion<14)
				cursor.close();
		}catch(Exception e){
			
		}
		return path;
	}

    /**
     * Linear scan of all external images comparing DATA with path; the first match gives the base
     * URI plus its id, e.g. id 42 ends in /42, and no match gives null.
     */
    public static Uri getUri(Activity activity, String path) {
    	Uri baseUri = Uri.parse("content://media/external/images/media");
    	Uri uri = null;
		Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
				 null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	        String data=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	       if(path.equals(data)){
	    	   int imgId=cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	    	   uri=Uri.withAppendedPath(baseUri, "" + imgId);
	    	   break;
	       }
	       cursor.moveToNext();
	    }
		return uri;
    }

	/**
	 * Logs available memory and threshold, then returns the system's own lowMemory flag.
	 */
	public static boolean LowMemory(Context context) {
		ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		mgr.getMemoryInfo(memInfo);
		Log.i("bug", "system remain mem:" + Formatter.formatFileSize(context, memInfo.availMem));
		Log.i("bug", "system is in lowmem:" + memInfo.lowMemory);
		Log.i("bug", "low memory when <" + Formatter.formatFileSize(context, memInfo.threshold));
		return memInfo.lowMemory;
	}

	/**
	 * A known non-JPEG type is decoded by BitmapUtil and re-encoded as JPEG; JPEG or a null type
	 * is copied raw in 1 KB chunks, and a read error there returns null.
	 */
	public static byte[] readBuffer(Context context, Uri uri) {
		byte[] bytes = null;
		String type = context.getContentResolver().getType(uri);

		if(type != null && !type.equalsIgnoreCase("image/jpeg")) {
			Bitmap bm = BitmapUtil.getBitmap(uri, context, 1024, 1024);
			DebugUtil.logE("ImageUtil", "Image Type: " + type);
			bytes = BitmapUtil.SaveBitmapToMemory(bm, Bitmap.CompressFormat.JPEG);
		} else {
			byte[] buffer = new byte[1024];
			int len = 0;
			InputStream is = null;
			try {
				is = context.getContentResolver().openInputStream(uri);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while((len = is.read(buffer)) > 0) {
					baos.write(buffer, 0, len);
				}
				bytes = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Util.closeSilently(is);
			}
		}

		return bytes;
	}

	private static final long MILLES_OF_DAY=24*3600*1000;

	/**
	 * Counts 24-hour periods, not calendar days: 30 hours apart gives 1 and true, 23 hours across
	 * midnight gives 0 and false.
	 */
	public static boolean isNextDayLaunch(long lastLaunch,long thisLaunch){
		long dayElapse=(thisLaunch-lastLaunch)/MILLES_OF_DAY;
		if(dayElapse==1)
			return true;

		return false;
	}
	/**
	 * True when under 24 hours apart; truncation toward zero also makes a gap of less than a day
	 * backwards give 0.
	 */
	public static boolean isTodayLaunch(long lastLaunch,long thisLaunch){
		long dayElapse=(thisLaunch-lastLaunch)/MILLES_OF_DAY;
		if(dayElapse==0)
			return true;

		return false;
	}

    /**
     * The default is 1, so the first call stores 2.
     */
    public static void initPraiseVariable(Context mContext){
        //存储累计在一周内启动的次数
        SharedPreferences shrf=mContext.getSharedPreferences("likeapp20151130",
                mContext.MODE_PRIVATE);
        int count=shrf.getInt("launchCountIn7days", 1);
        SharedPreferences.Editor edt=shrf.edit();
        edt.putInt("launchCountIn7days",++count);
        edt.apply();
    }
    /**
     * True while fewer than 8 whole days passed: 7.9 days truncates to 7 and passes, 8 fails; a
     * negative gap also passes.
     */
    public static boolean isIn7Days(long firstLaunch,long curLaunch){
        long dayElapse=(curLaunch-firstLaunch)/MILLES_OF_DAY;
        if(dayElapse<=7)
            return true;

        return false;
    }

    /**
     * The key is today's local date as yyyy:MM:dd, so the flag reads false again next day; old
     * keys stay stored.
     */
    public static boolean isTodayJumpDialog(SharedPreferences sharedPreferences){
        SimpleDateFormat ft = new SimpleDateFormat("yyyy:MM:dd");
        return sharedPreferences.getBoolean(ft.format(new Date(System.currentTimeMillis())),false);
    }

    public static void setTodayJumpStateTrue(SharedPreferences sharedPreferences){
        SimpleDateFormat ft = new SimpleDateFormat("yyyy:MM:dd");
        String timeString= ft.format(new Date(System.currentTimeMillis()));
        SharedPreferences.Editor edt=sharedPreferences.edit();
        edt.putBoolean(timeString,true);
        edt.apply();
    }
    public static void showSurpriseDialog(){

    }
    public static boolean checkNetworkShowAlert(final Context mContext){
        if(Util.isNetworkAvailable(mContext)){
            return true;
        }
        ToastUtil.showShortToast(mContext, R.string.sns_msg_network_unavailable);
        return false;
    }
    /**
     * Clears last launch time and the count, and widens limitlaunchlength by 2 while below 8:
     * default 4 goes 6, 8, then stays 8.
     */
    public static void resetPraiseSomeVariables(Context mContext){
        SharedPreferences shrf=mContext.getSharedPreferences("likeapp20151130",
                mContext.MODE_PRIVATE);
        int limtLaunchLen=shrf.getInt("limitlaunchlength", 4);
        if(limtLaunchLen<8)
            limtLaunchLen+=2;
        SharedPreferences.Editor edt=shrf.edit();
        edt.putLong("lastlaunchtime", 0);
        edt.putInt("launchCountIn7days",0);
        edt.putInt("limitlaunchlength",limtLaunchLen);
        edt.apply();
    }

	/**
	 * The first call, seen as LastLaunchTime 0, sets both counters to 1. Later calls add a launch,
	 * and add a launch day when the local date changed. apply updates the in-memory values at
	 * once, so the logs show the new counts.
	 */
	public static void initLaunchCount(Context mContext) {
		SharedPreferences staShared = mContext.getSharedPreferences("TotalLaunchCount",
				Context.MODE_PRIVATE);
		long lastLaunch = staShared.getLong("LastLaunchTime", 0);
		SharedPreferences.Editor staEd = staShared.edit();
		if (lastLaunch == 0) {
			staEd.putLong("LastLaunchTime", System.currentTimeMillis());
			staEd.putInt("TotalLaunchCount", 1);
			staEd.putInt("TotalLaunchDayCount", 1);
			staEd.apply();
		} else {
			long nowTime = System.currentTimeMillis();
			if(isDifferentDays(lastLaunch, nowTime))
				staEd.putInt("TotalLaunchDayCount",
					staShared.getInt("TotalLaunchDayCount", 0) + 1);
			staEd.putInt("TotalLaunchCount",
				staShared.getInt("TotalLaunchCount", 0) + 1);
			staEd.putLong("LastLaunchTime", nowTime);
			staEd.apply();
		}
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_COUNT:" + staShared.getInt("TotalLaunchCount", 233));
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_DAY_COUNT:" + staShared.getInt("TotalLaunchDayCount", 233));
	}

	/**
	 * Compares local-date strings, so 23:59 and 00:01 are different days though two minutes apart.
	 */
	private static boolean isDifferentDays(long oldTime, long newTime){
		SimpleDateFormat ft = new SimpleDateFormat("yyyy:MM:dd");
		Date oldDate = new Date(oldTime);
		Date newDate = new Date(newTime);

		String oldString= ft.format(oldDate);
		String newString= ft.format(newDate);

		return !oldString.equals(newString);
	}

	public static void CountCapture(Context mContext){
		SharedPreferences staShared = mContext.getSharedPreferences("TotalLaunchCount",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor staEd = staShared.edit();
		staEd.putInt("TotalCaptureCount",
				staShared.getInt("TotalCaptureCount", 0) + 1);
		staEd.apply();
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_CAPTURE_COUNT:" + staShared.getInt("TotalCaptureCount", 233));
	}


	/**
	 * Below 1000 it is shown as is, then in thousands, then millions, with one decimal in the
	 * default locale: 1500 gives 1.5K, 2500000 gives 2.5M, 999999 gives 1000.0K. Negative input
	 * keeps the initial value.
	 */
	public static String transformString(int num) {
		String strNum = "";
		try {
			if(num >= 0 && num < 1000) {
				strNum = String.valueOf(num);
			} else if(num >= 1000 && num < 1000000) {
				strNum = String.format("%.1fK", num * 1.0f / 1000);
			} else if(num >= 1000000) {
				strNum = String.format("%.1fM", num * 1.0f / (1000 * 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strNum;
	}
}
