/*
 * Each instance owns one GLES20 program, built by initialize_bling and freed by
 * uninitialize_bling; both, like process_bling, must run on the thread whose GL context is
 * current. Each process_bling call draws a full-screen quad that samples the input texture,
 * reading STAR_NUM, the type and the current phase at that moment. The twinkle follows a phase
 * that grows with wall-clock time since initialization, and save_mask can pin it.
 */
package com.cam001.filter;

import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Sparkles on the highlights of an image, drawn with GLES20 into the frame buffer that is bound:
 * each bright pixel casts a four-armed star whose arms fade with distance. STAR_NUM sets how many
 * highlights sparkle (more stars, lower brightness threshold); the type picks white, coloured or
 * gold stars. The stars twinkle over time; with SAVE_MASK set, save_mask freezes them, so a saved
 * photo shows what the preview showed.
 */
public class BlingEffect {
	/**
	 * Static, so every instance reads the same switch and the same star count.
	 */
	public static boolean SAVE_MASK = false;
	public static int STAR_NUM = 50;

	/** The types as FilterView maps the bling filters: Gold, Origin, Multi. */
	public static final int TYPE_GOLD = 0;
	public static final int TYPE_WHITE = 1;
	public static final int TYPE_MULTI = 2;

	private static final String VERTEX =
			"attribute vec4 aPosition;" +
			"attribute vec2 aTextureCoord;" +
			"varying vec2 vTextureCoord;" +
			"void main() {" +
			"    gl_Position = aPosition;" +
			"    vTextureCoord = aTextureCoord;" +
			"}";
	/**
	 * glint walks 12 samples outward from the pixel in one direction, two texels apart, and adds
	 * the luma above threshold, weighted from 12/13 down to 1/13. It then divides by the headroom
	 * above threshold. Right plus left gives the horizontal arm, up plus down the vertical arm.
	 * twinkle swings between 0.5 and 1.0, offset by position so neighbouring stars don't pulse
	 * together, and the sum is clamped at 1 with alpha kept.
	 */
	private static final String FRAGMENT =
			"precision mediump float;" +
			"varying vec2 vTextureCoord;" +
			"uniform sampler2D texture;" +
			"uniform vec2 texel;" +
			"uniform float threshold;" +
			"uniform float phase;" +
			"uniform vec3 tint0;" +
			"uniform vec3 tint1;" +
			"float glint(vec2 dir) {" +
			"    float sum = 0.0;" +
			"    for (int k = 1; k <= 12; k++) {" +
			"        vec3 c = texture2D(texture, vTextureCoord + dir * texel * float(k) * 2.0).rgb;" +
			"        float l = dot(c, vec3(0.299, 0.587, 0.114));" +
			"        sum += max(l - threshold, 0.0) * (1.0 - float(k) / 13.0);" +
			"    }" +
			"    return sum / (1.0 - threshold + 0.001);" +
			"}" +
			"void main() {" +
			"    vec4 color = texture2D(texture, vTextureCoord);" +
			"    float h = glint(vec2(1.0, 0.0)) + glint(vec2(-1.0, 0.0));" +
			"    float v = glint(vec2(0.0, 1.0)) + glint(vec2(0.0, -1.0));" +
			"    float twinkle = 0.75 + 0.25 * sin(phase + dot(vTextureCoord, vec2(91.7, 57.3)));" +
			"    vec3 star = (tint0 * h + tint1 * v) * 0.25 * twinkle;" +
			"    gl_FragColor = vec4(min(color.rgb + star, vec3(1.0)), color.a);" +
			"}";

	/**
	 * A full-screen quad as a triangle strip. Texture (0,0) sits at clip (-1,-1), so the texture
	 * is drawn unflipped.
	 */
	private static final float[] VERTEX_COOD = { -1, -1, 1, -1, -1, 1, 1, 1 };
	private static final float[] TEXTURE_COOD = { 0, 0, 1, 0, 0, 1, 1, 1 };

