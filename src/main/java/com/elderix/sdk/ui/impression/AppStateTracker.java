/*
 * Counts resumed activities to tell when the app as a whole is visible, and reports resume, pause,
 * session start and session end through a listener. activityResumed and activityPaused must be
 * called in pairs. When the count drops to zero, a task posted on the handler ends the session
 * after 2000 ms unless a resume arrives first.
 */
package com.elderix.sdk.ui.impression;

import android.os.Handler;

import com.elderix.sdk.util.Logger;

public class AppStateTracker {

	private Handler handler = null;
	private int resumeCount = 0;
	/**
	 * Zero means no session is open. Otherwise it holds the start time of the current session, so
	 * a quick pause and resume keeps that session going.
	 */
	private long resumeTimeMillis = 0;
	private SessionListener listener = null;

	private Runnable sessionEndTask = new Runnable() {

		@Override
		public void run() {
			if (resumeCount == 0) {
				if (listener != null) {
					listener.onSessionEnd((int) (System.currentTimeMillis() - resumeTimeMillis));
				}
				resumeTimeMillis = 0;
			}
		}

	};

	public AppStateTracker(Handler handler, SessionListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	public void activityResumed() {
		// Only the step from 0 to 1 notifies the listener; nested resumes just raise the count.
		if(resumeCount++ == 0) {
			if (listener != null) {
				listener.onResumed();
			}
			if (resumeTimeMillis == 0) {
				if (listener != null) {
					listener.onSessionStart();
				}
				handler.removeCallbacks(sessionEndTask);
				resumeTimeMillis = System.currentTimeMillis();
			}
		}
		Logger.verbose("APP_STATE", "ActivityResume - count: %s", String.valueOf(resumeCount));
	}
	
	public void activityPaused() {
		if(--resumeCount == 0) {
			if (listener != null) {
				listener.onPaused();
			}
			// the session only ends if no activity resumes within the delay
			handler.removeCallbacks(sessionEndTask);
			handler.postDelayed(sessionEndTask, 2000);
		}
		Logger.verbose("APP_STATE", "ActivityPause - count: %s", String.valueOf(resumeCount));
	}
	
	public interface SessionListener {
		void onResumed();
		void onPaused();
		void onSessionStart();
		void onSessionEnd(int timeWatched);
	}

}
