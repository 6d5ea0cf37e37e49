/*
 * Reports video ad playback to a third-party viewability measurement session, acting as one
 * ImpressionTarget fed by the impression tracker's callbacks. create samples verification script
 * URLs from the ad's third-party config and builds a tracker only if at least one URL is chosen.
 * startTracking opens a managed video session on the attached view, registers obstructions and
 * injects the scripts with ad macros filled in. Playback callbacks become events that run directly
 * on the main thread or are otherwise posted to the handler. Each event is recorded once unless
 * forced, and nothing after COMPLETE or STOPPED. stopTracking ends the session and release drops
 * all references.
 */
package com.elderix.sdk.ui.impression;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elderix.sdk.config.EnvironmentConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.triggerresponse.JsonParams;
import com.elderix.sdk.triggerresponse.TrackingUtils;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.ViewUtils2;
import com.aldevio.avid.library.torrobex.session.AvidAdSessionManager;
import com.aldevio.avid.library.torrobex.session.AvidManagedVideoAdSession;
import com.aldevio.avid.library.torrobex.session.ExternalAvidAdSessionContext;
import com.aldevio.avid.library.torrobex.video.AvidVideoPlaybackListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IasViewabilityTracker implements ImpressionTracker.ImpressionTarget {

	/**
	 * Cached support result: -1 not yet checked, 0 unsupported, 1 supported.
	 */
	private static int supportState = -1;
	/**
	 * Supported only on API level 21 or higher, and only when the session library class loads. The
	 * result is computed on the first call and reused afterwards.
	 */
	public static boolean isSupported() {
		if(supportState == -1) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				supportState = 0;
			}
			else {
				try {
					Class.forName("com.aldevio.avid.library.torrobex.session.ExternalAvidAdSessionContext");
					supportState = 1;
				}
				catch(ClassNotFoundException e) {
					supportState = 0;
				}
			}
			Logger.debug("IAS is supported: " + (supportState==1), new Object[0]);
			Logger.verbose("IAS", "IAS is supported: " + (supportState==1), new Object[0]);
		}
		return supportState==1;
	}

	@Nullable
	public static IasViewabilityTracker create(Context context, Handler handler, Ad2 model, ImpressionTracker.AdType adType) {
		IasViewabilityTracker createdTracker = null;
		if(isSupported() && context != null && handler != null && model != null && adType != null) {
			JSONObject tpJson = model.getThirdPartyConfig();
			JSONArray iasUrls = tpJson == null ? null : tpJson.optJSONArray("ias");
			if(iasUrls != null) {
				ArrayList<String> scriptUrls = new ArrayList<>();
				int size = iasUrls.length();
				for(int i=0; i<size; i++) {
					String macro = "";
					double ratio = 0;
					JSONObject iasUrl = iasUrls.optJSONObject(i);
					if(iasUrl != null) {
						macro = iasUrl.optString("url", "");
						ratio = iasUrl.optDouble("ratio", 0);
						if(!macro.isEmpty()) {
							// each script is sampled with its own ratio
							Random rand = new Random();
							// nextDouble lies in [0,1), so a ratio of 0.25 keeps the URL about one
							// time in four and a ratio of 1 or more always keeps it.
							if(rand.nextDouble() < ratio) {
								scriptUrls.add(macro);
							}
						}
					}
				}
				if(!scriptUrls.isEmpty()) {
					createdTracker = new IasViewabilityTracker(context, handler, model, adType, scriptUrls);
				}
			}
		}
		return createdTracker;
	}

	private Context context;
	private Activity activity;
	private Handler handler;
	private ImpressionTracker.AdType listener;
	private View adView = null;
	private String placement = null;

	/**
	 * Supplies the macro values used when filling script URLs; it is fetched once in the
	 * constructor.
	 */
	private AdContext dataManager;
	private ArrayList<String> scriptUrls;
	private Ad2 adModel;
	/**
	 * Names of events already recorded. They suppress duplicates and make isTracking report true.
	 * The set is cleared only when a session starts.
	 */
	private HashSet<String> firedEvents;
	/**
	 * Views passed to detachFrom. They are registered as friendly obstructions only in
	 * startSession, so views added after a start wait for the next one.
	 */
	private ArrayList<View> obstructions;

	/**
	 * Quartile thresholds in the unit of setDuration's argument. They stay zero until setDuration
	 * is called, so before that any positive progress passes all three.
	 */
	private int firstQuartile = 0;
	private int midpoint = 0;
	private int thirdQuartile = 0;

	/**
	 * Last volume stored. The value -1 means none yet, so the first recordVolume call always
	 * counts as a change.
	 */
	private double volume = -1;
	/**
	 * Set from startTracking's argument and by onMuted and onUnmuted. onVolumeChanged reports 0
	 * while it is true.
	 */
	private boolean muted = true;
	private boolean sessionActive = false;

	private ExternalAvidAdSessionContext sessionContext;
	private boolean verifiable = false;
	private AvidManagedVideoAdSession adSession = null;
	private AvidVideoPlaybackListener playbackListener = null;
	
	/**
	 * The context is cast to Activity because registerAdView needs the activity.
	 */
	private IasViewabilityTracker(@NonNull Context context, @NonNull Handler handler, @NonNull Ad2 model, @NonNull ImpressionTracker.AdType adType, @NonNull ArrayList<String> scriptUrls) {
		this.context = context;
		this.activity = (Activity)context;
		this.adModel = model;
		this.handler = handler;
		this.listener = adType;
		this.scriptUrls = scriptUrls;
		dataManager = I2WApi.getInstance(this.context).getSettings();
		verifiable = model.isVerifiable();
		
		firedEvents = new HashSet<>();
		obstructions = new ArrayList<>();
		// The session context carries the SDK version code as a string.
		sessionContext = new ExternalAvidAdSessionContext(String.valueOf(EnvironmentConfig.sdkVersionCode), true);
	}

	/**
	 * Copies the ad JSON into a macro map and overrides upper-case keys such as AD_ID with model
	 * values, or UNKNOWN when a value is empty. Each script URL is then filled through
	 * TrackingUtils.replaceMacros and injected. It needs adSession to exist already, and a
	 * JSONException abandons the remaining injections.
	 */
	private void injectScripts() {
		if(dataManager != null) {
			try {
				JSONObject adJson = adModel.getAdJson();
				String adId = (adJson == null) ? "UNKNOWN" : adJson.optString("ad_id".toUpperCase(Locale.ROOT), "UNKNOWN");
				String creativeId = adModel.getCreativeId();
				// Creative ids of -1 or 0 count as missing and are taken from the ad JSON's
				// CREATIVE_ID key instead.
				if(creativeId.equals("-1") || creativeId.equals("0")) {
					creativeId = (adJson == null) ? "UNKNOWN" : adJson.optString("creative_id".toUpperCase(Locale.ROOT), "UNKNOWN");
				}
				String campaignId = adModel.getCampaignId();
				JSONObject map = (adJson == null) ? new JSONObject() : new JSONObject(adJson.toString());
				map.put("adid".toUpperCase(Locale.ROOT), adModel.getAdId());
				map.put("ad_id".toUpperCase(Locale.ROOT), StringUtils2.isEmpty(adId) ? "UNKNOWN" : adId);
				map.put("placement".toUpperCase(), StringUtils2.isEmpty(placement) ? "UNKNOWN" : placement);
				map.put("campaign_id".toUpperCase(Locale.ROOT), StringUtils2.isEmpty(campaignId) ? "UNKNOWN" : campaignId);
				map.put("creative_id".toUpperCase(Locale.ROOT), StringUtils2.isEmpty(creativeId) ? "UNKNOWN" : creativeId);
				map.put("provider_id".toUpperCase(Locale.ROOT), adModel.getProviderId());
				map.put("unit_id".toUpperCase(Locale.ROOT), adModel.getUnitId());

				JsonParams mapParams = JsonParams.parse(map.toString());
				for (String url : scriptUrls) {
					String encodedUrl = TrackingUtils.replaceMacros(url, dataManager.getMacroValues(), mapParams);
					adSession.injectJavaScriptResource(encodedUrl);
				}
				
			} catch (JSONException e) {
				Logger.logException(e);
			}

		}
		else {
			Logger.warn("[injectUrls] mDataManager is null");
		}
	}
	
	/**
	 * Runs recordEvent at once on the main thread; from any other thread it posts the call to the
	 * handler.
	 */
	private void dispatchEvent(final EventType eventType, final boolean force) {
		if(ViewUtils2.isMainThread()) {
			recordEvent(eventType, force);
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					recordEvent(eventType, force);
				}
			});
		}
	}

	/**
	 * Does nothing until a view is attached. Only the VIDEO ad type opens a new session, and
	 * obstructions are registered only when a session exists. An exception is logged and leaves
	 * sessionActive as it was.
	 */
	private void startSession() {
		try {
			if(adView != null) {
				switch(listener) {
					case VIDEO:
						adSession = AvidAdSessionManager.startAvidManagedVideoAdSession(context, sessionContext);
						playbackListener = adSession.getAvidVideoPlaybackListener();
						adSession.registerAdView(adView, activity);
						injectScripts();
						break;
					default:
						break;
				}
				for(View obstruction : obstructions) {
					if(adSession != null) {
						adSession.registerFriendlyObstruction(obstruction);
					}
				}
				// Clearing here lets the new session record every event again.
				firedEvents.clear();
				sessionActive = adSession != null;
			}
		}
		catch(Throwable ex) {
			Logger.logException(ex);
		}
	}
	
	private void recordEvent(EventType eventType, boolean force) {
		// nothing is recorded after COMPLETE or STOPPED; repeats only when forced
		if(sessionActive
				&& playbackListener != null
				&& !firedEvents.contains(EventType.COMPLETE.toString())
				&& !firedEvents.contains(EventType.STOPPED.toString())
				&& (force || !firedEvents.contains(eventType.toString()))) {
			
			try {
				// The name is stored before the library call, so an event whose recording throws
				// still counts as fired.
				firedEvents.add(eventType.toString());
				switch(eventType) {
					case LOADED:
						// LOADED signals session readiness to the deferred listener before the
						// loaded event.
						adSession.getAvidDeferredAdSessionListener().recordReadyEvent();
						playbackListener.recordAdLoadedEvent();
						break;
					case START:
						playbackListener.recordAdStartedEvent();
						playbackListener.recordAdVideoStartEvent();
						// One START yields the started, video-start and impression events.
						playbackListener.recordAdImpressionEvent();
						break;
					case PAUSE:
						playbackListener.recordAdPausedEvent();
						break;
					case RESUME:
						playbackListener.recordAdPlayingEvent();
						break;
					case SKIP:
						playbackListener.recordAdSkippedEvent();
						break;
					case COMPLETE:
						playbackListener.recordAdCompleteEvent();
						// a completed ad is also reported as stopped
						playbackListener.recordAdStoppedEvent();
						break;
					case STOPPED:
						playbackListener.recordAdStoppedEvent();
						break;
					case FIRST_QUARTILE:
						playbackListener.recordAdVideoFirstQuartileEvent();
						break;
					case MIDPOINT:
						playbackListener.recordAdVideoMidpointEvent();
						break;
					case THIRD_QUARTILE:
						playbackListener.recordAdVideoThirdQuartileEvent();
						break;
					case CLICK:
						playbackListener.recordAdClickThruEvent();
						break;
					default:
						break;
				}
			}
			catch (Throwable ex) {
				Logger.logException(ex);
			}
		}
	}
	
	/**
	 * sessionActive is cleared first, so events still queued on the handler are dropped by
	 * recordEvent. Resetting volume makes the next session report its first volume.
	 */
	private void endSession() {
		sessionActive = false;
		volume = -1;
		try {
			if(adSession != null) {
				adSession.unregisterAdView(adView);
				adSession.endSession();
				adSession = null;
				playbackListener = null;
			}
		}
		catch(Throwable ex) {
			Logger.logException(ex);
		}
	}
	
	/**
	 * Reports only changes, and only between START and COMPLETE or STOPPED. The ratio becomes a
	 * percentage: 0.5 gives 50 and 0.333 truncates to 33. The stored value updates even when
	 * nothing is reported, so a change made before START is not resent.
	 */
	private void recordVolume(double volume) {
		if(this.volume != volume) {
			this.volume = volume;
			try {
				if(sessionActive
						&& playbackListener != null
						&& firedEvents.contains(EventType.START.toString())
						&& !firedEvents.contains(EventType.COMPLETE.toString())
						&& !firedEvents.contains(EventType.STOPPED.toString())) {
					playbackListener.recordAdVolumeChangeEvent((int)(this.volume * 100));
				}
			}
			catch (Throwable ex) {
				Logger.logException(ex);
			}
		}
	}

	@Override
	public void attachTo(View view) {
		// Null or the same view is ignored; the view is used when the next session starts.
		if (view != null && adView != view) {
			adView = view;
		}
	}

	@Override
	public void setTag(String caller) {
		if (caller != null) {
			placement = caller;
		}
	}

	@Override
	public void setExtraTag(String secondaryCaller) {
		
	}

	@Override
	public void detachFrom(View view) {
		// The view is collected as a friendly obstruction for the next session start.
		if (view != null) {
			obstructions.add(view);
		}
	}

	@Override
	public String getName() {
		return "IAS";
	}

	@Override
	public synchronized void startTracking(boolean on) {
		muted = on;
		if(ViewUtils2.isMainThread()) {
			startSession();
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					startSession();
				}
			});
		}
	}

	@Override
	public synchronized void stopTracking() {
		if(ViewUtils2.isMainThread()) {
			endSession();
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					endSession();
				}
			});
		}
	}

	@CheckResult
	@Override
	public boolean isReady() {
		return verifiable;
	}

	@CheckResult
	@Override
	public boolean isTracking() {
		// Stays true after the session ends once any event was recorded, because endSession does
		// not clear firedEvents.
		return firedEvents.size() > 0 || sessionActive;
	}

	@Override
	public void onVideoLoaded() {
		dispatchEvent(EventType.LOADED, false);
	}
	
	@Override
	public void setDuration(int duration) {
		firstQuartile = duration / 4;
		midpoint = duration / 2;
		thirdQuartile = duration * 3 / 4;
	}

	@Override
	public void onProgress(int offsetInSeconds) {
		// The checks are independent. With duration 60 the thresholds are 15, 30 and 45, so
		// progress 31 fires the first quartile and the midpoint. recordEvent drops any repeats.
		if(offsetInSeconds > firstQuartile) {
			dispatchEvent(EventType.FIRST_QUARTILE, false);
		}
		if(offsetInSeconds > midpoint) {
			dispatchEvent(EventType.MIDPOINT, false);
		}
		if(offsetInSeconds > thirdQuartile) {
			dispatchEvent(EventType.THIRD_QUARTILE, false);
		}
	}

	@Override
	public void onVideoStarted(int value) {
		dispatchEvent(EventType.START, false);
	}

	@Override
	public void onVideoPaused(int value) {
		// Pause and resume are forced so that every cycle is reported, not just the first.
		dispatchEvent(EventType.PAUSE, true);
	}

	@Override
	public void onVideoResumed(int value) {
		dispatchEvent(EventType.RESUME, true);
	}

	@Override
	public void onVideoCompleted(int value) {
		// The event is dispatched before stopping. If both calls are posted, the handler runs them
		// in that order.
		dispatchEvent(EventType.COMPLETE, false);
		stopTracking();
	}

	@Override
	public void onVideoStopped(int value) {
		dispatchEvent(EventType.STOPPED, false);
		stopTracking();
	}
	
	@Override
	public void onReplay() {
		
	}

	@Override
	public void onVideoSkipped(int value) {
		dispatchEvent(EventType.SKIP, false);
	}

	@Override
	public void onMuted(int offsetInSeconds, double volumeRatio) {
		// Reported as volume 0; the given ratio is ignored.
		muted = true;
		if(ViewUtils2.isMainThread()) {
			recordVolume(0);
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					recordVolume(0);
				}
			});
		}
	}

	@Override
	public void onUnmuted(int offsetInSeconds, final double volumeRatio) {
		muted = false;
		if(ViewUtils2.isMainThread()) {
			recordVolume(volumeRatio);
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					recordVolume(volumeRatio);
				}
			});
		}
	}

	@Override
	public void onVolumeChanged(int offsetInSeconds, final double volumeRatio) {
		if(ViewUtils2.isMainThread()) {
			// While muted, volume is reported as 0 whatever the polled ratio.
			recordVolume(muted ? 0 : volumeRatio);
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					recordVolume(muted ? 0 : volumeRatio);
				}
			});
		}
	}

	@Override
	public void onClick() {
		// Forced so that every click is reported.
		dispatchEvent(EventType.CLICK, true);
	}

	@Override
	public void release() {
		// Ends the session, then clears and drops the URL, obstruction and event collections and
		// every reference.
		stopTracking();
		
		context = null;
		activity = null;
		adModel = null;
		handler = null;
		listener = null;
		adView = null;
		placement = null;
		
		dataManager = null;
		scriptUrls.clear();
		scriptUrls = null;
		obstructions.clear();
		obstructions = null;
		firedEvents.clear();
		firedEvents = null;
		
		sessionContext = null;
		playbackListener = null;
		sessionActive = false;
	}
	
}
