/*
 * Captures an HTTP error code and message together with the network type, app package and version,
 * device brand, model, OS release and a hardware summary. The constructor does all the work at
 * once. It calls getNetType and getPhoneInfo, which joins the display size, the first line of
 * /proc/cpuinfo, the first two lines of /proc/meminfo and the external storage sizes. That summary
 * is then URL-encoded. An exception from a system service call propagates out of the constructor,
 * which ErrorReport catches.
 */
package com.cydelor.ad.errorreport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.cydelor.ad.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

public class ErrorReportInfo {
	public final int httpCode;
	public final String message;
	public final int netType; // 0: none or other, 1: wifi, 2: mobile
	public final String sdkVersion;
	public final String appPackage;
	public final String appVersion;
	public final String mobileBrand;
	public final String mobileType;
	public final String osVersion;
	public final String osInformation; // 手机配置信息 CPU 内存 屏幕分辨率

	public ErrorReportInfo(Context context, int httpCode, String message)
			throws Exception {
		this.httpCode = httpCode;
		// Messages longer than 255 characters are cut to their first 255, so a 300-character
		// message keeps indexes 0 to 254. Null or empty messages pass through unchanged.
		this.message = (TextUtils.isEmpty(message) || message.length() <= 255) ? message
				: message.substring(0, 255);
		this.netType = getNetType(context);
		this.sdkVersion = "1.18.202";
		this.appPackage = context.getPackageName();
		this.appVersion = CommonUtil.getVersionName(context);
		this.mobileBrand = Build.BRAND;
		this.mobileType = Build.MODEL;
		this.osVersion = Build.VERSION.RELEASE;
		// The raw summary contains spaces, '*' and newline-free text runs. The one-argument encode
		// overload used here relies on the platform default charset.
		this.osInformation = URLEncoder.encode(getPhoneInfo(context));
	}

	private int getNetType(Context context) {
		 ConnectivityManager cm = (ConnectivityManager) context
		 .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		// No active network gives 0. A connected type that is neither Wi-Fi nor mobile, such as
		// Ethernet, also gives 0.
		return activeNetInfo==null?0:
            activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI?1:
            activeNetInfo.getType()==ConnectivityManager.TYPE_MOBILE? 2:0;
	}

	/**
	 * Only the first two lines of /proc/meminfo are read. If the read fails, both strings stay
	 * null, and concatenating a null appends the text "null", so the result is "nullnull".
	 */
	private String getMemoryInfo() {
		String result = "";
		String memTotalLine = null;
		String memFreeLine = null;

		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			memTotalLine = br.readLine();
			memFreeLine = br.readLine();
			br.close();
		} catch (IOException e) {

		}
		result += memTotalLine;
		result += memFreeLine;
		return result;
	}

	/**
	 * 获取分辨率
	 * 
	 * @param context
	 */
	public String getDisplaySize(Context context) {
		String dis = "";
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The result is width*height in pixels, for example "1080*1920". The values follow the
		// current orientation, so rotating the device swaps them.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		dis = width + "*" + height;

		return dis;
	}

	/**
	 * Returns only the first line of /proc/cpuinfo, or null if reading fails. getPhoneInfo appends
	 * that null as the text "null".
	 */
	private String getCpuInfo() {

		String info = null;

		try {

			FileReader fr = new FileReader("/proc/cpuinfo");

			BufferedReader br = new BufferedReader(fr, 8192);

			info = br.readLine();

			br.close();
		} catch (IOException e) {

		}
		return info;
	}

	/**
	 * 获取手机剩余空间
	 */
	private String getSDAvailableSize(Context context) {
		// Only mounted external storage is measured. Otherwise the method returns null, which
		// appears as "null" in the summary.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().toString(); // 取得sdcard文件路径
			StatFs stat = new StatFs(path);
			stat.restat(path);
			// 获取block的SIZE
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Available bytes are the block size times the available blocks. For example, 4096 ×
			// 1,000,000 gives 4,096,000,000 bytes, which formatFileSize renders as a
			// human-readable size string.
			return Formatter.formatFileSize(context, blockSize * availableBlocks);
		}
		return null;
	}

	/***
	 * 获手机总空间
	 */
	private String getSDTotalSize(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory().toString(); // 取得sdcard文件路径
			StatFs stat = new StatFs(path);
			stat.restat(path);
			// 获取block的SIZE
			long blockSize = stat.getBlockSize();

			// 总Block数量
			long totalBlocks = stat.getBlockCount();

			// Total bytes are the block count times the block size, computed in long arithmetic so
			// that large cards do not overflow int.
			return Formatter.formatFileSize(context, totalBlocks * blockSize);
		}
		return null;
	}

	public String getPhoneInfo(Context context) {
		// Parts are joined with no separator in this order: display, CPU, memory, total storage,
		// available storage. Any null part becomes "null", so the pieces are told apart only by
		// their content.
		String result = "";

		String display_size = getDisplaySize(context);
		result += display_size;
		String cpu_info = getCpuInfo();
		result += cpu_info;

		String memory_info = getMemoryInfo();
		result += memory_info;

		String totalmemory = getSDTotalSize(context);
		result += totalmemory;
		String sd_available = getSDAvailableSize(context);
		result += sd_available;

		return result;
	}
}
