/*
 * GLSurfaceView calls chooseConfig when it sets up its EGL surface. The chooser first asks EGL for
 * every ES 2.0 config with at least 4 bits per colour channel. It then scans them in EGL's order
 * for one whose depth and stencil reach the requested minimums and whose red, green, blue and
 * alpha sizes equal the request.
 */
package com.melmemex.filter;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with at least the given depth and stencil sizes and exactly the
 * given colour sizes, or the first ES 2.0 config when none matches.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL_RENDERABLE_TYPE bit for OpenGL ES 2.0, which EGL10 does not declare.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRedSize = r;
		mGreenSize = g;
		mBlueSize = b;
		mAlphaSize = a;
		mDepthSize = depth;
		mStencilSize = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] count = new int[1];
		// The first call passes no array, only to learn how many configs match; the second fills
		// an array of that size.
		egl.eglChooseConfig(display, attribs, null, 0, count);
		// Null when the display has no ES 2.0 config with at least 4 bits per channel.
		if (count[0] <= 0) {
			return null;
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);
		for (EGLConfig config : configs) {
			int d = value(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int s = value(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if (d < mDepthSize || s < mStencilSize) {
				continue;
			}
			if (value(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
					&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
					&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
					&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
				return config;
			}
		}
		// Falls back to EGL's first match, whose depth, stencil or colour sizes may differ from
		// the request.
		return configs.length > 0 ? configs[0] : null;
	}

	private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		// A failed query reads as 0, so it fails any non-zero minimum and any non-zero exact size.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
