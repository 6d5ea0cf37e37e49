/*
 * Draws an image texture with a watermark texture composited over it in a single OpenGL ES pass.
 * Callers set the image texture, load the watermark bitmap and its placement matrix, then call
 * draw, which binds the watermark sampler only after a watermark has been loaded.
 */
package com.melmemex.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melmemex.gles.Program;
import com.melmemex.gles.Texture;

public class WaterMarkProgram extends Program {

	/**
	 * Each fragment treats its texture coordinate as (u, v, 1), multiplies it by matWaterMark and
	 * keeps xy to find where to sample the watermark. The output is watermark + image * (1 -
	 * watermark alpha), so opaque watermark pixels replace the image and transparent ones let it
	 * show through.
	 */
	private static final String WARTERMARK_FRAGNEBT = "" //
			+ "precision mediump float;"//
			+ "varying vec2 vTextureCoord;"//
			+ "uniform sampler2D texture;"//
			+ "\tuniform sampler2D warterMark;" //
			+ " uniform mat3 matWaterMark;" //
			+ "void main() {" //
			+ "   vec2 markCood = (vec3(vTextureCoord, 1.0)*matWaterMark).xy;"//
			+ "   vec4 markColor = texture2D(warterMark, markCood);"//
			+ "   vec4 color = texture2D(texture, vTextureCoord);"//
			+ "   color = markColor + color*(1.0-markColor.a);" //
			+ "   gl_FragColor = color;" //
			+ "}";

	private float[] mMatTmp = new float[9];
	private Texture mTexWaterMark = null;

	public WaterMarkProgram() {
		super("" //
				+ "attribute vec4 aPosition;" //
				+ "attribute vec2 aTextureCoord;" //
				+ "varying vec2 vTextureCoord;" //
				+ "void main() {" //
				+ "    gl_Position = aPosition;" //
				+ "    vTextureCoord = aTextureCoord;" //
				+ "}", WARTERMARK_FRAGNEBT);
	}

	public void setImageTexture(Texture texture) {
		setUniformTexture("texture", texture);
	}
	
	/**
	 * 将要贴上的水印设置进来
	 * 
	 * @param bitmap
	 */
	public void setWarterMark(Bitmap bitmap) {
		// The texture object is created on the first call and reloaded with the new bitmap on
		// later calls.
		if (mTexWaterMark == null) {
			mTexWaterMark = new Texture();
		}
		mTexWaterMark.load(bitmap);
	}

	/**
	 * 设置水印的位置、旋转角度、缩放
	 * 
	 * @param matrix
	 *            一个3*3的matrix
	 */
	public void setWaterMarkMatrix(Matrix matrix) {
		// Reuses mMatTmp, so no array is allocated per call.
		matrix.getValues(mMatTmp);
		setUniformMatrix3fv("matWaterMark", mMatTmp);
	}

	@Override
	public void draw() {
		if (mTexWaterMark != null) {
			setUniformTexture("warterMark", mTexWaterMark);
		}
		super.draw();
	}

	@Override
	public void recycle() {
		super.recycle();
		if (mTexWaterMark != null) {
			mTexWaterMark.recycle();
			mTexWaterMark = null;
		}
	}

}
