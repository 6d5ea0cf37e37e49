/*
 * Pass-through program: a fixed fragment shader samples "texture" at the interpolated coordinate.
 * setVetextAttribs binds the shared quad positions together with the flipped texture coordinates
 * below.
 */
package com.melmemex.filter;

import com.melmemex.gles.Program;
import com.melmemex.gles.Texture;

/**
 * Draws the engine's output texture to the screen. Textures hold the image with its first row at
 * t = 0, so the screen pass flips t to show it upright.
 */
public class RenderProgram extends Program {

	/**
	 * One (s, t) pair per vertex, in the same order as VERTEXT_COOD. The first two vertices sample
	 * t = 1 and the last two t = 0.
	 */
	private static final float[] SCREEN_TEXTURE_COOD = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f };

	public RenderProgram() {
		super(FilterFactory.EMPTY_VERTEX,
				"precision mediump float;" +
				"varying vec2 vTextureCoord;" +
				"uniform sampler2D texture;" +
				"void main() {" +
				"    gl_FragColor = texture2D(texture, vTextureCoord);" +
				"}");
	}

	public void setImageTexture(Texture texture) {
		setUniformTexture("texture", texture);
	}

	@Override
	protected void setVetextAttribs() {
		setVetextAttribPointer("aPosition", VERTEXT_COOD);
		setVetextAttribPointer("aTextureCoord", SCREEN_TEXTURE_COOD);
	}
}
