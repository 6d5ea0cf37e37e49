/*
 * Compiles a one-texture program in the constructor, so a current GL context is needed then, as
 * well as for draw and release. draw fills the viewport with a four-vertex triangle strip and
 * takes its texture coordinates from one of two tables, chosen by the flag given at construction.
 */
package com.cydelor.particlelib.glutils;

import android.opengl.GLES20;

/**
 * Draws a texture over the whole viewport. For the screen the picture is turned upright; into a
 * frame buffer it is drawn as stored, so the buffer holds the bitmap's rows in their order.
 */
public class BaseProgram {
    private static final String VERTEX =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = aPosition;" +
            "    vTextureCoord = aTextureCoord;" +
            "}";
    private static final String FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vTextureCoord;" +
            "uniform sampler2D texture;" +
            "void main() {" +
            "    gl_FragColor = texture2D(texture, vTextureCoord);" +
            "}";
    /**
     * Corners in strip order: bottom-left, bottom-right, top-left, top-right, in clip space.
     */
    private static final float[] POSITION = { -1, -1, 1, -1, -1, 1, 1, 1 };
    /**
     * Rows are flipped against POSITION: the top of the viewport samples t = 0, where
     * GLUtils.texImage2D puts a bitmap's top row, so a bitmap texture shows upright.
     */
    private static final float[] TEXTURE_SCREEN = { 0, 1, 1, 1, 0, 0, 1, 0 };
    /**
     * The identity mapping: viewport row y receives texture row y unchanged.
     */
    private static final float[] TEXTURE_BUFFER = { 0, 0, 1, 0, 0, 1, 1, 1 };

    private int mProgram;
    private final boolean mToScreen;

    public BaseProgram(boolean toScreen) {
        mToScreen = toScreen;
        mProgram = BZOpenGlUtils.createProgram(VERTEX, FRAGMENT);
    }

    public void draw(int texture) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "texture"), 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int coord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        // Attribute setup is skipped when either location is -1.
        if (position >= 0 && coord >= 0) {
            // The vertex buffers are rebuilt on every draw.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, BZOpenGlUtils.buffer(POSITION));
            GLES20.glEnableVertexAttribArray(position);
            GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0,
                    BZOpenGlUtils.buffer(mToScreen ? TEXTURE_SCREEN : TEXTURE_BUFFER));
            GLES20.glEnableVertexAttribArray(coord);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void release() {
        // Zeroing the name makes a second call do nothing.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
