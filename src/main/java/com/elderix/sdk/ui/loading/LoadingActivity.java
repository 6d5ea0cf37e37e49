/*
 * Drives a black full-screen loading screen for a host Activity, which forwards its lifecycle
 * calls here. onCreate shows a progress dialog and polls the SDK session state every second on a
 * handler. When the ad list completes it hands control to AdFlow. On errors it stops polling, asks
 * for a config refresh and reports the error. The active flag marks a load still in progress:
 * leaving while it is set finishes the activity on restart or kills the process on stop.
 */
package com.elderix.sdk.ui.loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elderix.sdk.AdLifecycle;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.util.AdFlow;

public class LoadingActivity implements AdLifecycle {
	private Handler handler = null;
	private ProgressDialog progressDialog = null;
	private Activity activity = null;
	/**
	 * Set in onCreate and cleared when loading ends. The poll task only acts while it is true.
	 */
	private boolean active = false;
	
	/**
	 * Creates the dialog on first use and shows it only if it is not already visible, so repeated
	 * posts do not stack dialogs.
	 */
	private Runnable showProgressTask = new Runnable() {

		@Override
		public void run() {
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Processing");
			}
			if(!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		
	};
	
	private void showProgress() {
		// Removing first keeps at most one show pending.
		handler.removeCallbacks(showProgressTask);
		handler.post(showProgressTask);
	}
	
	private Runnable pollTask = new Runnable() {

		@Override
		public void run() {
			if(active) {
				String sessionState = I2WApi.getInstance(activity).getSessionId();
				// For these states the task is not reposted, so polling stops while active stays
				// set.
				if(sessionState.equals("NONE") || sessionState.equals("GETTING_ASSETS") || sessionState.equals("COMPLETE_ASSETS")) {
					// do nothing.
				}
				else if(sessionState.equals("COMPLETE_ADLIST")) {
					// Polling is not rescheduled after COMPLETE_ADLIST, and active is cleared so
					// onStop does not treat this screen as still loading.
					active = false;
					hideProgress();
					AdFlow.onAdListComplete(activity);
				}
				else if(sessionState.equals("NETWORK_ERROR")) {
					stopPolling();
					AdFlow.onNetworkError(activity);
				}
				else if(sessionState.equals("ERROR")) {
					stopPolling();
					AdFlow.onError(activity);
				}
				else {
					if(sessionState.equals("GETTING_ADLIST")) {
						// still waiting for the ad list
					}
					// any other state keeps polling
					handler.postDelayed(pollTask, 1000);
				}
			}
		}
		
	};
	
	private void startPolling() {
		// Removing pending runs before posting keeps a single polling chain.
		handler.removeCallbacks(pollTask);
		handler.post(pollTask);
	}
	
	private void hideProgress() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Besides ending the load, this asks the SDK to refresh its config.
	 */
	private void stopPolling() {
		active = false;
		hideProgress();
		I2WApi.getInstance(activity).refreshConfig();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which comes last here.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// new Handler() binds to the calling thread's looper, so onCreate must run on a looper
		// thread.
		handler = new Handler();
		active = true;
		showProgress();
		startPolling();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setBackgroundColor(0xff000000);
		layout.setLayoutParams(lp);
		activity.setContentView(layout);
	}

	public LoadingActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRestart() {
		// Coming back to a screen that was still loading abandons the load and closes the screen.
		if(active) {
			stopPolling();
		}
		if(activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onStop() {
		activity = null;

		// If we leave while still loading, the whole process is killed.
		if(active) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onLowMemory() {
		
	}


	@Override
	public void onBackPressed() {
		// Back stops polling, refreshes the config and finishes the host activity.
		finish();
	}

	@Override
	public void finish() {
		stopPolling();
		activity.finish();
	}
}
