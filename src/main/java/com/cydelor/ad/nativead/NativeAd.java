/*
 * Loads one native ad for a slot by walking a list of network levels from the SDK's config, then
 * renders it and relays its events. loadAd either tries levels one at a time, with each failure
 * moving to the next, or requests all leading sync levels at once when a wait time is set and the
 * first two levels are sync. In a sync round, level 0 wins if it fills. A later level's fill
 * starts a timer, after which the first filled sync level is used or the one-by-one walk resumes
 * past the sync block. Per-level request, show and click records are sent by destroy.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Native Ads
 *
 */
public class NativeAd implements Ad {
    private Context mContext = null;
    private int mAdId = -1;
    private AdListener mAdListener = null;

    private AdItem.AdInfo[] mAdInfos = null; /*Native Ad info saved from Sdk*/
    private NativeAdBase[] mAds = null;     /* Native Ad instances, one per level */
    private NativeAdBase mLoadedAd = null; /* Loaded Ad */
    /**
     * Level most recently tried by loadAd(int) or delivered by onNativeAdBaseLoaded; isInCache
     * reads it.
     */
    private int mIndex = 0;

    private NativeAdRenderer mRenderer = null;
    /**
     * True once a level has been delivered; in a sync round it blocks a second delivery and stops
     * the timer from resuming the level walk. Reset by each loadAd.
     */
    private boolean mIsLoaded = false;
    private int mSyncCount = 0;  /* Number of leading levels that are loaded simultaneously */
    /**
     * Sync wait in milliseconds, passed to postDelayed; zero or less disables sync loading.
     */
    private int mWaitTime = 0;
    /**
     * Limits each sync round to one timer, and lets a level 0 failure during the wait trigger
     * checkForShow at once.
     */
    private boolean mIsTimerRunning = false;

    protected Map<Integer, Map<String, String>> collectorEvents = new HashMap<Integer, Map<String, String>>();

    public NativeAd(Context context, int adId) {
        mContext = context;
        mAdId = adId;
    }

    /**
     * Set Native Ad AdListener.
     */
    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Renders the loaded ad, or keeps the renderer to render the ad once it is loaded.
     */
    public void renderAd(ViewBinder viewBinder) {
        // Replaces any earlier renderer. If no ad is loaded yet, onNativeAdBaseLoaded renders
        // later; since loadAd clears the renderer, renderAd must follow loadAd for that deferred
        // render.
        DebugUtil.logV("%d NativeAd renderAd", mAdId);
        mRenderer = new NativeAdRenderer(viewBinder);
        if(mLoadedAd != null) {
            // Width is read from the root view now, which is 0 if it has not been laid out.
            mLoadedAd.setmWidth(viewBinder.rootView.getWidth());
            mRenderer.render(mLoadedAd);
        }
    }

    /**
     * Preload ad image and cache the image
     */
    public void preLoadImage(){
        if(null != mLoadedAd){
            CachedBitmapFactory.downloadImage(mContext, mLoadedAd.getMainImageUrl());
            CachedBitmapFactory.downloadImage(mContext, mLoadedAd.getIconUrl());
        }
    }

