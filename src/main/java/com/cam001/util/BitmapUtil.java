/*
 * Decodes in two steps: a bounds-only pass sizes inSampleSize so the decoder skips most pixels of
 * an oversized image, then fitIn scales the result exactly into the limit. getBitmap accepts a
 * Uri, a path or bytes, and reports failure as null rather than an exception. The separable box
 * blur is what BeautyUtil smooths with. The remaining methods are standalone helpers for saving,
 * rotating, bounds and HTTP download.
 */
package com.cam001.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap decoding within a size limit, encoding, rotation, bounds and a fast box blur.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/** The largest power of two that keeps width x height at or above maxW x maxH. */
	private static int sampleSize(int width, int height, int maxW, int maxH) {
		int sample = 1;
		// For 4000x3000 into 1000x750: 2 gives 2000x1500, 4 gives 1000x750, and 8 would drop below
		// the limit, so the result is 4.
		while (width / (sample * 2) >= maxW && height / (sample * 2) >= maxH) {
			sample *= 2;
		}
		return sample;
	}

	/** Scales bmp down so that it fits in maxW x maxH, keeping its aspect; smaller ones stay. */
	private static Bitmap fitIn(Bitmap bmp, int maxW, int maxH) {
		if (bmp == null || (bmp.getWidth() <= maxW && bmp.getHeight() <= maxH)) {
			return bmp;
		}
		// The tighter ratio wins: 2000x1500 into 1000x1000 scales by 0.5 to 1000x750.
		float scale = Math.min(maxW * 1.0f / bmp.getWidth(), maxH * 1.0f / bmp.getHeight());
		// Math.max keeps each side at least 1 pixel for extreme aspect ratios.
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		if (scaled != bmp) {
			// The input is recycled, so callers must use only the returned bitmap.
			bmp.recycle();
		}
		return scaled;
	}

	private static BitmapFactory.Options decodeOptions(Rect bounds, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize(bounds.width(), bounds.height(), maxW, maxH);
		// Asks the decoder for a mutable bitmap, which in-place edits such as
		// BeautyUtil.beautifyBitmap need.
		options.inMutable = true;
		return options;
	}

	public static Bitmap getBitmap(Uri uri, Context context, int maxW, int maxH) {
		if (uri == null || context == null) {
			return null;
		}
		// File Uris and Uris without a scheme go through the path decoder.
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			return getBitmap(uri.getPath(), maxW, maxH);
		}
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Reads only the header, to fill outWidth and outHeight.
			BitmapFactory.decodeStream(in, null, bounds);
			// The bounds pass has consumed the stream, so it is closed and the Uri opened again
			// for the real decode.
			in.close();
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = decodeOptions(new Rect(0, 0, bounds.outWidth, bounds.outHeight), maxW, maxH);
			return fitIn(BitmapFactory.decodeStream(in, null, options), maxW, maxH);
		} catch (Exception e) {
			Log.e(TAG, "getBitmap " + uri + ": " + e);
			return null;
		} finally {
			// Closes the second stream; the first was closed above.
			close(in);
		}
	}

	public static Bitmap getBitmap(String path, int maxW, int maxH) {
		if (path == null) {
			return null;
		}
		Rect bounds = getBitmapBounds(path);
		// Empty bounds mean the file is missing or not a decodable image.
		if (bounds.isEmpty()) {
			return null;
		}
		return fitIn(BitmapFactory.decodeFile(path, decodeOptions(bounds, maxW, maxH)), maxW, maxH);
	}

	public static Bitmap getBitmap(byte[] data, int maxW, int maxH) {
		if (data == null) {
			return null;
		}
		Rect bounds = getBitmapBounds(data);
		if (bounds.isEmpty()) {
			return null;
		}
		return fitIn(BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions(bounds, maxW, maxH)), maxW, maxH);
	}

	public static Bitmap decodeBitmap(String path, int maxW, int maxH) {
		// Returns the same result as getBitmap(path, maxW, maxH).
		return getBitmap(path, maxW, maxH);
	}

	public static Bitmap getScaledBitmap(String path, int maxW, int maxH) {
		// Returns the same result as getBitmap(path, maxW, maxH).
		return getBitmap(path, maxW, maxH);
	}

	public static Rect getBitmapBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A failed header read leaves outWidth and outHeight at -1. Clamping them to 0 gives an
		// empty Rect, which callers test with isEmpty.
		return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
	}

	public static Rect getBitmapBounds(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
	}

	public static Rect getBitmapBounds(Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		// Resources that are not bitmaps, such as shape drawables, have no decodable header.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			// a drawable that is not a bitmap: its intrinsic size
			android.graphics.drawable.Drawable d = res.getDrawable(resId);
			// Drawables without an intrinsic size report -1, which is clamped to 0.
			return new Rect(0, 0, Math.max(0, d.getIntrinsicWidth()), Math.max(0, d.getIntrinsicHeight()));
		}
		return new Rect(0, 0, options.outWidth, options.outHeight);
	}

	/** The rectangle of a srcW x srcH picture fitted into dstW x dstH and centred there. */
	public static RectF caculateFitinSize(int dstW, int dstH, int srcW, int srcH) {
		if (srcW <= 0 || srcH <= 0) {
			// A source with no size fills the whole destination.
			return new RectF(0, 0, dstW, dstH);
		}
		// For 4000x3000 into 1080x1920: scale 0.27 gives 1080x810, and top is (1920-810)/2 = 555.
		float scale = Math.min(dstW * 1.0f / srcW, dstH * 1.0f / srcH);
		float w = srcW * scale;
		float h = srcH * scale;
		float left = (dstW - w) / 2;
		float top = (dstH - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	public static byte[] SaveBitmapToMemory(Bitmap bmp, Bitmap.CompressFormat format) {
		// Defaults to quality 95.
		return SaveBitmapToMemory(bmp, format, 95);
	}

	public static byte[] SaveBitmapToMemory(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value.
		bmp.compress(format, quality, out);
		return out.toByteArray();
	}

	/** Writes bmp to path, as PNG when the path ends with .png, else as JPEG. */
	public static boolean saveBmp(Bitmap bmp, String path) {
		if (bmp == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Lower-cased first, so .PNG also selects PNG.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return bmp.compress(format, 95, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBmp " + path + ": " + e);
			return false;
		} finally {
			close(out);
		}
	}

	public static void recycleBitmap(Bitmap bmp) {
		// Skips null and already recycled bitmaps, so calling it twice is harmless.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/** Returns bmp turned clockwise by degrees; the source is recycled when a new one is made. */
	public static Bitmap rotate(Bitmap bmp, int degrees) {
		// Multiples of 360, including 0 and -360, return the same bitmap unchanged.
		if (bmp == null || degrees % 360 == 0) {
			return bmp;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees);
		// Filtering smooths the resampled pixels, which matters for angles that are not multiples
		// of 90.
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		if (rotated != bmp) {
			// createBitmap can return the input itself, so only a new bitmap frees the old one.
			bmp.recycle();
		}
		return rotated;
	}

	public static byte[] getBitmapHttpData(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s per read. A timeout arrives as an IOException and gives
			// null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Any status other than 200 gives null, and the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "getBitmapHttpData " + url + ": " + e);
			return null;
		} finally {
			close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A blurred copy of bmp: three box blur passes of the given radius, horizontal then vertical,
	 * which is close to a gaussian blur. The source stays as it is.
	 */
	public static Bitmap fastNoMaskblur(Context context, Bitmap bmp, int radius) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// A radius of 0 or less returns an unblurred copy.
		if (radius > 0) {
			int[] tmp = new int[w * h];
			// Each pass blurs rows into tmp, then columns back into pixels, so pixels holds the
			// result after every pass.
			for (int pass = 0; pass < 3; pass++) {
				boxBlur(pixels, tmp, w, h, radius, true);
				boxBlur(tmp, pixels, w, h, radius, false);
			}
		}
		// The output is always ARGB_8888, whatever the source config.
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/** One box blur pass along rows (horizontal) or columns, edge pixels repeated. */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// Window size: r = 2 gives five samples.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			// Rows start at line*w; columns start at the column index and step by w.
			int base = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Fills the window for position 0. Indices below 0 clamp to the first pixel, so it
			// counts r extra times.
			for (int i = -r; i <= r; i++) {
				int c = src[base + Math.max(0, Math.min(len - 1, i)) * step];
				// >>> avoids sign extension, so alpha 255 adds 255, not -1.
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Integer division floors each average. With r = 1 and row 10,20,30, the sums 40,
				// 60 and 80 give 13, 20 and 26.
				dst[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window: drops the pixel at i-r and adds the one at i+r+1, both
				// clamped to the line.
				int out = src[base + Math.max(0, i - r) * step];
				int in = src[base + Math.min(len - 1, i + r + 1) * step];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close failures are ignored.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
