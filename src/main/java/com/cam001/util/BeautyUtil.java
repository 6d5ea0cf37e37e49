/*
 * State is static and shared by every caller. The editor and beauty4 switches feed radius, and
 * beautifyBitmap replaces sFaceRect on every run. The bitmap and NV21 paths both blur with
 * BitmapUtil.fastNoMaskblur and blend with the same mix, so their edge rule matches; the NV21 path
 * runs mix on grey pixels and writes back only the luma bytes. beautifyUnInit resets all three
 * statics.
 */
package com.cam001.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Skin smoothing on the CPU. A pixel is mixed with its blurred neighbourhood by the beauty level
 * (0 to 100); the mix fades out where the two differ a lot, so edges stay sharp. Skin coloured
 * pixels (a YCbCr test) get the full mix, the rest half of it. The bounding box of the skin
 * pixels of the last bitmap is its face rectangle.
 */
public class BeautyUtil {

	/** Differences above this (0 to 255) are taken as edges and kept. */
	private static final int EDGE = 48;

	private static boolean sIsEditor = false;
	private static boolean sUseBeauty4 = false;
	/**
	 * Holds the value from the last beautifyBitmap that got past its early return; an early return
	 * leaves the old value in place.
	 */
	private static Rect sFaceRect = null;

	/** The editor works on a still photo, so it smooths with twice the radius of the camera. */
	public static void beautifySetIsEditor(boolean isEditor) {
		sIsEditor = isEditor;
	}

	/** For large previews: a radius one step larger. */
	public static void beautifyUseBeauty4(boolean useBeauty4) {
		sUseBeauty4 = useBeauty4;
	}

	public static void beautifyUnInit() {
		sFaceRect = null;
		sIsEditor = false;
		sUseBeauty4 = false;
	}

	/** The skin bounding box of the last beautified bitmap, in its pixels, or null. */
	public static Rect beautifyGetFaceRect() {
		// Returns a copy, so callers can't change the stored rectangle.
		return sFaceRect == null ? null : new Rect(sFaceRect);
	}

	private static int radius(int width, int height) {
		// For a 1080x1920 image: 1080/200 = 5, 6 with beauty4, 12 in the editor. Images under 400
		// pixels on the short side still get 1.
		int r = Math.max(1, Math.min(width, height) / 200);
		if (sUseBeauty4) {
			r++;
		}
		return sIsEditor ? r * 2 : r;
	}

	static boolean isSkin(int r, int g, int b) {
		// Integer YCbCr chroma, where / truncates toward zero. For (200,150,120): cb = -5990/256 =
		// -23, +128 = 105, and cr = 7030/256 = 27, +128 = 155. Both are inside their ranges, so
		// that pixel is skin.
		int cb = (-43 * r - 85 * g + 128 * b) / 256 + 128;
		int cr = (128 * r - 107 * g - 21 * b) / 256 + 128;
		return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
	}

