/*
 * Declares playback callbacks, each given the player that raised it.
 */
package com.evvemex.facecam.videoplayer;

public interface IMPlayListener {
	void onStart(IMPlayer mPlayer);
	void onComplete(IMPlayer mPlayer);
	void onPause(IMPlayer mPlayer);
	void onResume(IMPlayer mPlayer);
}
