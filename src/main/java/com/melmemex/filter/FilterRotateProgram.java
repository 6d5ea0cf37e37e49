/*
 * Sets its two uniforms just before each inherited draw, so they are in place when the shader
 * runs. The clock starts at construction, so time counts from when the program was made.
 */
package com.melmemex.filter;

/**
 * A filter whose overlay turns with time: its shader gets the elapsed seconds as "time" and the
 * video rotation in degrees as "rotate" on every draw.
 */
public class FilterRotateProgram extends FilterProgram {

	public FilterRotateProgram(Filter filter) {
		super(filter);
		startAnimation();
	}

	@Override
	public void draw() {
		setUniform1f("time", getAnimationTime());
		setUniform1f("rotate", mFilterRotate);
		super.draw();
	}
}