	/** Smooths a mutable bitmap in place by level (0 to 100). */
	public static void beautifyBitmap(Bitmap bmp, int level) {
		// setPixels can't write an immutable bitmap, so such a bitmap is returned untouched.
		if (bmp == null || !bmp.isMutable() || level <= 0) {
			return;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Only the blurred pixels are needed, so the copy is read into an array and recycled
		// immediately.
		Bitmap blurred = BitmapUtil.fastNoMaskblur(null, bmp, radius(w, h));
		int[] src = new int[w * h];
		int[] blur = new int[w * h];
		bmp.getPixels(src, 0, w, 0, 0, w, h);
		blurred.getPixels(blur, 0, w, 0, 0, w, h);
		blurred.recycle();

		// maxX stays -1 when no pixel is skin, which leads to a null face rectangle.
		int minX = w, minY = h, maxX = -1, maxY = -1;
		// Levels above 100 are clamped to 100.
		int strength = Math.min(level, 100);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int c = src[i];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				boolean skin = isSkin(r, g, b);
				if (skin) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
				// Non-skin pixels get half the strength by integer division: level 75 gives 37.
				src[i] = mix(c, blur[i], skin ? strength : strength / 2);
			}
		}
		bmp.setPixels(src, 0, w, 0, 0, w, h);
		// Right and bottom are exclusive, hence the +1.
		sFaceRect = maxX < 0 ? null : new Rect(minX, minY, maxX + 1, maxY + 1);
	}

	private static int mix(int c, int blur, int strength) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		int br = (blur >> 16) & 0xff, bg = (blur >> 8) & 0xff, bb = blur & 0xff;
		int diff = Math.max(Math.abs(r - br), Math.max(Math.abs(g - bg), Math.abs(b - bb)));
		if (diff >= EDGE) {
			return c;
		}
		// full strength up to half the edge difference, then less and less up to an edge
		int k = strength * Math.min(EDGE / 2, EDGE - diff) / (EDGE / 2);
		// Each channel moves k percent of the way toward the blur: r 100, blur 140 and k 40 give
		// 100 + 1600/100 = 116.
		r += (br - r) * k / 100;
		g += (bg - g) * k / 100;
		b += (bb - b) * k / 100;
		// Alpha comes from the original pixel.
		return (c & 0xff000000) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Smooths the Y plane of an NV21 frame in place by level (0 to 100). With a face rectangle
	 * only that part is smoothed.
	 */
	public static void beautifyNv21(byte[] data, int width, int height, int level, Rect face) {
		// A buffer shorter than the Y plane is left alone.
		if (data == null || level <= 0 || data.length < width * height) {
			return;
		}
		Rect area = new Rect(0, 0, width, height);
		// intersect shrinks area to the overlap and returns false when there is none; nothing
		// changes in that case.
		if (face != null && !area.intersect(face)) {
			return;
		}
		int aw = area.width();
		int ah = area.height();
		int[] luma = new int[aw * ah];
		for (int y = 0; y < ah; y++) {
			for (int x = 0; x < aw; x++) {
				int v = data[(area.top + y) * width + area.left + x] & 0xff;
				// Packing luma as grey ARGB lets the bitmap blur and mix work on it unchanged.
				luma[y * aw + x] = 0xff000000 | (v << 16) | (v << 8) | v;
			}
		}
		Bitmap plane = Bitmap.createBitmap(luma, aw, ah, Bitmap.Config.ARGB_8888);
		// The radius follows the whole frame rather than the face area, so a face pass blurs as
		// strongly as a full-frame pass.
		Bitmap blurred = BitmapUtil.fastNoMaskblur(null, plane, radius(width, height));
		int[] blur = new int[aw * ah];
		blurred.getPixels(blur, 0, aw, 0, 0, aw, ah);
		plane.recycle();
		blurred.recycle();
		int strength = Math.min(level, 100);
		for (int i = 0; i < luma.length; i++) {
			// All three channels stay equal through blur and mix, so the low byte is the smoothed
			// luma.
			int v = mix(luma[i], blur[i], strength) & 0xff;
			// Writes only inside the area of the Y plane; chroma bytes are never touched.
			data[(area.top + i / aw) * width + area.left + i % aw] = (byte) v;
		}
	}

	/** The bitmap as NV21 bytes (BT.601), its size rounded down to even numbers. */
	public static byte[] BitmapToNV21(Bitmap bmp) {
		// Clears the low bit, so 641 becomes 640 and every 2x2 chroma block is whole.
		int width = bmp.getWidth() & 0xFFFFFFFE;
		int height = bmp.getHeight() & 0xFFFFFFFE;
		int[] argb = new int[width * height];
		// Reads only the top-left width x height pixels, so an odd last row or column is dropped.
		bmp.getPixels(argb, 0, width, 0, 0, width, height);
		int frameSize = width * height;
		// The Y plane plus half as many chroma bytes: 4x2 gives 12.
		byte[] nv21 = new byte[frameSize * 3 / 2];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int c = argb[j * width + i];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				nv21[j * width + i] = (byte) Math.max(0, Math.min(255, y));
				if ((j & 1) == 0 && (i & 1) == 0) {
					int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
					int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
					// j is even, so j>>1 is the chroma row. V comes before U, in NV21 order.
					int uv = frameSize + (j >> 1) * width + i;
					nv21[uv] = (byte) Math.max(0, Math.min(255, v));
					nv21[uv + 1] = (byte) Math.max(0, Math.min(255, u));
				}
			}
		}
		return nv21;
	}
}
