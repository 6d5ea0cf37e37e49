/*
 * Loads one rewarded video slot by walking a list of ad networks (levels) from the SDK config, or
 * from bundled assets when the config has none. If the first two levels are marked sync and a wait
 * time is set, the leading run of sync levels loads in parallel. Level 0 then gets up to the wait
 * time to win before a lower level is used, and the rest of the list is tried one at a time if
 * they all fail. Otherwise levels are tried one at a time from level 0, each failure moving to the
 * next. The chosen ad is kept in mLoadedAd for show, pause, resume and isLoaded; destroy reports
 * the per-level event maps and releases every ad.
 */
package com.cydelor.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

public class VideoAds {
    private Context mContext;
    private VideoAdListener mListener;
    /**
     * Level list for the slot, fetched once on the first loadAd that gets past the config checks;
     * index i here matches slot i in mAds and the key i in collectorParams.
     */
    private AdItem.AdInfo[] mAdInfos = null;
    /**
     * One ad object per level, created lazily by the factory and reused on later loads; a null
     * slot counts as failed in checkAllFail.
     */
    private VideoAdBase[] mAds = null;
    /**
     * During the one-at-a-time load this is set before the level finishes loading, so isLoaded
     * reports the state of the ad in flight.
     */
    private VideoAdBase mLoadedAd = null;
    private boolean   isDestroy = false;
    /**
     * Set once some level has been accepted; syncLoaded, checkForShow, checkAllFail and startTimer
     * all stop early on it, so a parallel round yields at most one winner.
     */
    private boolean mIsLoaded = false;
    /**
     * Number of leading sync levels started in the current parallel round; the one-at-a-time
     * fallback resumes at this index.
     */
    private int mSyncCount = 0;
    /**
     * Milliseconds level 0 is given after a lower sync level has already filled, passed straight
     * to postDelayed.
     */
    private int mWaitTime = 0;
    private boolean mIsTimerRunning = false;

    /**
     * Tracking fields per level index, filled by saveCollectorEvent and sent by destroy.
     */
    protected Map<Integer, Map<String, String>> collectorParams = new HashMap<>();
    private int mAdId;


    public VideoAds(Context context, int adId) {
        mContext = context;
        mAdId = adId;
    }

    public void setListener(VideoAdListener listener) {
        mListener = listener;
    }

    public VideoAdBase getLoadedAd(){
        return mLoadedAd;
    }

