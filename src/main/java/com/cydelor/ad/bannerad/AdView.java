/*
 * Shows one banner for an ad id inside this layout, chosen from a priority-ordered list of ad
 * sources called levels. The public loadAd reads the level list from AdSdk's config, falling back
 * to the bundled assets. It then walks the levels one at a time, where each skip or failure moves
 * on to the next level. When a wait time is set and the first two levels are marked sync, it
 * instead starts all leading sync levels at once, and a timer decides between them. The fields
 * mAds, mIsLoaded, mSyncCount and collectorEvents are shared by these callbacks, and destroy
 * reports each level's collected events before releasing its source.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydelor.R;
import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdView extends RelativeLayout implements Ad {
    private Context mContext = null;
    /**
     * The position in this array is the level; the same index is used in mAds and as the key of
     * collectorEvents.
     */
    private AdItem.AdInfo[] mAdInfos = null;
    /**
     * Stays null until a config read succeeds, then is kept across loadAd calls so that banners
     * made and loaded earlier are reused.
     */
    private BannerAdBase[] mAds = null;
    /**
     * Set only by the parallel path; once true, later sync callbacks, the timer and checkForShow
     * stop replacing the shown banner.
     */
    private boolean mIsLoaded = false;
    private AdListener mAdListener;
    private int mAdId;
    private AdSize mAdSize;
    /**
     * The number of leading sync levels started together, which is also the level where the
     * sequential chain resumes.
     */
    private int mSyncCount = 0;
    /**
     * The delay in milliseconds for postDelayed; it stays 0 when no item is found, and 0 turns
     * parallel mode off.
     */
    private int mWaitTime = 0;
    /**
     * Lets startTimer post only one delayed check; while it is set, a level-0 failure goes
     * straight to checkForShow.
     */
    private boolean mIsTimerRunning = false;

    /**
     * Maps each level to its event name and value pairs, which saveCollectorEvent builds up and
     * destroy sends.
     */
    protected Map<Integer, Map<String, String>> collectorEvents = new HashMap<>();

    public AdView(Context context, int id, AdSize adSize) {
        super(context);
        mContext = context;
        mAdId = id;
        mAdSize = adSize;
    }

    /**
     * The XML constructor takes the id from an attribute, with -1 when it is absent; when the size
     * attribute is empty or missing, mAdSize stays null.
     */
    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;

        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.AdView);
        mAdId = ta.getInteger(R.styleable.AdView_id, -1);
        String adSize = ta.getString(R.styleable.AdView_bannerSize);
        if (!TextUtils.isEmpty(adSize)) {
            // The string is first mapped to an index and then to a constant, so an unrecognised
            // non-empty string gets -1 and falls back to BANNER_MEDIUM.
            int type = -1;
            switch (adSize) {
                case "height_small":
                    type = 0;
                    break;
                case "height_medium":
                    type = 1;
                    break;
                case "height_large":
                    type = 2;
                    break;
                case "height_smart":
                    type = 3;
                    break;
                default:

            }
            switch (type) {
                case 0:
                    mAdSize = AdSize.BANNER_SMALL;
                    break;
                case 1:
                    mAdSize = AdSize.BANNER_MEDIUM;
                    break;
                case 2:
                    mAdSize = AdSize.BANNER_LARGE;
                    break;
                case 3:
                    mAdSize = AdSize.BANNER_SMART;
                    break;
                default:
                    mAdSize = AdSize.BANNER_MEDIUM;
            }
        }
        // A TypedArray must be recycled after reading.
        ta.recycle();
    }

    public void setAdId(int id) {
        mAdId = id;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {

        // With no network it returns without any listener callback.
        if (!HttpUtil.isNetworkAvailable(mContext)) {
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }

        // The config is resolved only once per view; later calls skip straight to loading with the
        // stored levels.
        if (mAds == null) {
            mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);

            // Stopping here leaves mAds null, so a later call asks the config again.
            if (AdSdk.getInstance().getmAdConfig() != null &&!AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext, mAdId)) {
                return;
            }

            if (AdSdk.getInstance().getmAdConfig() != null) {
                AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext, mAdId);
            }

            // The wait time comes from the server item only when the server list is non-empty;
            // otherwise both the levels and the wait time come from the assets.
            if (mAdInfos != null && mAdInfos.length >= 1) {
                mWaitTime = AdSdk.getInstance().getADItem(mAdId).waitTime;
            } else {
                mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
                if (AdSdk.getInstance().getADItemFromAssert(mAdId) != null) {
                    mWaitTime = AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
                }
            }
            // When neither source has levels, the listener gets CONFIG_ERROR and mAds stays null,
            // so the next call tries the config again.
            if (mAdInfos == null || mAdInfos.length < 1) {
                if (mAdListener != null) {
                    mAdListener.onError(AdError.CONFIG_ERROR);
                }
                return;
            }

            // The slots start empty, and each level's banner is made only when that level is first
            // tried.
            mAds = new BannerAdBase[mAdInfos.length];
        }

        // Example: with sync flags [true, true, false, true] and a wait of 3000, levels 0 and 1
        // start together and mSyncCount becomes 2, while level 3 is reached only through the
        // sequential chain from level 2.
        if (mWaitTime > 0 && mAdInfos.length > 1 && mAdInfos[0].isSync() && mAdInfos[1].isSync()) {
            mSyncCount = 0;
            for (int level = 0; level < mAdInfos.length; level++) {
                if (!mAdInfos[level].isSync()) {
                    break;
                }
                mSyncCount ++;
                loadAdSync(level);
            }
            // Checked right away, so that if every sync level was skipped or got no banner, the
            // sequential chain starts at once.
            checkAllFail();
        } else {
            loadAd(0);
        }
    }

    /**
     * Sync variant of loadAd(level). On a closed switch, a limit hit or an unmade banner it simply
     * stops, leaving checkAllFail to judge the remaining levels.
     */
    private void loadAdSync(final int level) {
        if (level >= mAdInfos.length
                || mAdInfos[level] == null
                || mIsLoaded) {
            return;
        }
        DebugUtil.logV("%d BannerAd loadAd level %d , sync load", mAdId, level);

        if (SwitchManager.isClose(mAdInfos[level].type)) {
            DebugUtil.logV("%d banner index\uff1a %d, channelId :  %d switch is close", mAdId, level, mAdInfos[level].type);
            return;
        }

        if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[level])) {
            DebugUtil.logV("%d BannerAd level %d exceed the limit,load next level ", mAdId, level);
            return;
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d BannerAdFactory.make: %s", mAdId, mAdInfos[level].toString());
            mAds[level] = BannerAdFactory.makeBanner(mContext, mAdInfos[level], mAdSize);
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d BannerAd loadAd %d, onError %s", mAdId, level, AdError.UNKNOWN_TYPE_OR_OFF.toString());
        } else if (mAds[level].isLoaded()) {
            DebugUtil.logV("%d BannerAd loadAd level %d by cache.", mAdId, level);
            if (mAds[level].getAdView() != null) {
                mIsLoaded = true;
                removeAllViews();
                addView(mAds[level].getAdView());
                if (mAdListener != null) {
                    mAdListener.onLoaded(mAds[level]);
                }
            }
        } else {
            mAds[level].setListener(new AdListener() {
                @Override
                public void onLoaded(Ad ad) {
                    saveCollectorEvent(level, "request", "filled");
                    DebugUtil.logV("%d BannerAd loadAd %d, sync load success", mAdId, level);
                    mAds[level] = (BannerAdBase) ad;
                    // Level 0 has priority. Its fill is shown at once, and so is a lower level's
                    // fill when level 0 has no banner or has failed. Otherwise the timer gives
                    // level 0 up to mWaitTime. Example: level 1 fills at 500 ms while level 0 is
                    // still pending, so the timer starts; if level 0 then fills, it wins through
                    // syncLoadedDone.
                    if (level == 0 || mAds[0] == null || mAds[0].failed) {
                        syncLoadedDone(level);
                    } else {
                        startTimer();
                    }
                }

                @Override
                public void onClicked(Ad ad) {
                    saveCollectorEvent(level, "click", "1");
                    DebugUtil.logV("%d BannerAd loadAd %d, onClicked", mAdId, level);
                    if (mAdListener != null) {
                        mAdListener.onClicked(ad);
                    }
                }

                @Override
                public void onShow(Ad ad) {
                    saveCollectorEvent(level, "show", "1");
                    if (mAdListener != null) {
                        mAdListener.onShow(ad);
                    }
                }

                @Override
                public void onError(AdError error) {
                    saveCollectorEvent(level, "request", "no_fill");
                    DebugUtil.logV("%d BannerAd loadAd %d, onError %s", mAdId, level, error.toString());
                    mAds[level].failed = true;

                    // The timer runs only after a lower level has filled, so a level-0 failure
                    // then shows that level without waiting any longer.
                    if (level == 0 && mIsTimerRunning) {
                        checkForShow();
                    } else {
                        checkAllFail();
                    }
                }
            });
            // Cleared before the request so that checkAllFail treats this level as pending.
            mAds[level].failed = false;
            mAds[level].loadAd();
            // Marks the request as unanswered until a callback sets filled or no_fill.
            saveCollectorEvent(level, "request", "no_response");
        }
    }

    /**
     * Moves to the sequential chain at mSyncCount only once every sync level has failed or was
     * skipped (no banner made).
     */
    private void checkAllFail() {
        if (!mIsLoaded) {
            boolean needLoadNext = true;
            // A level counts as pending only while it has a banner not marked failed. Empty slots,
            // left by a closed switch, a reached limit or an unmade banner, count as failed.
            // Example: with mSyncCount 2, level 0 failed and level 1 empty, the chain resumes with
            // loadAd(2).
            for (int level = 0; level < mSyncCount; level++) {
                if (mAds[level] != null && !mAds[level].failed) {
                    needLoadNext = false;
                    break;
                }
            }
            if (needLoadNext) {
                DebugUtil.logV("%d Banner ads sync load over, load next level ", mAdId);
                loadAd(mSyncCount);
            }
        }
    }

    /**
     * A one-shot check posted on the main looper after mWaitTime.
     */
    private void startTimer() {
        if (mIsLoaded || mIsTimerRunning) {
            return;
        }
        mIsTimerRunning = true;
        DebugUtil.logV("start timer ,wait %d", mWaitTime);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugUtil.logV("timer is done");
                // Shows the first loaded sync level in level order; only if none could be shown
                // does it fall through to the sequential chain at mSyncCount.
                checkForShow();
                if (!mIsLoaded) {
                    loadAd(mSyncCount);
                }
            }
        }, mWaitTime);
    }

    private void checkForShow() {
        if (mIsLoaded) {
            return;
        }
        DebugUtil.logV("%d  Banner check all sync load", mAdId);
        // Scans in level order so that the highest-priority loaded banner wins.
        for (int level = 0; level < mSyncCount; level++) {
            if (mAds[level] != null && mAds[level].isLoaded()) {
                syncLoadedDone(level);
                break;
            }
        }
    }

    private void syncLoadedDone(int level) {
        if (!mIsLoaded) {
            onBannerAdLoaded(level);
        }
    }

    private void onBannerAdLoaded(int level) {
        // Set before the view check, so later sync callbacks and the timer stop competing even if
        // this banner returns no view.
        mIsLoaded = true;
        DebugUtil.logV("%d BannerAd loadAd index :%d, loaded done !!!", mAdId, level);
        BannerAdBase bannerAd = mAds[level];
        if (bannerAd != null && bannerAd.getAdView() != null) {
            removeAllViews();
            addView(bannerAd.getAdView());
            if (mAdListener != null) {
                mAdListener.onLoaded(bannerAd);
            }
            CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[level]);
        }
    }

    @Override
    public void destroy() {
        DebugUtil.logV("%d BannerAd destroy", mAdId);
        // Each level's events are sent under that banner's unitId before it is destroyed; levels
        // with no banner are skipped along with their events.
        if (mAds != null) {
            for(int i = 0;i < mAds.length; i ++){
                BannerAdBase bannerAd = mAds[i];
                if (bannerAd != null) {
                    if(collectorEvents.get(i) != null && mContext != null) {
                        AdSdk.onEvent(mContext, bannerAd.unitId, collectorEvents.get(i));
                    }
                    BannerAdFactory.destroy(bannerAd);
                }
            }
        }
    }

    /**
     * The sequential chain recurses to level + 1 on each skip or failure. Example: with 3 levels,
     * level 0's switch is closed and level 1 gets no fill, so level 2 is tried; if it also fails,
     * loadAd(3) reports NO_FILL.
     */
    private void loadAd(final int level) {
        if (level >= mAdInfos.length) {
            if (mAdListener != null) {
                mAdListener.onError(AdError.NO_FILL);
            }
            return;
        }

        DebugUtil.logV("%d BannerAd loadAd level %d", mAdId, level);

        if (mAdInfos[level] == null) {
            loadAd(level + 1);
            return;
        }

        if (SwitchManager.isClose(mAdInfos[level].type)) {
            DebugUtil.logV("%d Banner index\uff1a %d, channelId :  %d switch is close", mAdId, level, mAdInfos[level].type);
            loadAd(level + 1);
            return;
        }

        if (CommonUtil.isAdExceedTheLimit(mContext, mAdId, mAdInfos[level])) {
            DebugUtil.logV("%d BannerAd level %d exceed the limit,load next level ", mAdId, level);
            loadAd(level + 1);
            return;
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d BannerAdFactory.make: %s", mAdId, mAdInfos[level].toString());
            mAds[level] = BannerAdFactory.makeBanner(mContext, mAdInfos[level], mAdSize);
        }

        if (mAds[level] == null) {
            DebugUtil.logV("%d BannerAd loadAd %d, onError %s", mAdId, level, AdError.UNKNOWN_TYPE_OR_OFF.toString());
            loadAd(level + 1);
        } else if (mAds[level].isLoaded()) {
            DebugUtil.logV("%d BannerAd loadAd level %d by cache.", mAdId, level);
            if (mAds[level].getAdView() != null) {
                removeAllViews();
                addView(mAds[level].getAdView());
                if (mAdListener != null) {
                    mAdListener.onLoaded(mAds[level]);
                }
            }
        } else {
            mAds[level].setListener(new AdListener() {
                @Override
                public void onLoaded(Ad ad) {
                    saveCollectorEvent(level, "request", "filled");
                    DebugUtil.logV("%d BannerAd loadAd %d, onLoaded", mAdId, level);
                    BannerAdBase bannerAd = (BannerAdBase) ad;
                    if (bannerAd.getAdView() != null) {
                        removeAllViews();
                        addView(bannerAd.getAdView());
                        if (mAdListener != null) {
                            mAdListener.onLoaded(ad);
                        }
                        CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[level]);
                    }
                }

                @Override
                public void onClicked(Ad ad) {
                    saveCollectorEvent(level, "click", "1");
                    DebugUtil.logV("%d BannerAd loadAd %d, onClicked", mAdId, level);
                    if (mAdListener != null) {
                        mAdListener.onClicked(ad);
                    }
                }

                @Override
                public void onShow(Ad ad) {
                    saveCollectorEvent(level, "show", "1");
                    if (mAdListener != null) {
                        mAdListener.onShow(ad);
                    }
                }

                @Override
                public void onError(AdError error) {
                    saveCollectorEvent(level, "request", "no_fill");
                    DebugUtil.logV("%d BannerAd loadAd %d, onError %s", mAdId, level, error.toString());
                    // The failure passes down the chain from inside the ad library's callback.
                    loadAd(level + 1);
                }
            });
            mAds[level].loadAd();
            saveCollectorEvent(level, "request", "no_response");
        }
    }

    private void saveCollectorEvent(int index, String event, String value) {
        // Each level's map is created on its first event and carries the api version, the default
        // locale's country and the slot id.
        if (collectorEvents.get(index) == null) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("apiVersion", "v1_5");
            eventData.put("country", Locale.getDefault().getCountry());
            eventData.put("slotId", "" + mAdId);
            collectorEvents.put(index, eventData);
        }

        // Click and show are counters that ignore the passed value; for example, a third show
        // stores "3". The request key keeps only its latest status.
        if ("click".equals(event)) {
            value = "" + (collectorEvents.get(index).containsKey("click") ? (Integer.parseInt(collectorEvents.get(index).get("click")) + 1) : 1);
        } else if ("show".equals(event)) {
            value = "" + (collectorEvents.get(index).containsKey("show") ? (Integer.parseInt(collectorEvents.get(index).get("show")) + 1) : 1);
        }

        collectorEvents.get(index).put(event, value);
    }
}
