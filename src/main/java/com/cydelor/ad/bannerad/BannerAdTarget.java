/*
 * Wraps a myTarget banner view as a BannerAdBase whose unit id must parse as a numeric placement
 * id. loadAd builds a new view, initialises it with the parsed id and relays load, no-ad and click
 * events to the shared listener. It also starts the banner once the view has loaded. destroy and
 * getAdView use the same post-then-clear and detach-from-parent steps as the other banner
 * wrappers.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.MyTargetView;
import com.cydelor.ad.AdError;
import com.cydelor.ad.utils.DebugUtil;

public class BannerAdTarget extends BannerAdBase {

    private MyTargetView mAdView;
    private boolean mLoaded = false;

    public BannerAdTarget(Context c, String id) {
        super(c, id);
    }

    @Override
    public void loadAd() {
        if (TextUtils.isEmpty(unitId)) {
            return;
        }

        // Reset before the new view is made, so isLoaded is true only after this request's onLoad.
        mLoaded = false;

        mAdView = new MyTargetView(context);
        // Example: unit id "123" gives placement 123, while "abc" throws NumberFormatException,
        // which is reported to the listener as AD_KEY_IS_WRONG.
        int placementId = -1;
        try {
            placementId = Integer.parseInt(unitId);
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onError(AdError.AD_KEY_IS_WRONG);
                return;
            }
        }
        mAdView.init(placementId);
        mAdView.setListener(new MyTargetView.MyTargetViewListener() {
            // Reports loaded and shown, then calls start so the banner begins showing right after
            // the load.
            @Override
            public void onLoad(MyTargetView mt) {
                DebugUtil.logV("banner target load success ,placementId : %s", unitId);
                if (listener != null) {
                    listener.onLoaded(BannerAdTarget.this);
                    listener.onShow(BannerAdTarget.this);
                }
                mLoaded = true;

                // show myTarget banner on loading
                mt.start();
            }

            // A no-ad reply is passed on with code 5 and the reason text from the SDK.
            @Override
            public void onNoAd(String reason, MyTargetView mt) {
                DebugUtil.logV(" banner target load fail :%s ,placementId : %s", reason, unitId);

                if (listener != null) {
                    listener.onError(new AdError(5, reason));
                }
            }

            @Override
            public void onClick(MyTargetView myTargetView) {
                DebugUtil.logV(" banner target clicked ,placementId : %s", unitId);
                if (listener != null) {
                    listener.onClicked(BannerAdTarget.this);
                }
            }
        });
        mAdView.load();
    }

    @Override
    public void destroy() {
        if (mAdView != null) {
            // Teardown is posted to the view's queue, so mAdView and mLoaded are cleared only when
            // that runnable runs.
            mAdView.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdView != null) {
                        mAdView.destroy();
                    }

                    mAdView = null;
                    mLoaded = false;
                }
            });
        }
    }

    @Override
    public View getAdView() {
        // Detaches the view from its old parent so it can be attached elsewhere; siblings in that
        // parent are removed as well.
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeAllViews();
        }
        return mAdView;
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }
}
