/*
 * Renders an NV21 frame through the filter from FilterFactory by uploading the Y plane and the
 * interleaved VU plane as two textures, which draw binds before drawing.
 */
package com.melmemex.filter;

import android.opengl.GLES20;

import com.melmemex.gles.Texture;

public class YUVFilterProgram extends FilterProgram {

	private Texture mTexY = null;
	private Texture mTexUV = null;

	public YUVFilterProgram() {
		super(FilterFactory.getNV21Filter());

		mTexY = new Texture();
		mTexUV = new Texture();
	}

	public void setFrame(byte[] data, int width, int height) {
		// Rounds the width up to a multiple of 4, e.g. 638 becomes 640. A 640x480 frame puts VU at
		// byte 307200, read as 320x240 texels of two bytes each.
		int wAlign4 = (width + 3) / 4 * 4;
		int offset = wAlign4 * height; // 交错的VU平面紧跟在按4字节对齐的Y平面之后

		mTexY.load(data, 0, width, height, GLES20.GL_LUMINANCE);
		mTexUV.load(data, offset, width / 2, height / 2,
				GLES20.GL_LUMINANCE_ALPHA);
	}

	@Override
	public void draw() {
		setUniformTexture("sTexY", mTexY);
		setUniformTexture("sTexVU", mTexUV);
		super.draw();
	}

	@Override
	public void recycle() {
		mTexY.recycle();
		mTexUV.recycle();
		super.recycle();
	}

}
