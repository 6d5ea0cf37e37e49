/*
 * Every method needs a current GLES20 context on the calling thread. createProgram builds on
 * loadShader and signals failure with 0 instead of throwing, and checkGlError drains pending
 * errors. The readback methods share readPixels, which copies the lower-left width x height region
 * of the bound frame buffer as RGBA bytes. glReadPixelsToFile chains glReadPixelsToBitmap and
 * compressBitmapToJpeg.
 */
package com.cam001.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GLES20 helpers: shader compiling and linking, error logging, and reading the bound frame buffer
 * back into a bitmap, a JPEG file or NV21 bytes.
 */
public class ShaderUtil {
	private static final String TAG = "ShaderUtil";

	public static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		// Callers treat 0 as failure throughout, and glCreateShader returns 0 when it can't make a
		// shader.
		if (shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			// Logs the driver's compile log and deletes the failed shader so it doesn't linger.
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/** Returns the linked program, or 0 when a shader does not compile or the link fails. */
	public static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			// The vertex shader is freed here because it never reaches a program.
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			int[] linked = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
			if (linked[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// Deleting after linking only flags attached shaders; GL frees them together with the
		// program. When no program was made, this frees them at once.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}

	public static void checkGlError(String op) {
		int error;
		// GL can hold several error flags, so the loop reads until GL_NO_ERROR and logs each one.
		// Nothing is thrown.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(TAG, op + ": glError " + error);
		}
	}

	private static ByteBuffer readPixels(int width, int height) {
		// Four bytes per pixel: 1280x720 needs 3,686,400 bytes.
		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		// Sets the position back to 0 for whoever reads the buffer.
		buffer.rewind();
		return buffer;
	}

	/** Reads the bound frame buffer, sized as bmp, into bmp (an ARGB_8888 bitmap). */
	public static void glReadPixelsToBitmap(Bitmap bmp) {
		ByteBuffer buffer = readPixels(bmp.getWidth(), bmp.getHeight());
		// Copies the bytes unchanged, since RGBA order matches ARGB_8888 in memory. Rows stay in
		// GL order, bottom row first.
		bmp.copyPixelsFromBuffer(buffer);
	}

	/**
	 * Reads width x height pixels into bmp when it has that size (or a new bitmap) and writes them
	 * to fileName as JPEG. Returns 0, or -1 when the file can't be written.
	 */
	public static int glReadPixelsToFile(Bitmap bmp, int width, int height, String fileName) {
		Bitmap target = bmp;
		// Reuses the caller's bitmap only when it is live, mutable and exactly width x height.
		if (target == null || target.isRecycled() || !target.isMutable() || target.getWidth() != width
				|| target.getHeight() != height) {
			target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		glReadPixelsToBitmap(target);
		boolean saved = compressBitmapToJpeg(target, fileName);
		// Only a bitmap made here is recycled, so the caller's bitmap stays usable.
		if (target != bmp) {
			target.recycle();
		}
		return saved ? 0 : -1;
	}

	/** Reads the bound frame buffer and converts it to NV21 (Y plane, then interleaved V and U). */
	public static void glReadPixelsToNV21(int width, int height, byte[] nv21) {
		ByteBuffer rgba = readPixels(width, height);
		// The Y plane fills the first frameSize bytes, and chroma follows right after.
		int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int p = (j * width + i) * 4;
				int r = rgba.get(p) & 0xff;
				int g = rgba.get(p + 1) & 0xff;
				int b = rgba.get(p + 2) & 0xff;
				// BT.601 video range: black gives 16 and white 235, since (66+129+25)*255+128 =
				// 56228, >>8 = 219, +16 = 235.
				int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				nv21[j * width + i] = (byte) Math.max(0, Math.min(255, y));
				// One chroma pair per 2x2 block, taken from its top-left pixel rather than
				// averaged.
				if ((j & 1) == 0 && (i & 1) == 0) {
					int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
					int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
					// i is even here, so (i & ~1) equals i. In a 4x2 frame, pixel (2,0) writes V
					// at 10 and U at 11.
					int uv = frameSize + (j >> 1) * width + (i & ~1);
					// Chroma is written only when both bytes fit, so a buffer shorter than
					// width*height*3/2 gets partial chroma instead of an index exception at this
					// step.
					if (uv + 1 < nv21.length) {
						nv21[uv] = (byte) Math.max(0, Math.min(255, v));
						nv21[uv + 1] = (byte) Math.max(0, Math.min(255, u));
					}
				}
			}
		}
	}

	public static boolean compressBitmapToJpeg(Bitmap bmp, String path) {
		if (bmp == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 95; the result is compress's own success flag.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Log.e(TAG, "compressBitmapToJpeg: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					// A close failure is ignored; the returned value already reflects compress.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
