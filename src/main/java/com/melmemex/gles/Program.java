/*
 * Compiles a shader pair into one GLES20 program and draws a full-screen quad with it. Every
 * setter looks up the uniform by name, with the program in use, and silently skips names the
 * program lacks. setUniformTexture gives each sampler name a texture unit the first time it is
 * seen. draw uploads the quad attributes and issues the strip, so textures and uniforms must be
 * set before draw.
 */
package com.melmemex.gles;

import android.opengl.GLES20;

import com.cam001.gles.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A linked GLES20 program drawing one full quad as a triangle strip. Uniforms are set by name;
 * each sampler name gets its own texture unit, bound when the texture is set.
 */
public class Program {

	/** Quad corners in clip space, in triangle strip order. */
	public static final float[] VERTEXT_COOD = {
			-1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f };
	/** Texture coordinates matching VERTEXT_COOD: (0,0), (1,0), (0,1), (1,1). */
	public static final float[] TEXTURE_COOD = {
			0.0f, 0.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 1.0f };

	protected int mProgram = 0;
	protected List<TexParam> mTexParams = null;
	protected List<FloatParam> mFloatParams = null;

	/**
	 * Sampler name to texture unit, numbered by first use: the first name gets unit 0, the second
	 * unit 1.
	 */
	private final Map<String, Integer> mTexUnits = new HashMap<>();

	public static class TexParam {
		public String name;
		public Texture tex;

		public TexParam(String name, Texture tex) {
			this.name = name;
			this.tex = tex;
		}
	}

	public static class FloatParam {
		public String name;
		public float[] array;

		public FloatParam(String name, float[] array) {
			this.name = name;
			this.array = array;
		}
	}

	public Program(String vertexShader, String fragmentShader) {
		mProgram = ShaderUtil.createProgram(vertexShader, fragmentShader);
	}

	private int uniform(String name) {
		// Makes this program current, since glUniform calls act on the current program. The
		// location is -1 when the name is absent, so callers test it.
		GLES20.glUseProgram(mProgram);
		return GLES20.glGetUniformLocation(mProgram, name);
	}

	public void setUniform1i(String name, int value) {
		int loc = uniform(name);
		if (loc >= 0) {
			GLES20.glUniform1i(loc, value);
		}
	}

	public void setUniform1f(String name, float value) {
		int loc = uniform(name);
		if (loc >= 0) {
			GLES20.glUniform1f(loc, value);
		}
	}

	public void setUniform2f(String name, float x, float y) {
		int loc = uniform(name);
		if (loc >= 0) {
			GLES20.glUniform2f(loc, x, y);
		}
	}

	/** Sets a float, vec2, vec3 or vec4 uniform from an array of 1 to 4 values. */
	public void setUniformNf(String name, float[] values) {
		int loc = uniform(name);
		if (loc < 0 || values == null) {
			return;
		}
		switch (values.length) {
		case 1:
			GLES20.glUniform1fv(loc, 1, values, 0);
			break;
		case 2:
			GLES20.glUniform2fv(loc, 1, values, 0);
			break;
		case 3:
			GLES20.glUniform3fv(loc, 1, values, 0);
			break;
		case 4:
			GLES20.glUniform4fv(loc, 1, values, 0);
			break;
		default:
			// Longer arrays go to a float array uniform of that length; six values set float[6]
			// from index 0.
			GLES20.glUniform1fv(loc, values.length, values, 0);
		}
	}

	public void setUniformMatrix3fv(String name, float[] matrix) {
		int loc = uniform(name);
		if (loc >= 0) {
			GLES20.glUniformMatrix3fv(loc, 1, false, matrix, 0);
		}
	}

	public void setUniformMatrix4fv(String name, float[] matrix) {
		int loc = uniform(name);
		if (loc >= 0) {
			GLES20.glUniformMatrix4fv(loc, 1, false, matrix, 0);
		}
	}

	/** Binds the texture to the unit kept for this sampler name. */
	public void setUniformTexture(String name, Texture texture) {
		if (texture == null) {
			return;
		}
		Integer unit = mTexUnits.get(name);
		if (unit == null) {
			// A new name takes the next free unit, so units stay distinct while the map only
			// grows.
			unit = mTexUnits.size();
			mTexUnits.put(name, unit);
		}
		int loc = uniform(name);
		// The texture is bound on its unit even when the uniform is absent; unit 0 is active again
		// afterwards.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexName());
		if (loc >= 0) {
			GLES20.glUniform1i(loc, unit);
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	}

	public void setVetextAttribPointer(String name, float[] values) {
		setVetextAttribPointer(name, 2, 0, values);
	}

	public void setVetextAttribPointer(String name, int size, int stride, float[] values) {
		int loc = GLES20.glGetAttribLocation(mProgram, name);
		if (loc < 0 || values == null) {
			return;
		}
		// A direct buffer in native byte order, as GL reads the attribute data from it; a new one
		// is allocated on every call.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		// Stride 0 means the values are tightly packed, size floats per vertex.
		GLES20.glVertexAttribPointer(loc, size, GLES20.GL_FLOAT, false, stride, buffer);
		GLES20.glEnableVertexAttribArray(loc);
	}

	/** Binds the full quad to aPosition and aTextureCoord. */
	protected void setVetextAttribs() {
		setVetextAttribPointer("aPosition", VERTEXT_COOD);
		setVetextAttribPointer("aTextureCoord", TEXTURE_COOD);
	}

	public void draw() {
		GLES20.glUseProgram(mProgram);
		// Attributes are re-specified on every draw; uniforms and bound textures keep their values
		// from earlier setters.
		setVetextAttribs();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		ShaderUtil.checkGlError("Program.draw");
	}

	public void recycle() {
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		// Cleared so a new program starts numbering texture units from 0 again.
		mTexUnits.clear();
	}
}