    public void loadAd() {
        if(mAdId < 0){
            return;
        }
        if(!HttpUtil.isNetworkAvailable(mContext)) {
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }

        // Config is read only while mAdInfos is null, so a call that returns early here or at the
        // config-error check tries again on the next loadAd.
        if (mAdInfos == null) {
            if (AdSdk.getInstance().getmAdConfig() != null && !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext, mAdId)) {
                return;
            }
            if(AdSdk.getInstance().getmAdConfig() != null){
                AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext, mAdId);
            }
            mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);

            // Falls back to the bundled asset config, whose item also supplies the wait time; if
            // neither the server item nor the asset item gives one, mWaitTime stays 0 and the
            // parallel mode is never used.
            if (mAdInfos == null || mAdInfos.length < 1) {
                mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
                if(AdSdk.getInstance().getADItemFromAssert(mAdId) != null)
                {
                    mWaitTime = AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
                }
            }
            else
            {
                mWaitTime = AdSdk.getInstance().getADItem(mAdId).waitTime;
            }

            if (mAdInfos == null || mAdInfos.length < 1) {
                if(mListener != null) {
                    mListener.onVideoAdFailedToLoad("Ad Config error.");
                }
                return;
            }

            mAds = new VideoAdBase[mAdInfos.length];
        }

        // Parallel mode needs a positive wait time and both of the first two levels marked sync;
        // e.g. levels sync,async falls to the one-at-a-time path from level 0.
        if(mWaitTime > 0 && mAdInfos.length > 1 && mAdInfos[0].isSync() && mAdInfos[1].isSync()){
            mSyncCount = 0;
            mIsLoaded = false;
            mIsTimerRunning = false;
            // Ad objects survive between calls, so failure flags left over from an earlier round
            // are cleared; otherwise checkAllFail would see stale failures and skip straight to
            // the fallback.
            for (VideoAdBase ad : mAds) {
                if (ad != null) {
                    ad.mLoadFailed = false;
                }
            }
            // Stops at the first non-sync level: with levels sync,sync,async,sync, mSyncCount
            // becomes 2, levels 0 and 1 load together and the fallback later starts at level 2.
            for(int i = 0;i<mAdInfos.length && mAdInfos[i].isSync();i++){
                mSyncCount ++;
                loadAdSync(i);
            }
            // Covers the case where every sync level was skipped or failed before any callback
            // arrived; if any slot is still pending this returns without acting.
            checkAllFail();
        }else{
            loadAd(0);
        }

    }

    private void loadAdSync(final int level) {
        // A switched-off or over-limit level is skipped and an existing ad there is marked failed.
        // Factory failures here just return and leave the slot empty.
        if (level >= mAdInfos.length) {
            if (mListener != null) {
                mListener.onVideoAdFailedToLoad("No fill.");
            }

            return;
        }
        DebugUtil.logV("%d VideoAds loadAd level %d ,sync load" ,mAdId, level);
        if(mAdInfos[level] == null) {
            return;
        }

        if(SwitchManager.isClose(mAdInfos[level].type)){
            DebugUtil.logV("%d VideoAds index： %d, channelId :  %d switch is close",mAdId, level ,mAdInfos[level].type);
            if (mAds[level] != null) {
                mAds[level].mLoadFailed = true;
            }
            return;
        }

        if(CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[level] )){
            DebugUtil.logV("%d VideoAds level %d exceed the limit,load next level " ,mAdId, level);
            if (mAds[level] != null) {
                mAds[level].mLoadFailed = true;
            }
            return;
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make: %s",mAdId, mAdInfos[level].toString());
            mAds[level] = VideoAdFactory.make(mContext, mAdInfos[level]);
        }
        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make index : %d error : %s",mAdId, level,AdError.UNKNOWN_TYPE_OR_OFF.toString());
            return;
        }

        mAds[level].setAdListener(new VideoAdListener() {
            @Override
            public void onVideoAdClosed() {
                if(mListener!= null)
                {
                    mListener.onVideoAdClosed();
                }
            }
            @Override
            public void onRewarded(boolean isRewarded) {
                if(mListener!= null)
                {
                    mListener.onRewarded(isRewarded);
                }
            }

            @Override
            public void onVideoAdLoaded() {
                saveCollectorEvent(level,"request","filled");
                DebugUtil.logV("%d Video index : %d, sync load success", mAdId, level);
                // Level 0 is preferred, so a lower level shows at once only when level 0 has no ad
                // object or has already failed; otherwise it waits for level 0 via the timer.
                if(level == 0 || mAds[0] == null || mAds[0].mLoadFailed){
                    syncLoaded(level);
                }else{
                    // a lower level loaded first: give the first level some time before showing
                    startTimer();
                }
            }

            @Override
            public void onVideoAdFailedToLoad(String error) {
                saveCollectorEvent(level,"request","no_fill");
                DebugUtil.logV("%d Video loadAd %d, onError %s", mAdId, level, error);
                if (isDestroy) {
                    return;
                }
                mAds[level].mLoadFailed = true;
                // If level 0 fails while a lower level is already waiting on the timer, that lower
                // level is used at once instead of waiting out the delay.
                if(level == 0 && mIsTimerRunning){
                    checkForShow();
                    return;
                }
                checkAllFail();
            }

            @Override
            public void onVideoAdFailedToShow(String error) {
                if(mListener!= null)
                {
                    mListener.onVideoAdFailedToShow(error);
                }
            }

            @Override
            public void onVideoAdClicked(){
                if(mListener!= null)
                {
                    mListener.onVideoAdClicked();
                }
            }
        });
        mAds[level].loadAd();
        // Marks the request as pending; a later callback overwrites this with filled or no_fill.
        saveCollectorEvent(level,"request","no_response");
    }

    /**
     * Picks the lowest-index sync level that reports loaded, so level 1 wins over level 2 when
     * both have filled.
     */
    private void checkForShow(){
        if(mIsLoaded){
            return;
        }
        DebugUtil.logV("%d  Video check all sync load", mAdId);
        int i=0;
        while(i<mSyncCount){
            if(mAds[i] != null && mAds[i].isLoaded()){
                syncLoaded(i);
                return;
            }
            i++;
        }
    }

    /**
     * Moves on only when every sync slot is null or flagged failed; one pending or loaded slot
     * keeps the round waiting for its callback.
     */
    private void checkAllFail(){
        if(mIsLoaded){
            return;
        }
        int i=0;
        while(i < mSyncCount){
            if(mAds[i] != null && !mAds[i].mLoadFailed){
                return;
            }
            i++;
        }
        DebugUtil.logV("%d Video ads sync load over, load next level ", mAdId);
        loadAd(mSyncCount);
    }

    /**
     * The timer runs at most once per round; a second lower level filling while it runs does
     * nothing here.
     */
    private void startTimer(){
        if(mIsLoaded || mIsTimerRunning){
            return;
        }
        mIsTimerRunning = true;
        DebugUtil.logV("%d Video  start timer ,wait %d",mAdId, mWaitTime);

        // After the delay, the best loaded sync level is taken; if none has loaded, the round
        // gives up on the sync levels and loads the rest one at a time from mSyncCount.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugUtil.logV("timer is done");
                checkForShow();
                if(!mIsLoaded){
                    loadAd(mSyncCount);
                }
            }
        },mWaitTime);

    }

    /**
     * The mIsLoaded guard keeps a late sync callback from replacing the ad already handed to the
     * listener.
     */
    private void syncLoaded(int level){
        if(mIsLoaded){
            return;
        }
        mLoadedAd = mAds[level];
        onInterstitialBaseLoaded(level);
    }

    /**
     * Recursive waterfall: each level that is missing, switched off, over its limit, fails to
     * build or reports a load failure hands over to level + 1, and running past the last level
     * reports "No fill.".
     */
    private void loadAd(final int level) {
        if (level >= mAdInfos.length) {

            if (mListener != null) {
                mListener.onVideoAdFailedToLoad("No fill.");
            }

            return;
        }
        DebugUtil.logV("%d VideoAds loadAd level %d", mAdId, level);
        if(mAdInfos[level] == null) {
            loadAd(level + 1);
            return;
        }

        // check whether ad channel is closed or not
        if(SwitchManager.isClose(mAdInfos[level].type)){
            DebugUtil.logV("%d Video index： %d, channelId :  %d switch is close", mAdId, level ,mAdInfos[level].type);
            loadAd(level+1);
            return;
        }

        // check ad level in limit numbers or not
        if(CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[level] )){
            DebugUtil.logV("%d VideoAds level %d exceed the limit,load next level ", mAdId, level);
            loadAd(level + 1);
            return;
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make: %s", mAdId, mAdInfos[level].toString());
            mAds[level] = VideoAdFactory.make(mContext, mAdInfos[level]);
        }
        if (mAds[level] == null) {
            DebugUtil.logV("%d VideoAdFactory.make index : %d error : %s", mAdId, level, AdError.UNKNOWN_TYPE_OR_OFF.toString());
            loadAd(level + 1);
            return;
        }
        mAds[level].setAdListener(new VideoAdListener() {
            @Override
            public void onVideoAdClosed() {
                if(mListener!= null)
                {
                    mListener.onVideoAdClosed();
                }
            }
            @Override
            public void onRewarded(boolean isRewarded) {
                if(mListener!= null)
                {
                    mListener.onRewarded(isRewarded);
                }
            }

            @Override
            public void onVideoAdLoaded() {
                saveCollectorEvent(level,"request","filled");
                if (isDestroy) {
                    return;
                }
                onInterstitialBaseLoaded(level);
            }

            @Override
            public void onVideoAdFailedToLoad(String error) {
                saveCollectorEvent(level,"request","no_fill");
                if (isDestroy) {
                    return;
                }
                DebugUtil.logV("%d Video loadAd %d, onError %s", mAdId, level, error);
                loadAd(level + 1);
            }

            @Override
            public void onVideoAdFailedToShow(String error) {
                if(mListener!= null)
                {
                    mListener.onVideoAdFailedToShow(error);
                }
            }

            @Override
            public void onVideoAdClicked(){
                if(mListener!= null)
                {
                    mListener.onVideoAdClicked();
                }
            }
        });
        // Set before loading so show and onPause act on the level currently being tried even
        // before it fills.
        mLoadedAd = mAds[level];
        mAds[level].loadAd();
    }

    /**
     * Common success path for both modes: records the fill, then after destroy does nothing, else
     * fixes mLoadedAd and notifies the listener once per accepted load.
     */
    private void onInterstitialBaseLoaded(int level) {
        saveCollectorEvent(level,"request","filled");
        if (isDestroy) {
            return;
        }

        DebugUtil.logV("adID : %d Video index : %d ,loaded done !!! ", mAdId, level);
        VideoAdBase ad = mAds[level];
        mIsLoaded = true;
        mLoadedAd = ad;
        if (mListener != null) {
            mListener.onVideoAdLoaded();
        }
    }

    public void show() {
        if(mLoadedAd != null){
            mLoadedAd.show();
        }
    }

    public boolean isLoaded(){
        return mLoadedAd == null? false:mLoadedAd.isLoaded();
    }

    /**
     * Each level map is created on first use with the API version, device country and slot id. For
     * "click" and "show" the status argument is ignored and a counter is stored instead, e.g. no
     * "show" key gives "1", then "2"; any other event simply overwrites its last status.
     */
    private void saveCollectorEvent(int index,String event,String status){
        if(collectorParams.get(index) == null){
            Map<String , String > params = new HashMap<>();
            params.put("apiVersion", "v1_3");
            params.put("country", Locale.getDefault().getCountry());
            params.put("slotId", "" + mAdId);
            collectorParams.put(index, params);
        }
        if("click".equals(event)){
            status = ""+(collectorParams.get(index).containsKey("click")?Integer.parseInt(collectorParams.get(index).get("click"))+1:1);
        }else if("show".equals(event)){
            status = "" + (collectorParams.get(index).containsKey("show")?Integer.parseInt(collectorParams.get(index).get("show"))+1:1);
        }
        collectorParams.get(index).put(event,status);
    }

    public void onPause(){
        DebugUtil.logV("adID : %d Video onPause ", mAdId);
        if (mLoadedAd != null) {
            mLoadedAd.onPause();
        }
    }

    public void onResume() {
        if (mLoadedAd != null) {
            mLoadedAd.onResume();
        }
    }

    /**
     * Sends each existing level's collected map under that ad's event name, then hands each slot,
     * null ones included, to the factory for release.
     */
    public void destroy() {
        DebugUtil.logV("adID : %d Video destroy ", mAdId);
        if (mAds != null) {
            for (int i = 0; i < mAds.length; i++) {
                VideoAdBase ad = mAds[i];

                if (ad != null) {
                    if(collectorParams.get(i) != null && mContext != null){
                        AdSdk.onEvent(mContext,ad.mEventName,collectorParams.get(i));
                    }
                }
                VideoAdFactory.destroy(ad);
            }
        }

        // Set last so the load callbacks above stop chaining to further levels or notifying
        // success after teardown.
        isDestroy = true;
    }
}
