/*
 * Declares a playback display that exposes a view and surface holder and receives player
 * callbacks.
 */
package com.evvemex.facecam.videoplayer;

import android.view.SurfaceHolder;
import android.view.View;

public interface IMDisplay extends IMPlayListener{
	View getDisplayView();
	SurfaceHolder getHolder();
}