    /**
     * Loads an ad. When launching the ad loadAd,
     * AdConfig will properly handle ads display frequencies.
     */
    @Override
    public void loadAd() {
        // Returns before any state is cleared, so an ad loaded earlier stays available.
        if(!HttpUtil.isNetworkAvailable(mContext)){
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }
        DebugUtil.logV("%d NativeAd loadAd start", mAdId);
        // Clearing these keeps a new load from reusing the previous ad, renderer or delivered state.
        mLoadedAd = null;
        mRenderer = null;
        mIsLoaded = false;

        // Config lookup, frequency check and array setup run only while mAdInfos is null; once
        // levels are found, later loads reuse them along with mAds and mWaitTime.
        if (mAdInfos == null) {
            if(AdSdk.getInstance().getmAdConfig() != null) {
                // A refused slot ends the load with no listener callback.
                if (!AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext, mAdId)) {
                    return;
                }
                AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext, mAdId);
            }
            // Server config is tried first; if it has no levels, the bundled asset config supplies
            // both the levels and the wait time.
            mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);
            if((mAdInfos == null || mAdInfos.length < 1)){
                mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
                if(AdSdk.getInstance().getADItemFromAssert(mAdId)!= null) {
                    mWaitTime = AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
                }
            } else {
                mWaitTime = AdSdk.getInstance().getADItem(mAdId).waitTime;
            }

            if ((mAdInfos == null || mAdInfos.length < 1)) {
                if (mAdListener != null) {
                    mAdListener.onError(AdError.CONFIG_ERROR);
                }
                return;
            }

            mAds = new NativeAdBase[mAdInfos.length];
        }

        // For example, levels [sync, sync, sync, async] give mSyncCount 3 and start levels 0 to 2
        // together, and a later walk resumes at level 3. Levels that loadAdSync returns from early
        // still count in mSyncCount.
        if(mWaitTime > 0 && mAdInfos.length > 1 && mAdInfos[0].isSync() && mAdInfos[1].isSync()) {
            mSyncCount = 0;
            for (int i = 0; i < mAdInfos.length; i++) {
                if(!mAdInfos[i].isSync()) {
                    break;
                }
                mSyncCount ++;
                loadAdSync(i);
            }
        } else {
            loadAd(0);
        }
    }

    /**
     * Sync Load Native Ad. The leading sync levels are loaded simultaneously.
     * If the level 0 ad loads, it is used; otherwise a timer waits before another loaded level is used.
     */
    private void loadAdSync(final int level) {
        if (level >= mAdInfos.length) {
            return;
        }

        if (mAdInfos[level] == null) {
            return;
        }

        DebugUtil.logV("%d NativeAd loadAd level %d,sync load", mAdId, level);
        if (mAds[level] == null) {
            DebugUtil.logV("%d NativeAdFactory.make: %s", mAdId, mAdInfos[level].toString());
            mAds[level] = NativeAdFactory.make(mContext, mAdInfos[level]);
        }

        // A level the factory cannot build stays null, and checkAllFail treats null entries as
        // finished, so the level counts as failed.
        if (mAds[level] == null) {
            DebugUtil.logV("%d NativeAd loadAd %d, onError %s", mAdId, level, "unknown channelId");
            return;
        }

        // Here the loaded field means "finished", not "filled": switched-off and over-limit levels
        // are marked done without a request so checkAllFail counts them as failed, while
        // checkForShow picks fills through isLoaded().
        if(SwitchManager.isClose(mAdInfos[level].type)) {
            DebugUtil.logV("%d NativeAd index： %d, channelId :  %d switch is close", mAdId, level, mAdInfos[level].type);
            mAds[level].loaded = true;
            return;
        }

        if(CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[level])) {
            DebugUtil.logV("%d NativeAd level %d exceed the limit,load next level ", mAdId, level);
            mAds[level].loaded = true;
            return;
        }

        if (mAds[level].isLoaded()) {
            DebugUtil.logV("%d NativeAd loadAd level %d by cache.", mAdId, level);
            onNativeAdBaseLoaded(level);
            mIsLoaded = true;
            return;
        }

        // Cleared so checkAllFail sees this level as pending until its callback arrives.
        mAds[level].loaded = false;
        mAds[level].setAdListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                DebugUtil.logV("%d  native index : %d ,sync load success", mAdId, level);
                saveCollectorEvent(level, "request", "filled");
                // Delivers at once when level 0 fills, or when level 0 is absent or already
                // finished; syncLoadedDone ignores it if an ad was already delivered. For example,
                // if level 1 fills while level 0 is pending, the timer starts, and level 0 still
                // wins if it fills before the wait ends.
                if (level == 0 || mAds[0] == null || mAds[0].loaded) {
                    syncLoadedDone(level);
                } else {
                    // 开启超时等待
                    startTimer();
                }
            }

            @Override
            public void onClicked(Ad ad) {
                if(mAdListener != null){
                    mAdListener.onClicked(ad);
                }
                saveCollectorEvent(level, "click", "1");
            }

            @Override
            public void onShow(Ad ad) {
                if(mAdListener != null){
                    mAdListener.onShow(ad);
                    CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[level]);
                }
                saveCollectorEvent(level, "show", "1");
            }

            @Override
            public void onError(AdError adError) {
                DebugUtil.logV("%d NativeAd loadAd %d, onError %s", mAdId, level, adError.toString());
                saveCollectorEvent(level, "request", "no_fill");
                mAds[level].loaded = true;
                // 检查当前sync的状态
                if(level == 0 && mIsTimerRunning) {
                    checkForShow();
                } else {
                    checkAllFail();
                }
            }
        });
        // The request is first logged as no_response; a callback arriving afterwards replaces that
        // value with filled or no_fill.
        mAds[level].loadAd();
        saveCollectorEvent(level, "request", "no_response");
    }

    private void saveCollectorEvent(int level, String name, String remark){
        // The first event for a level creates its map with fixed apiVersion, country and slotId
        // entries.
        if (collectorEvents.get(level) == null) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("apiVersion", "v1_5");
            Locale locale = Locale.getDefault();
            eventMap.put("country", locale.getCountry());
            eventMap.put("slotId", ""+mAdId);

            collectorEvents.put(level, eventMap);
        }

        // For click and show, the passed remark is ignored and a running count is stored instead,
        // so the third click writes "3". Other names overwrite their value, so request keeps only
        // its latest state.
        if("click".equals(name)){
            remark = (collectorEvents.get(level).containsKey("click") ?
                    (Integer.parseInt(collectorEvents.get(level).get("click"))+1) : 1) + "";
        }else if("show".equals(name)){
            remark = (collectorEvents.get(level).containsKey("show") ?
                    (Integer.parseInt(collectorEvents.get(level).get("show"))+1) : 1) + "";
        }
        collectorEvents.get(level).put(name, remark);
    }


    /**
     * 在同步等待时，检测当前所有的广告实例状态，选择第一条加载成功的回调
     */
    private void checkForShow() {
        DebugUtil.logV("%d  native check all sync load", mAdId);
        // Scans only the sync block in level order, so the lowest filled level wins: with levels 1
        // and 2 both filled, level 1 is used. If none has filled, nothing happens.
        for (int i = 0; i < mSyncCount; i++) {
            if (mAds[i] != null && mAds[i].isLoaded()) {
                syncLoadedDone(i);
                return;
            }
        }
    }

    /**
     * 在同步加载时，检查是否全部失败，全部失败则继续加载后面的
     */
    private void checkAllFail() {
        boolean isAllFail = true;
        // A level is pending only if it exists and its loaded field is false. When none is
        // pending, the walk starts at the first level after the sync block, which reports NO_FILL
        // if no level remains.
        for (int i = 0; i < mSyncCount; i++) {
            if (mAds[i] != null && !mAds[i].loaded) {
                isAllFail = false;
                break;
            }
        }

        if (isAllFail) {
            DebugUtil.logV("%d Interstitial ads sync load over, load next level ", mAdId);
            loadAd(mSyncCount);
        }
    }

    private void startTimer() {
        if(!mIsLoaded && !mIsTimerRunning) {
            mIsTimerRunning = true;
            DebugUtil.logV("%d native ad start timer ,wait %d", mAdId, mWaitTime);
            // Runs on the main looper after mWaitTime ms. If nothing has been delivered by then,
            // the first filled sync level is used; if there is still none, the walk resumes past
            // the sync block.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugUtil.logV("timer is done");
                    mIsTimerRunning = false;
                    if (!mIsLoaded) {
                        checkForShow();
                        if(!mIsLoaded) {
                            loadAd(mSyncCount);
                        }
                    }
                }
            }, mWaitTime);
        }
    }

    /**
     * 若尚未加载完成，回调该级加载成功
     */
    private void syncLoadedDone(int level) {
        if(!mIsLoaded) {
            onNativeAdBaseLoaded(level);
        }
    }

    /*Loads the given level, falling through to the next level on failure*/
    private void loadAd(final int level) {
        // Set before the bounds check, so isInCache looks at the level being tried even before it
        // fills.
        mIndex = level;
        // Past the last level every option has failed, and NO_FILL ends the load.
        if (level >= mAdInfos.length) {
            if (mAdListener != null) {
                mAdListener.onError(AdError.NO_FILL);
            }
            return;
        }

        DebugUtil.logV("%d NativeAd loadAd level %d", mAdId, level);
        // Null entries, switched-off networks and over-limit levels are skipped by recursing to
        // the next level; levels that cannot be built reach onNativeAdBaseError, which does the
        // same.
        if (mAdInfos[level] == null) {
            loadAd(level + 1);
            return;
        }
        if (mAds[level] == null) {
            DebugUtil.logV("%d NativeAdFactory.make: %s", mAdId, mAdInfos[level].toString());
            mAds[level] = NativeAdFactory.make(mContext, mAdInfos[level]);
        }

        if (mAds[level] == null) {
            onNativeAdBaseError(level, AdError.UNKNOWN_TYPE_OR_OFF);
            return;
        }

        if(SwitchManager.isClose(mAdInfos[level].type)) {
            DebugUtil.logV("%d NativeAd index： %d, channelId :  %d switch is close", mAdId, level, mAdInfos[level].type);
            loadAd(level+1);
            return;
        }

        if(CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[level])) {
            DebugUtil.logV("%d NativeAd level %d exceed the limit,load next level ", mAdId, level);
            loadAd(level+1);
            return;
        }

        // An instance still holding an ad from an earlier load is delivered without a new request.
        if (mAds[level].isLoaded()) {
            DebugUtil.logV("%d NativeAd loadAd level %d by cache.", mAdId, level);
            onNativeAdBaseLoaded(level);
            return;
        }

        mAds[level].setAdListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                // Unlike a sync round, any fill here delivers at once, since only one level is
                // requested at a time.
                onNativeAdBaseLoaded(level);
                saveCollectorEvent(level, "request", "filled");
            }

            @Override
            public void onClicked(Ad ad) {
                saveCollectorEvent(level, "click", "1");
                if(mAdListener != null){
                    mAdListener.onClicked(ad);
                }
            }

            @Override
            public void onShow(Ad ad) {
                saveCollectorEvent(level, "show", "1");
                if(mAdListener != null){
                    mAdListener.onShow(ad);
                    CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[level]);
                }
            }

            @Override
            public void onError(AdError adError) {
                onNativeAdBaseError(level, adError);
                saveCollectorEvent(level, "request", "no_fill");
            }
        });
        mAds[level].loadAd();
        saveCollectorEvent(level, "request", "no_response");
    }

    /*loaded success*/
    private void onNativeAdBaseLoaded(int level){
        DebugUtil.logV("%d NativeAd loadAd index : %d ,loaded done !!! .", mAdId, level);
        // Records the delivered level, renders it if renderAd came first, then notifies the
        // listener.
        NativeAdBase ad = mAds[level];
        mLoadedAd = ad;
        mIndex = level;
        mIsLoaded = true;
        if(mRenderer != null) {
            mRenderer.render(ad);
        }
        if (mAdListener != null) {
            mAdListener.onLoaded(ad);
        }
    }

    private void onNativeAdBaseError(int level, AdError adError) {
        DebugUtil.logV("%d NativeAd loadAd %d, onError %s", mAdId, level, adError.toString());
        loadAd(level + 1);
    }

    @Override
    public void destroy() {
        DebugUtil.logV("%d NativeAd destroy", mAdId);
        // Events are sent only for levels with both an instance and recorded events. Every slot,
        // null or not, is passed to NativeAdFactory.destroy.
        if (mAds != null) {
            //report collected events and destroy all Native Ad instances
            for (int i = 0; i < mAds.length; i++) {
                NativeAdBase nativeAdBase = mAds[i];
                if(nativeAdBase != null && collectorEvents.get(i) != null && mContext != null) {
                    AdSdk.onEvent(mContext, nativeAdBase.placementId, collectorEvents.get(i));
                }
                NativeAdFactory.destroy(nativeAdBase);
            }
        }
    }

    /*check ad has been downloaded,useful to the Native Ad of ufoto*/
    public boolean isInCache(){
        boolean isCache = false;
        // Applies only when the current level has type 25 and a positive cache value. It then
        // replaces mLoadedAd with a new NativeAdUfoto for that level and returns that object's
        // cache answer; otherwise it returns false.
        if(mIndex < mAdInfos.length && mAdInfos[mIndex].type == 25 && mAdInfos[mIndex].cache > 0){
            mLoadedAd = new NativeAdUfoto(mContext, mAdInfos[mIndex]);
            isCache = mLoadedAd.isInCache();
        }
        return isCache;
    }
}
