/*
 * Frame that carries a FrontOperate callback, which FrameEngine passes to the edit program so it
 * can transform the current orientation code.
 */
package com.melmemex.frame;

import android.content.Context;

public class EditFrame extends Frame {

	private FrontOperate mFrontOperate;

	public EditFrame(Context context, String jsonDir) {
		super(context, jsonDir);
	}
	
	public FrontOperate getFrontOperate() {
		return mFrontOperate;
	}

	public void setFrontOperate(FrontOperate mFrontOperate) {
		this.mFrontOperate = mFrontOperate;
	}

	public interface FrontOperate {
		public int orientationOperate(int orientation);
	}
}
