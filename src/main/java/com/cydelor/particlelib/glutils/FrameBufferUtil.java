/*
 * Builds a frame buffer and a texture of the given size in the constructor, with the texture as
 * its colour target. Bind before drawing into it, unbind to draw to the screen again, and read the
 * result through the texture name. Every call needs the GL context current.
 */
package com.cydelor.particlelib.glutils;

import android.opengl.GLES20;

/** A frame buffer of a fixed size with one RGBA texture attached. */
public class FrameBufferUtil {
    private int mFrameBuffer;
    private int mTexture;

    public FrameBufferUtil(int width, int height) {
        int[] names = new int[1];
        GLES20.glGenFramebuffers(1, names, 0);
        mFrameBuffer = names[0];
        // loadTexture(null) leaves the new texture bound with no storage, so the next call
        // allocates width x height RGBA storage with undefined contents.
        mTexture = BZOpenGlUtils.loadTexture(null);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture, 0);
        // The default frame buffer is bound again, so construction does not redirect later
        // drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
    }

    public void unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getFrameBufferTextureID() {
        return mTexture;
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
        GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
        // Resetting to 0 makes a second release harmless, since GL ignores deleting the name 0.
        mFrameBuffer = 0;
        mTexture = 0;
    }
}
