/*
 * Declares a video player contract; only setSource and play are declared to throw
 * MPlayerException.
 */
package com.evvemex.facecam.videoplayer;

public interface IMPlayer {
	void play() throws MPlayerException;
	void pause();
	void setSource(String source) throws MPlayerException;
	void setDisplay(IMDisplay iDisplay);
	void onResume();
	void onDestroy();
	void onPause();
}
