/*
 * Runs a frame's own shaders for editing and binds the image to the uniform named texture. It
 * keeps an orientation code whose bits are split into the rotate, xDirection and yDirection
 * uniforms. Each draw clears to transparent black and renders one four-vertex strip.
 */
package com.melmemex.frame.program;

import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;
import com.melmemex.frame.EditFrame;
import com.melmemex.frame.Frame;
import com.melmemex.gles.Texture;

public class FrameEditProgram extends FrameBaseProgram {


    private int mOrientation = 0;//为了镜像和旋转效果，调整orientation.

    public FrameEditProgram(Frame frame) {
        super(frame.getVertextShader(), frame.getFragmentShader());
    }

    @Override
    public void setImageTexture(Texture texture) {
        setUniformTexture("texture", texture);
    }

    public void editOrientationByFrame(EditFrame.FrontOperate frameoper) {
        if(frameoper != null) {
            // The operation gets the current code and returns the new one, so successive calls
            // build on each other; a null operation leaves the code and the uniforms unchanged.
            mOrientation = frameoper.orientationOperate(mOrientation);
            setUniform1i("rotate", mOrientation & 0xF);
            setUniform1i("xDirection", (mOrientation & 0x10 ) / 16);
            setUniform1i("yDirection", (mOrientation & 0x20 ) / 32);
        }
    }

    public int getOrientation() {
        return mOrientation;
    }
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        // Bits 0 to 3 give rotate, and bits 4 and 5 give the x and y flags as 0 or 1; for example
        // 0x23 gives rotate 3, xDirection 0 and yDirection 1.
        setUniform1i("rotate", orientation & 0xF);
        setUniform1i("xDirection", (orientation & 0x10) / 16);
        setUniform1i("yDirection", (orientation & 0x20) / 32);
    }

    @Override
    public void draw() {
        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShaderUtil.checkGlError("Program.draw2");

        setVetextAttribs();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("Program.draw");
    }
}
