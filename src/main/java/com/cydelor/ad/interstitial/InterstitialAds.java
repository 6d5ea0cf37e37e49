/*
 * Runs an ordered waterfall of interstitial ad networks for one slot id. Each config level becomes
 * a network ad through InterstitialAdFactory. When a wait time is set and the first two levels are
 * sync, the leading run of sync levels loads in parallel. A level-0 fill wins at once; a later
 * fill starts a timer that gives level 0 time before the best loaded ad is taken. Otherwise, or
 * after the whole parallel group fails, levels are tried one at a time. show and isLoaded act on
 * mLoadedAd, and destroy sends per-level events.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InterstitialAds implements Ad {

	/**
	 * Ordered levels for this slot. The field is null until the first loadAd, then reused by later
	 * calls.
	 */
	private AdItem.AdInfo[] mAdInfos = null;
	/**
	 * One network ad per level, the same length as mAdInfos. Ads are created lazily and kept
	 * across reloads.
	 */
	private BaseInterstitialAd[] mAds = null;
	/**
	 * Target of show and isLoaded. The sequential path assigns it before the result is known,
	 * which is why isLoaded asks the ad itself.
	 */
	private BaseInterstitialAd mLoadedAd = null;
	private Activity mContext;
	private int mAdId;
	private boolean isDestroy = false;
	/**
	 * Set by the first level that wins. It stops syncLoaded, checkForShow, checkAllFail and
	 * startTimer from reporting another winner, and it is reset on each reload.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Count of leading sync levels started in parallel. The sequential fallback resumes at this
	 * index.
	 */
	private int mSyncCount = 0;
	/**
	 * Delay in milliseconds for the timer. A value of 0 disables the parallel path.
	 */
	private int mWaitTime = 0;
	private boolean mIsTimerRunning = false;
	/**
	 * Report fields for each level index, filled by saveCollectorEvent and sent by destroy.
	 */
	protected Map<Integer, Map<String, String>> mCollectorEvents = new HashMap<Integer, Map<String, String>>();

	public InterstitialAds(Activity context, int adID) {
		mContext = context;
		mAdId = adID;
	}

	private InterstitialAdListener mListener;

	public void setListener(InterstitialAdListener mListener) {
		this.mListener = mListener;
	}

	public BaseInterstitialAd getLoadedAd() {
		return mLoadedAd;
	}

	@Override
	public void loadAd() {
		if (mAdId >= 0) {
			if (!HttpUtil.isNetworkAvailable(mContext)) {
				DebugUtil.logV("network is not connected,stop request !");
				return;
			}
			// Reload path: the config was already fetched, so only the parallel-load state is
			// reset. The existing mAds objects are reused.
			if (mAdInfos != null) {
				mSyncCount = 0;
				mIsLoaded = false;
				mIsTimerRunning = false;
				// Example: levels [sync, sync, sequential, sync] start levels 0 and 1 in parallel
				// (mSyncCount 2) and stop at the first non-sync level. The trailing sync level is
				// later loaded sequentially.
				if (mWaitTime > 0
						&& mAdInfos.length > 1
						&& mAdInfos[0].isSync()
						&& mAdInfos[1].isSync()) {
					for(int i = 0 ; i<mAdInfos.length; i++){
						if(mAdInfos[i].isSync()){
							mSyncCount ++;
							loadAdSync(i);
						} else {
							break;
						}
					}
					// Covers the case where every started level was skipped without any callback;
					// levels with no ad object count as failed, so the waterfall moves on.
					checkAllFail();
				} else {
					loadAd(0);
				}
			} else {
				// First load: the config can veto this slot; otherwise the show period is recorded
				// before the levels are fetched.
				if (AdSdk.getInstance().getmAdConfig() != null) {
					if (!(AdSdk.getInstance().getmAdConfig()
							.isShowAdByConfig(mContext, mAdId))) {
						return;
					}
				}
				if (AdSdk.getInstance().getmAdConfig() != null) {
					AdSdk.getInstance().getmAdConfig()
							.saveShowPeriod(mContext, mAdId);
				}

				// Server config is preferred. If it has no levels, the ...FromAssert sources
				// supply both the levels and the wait time.
				mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);
				if (mAdInfos != null && mAdInfos.length >= 1) {
					mWaitTime = AdSdk.getInstance().getADItem(mAdId).waitTime;
				} else {
					mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
					if(AdSdk.getInstance().getADItemFromAssert(mAdId) != null ){
						mWaitTime = AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
					}
				}
				// If neither source yields a level, the load ends with a config error reported to
				// the listener.
				if (mAdInfos == null || mAdInfos.length < 1) {
					if (mListener != null)
						mListener
								.onInterstitialFailed("Ad Config error.");
					return;
				}
				mAds = new BaseInterstitialAd[mAdInfos.length];
				if (mWaitTime > 0
						&& mAdInfos.length > 1
						&& mAdInfos[0].isSync()
						&& mAdInfos[1].isSync()) {
					for(int i = 0 ; i<mAdInfos.length; i++){
						if(mAdInfos[i].isSync()){
							mSyncCount ++;
							loadAdSync(i);
						} else {
							break;
						}
					}
					checkAllFail();
				} else {
					loadAd(0);
				}
			}
		}
	}
	/**
	 * Starts one level of the parallel group. A skipped level just returns rather than trying the
	 * next; the group's outcome is settled by checkAllFail, checkForShow and the timer.
	 */
	private void loadAdSync(final int index) {
		if (index >= mAdInfos.length) {
			if (mListener != null)
				mListener.onInterstitialFailed("No fill.");
		} else {
			DebugUtil.logV("%d InterstitialAds loadAd level %d ,sync load", mAdId, index);
			if (mAdInfos[index] == null) {
				return;
			}
			// A closed switch skips this level; checkAllFail moves on once all sync levels are done.
			if (SwitchManager.isClose(mAdInfos[index].type)) {
				DebugUtil.logV(
						"%d Interstitial index： %d, channelId :  %d switch is close",
						mAdId, index, mAdInfos[index].type);
				return ;
			}
			if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[index])) {
				DebugUtil.logV("%d InterstitialAds level %d exceed the limit,load next level ", mAdId, index);
				return;
			}
			if (mAds[index] == null) {
				DebugUtil.logV("%d InterstitialAdFactory.make: %s", mAdId, mAdInfos[index].toString());
				mAds[index] = InterstitialAdFactory
						.make(mContext, mAdInfos[index]);
			}
			if (mAds[index] == null) {
				DebugUtil.logV(
						"%d InterstitialAdFactory.make index : %d error : %s",
						mAdId, index,
						AdError.UNKNOWN_TYPE_OR_OFF.toString());
						return;
			}
			// Cleared because this ad object may be reused from an earlier round in which it
			// failed.
			mAds[index].mLoadFailed = false;
			mAds[index].setAdListener(new InterstitialAdListener() {
				
				@Override
				public void onInterstitialLoaded() {
					saveCollectorEvent(index, "request", "filled");
					DebugUtil.logV("%d Interstitial index : %d, sync load success",mAdId, index);
					// Level 0 wins immediately, and a later level wins immediately only if level 0
					// has no ad or has already failed. Otherwise the timer gives level 0 mWaitTime
					// ms. Example: level 1 fills while level 0 is pending, so the timer starts; if
					// level 0 then fills, syncLoaded(0) wins and the timer does nothing.
					if (index == 0 || mAds[0] == null || mAds[0].mLoadFailed) {
						syncLoaded(index);
					} else {
						startTimer();
					}
				}
				
				@Override
				public void onInterstitialFailed(String error) {
					saveCollectorEvent(index, "request", "no_fill");
					DebugUtil.logV("%d Interstitial loadAd %d, onError %s",mAdId, index, error);
					if (isDestroy){ 
						return;
					}
					mAds[index].mLoadFailed = true;
					// The timer runs only after a later level has filled. So when level 0 fails
					// now, the first loaded ad in the group is taken without waiting.
					if(index == 0 && mIsTimerRunning){
						checkForShow();
					} else {
						checkAllFail();
					}
				}
				
				@Override
				public void onInterstitialDismissed() {
					if (isDestroy) {
						return;
					}
					DebugUtil.logV(
							"%d Interstitial dismiss index: %d",
							mAdId, index);
					if (mListener != null)
						mListener.onInterstitialDismissed();
				}
				
				@Override
				public void onInterstitialClicked() {
					saveCollectorEvent(index, "click", "1");
					if (isDestroy) {
						return;
					}
					DebugUtil.logV(
							"%d Interstitial click index: %d",
							mAdId, index);

					if (mListener != null)
						mListener.onInterstitialClicked();
				}
				
				@Override
				public void onInterstitialShown() {
					saveCollectorEvent(index, "show", "1");
					if (isDestroy) {
						return;
					}
					DebugUtil.logV(
							"%d Interstitial shown index: %d",
							mAdId, index);

					if (mListener != null)
						mListener.onInterstitialShown();
					CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[index]);
				}

                @Override
                public void onAdImpression() {
                    if (isDestroy) {
                        return;
                    }
                    DebugUtil.logV(
                            "%d Interstitial impression index: %d",
                            mAdId, index);
                    if (mListener != null) {
                        mListener.onAdImpression();
                    }
                }
			});
			mAds[index].loadAd();
			// Marks the request as pending. A later filled or no_fill callback overwrites this
			// same key.
			saveCollectorEvent(index, "request", "no_response");
		}
	}

	/**
	 * Scans from index 0, so the lowest loaded level in the group beats any higher one.
	 */
	private void checkForShow() {
		if (!mIsLoaded) {
			DebugUtil.logV("%d  interstitial check all sync load", mAdId);
			for(int i= 0;i<mSyncCount; i++){
				if(mAds[i] != null && mAds[i].isLoaded()){
					syncLoaded(i);
					break;
				}
			}
		}
	}

	/**
	 * A level counts as failed when it has no ad object or its mLoadFailed is set, and a single
	 * pending ad stops the check. Example: with mSyncCount 3 and ad 1 pending, the method returns;
	 * once all three have failed, loadAd(3) continues sequentially.
	 */
	private void checkAllFail(){
		if(!mIsLoaded){
			for(int i = 0; i < mSyncCount; i++){
				if(mAds[i] != null && !mAds[i].mLoadFailed){
					return;
				}
			}
			DebugUtil.logV(
					"%d Interstitial ads sync load over, load next level ",
					mAdId);
			loadAd(mSyncCount);
		} 
	}

	private void startTimer() {
		if (!mIsLoaded && !mIsTimerRunning) {
			// Runs at most once per round, because only loadAd clears mIsTimerRunning.
			mIsTimerRunning = true;	
			DebugUtil.logV("%d Interstitial  start timer ,wait %d", mAdId, mWaitTime);
			// Posted to the main looper. After mWaitTime ms the best loaded sync ad is taken;
			// failing that, the waterfall continues past the group even if some members are still
			// pending.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DebugUtil.logV("timer is done");
					checkForShow();
					if (!mIsLoaded) {
						loadAd(mSyncCount);
					}
				}
			}, mWaitTime);
		}
	}

	private void syncLoaded(int index) {
		if(!mIsLoaded){
			mLoadedAd = mAds[index];
			onInterstitialBaseLoaded(index);
		}
	}

	/**
	 * Sequential waterfall. Any skip, missing ad or no-fill moves on to index + 1, and running
	 * past the last level reports "No fill." to the listener.
	 */
	private void loadAd(final int index) {

		if (index >= mAdInfos.length) {
			if (mListener != null)
				mListener.onInterstitialFailed("No fill.");
		} else {
			DebugUtil.logV("%d InterstitialAds loadAd level %d", mAdId, index);
			if (mAdInfos[index] == null) {
				loadAd(index + 1);
				return;
			}
			if (SwitchManager.isClose(mAdInfos[index].type)) {
				DebugUtil.logV(
						"%d Interstitial index： %d, channelId :  %d switch is close",
						mAdId, index, mAdInfos[index].type);
				loadAd(index + 1);
				return;
			}
			if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[index])) {
				DebugUtil.logV("%d InterstitialAds level %d exceed the limit,load next level ", mAdId, index);
				loadAd(index + 1);
				return;
			}
			if (mAds[index] == null) {
				DebugUtil.logV("%d InterstitialAdFactory.make: %s", mAdId, mAdInfos[index].toString());
				mAds[index] = InterstitialAdFactory
						.make(mContext, mAdInfos[index]);
			}
			if (mAds[index] == null) {
				DebugUtil.logV(
						"%d InterstitialAdFactory.make index : %d error : %s",
						mAdId, index,
						AdError.UNKNOWN_TYPE_OR_OFF.toString());
				loadAd(index + 1);
			} else {
				mAds[index].setAdListener(new InterstitialAdListener() {

					@Override
					public void onInterstitialLoaded() {
						saveCollectorEvent(index, "request", "filled");
						if (isDestroy) {
							return;
						}
						onInterstitialBaseLoaded(index);

					}

					@Override
					public void onInterstitialFailed(String error) {
						saveCollectorEvent(index, "request", "no_fill");
						if (isDestroy) {
							return;
						}
						DebugUtil.logV("%d Interstitial loadAd %d, onError %s",mAdId, index, error);
						loadAd(index + 1);
					}

					@Override
					public void onInterstitialDismissed() {
						if (isDestroy) {
							return;
						}
						DebugUtil.logV(
								"adID : %d Interstitial dismiss index: %d",
								mAdId, index);
						if (mListener != null)
							mListener.onInterstitialDismissed();
					}

					@Override
					public void onInterstitialClicked() {
						saveCollectorEvent(index, "click", "1");
						if (isDestroy) {
							return;
						}
						DebugUtil.logV(
								"adID : %d Interstitial click index: %d",
								mAdId, index);

						if (mListener != null)
							mListener.onInterstitialClicked();
					}

					@Override
					public void onInterstitialShown() {
						saveCollectorEvent(index, "show", "1");
						if (isDestroy) {
							return;
						}
						DebugUtil.logV(
								"adID : %d Interstitial shown index: %d",
								mAdId, index);

						if (mListener != null)
							mListener.onInterstitialShown();
						CommonUtil.saveAdShowInfo(mContext, mAdId,
								mAdInfos[index]);
					}

                    @Override
                    public void onAdImpression() {
                        if (isDestroy) {
                            return;
                        }
                        DebugUtil.logV(
                                "adID : %d Interstitial impression index: %d",
                                mAdId, index);
                        if (mListener != null) {
                            mListener.onAdImpression();
                        }
                    }
                });
				// Assigned before the load result is known, so show() may target an ad that is
				// still loading or has failed, and isLoaded() therefore defers to the ad's own
				// state.
				mLoadedAd = mAds[index];
				mAds[index].loadAd();
			}
		}
	}

	/**
	 * Shared success path for both modes. It marks the round loaded, fixes mLoadedAd to the
	 * winning level and tells the app listener.
	 */
	private void onInterstitialBaseLoaded(int index) {
		saveCollectorEvent(index, "request", "filled");
		
		if (isDestroy) {
			return;
		}
		DebugUtil.logV(
				"adID : %d Interstitial index : %d ,loaded done !!! ",
				mAdId, index);
		BaseInterstitialAd linkedAd = mAds[index];
		mIsLoaded = true;
		mLoadedAd = linkedAd;
		if (mListener != null)
			mListener.onInterstitialLoaded();
	}

	public boolean show() {
		// Returns false when no ad has been chosen; otherwise the network ad decides.
		return mLoadedAd == null ? false : mLoadedAd.showAd();
	}

	public boolean isLoaded() {
		return mLoadedAd == null ? false : mLoadedAd.isLoaded();
	}

	/**
	 * The first event for a level creates its map with fixed fields: api version, device country
	 * and slot id.
	 */
	private void saveCollectorEvent(int index,String event,String param){
		if (mCollectorEvents.get(index) == null) {
			Map<String, String> logMap = new HashMap<String, String>();
			logMap.put("apiVersion", "v1_5");
			logMap.put("country", Locale.getDefault().getCountry());
			logMap.put("slotId", "" + mAdId);
			mCollectorEvents.put(index, logMap);
		}
		// click and show are counters: the passed param is ignored and the stored count is
		// incremented, so a second click turns "1" into "2". Other events simply overwrite their
		// key.
		if("click".equals(event)){
			param = ""+(mCollectorEvents.get(index).containsKey("click")?Integer.parseInt(mCollectorEvents.get(index).get("click"))+1:1);
		} else if ("show".equals(event)){
			param = ""+(mCollectorEvents.get(index).containsKey("show")?Integer.parseInt(mCollectorEvents.get(index).get("show"))+1:1);
		}
		mCollectorEvents.get(index).put(event, param);
	}
	@Override
	public void destroy() {
		DebugUtil.logV("adID : %d Interstitial destroy ", mAdId);
		// Each created ad's event map goes to AdSdk.onEvent before the ad is destroyed. isDestroy
		// is set last, so callbacks that arrive afterwards stop before reaching the app listener.
		BaseInterstitialAd ad = null;
		if(mAds != null){
			for (int i = 0; i < mAds.length; i++) {
				ad = mAds[i];
				if(ad != null && mCollectorEvents.get(i)!=null && mContext != null){
					AdSdk.onEvent(mContext, ad.mAdKey, mCollectorEvents.get(i));
				}
				InterstitialAdFactory.destroy(ad);
			}
		}
		isDestroy = true;
	}

}
