/*
 * Wraps a GLES20 framebuffer whose colour target is a Texture sized by setTexSize. setTexSize
 * creates the framebuffer on first use and attaches a freshly allocated texture whenever the size
 * changes. bindFrameBuffer and unbindFrameBuffer must come in pairs around drawing: the first
 * saves the current viewport and the second restores it.
 */
package com.melmemex.gles;

import android.opengl.GLES20;

/**
 * A frame buffer with one RGBA texture as its colour attachment, resized on demand.
 */
public class FBO {

	private int mFrameBuffer = 0;
	private Texture mTexture = null;
	/**
	 * Viewport saved by bindFrameBuffer; a second bind before the unbind overwrites it.
	 */
	private int[] mLastViewport = new int[4];

	public void initFBO() {
		int[] names = new int[1];
		GLES20.glGenFramebuffers(1, names, 0);
		mFrameBuffer = names[0];
		mTexture = new Texture();
	}

	/** Reallocates the attached texture when the size changes. */
	public void setTexSize(int width, int height) {
		if (mTexture == null) {
			initFBO();
		}
		// Skips reallocation when a texture exists at this size. After recycle the name is 0, so
		// the next call allocates again.
		if (mTexture.getTexName() != 0 && mTexture.getWidth() == width && mTexture.getHeight() == height) {
			return;
		}
		mTexture.create(width, height);
		// The attachment is made with this framebuffer bound, then the default framebuffer 0 is
		// bound again.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, mTexture.getTexName(), 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void bindFrameBuffer() {
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mLastViewport, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		// Reads mTexture, so setTexSize must have run first; the viewport now covers the whole
		// texture.
		GLES20.glViewport(0, 0, mTexture.getWidth(), mTexture.getHeight());
	}

	public void unbindFrameBuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(mLastViewport[0], mLastViewport[1], mLastViewport[2], mLastViewport[3]);
	}

	public Texture getTexture() {
		return mTexture;
	}

	/**
	 * Deletes both GL objects; a later setTexSize creates them again through initFBO.
	 */
	public void uninitFBO() {
		if (mFrameBuffer != 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { mFrameBuffer }, 0);
			mFrameBuffer = 0;
		}
		if (mTexture != null) {
			mTexture.recycle();
			mTexture = null;
		}
	}
}
