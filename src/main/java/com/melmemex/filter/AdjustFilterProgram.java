/*
 * Drives the adjust shader from FilterFactory, exposing brightness, blur and vignette as float
 * uniforms set by name.
 */
package com.melmemex.filter;

public class AdjustFilterProgram extends FilterProgram {
	public AdjustFilterProgram() {
		super(FilterFactory.getAdjustFilter());
	}
	public void setBrightness(float v) {
        setUniform1f("bright", v);
	}
    public void setBlur(float v) {
        setUniform1f("blur", v);
    }
    public void setVignette(float v) {
        setUniform1f("vignette", v);
    }
}
