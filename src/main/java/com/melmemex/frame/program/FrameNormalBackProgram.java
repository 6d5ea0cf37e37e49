/*
 * Draws the image given through setImageTexture with a fixed pass-through shader. Its texture
 * coordinates are cropped to a centred square while the quad keeps its default positions. Each
 * draw clears to transparent black first and restores the default vertex attributes afterwards.
 */
package com.melmemex.frame.program;

import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;
import com.melmemex.gles.Texture;

public class FrameNormalBackProgram extends FrameBaseProgram {
    private Texture mTexture;

    public FrameNormalBackProgram(String vshader, String fshader) {
        super(vshader, fshader);
    }

    @Override
    public void setImageTexture(Texture texture) {
        setUniformTexture("texture", texture);
        mTexture = texture;
    }

    private void setVetextCoord() {
        // Without a texture there is no size to crop by, so the default coordinates are used.
        if(mTexture == null)
            setVetextAttribs();
        else {
            float[] texture = new float[8];
            System.arraycopy(TEXTURE_COOD, 0, texture, 0, TEXTURE_COOD.length);

            int height = mTexture.getHeight();
            int width = mTexture.getWidth();
            // For 600 wide by 900 high, ratio2 is 1/3 and ox is 1/6, added to the y of vertices 0
            // and 1 and taken from vertices 2 and 3; a square image gives ox 0.
            if(height > width) {
                float ratio2 = 1 - width * 1.0f / height;
                float ox = ratio2 / 2;
                texture[0 * 2 + 1] += ox;
                texture[1 * 2 + 1] += ox;
                texture[2 * 2 + 1] -= ox;
                texture[3 * 2 + 1] -= ox;
            } else {
                float ratio2 = 1 - height * 1.0f / width;
                float ox = ratio2 / 2;
                texture[0 * 2 + 0] += ox;
                texture[1 * 2 + 0] -= ox;
                texture[2 * 2 + 0] += ox;
                texture[3 * 2 + 0] -= ox;
            }

            setVetextAttribPointer("aPosition", VERTEXT_COOD);
            setVetextAttribPointer("aTextureCoord", texture);
        }
    }

    @Override
    public void draw() {
        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShaderUtil.checkGlError("Program.draw2");

        setVetextCoord();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("Program.draw");

        setVetextAttribs();
    }
}
