/*
 * Base for the frame shader programs, adding a hook for the input image texture that does nothing
 * here.
 */
package com.melmemex.frame.program;

import com.melmemex.gles.Program;
import com.melmemex.gles.Texture;

public class FrameBaseProgram extends Program {

    public FrameBaseProgram(String vertext_shader, String fragment_shader) {
        super(vertext_shader, fragment_shader);
    }

    public void setImageTexture(Texture texture) {

    }
}
