/*
 * Turns horizontal flings on a touch control view into filter-step requests sent to a registered
 * listener.
 */
package com.evvemex.facecam.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evvemex.facecam.camera.TouchControlView;

public class TouchEditorControlView extends TouchControlView {

	private TouchEditorControlListener mTouchEditorControlListener = null;
	public TouchEditorControlView(Context context) {
		super(context);
	}

	public TouchEditorControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEditorControlListener(
			TouchEditorControlListener touchEditorControlListener) {
		mTouchEditorControlListener = touchEditorControlListener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(mTouchEditorControlListener == null)
			return false;
		else{
			// Only flings more horizontal than vertical count. Rightward faster than 100 px/s
			// sends -1 and leftward faster than 100 px/s sends +1, so velocityX 250 gives -1. Once
			// a listener is set, every fling is reported as handled.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				if (velocityX > 100) {
					mTouchEditorControlListener.onChangeFilter(-1);
				} else if (velocityX < -100) {
					mTouchEditorControlListener.onChangeFilter(1);
				}
			}
			return true;
		}
	}

	public interface TouchEditorControlListener {
		public void onChangeFilter(int change);
	}
	
}
