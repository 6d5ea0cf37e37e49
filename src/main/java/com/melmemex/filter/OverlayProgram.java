/*
 * Draws the overlay filter from an NV21-style frame kept in two textures, a full-size luminance
 * plane and a half-size two-channel chroma plane, bound to the shader before each draw and freed
 * with the program.
 */
package com.melmemex.filter;

import android.opengl.GLES20;

import com.melmemex.gles.Texture;

public class OverlayProgram extends FilterProgram {

	private Texture mTexY = null;
	private Texture mTexUV = null;
	
	public OverlayProgram(){
		super(FilterFactory.getOverlayFilter());
		mTexY = new Texture();
		mTexUV = new Texture();
	}
	
	public void setOvlery(byte[] ovlery, int width, int height){
		mTexY.load(ovlery, 0, width, height, GLES20.GL_LUMINANCE);
		// Chroma starts after width*height luma bytes; a 640x480 frame gives a 320x240
		// LUMINANCE_ALPHA texture read from offset 307200.
		mTexUV.load(ovlery, width * height, width / 2, height / 2, GLES20.GL_LUMINANCE_ALPHA);
	}
	
	@Override
	public void draw(){
		setUniformTexture("texY", mTexY);
		setUniformTexture("texVU", mTexUV);
		super.draw();
	}
	
	@Override
	public void recycle() {
		mTexY.recycle();
		mTexUV.recycle();
		super.recycle();
	}
}
