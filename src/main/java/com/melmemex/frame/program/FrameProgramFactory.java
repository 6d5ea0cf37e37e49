/*
 * Creates the frame shader programs. The plain background program uses a built-in pass-through
 * shader, and the front and edit programs are built from a frame. The configured background
 * program also takes the frame's loop count.
 */
package com.melmemex.frame.program;

import com.melmemex.frame.Frame;

public class FrameProgramFactory {

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public synchronized static void reset() {
    }

    public static FrameNormalBackProgram createNormalBackgroundProgram() {
        String VERTEXT_SHADER
                = "attribute vec4 aPosition;"
                + "attribute vec2 aTextureCoord;"
                + "varying vec2 vTextureCoord;"
                + "void main() {"
                + "    gl_Position = aPosition;"
                + "    vTextureCoord = aTextureCoord;"
                + "}";
        String FRAGMENT_SHADER
                = "precision mediump float;"
                + "varying vec2 vTextureCoord;"
                + "uniform sampler2D texture;"
                + "\tvoid main() {"
                + "    vec4 color = texture2D(texture, vTextureCoord);"
                + "  gl_FragColor = color;"
                + "}";

        return new FrameNormalBackProgram(VERTEXT_SHADER, FRAGMENT_SHADER);
    }

    public static FrameFrontProgram createFrontProgram(Frame frame) {
        return new FrameFrontProgram(frame);
    }

    public static FrameBackProgram createBackgroundProgram(final Frame frame) {
        final FrameBackProgram program = new FrameBackProgram(frame);
        // The program keeps its own copy of the frame's loop count; later changes go through
        // setLoopNum.
        program.setLoopNum(frame.getLoopNum());

        // Only a frame named blur gets a loop callback, and the name is checked for null first so
        // this cannot throw.
        if(frame.getName() != null && frame.getName().equals("blur")) {
            program.setLoopBusiness(new FrameBackProgram.LoopBusiness() {
                @Override
                public void onLoop(int lindex) {
                    //设定参数pass的值。
                    //只有blur 的program使用
                    int pass = (lindex + 1) % 2;
                    // Loop index 0 sends pass 1, index 1 sends 0, index 2 sends 1, and so on.
                    program.setUniform1i("pass", pass);
                }
            });
        }

        return program;
    }

    public static FrameEditProgram createFrameEditProgram(Frame frame) {
        return new FrameEditProgram(frame);
    }

}