	private int mProgram = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mType = TYPE_WHITE;
	private long mStart = 0;
	/**
	 * A negative value means not frozen.
	 */
	private float mFrozenPhase = -1;

	public void initialize_bling(int width, int height, int type) {
		mWidth = width;
		mHeight = height;
		mType = type;
		// Each initialization restarts the twinkle from phase 0 and drops any frozen phase.
		mStart = System.currentTimeMillis();
		mFrozenPhase = -1;
		// 0 when compiling or linking fails; ShaderUtil logs the reason.
		mProgram = ShaderUtil.createProgram(VERTEX, FRAGMENT);
	}

	/** The brightness (0 to 1) above which a pixel sparkles: 0.9 for 50 stars. */
	static float threshold(int starNum) {
		// For example, 100 stars give 0.8; 250 or more hit the 0.5 floor, and 10 or fewer the 0.98
		// cap.
		return Math.max(0.5f, Math.min(0.98f, 1.0f - starNum / 500.0f));
	}

	/** Star colours of the horizontal and the vertical arms for a type. */
	static float[] tints(int type) {
		switch (type) {
		case TYPE_MULTI:
			// The first three floats become tint0 and the last three tint1. Any other type value
			// falls to white.
			return new float[] { 1.0f, 0.55f, 0.85f, 0.55f, 0.85f, 1.0f };
		case TYPE_GOLD:
			return new float[] { 1.0f, 0.84f, 0.45f, 1.0f, 0.84f, 0.45f };
		default: // TYPE_WHITE
			return new float[] { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
		}
	}

	private float phase() {
		if (mFrozenPhase >= 0) {
			return mFrozenPhase;
		}
		// Advances one radian per 250 ms, so a full twinkle cycle takes about 1.57 s.
		return (System.currentTimeMillis() - mStart) / 250.0f;
	}

	/** Draws inTex with its sparkles into the bound frame buffer (the one holding outTex). */
	public void process_bling(int inTex, int outTex) {
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inTex);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "texture"), 0);
		// Size of one texel in texture units. Math.max keeps a zero size from dividing by zero.
		GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "texel"), 1.0f / Math.max(1, mWidth),
				1.0f / Math.max(1, mHeight));
		GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "threshold"), threshold(STAR_NUM));
		// Read on every draw, so the stars change between frames unless frozen.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "phase"), phase());
		float[] tints = tints(mType);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(mProgram, "tint0"), tints[0], tints[1], tints[2]);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(mProgram, "tint1"), tints[3], tints[4], tints[5]);
		attrib("aPosition", VERTEX_COOD);
		attrib("aTextureCoord", TEXTURE_COOD);
		// Four vertices make the two triangles that cover the viewport.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		ShaderUtil.checkGlError("process_bling");
	}

	private void attrib(String name, float[] values) {
		int loc = GLES20.glGetAttribLocation(mProgram, name);
		// -1 when the name is not an active attribute of the program; nothing is bound in that
		// case.
		if (loc < 0) {
			return;
		}
		// glVertexAttribPointer needs a direct buffer in native byte order, at four bytes per
		// float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(values).position(0);
		// Two floats per vertex, tightly packed.
		GLES20.glVertexAttribPointer(loc, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(loc);
	}

	/** Keeps the stars as they are now when SAVE_MASK is set; otherwise they go on twinkling. */
	public void save_mask() {
		if (SAVE_MASK) {
			// Only the first call while SAVE_MASK is set takes the phase; later calls keep that
			// value.
			if (mFrozenPhase < 0) {
				mFrozenPhase = phase();
			}
		} else {
			// After SAVE_MASK is cleared, the next call resumes twinkling from the running clock.
			mFrozenPhase = -1;
		}
	}

	public void uninitialize_bling() {
		// Guarded, so a second call, or a call after a failed build, deletes nothing.
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}
}
