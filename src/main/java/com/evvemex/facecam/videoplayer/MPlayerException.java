/*
 * Checked exception for player errors, built from a message, a cause, or both.
 */
package com.evvemex.facecam.videoplayer;

public class MPlayerException extends java.lang.Exception {
	
	public MPlayerException(String detailMessage) {
		super(detailMessage);
	}
	
	public MPlayerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MPlayerException(Throwable throwable) {
        super(throwable);
    }
}
