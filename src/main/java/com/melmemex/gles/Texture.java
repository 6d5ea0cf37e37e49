/*
 * Owns one GLES20 texture name and the size of the image last uploaded to it. Every load path goes
 * through bind, which creates the name on first use and sets linear, clamp-to-edge sampling. The
 * texture is then filled from a Bitmap, an encoded image, raw bytes or an empty allocation.
 * recycle deletes the name and zeroes the size.
 */
package com.melmemex.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cam001.util.BeautyUtil;

import java.nio.ByteBuffer;

/**
 * A GLES20 2D texture, created on first load, with its size in pixels.
 */
public class Texture {

	private int mTexName = 0;
	private int mWidth = 0;
	private int mHeight = 0;

	private void bind() {
		if (mTexName == 0) {
			int[] names = new int[1];
			GLES20.glGenTextures(1, names, 0);
			mTexName = names[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexName);
		// Filters and wrap modes are set again on each bind.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	public boolean load(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return false;
		}
		bind();
		// Uploads the caller's bitmap without recycling it.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		return true;
	}

	/** Decodes an encoded image (JPEG, PNG) and loads it. */
	public boolean load(byte[] encoded) {
		Bitmap bmp = decode(encoded);
		boolean loaded = load(bmp);
		// The decoded bitmap is recycled after the upload. If decoding fails, load returns false.
		if (bmp != null) {
			bmp.recycle();
		}
		return loaded;
	}

	/** Decodes an encoded image, smooths it with the given beauty strength (0 to 1) and loads it. */
	public boolean load(byte[] encoded, float beauty) {
		Bitmap bmp = decode(encoded);
		if (bmp == null) {
			return false;
		}
		// Strength is scaled to an int percent: 0.5 becomes 50. The mutable decode lets the bitmap
		// be changed in place.
		BeautyUtil.beautifyBitmap(bmp, (int) (beauty * 100));
		boolean loaded = load(bmp);
		bmp.recycle();
		return loaded;
	}

	/** Loads raw pixels of the given GL format (GL_LUMINANCE, GL_LUMINANCE_ALPHA, GL_RGBA) from offset. */
	public void load(byte[] data, int offset, int width, int height, int format) {
		bind();
		// Bytes per pixel by format: 1, 2, 3, or 4 for any other value. A 640x480 GL_LUMINANCE
		// frame reads 307200 bytes from offset.
		int bytesPerPixel = format == GLES20.GL_LUMINANCE ? 1
				: format == GLES20.GL_LUMINANCE_ALPHA ? 2 : format == GLES20.GL_RGB ? 3 : 4;
		// Rows are read with byte alignment, so widths that are not a multiple of 4 are read
		// tightly. This setting stays in the GL state afterwards.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// slice makes the buffer start at offset, since GL reads from position 0.
		ByteBuffer buffer = ByteBuffer.wrap(data, offset, width * height * bytesPerPixel).slice();
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
				GLES20.GL_UNSIGNED_BYTE, buffer);
		mWidth = width;
		mHeight = height;
	}

	/** Allocates an empty RGBA texture of the given size, as a render target. */
	public void create(int width, int height) {
		bind();
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, null);
		mWidth = width;
		mHeight = height;
	}

	private static Bitmap decode(byte[] encoded) {
		if (encoded == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		return BitmapFactory.decodeByteArray(encoded, 0, encoded.length, options);
	}

	public int getTexName() {
		return mTexName;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void recycle() {
		if (mTexName != 0) {
			GLES20.glDeleteTextures(1, new int[] { mTexName }, 0);
			mTexName = 0;
		}
		// Zeroing the size makes a size check against the old dimensions fail after recycle.
		mWidth = 0;
		mHeight = 0;
	}
}
