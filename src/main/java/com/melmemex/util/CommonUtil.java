/*
 * Gathers static helpers for an Android app. They close streams and descriptors quietly, write
 * bytes or NV21 camera frames to files, check and open content URIs, query network, memory and
 * package state, and build intents for the gallery, the camera and external pages. Most methods
 * are independent and keep no state of their own; the share counter, the cached screen ratio, the
 * debuggable flag and the crop bitmap are static fields shared by their callers.
 * startBackgroundJob runs a job on a new thread behind a progress dialog, and the private
 * BackgroundJob class posts the dialog's dismissal through the caller's Handler once the job ends.
 * getNetworkType maps the active connection to one of the four NETWORK_TYPE codes or 0, and
 * isSickNetWork judges that code.
 */
package com.melmemex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.cam001.util.BitmapUtil;
import com.melmemex.common.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
	/**
	 * Created on the first getInstance call and returned unchanged after that.
	 */
	private static CommonUtil sInstance = null;

	private static final String TAG = "Util";

    /**
     * Holds the result of the last isApkDebugable call and stays false until a call succeeds.
     */
    private static boolean IS_DEBUGABLE=false;
	public static boolean DEBUG = false;

	/**
	 * Counter shared by the three share-count methods; it lasts only as long as the process.
	 */
	private static int shareCount = 0;
    
	/**
	 * Codes returned by getNetworkType, where 0 means no connected network or an unrecognised
	 * mobile subtype; isSickNetWork treats only WIFI and 4G as good.
	 */
	public static final int NETWORK_TYPE_WIFI = 0x00001010;
	public static final int NETWORK_TYPE_2G = 0x00001011;
	public static final int NETWORK_TYPE_3G = 0x00001012;
	public static final int NETWORK_TYPE_4G = 0x00001013;
	
    public enum TYPE
    {
        GALLERY,
        CAMERA
    }

	public Context appContext = null;

	/**
	 * Read back by getCropBmp; nothing in this class assigns it, so callers set it directly.
	 */
	public static Bitmap mCropBmp;

	/**
	 * Returns the same instance on every call after the first; appContext stays null until a
	 * caller sets it.
	 */
	public static CommonUtil getInstance() {
		if (sInstance == null)
			sInstance = new CommonUtil();
		return sInstance;
	}

	/**
	 * Throws AssertionError when cond is false, whether or not the JVM's own assert checks are
	 * enabled.
	 */
	public static void Assert(boolean cond) {
		if (!cond) {
			throw new AssertionError();
		}
	}

	/**
	 * Ignores null and swallows any Throwable from close, so it can sit in a finally block without
	 * replacing the exception already in flight.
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
	 * Blocks until t ends; an interrupt during the wait is printed and the method returns,
	 * possibly before t has finished.
	 */
	public static void joinThreadSilently(Thread t) {
		if (t == null)
			return;
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void closeSilently(ParcelFileDescriptor fd) {
		if (fd == null)
			return;
		try {
			fd.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Creates or overwrites file with buffer; a failure is printed rather than thrown, and the
	 * stream is still closed.
	 */
	public static void dumpToFile(byte[] buffer, String file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSilently(fos);
		}
	}

	/**
	 * Encodes the whole frame (rect 0,0 to width,height) at JPEG quality 85; nv21 holds
	 * width*height*3/2 bytes, so a 640x480 frame needs 460800.
	 */
	public static void dumpNv21ToJpeg(byte[] nv21, int width, int height,
			String fileName) {
		Rect r = new Rect(0, 0, width, height);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height,
					null);
			yuv.compressToJpeg(r, 85, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSilently(fos);
		}
	}

	/**
	 * A URI counts as valid only if it can be opened for reading; the descriptor is closed at
	 * once, and a null descriptor or an IOException gives false.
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
	 * Tries the review action first and falls back to ACTION_VIEW when no activity handles it;
	 * NEW_TASK lets a non-Activity context start the viewer.
	 */
	public static void viewUri(Uri uri, Context context) {
		if (!isUriValid(uri, context.getContentResolver())) {
			Log.e(TAG, "Uri invalid. uri=" + uri);
			return;
		}
		// 调用原生的图片浏览器
		Intent intent = new Intent();
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			String ReviewAction = "com.android.action.REVIEW";
			intent.setAction(ReviewAction);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Log.e(TAG, "review image fail. uri=" + uri, ex);
			}
		}
	}

	/**
	 * Unlike the Context overload there is no fallback, so ActivityNotFoundException from
	 * startActivity reaches the caller.
	 */
	public static void viewUri(Uri uri, Activity activity) {
		if (!isUriValid(uri, activity.getContentResolver())) {
			Log.e(TAG, "Uri invalid. uri=" + uri);
			return;
		}
		Intent okIntent = new Intent(Intent.ACTION_VIEW);
		okIntent.setData(uri);
		activity.startActivity(okIntent);
	}

	/**
	 * Each edge is cast, so fractions are truncated toward zero: left 1.7 becomes 1 and -1.7
	 * becomes -1.
	 */
	public static Rect RectFtoRect(RectF rectf) {
		Rect rect = new Rect();
		rect.left = (int) rectf.left;
		rect.top = (int) rectf.top;
		rect.right = (int) rectf.right;
		rect.bottom = (int) rectf.bottom;
		return rect;
	}

	/**
	 * Returns true as soon as any network listed by the ConnectivityManager is CONNECTED; a
	 * missing manager, a null list or any exception gives false.
	 */
	public static boolean isNetworkAvailable(Context conn) {
		try {
			ConnectivityManager manager = (ConnectivityManager) conn
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info[] = manager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}

			}
		} catch (Exception e) {
		}

		return false;
	}
	

	/**
	 * uri is passed as the package name to getPackageInfo; only a NameNotFoundException counts as
	 * not installed.
	 */
	public static boolean isAppInstalled(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Opens the named activity of another package as a launcher entry in a new task;
	 * ActivityNotFoundException propagates to the caller.
	 */
	public static void launchApplication(Context context,
			String packageStrings, String clsString) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageStrings, clsString));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * context is cast to Activity, so other contexts throw ClassCastException. The DATA column of
	 * the first row is read, and any failure there (no row, no column, null cursor) leaves path
	 * null.
	 */
	@SuppressWarnings("deprecation")
	public static String getPath(Context context, Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity) context).managedQuery(uri, proj, null,
				null, null);
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
		}
		try {
			// The cursor is closed here only below API 14; on later versions it is left to the
			// activity's managed-cursor handling.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		} catch (Exception e) {
		}

		return path;
	}

	/**
	 * Scans every external image row for an exact DATA match and appends its _ID to the media URI,
	 * so _ID 42 gives .../images/media/42; returns null when no row matches.
	 */
	public static Uri getUri(Activity activity, String path) {
		Uri uri = null;

		Uri mediaUri = Uri
				.parse("content://media/external/images/media");
		Cursor c = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String imgPath = c.getString(c
					.getColumnIndex(MediaStore.Images.Media.DATA));
			if (path.equals(imgPath)) {
				int imgNo = c.getInt(c
						.getColumnIndex(MediaStore.Images.Media._ID));
				uri = Uri.withAppendedPath(mediaUri, "" + imgNo);
				break;
			}
		}

		return uri;
	}

	/**
	 * Logs the available memory and the threshold, then returns the system's lowMemory flag
	 * unchanged.
	 */
	public static boolean LowMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(minfo);
		Log.i("bug", "system remain mem:"
				+ Formatter.formatFileSize(ctx, minfo.availMem));
		Log.i("bug", "system is in lowmem:" + minfo.lowMemory);
		Log.i("bug", "low memory when <"
				+ Formatter.formatFileSize(ctx, minfo.threshold));
		return minfo.lowMemory;
	}

	/**
	 * Returns the image bytes at uri, or null when reading the stream fails; for non-JPEG types
	 * the bitmap is loaded through BitmapUtil with 1024, 1024 as its bounds, so the result is not
	 * the source bytes.
	 */
	public static byte[] readBuffer(Context context, Uri uri) {
		String type = context.getContentResolver().getType(uri);
		byte[] dst = null;

		// JPEG or unknown type: read the raw bytes; other types are re-encoded as JPEG
		if (type == null || type.equalsIgnoreCase("image/jpeg")) {

			// The stream is copied in 1 KB chunks, so a 2500-byte file takes reads of 1024, 1024
			// and 452 before the read returning -1 ends the loop.
			byte[] buffer = new byte[1024];
			int bytesread = 0;
			InputStream is = null;
			try {
				is = context.getContentResolver()
						.openInputStream(uri);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Loop stops on the first read that returns 0 or less; the input stream is closed
				// afterwards.
				do {
					bytesread = is.read(buffer);
					if (bytesread > 0)
						bos.write(buffer, 0, bytesread);
				} while (bytesread > 0);
				dst = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeSilently(is);
			}
		} else {
			Bitmap bmp = BitmapUtil.getBitmap(uri, context, 1024, 1024);
			LogUtil.logE("ImageUtil", "Image Type: " + type);
			dst = BitmapUtil.SaveBitmapToMemory(bmp, Bitmap.CompressFormat.JPEG);
		}
		return dst;
	}

	/**
	 * The dialog is shown before the thread starts and cannot be cancelled by the user; it goes
	 * away only when BackgroundJob posts its cleanup through handler after the job returns or
	 * throws.
	 */
	public static void startBackgroundJob(Activity activity, Runnable job,
			Handler handler) {
		Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
		dialog.setContentView(R.layout.camera_panel_progress);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo and caches it; if reading throws,
	 * the previously cached value is returned.
	 */
	@SuppressWarnings("unused")
	public static boolean isApkDebugable(Context context) {
		try {
			IS_DEBUGABLE = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
				
		}
		return IS_DEBUGABLE;
	}
    
	public static void addShareClickItemCount()
	{
		 shareCount+= 1;
	}
	public static int getShareCount()
	{
		return shareCount;
	}
	
	public static void clearShareCount()
	{
		shareCount = 0;
	}
	
	/**
	 * Accepts ratios within 0.01 of 0.5625, so 1080/1920 and 0.57 pass while 0.6 fails.
	 */
	public static boolean is169Ratio(float ratio)
	{
		return Math.abs(ratio - (9/16f))<0.01f;
	}
	
	/**
	 * Cached width/height ratio; 0 means it has not been computed yet.
	 */
	private static float gScreenRatio = 0;
	/**
	 * Computed once from the display metrics and reused, so it keeps the orientation of the first
	 * call; 1080x1920 gives 0.5625. A null context returns 0.75 without caching, so a later call
	 * with a context still computes.
	 */
	public static float getScreenRatio(Context context){
		if(gScreenRatio == 0){
			if(context == null) return 3.f/4;
			int w = context.getResources().getDisplayMetrics().widthPixels;
			int h = context.getResources().getDisplayMetrics().heightPixels;
			gScreenRatio = (w*1.f) / h;
		}
		return gScreenRatio;
	}
	
	/**
	 * Current seconds since the epoch, narrowed to int.
	 */
	public static int getTimeStamp()
	{
		//返回的是int，活到2038年
		return new Long(System.currentTimeMillis() / 1000).intValue(); 
	}
	
	/**
	 * Formats today's date in the default time zone as year:month:day separated by colons.
	 */
	public static String getDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
	
	 /**
	  * GALLERY builds a content picker for any image type. CAMERA builds a capture intent whose
	  * output file sits under the public DCIM directory, named from the current time in seconds.
	  */
	 public static Intent getIntent(TYPE spType)
    {
        Intent i = null;
        switch(spType)
        {
        case GALLERY:{
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
        }break;
        case CAMERA:{
            //拍照后保存的地址
            String fileName = "/Camera" + "/IMG_" + System.currentTimeMillis() / 1000 + ".jpg";
            
            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
            i.putExtra(MediaStore.EXTRA_OUTPUT,  
                    Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM+fileName))); 
        }break;
        }
        return i;
    }
	 
	 // opens the page in the Facebook app if installed, otherwise in the browser
	 public static void jumpToFbtHomgPage(final Activity activity)
		{
		 int i = 0;
	     final String FBTPage = "000000000000000";
			
			 if (isAppInstalled(activity, "com.facebook.katana"))
			 {
				 try 
					{
					    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+FBTPage));
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					    activity.startActivity(intent);
					}
					catch(ActivityNotFoundException e) 
					{
					}	
			 }
			 else
			 {
				 try
					{			
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://www.facebook.com/sample.app.page/")));
				}
				catch(ActivityNotFoundException e)
				{
					i = R.string.no_browser_alter;
					ToastUtil.showShortToast(activity,i);
					 e.printStackTrace();
				}
			
			 }
		}
	 /**
	  * With the app installed, the intent is bound to its package via setPackage and uses the _u/
	  * profile path; if that fails, or the app is absent, the plain web profile URL for media_id
	  * is opened, and a failure there shows the no_browser_alter toast.
	  */
	 public static void jumpToInstHomgPage(final Activity activity, String media_id)
		{
		
	     int i = 0;
		
		
			 if (isAppInstalled(activity, "com.instagram.android"))
			 {
				    final String urlString = "https://www.instagram.com/_u/" + media_id;
				    final Intent intent = new Intent(Intent.ACTION_VIEW);
				    intent.setPackage("com.instagram.android");
				    intent.setData(Uri.parse(urlString));
				 try 
					{
					        activity.startActivity(intent);
					}
					catch(ActivityNotFoundException e) 
					{
						try
						{			
							activity.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.instagram.com/"+media_id)));
					}
					catch(ActivityNotFoundException e1)
					{
						i = R.string.no_browser_alter;
						ToastUtil.showShortToast(activity,i);
						e.printStackTrace();
					}
					
					}	
			 }
			 else
			 {
				 try
					{			
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://www.instagram.com/"+media_id)));
				}
				catch(ActivityNotFoundException e)
				{
					i = R.string.no_browser_alter;
					ToastUtil.showShortToast(activity,i);
					 e.printStackTrace();
				}
			
			 }
		}
	 
	 /**
	  * Only WIFI and 4G return false; 2G, 3G and 0 (no connection or an unknown subtype) all
	  * return true.
	  */
	 public static boolean isSickNetWork(Context context)
	 {
		 int netWork = getNetworkType(context);
		 switch(netWork)
		 {
		 case CommonUtil.NETWORK_TYPE_WIFI:
		 case CommonUtil.NETWORK_TYPE_4G:
			 return false;
		 case CommonUtil.NETWORK_TYPE_2G:
		 case CommonUtil.NETWORK_TYPE_3G:
		 default:
			 return true;
		 }
	 }
	 
	 /**
	  * WIFI maps directly and mobile maps by subtype to 2G, 3G or 4G; any other type, or no
	  * connected network, gives 0. The NetworkType string only feeds the log.
	  */
	 public static int getNetworkType(Context context)
	 {
		 int iNetworkType = 0;
		 String NetworkType = "";
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();  
			if ((networkInfo != null) && networkInfo.isConnected())
			{
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
				{
					NetworkType = "WIFI";
					iNetworkType = CommonUtil.NETWORK_TYPE_WIFI;
				}
				else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					String subType = networkInfo.getSubtypeName();  
					Log.e("cocos2d-x", "Network getSubtypeName : " + subType);
					int networkType = networkInfo.getSubtype();
					switch (networkType)
					{
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by 11
						NetworkType = "2G";
						iNetworkType = CommonUtil.NETWORK_TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by 14
					case TelephonyManager.NETWORK_TYPE_EHRPD:  // api<11 : replace by 12
					case TelephonyManager.NETWORK_TYPE_HSPAP:  // api<13 : replace by 15
						NetworkType = "3G";
						iNetworkType = CommonUtil.NETWORK_TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:    // api<11 : replace by 13
						NetworkType = "4G";
						iNetworkType = CommonUtil.NETWORK_TYPE_4G;
						break;
					// Subtypes not listed above are matched by name: the three 3G standard names
					// give 3G and LTE_CA gives 4G, while anything else gives 0 and so counts as
					// poor in isSickNetWork.
					default:
						// 中国移动 联通 电信 三种3G制式
						if (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000"))
						{
							NetworkType = "3G";
							iNetworkType = CommonUtil.NETWORK_TYPE_3G;
						}
						else if ("LTE_CA".equals(subType)) 
						{
							NetworkType = "";
							iNetworkType = CommonUtil.NETWORK_TYPE_4G;
						}
						else
						{
							NetworkType = "";
							iNetworkType = 0;
						}
						break;
					}
					Log.e("cocos2d-x", "Network getSubtype : " + Integer.valueOf(networkType).toString());
				}
			}
			Log.e("cocos2d-x", "Network Type : " + NetworkType);
			return iNetworkType;
	 }
	 
	 public static Bitmap getCropBmp(){
		 return mCropBmp;
		}
	 
	 /**
	  * True only when the default language is Arabic and the API level is JELLY_BEAN_MR1 or later.
	  */
	 public static boolean isRtlLayout(){
		 if(isRtlLanguage() && isRtlSupported()){
			 return true;
		 }else{
			 return false;
		 }
	 }
	 
	 public static boolean isRtlSupported(){
		 return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? true : false;			 
	 }
	 
	 public static boolean isRtlLanguage(){
		 if(Locale.getDefault().getLanguage().equalsIgnoreCase("ar")){
			 return true;
		 }else{
			 return false;
		 }
	 }

	/**
	 * Wraps a job so that the dialog is dismissed on the handler's thread however the job ends.
	 */
	private static class BackgroundJob implements Runnable {
		private final Dialog mDialog;
		private final Activity mActivity;
		private final Runnable mJob;
		private final Handler mHandler;
		/**
		 * Skips dismiss when the activity is finishing or the dialog has no window, so dismiss is
		 * never called on a dialog whose window is already gone.
		 */
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				if (mActivity.isFinishing()
						|| mDialog.getWindow() == null)
					return;
				mDialog.dismiss();
			}
		};

		public BackgroundJob(Activity activity, Runnable job, Dialog dialog,
				Handler handler) {
			mDialog = dialog;
			mJob = job;
			mHandler = handler;
			mActivity = activity;
		}

		@Override
		public void run() {
			// finally posts the cleanup even when the job throws; the exception still propagates
			// and ends the worker thread.
			try {
				mJob.run();
			} finally {
				mHandler.post(mCleanupRunner);
			}
		}
	}

}
