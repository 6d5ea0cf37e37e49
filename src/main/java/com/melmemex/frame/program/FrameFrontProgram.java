/*
 * Draws an input texture onto the current target with a built-in pass-through shader, fitted by
 * one of two scale modes. setImageTexture stores the texture whose width and height drive the
 * geometry, so it must be called before draw. On each draw, setVetextCoord copies the default
 * position and texture coordinates, adjusts them for the mode and uploads them. After drawing, the
 * default attributes are restored so the adjusted geometry does not carry over. The target is not
 * cleared, so this pass draws over what is already there.
 */
package com.melmemex.frame.program;

import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;
import com.melmemex.frame.Frame;
import com.melmemex.gles.Texture;

public class FrameFrontProgram extends FrameBaseProgram {

    private Frame mFrame;
    /**
     * Any value other than fit_center or center_crop leaves the default coordinates unchanged.
     */
    private String mScaleType = "fit_center";
    private Texture mInputTexture;

    public FrameFrontProgram(Frame frame) {
        super("attribute vec4 aPosition;" +
                        "attribute vec2 aTextureCoord;" +
                        "varying vec2 vTextureCoord;" +
                        "void main() {" +
                        "    gl_Position = aPosition;" +
                        "    vTextureCoord = aTextureCoord;" +
                        "}",
                "precision mediump float;" +
                        "varying vec2 vTextureCoord;" +
                        "uniform sampler2D texture;" +
                        "\tvoid main() {" +
                        "    vec4 color = texture2D(texture, vTextureCoord);" +
                        "  gl_FragColor = color;" +
                        "}");

        mFrame = frame;
    }

    @Override
    public void setImageTexture(Texture texture) {
        setUniformTexture("texture", texture);
        mInputTexture = texture;
    }

    public void setScaleType(String scaleType) {
        mScaleType = scaleType;
    }

    private void setVetextCoord() {
        // Working on copies keeps the shared default arrays unchanged across draws.
        float[] vertext = new float[8];
        System.arraycopy(VERTEXT_COOD, 0, vertext, 0, VERTEXT_COOD.length);

        float[] texture = new float[8];
        System.arraycopy(TEXTURE_COOD, 0, texture, 0, TEXTURE_COOD.length);

        int height = mInputTexture.getHeight();
        int width = mInputTexture.getWidth();
        if(mScaleType.equals("fit_center")) {
            float ratio = height * 1.0f / width;
            // nearly square images are cropped to a square and shrunk to 90%
            if(ratio > 0.9 && ratio < 1.1) {
                if(height > width) {
                    // For 1000 wide by 1050 high, ratio2 is about 0.048 and ox about 0.024, which
                    // is added to the y of vertices 0 and 1 and taken from vertices 2 and 3; an
                    // exactly square image gives ox 0 and is only shrunk.
                    float ratio2 = 1 - width * 1.0f/ height;
                    float ox = ratio2 / 2;
                    texture[0*2 + 1] += ox;
                    texture[1*2 + 1] += ox;
                    texture[2*2 + 1] -= ox;
                    texture[3*2 + 1] -= ox;
                }
                else {
                    float ratio2 = 1 - height * 1.0f/ width;
                    float ox = ratio2 / 2;
                    texture[0*2 + 0] += ox;
                    texture[1*2 + 0] -= ox;
                    texture[2*2 + 0] += ox;
                    texture[3*2 + 0] -= ox;
                }
                for(int i=0; i< 8; i++) {
                    vertext[i] = (float) (vertext[i] * 0.9);
                }
            }
            else {
                // Outside the near-square band the texture stays whole and the quad is narrowed
                // instead: 800 wide by 1600 high gives ratio2 0.5, added to the x of vertices 0
                // and 2 and subtracted from vertices 1 and 3.
                if(height > width) {
                    float ratio2 = 1 - width * 1.0f/ height;
                    vertext[0*2 + 0] += ratio2;
                    vertext[1*2 + 0] -= ratio2;
                    vertext[2*2 + 0] += ratio2;
                    vertext[3*2 + 0] -= ratio2;
                }
                else {
                    float ratio2 = 1 - height * 1.0f/ width;
                    vertext[0*2 + 1] += ratio2;
                    vertext[1*2 + 1] += ratio2;
                    vertext[2*2 + 1] -= ratio2;
                    vertext[3*2 + 1] -= ratio2;
                }
            }
        }
        else  if(mScaleType.equals("center_crop")) {
            // Crops the texture to a centred square while the positions keep their defaults; for
            // 1000 wide by 1600 high, ratio2 is 0.375 and ox is 0.1875.
            if(height > width) {
                float ratio2 = 1 - width * 1.0f/ height;
                float ox = ratio2 / 2;
                texture[0*2 + 1] += ox;
                texture[1*2 + 1] += ox;
                texture[2*2 + 1] -= ox;
                texture[3*2 + 1] -= ox;
            }
            else {
                float ratio2 = 1 - height * 1.0f/ width;
                float ox = ratio2 / 2;
                texture[0*2 + 0] += ox;
                texture[1*2 + 0] -= ox;
                texture[2*2 + 0] += ox;
                texture[3*2 + 0] -= ox;
            }
        }

        setVetextAttribPointer("aPosition", vertext);
        setVetextAttribPointer("aTextureCoord", texture);
    }

    @Override
    public void draw() {
        setVetextCoord();

        GLES20.glEnable(GLES20.GL_BLEND);
        // With source factor one and destination factor zero, each fragment replaces the target
        // color, alpha included.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);

        GLES20.glUseProgram(mProgram);
        ShaderUtil.checkGlError("Program.draw1");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ShaderUtil.checkGlError("Program.draw");

        GLES20.glDisable(GLES20.GL_BLEND);
        setVetextAttribs();


    }
}
