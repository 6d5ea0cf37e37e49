/*
 * Drives the interstitial activity through the AdLifecycle calls. onCreate reads the ad and
 * placement from the intent, builds a black full-screen RelativeLayout, and lets the factory for
 * the ad's format make, attach and show the view. Later lifecycle calls (resume, pause,
 * configuration change, destroy) go to that view and do nothing when onCreate found no ad. The
 * app's listener is fetched anew for each event rather than kept, so a missing or released
 * listener simply drops the event. Back, the view's dismiss and the no-ad path all go through
 * finish.
 */
package com.elderix.sdk.ui.loading;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elderix.sdk.AdLifecycle;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.playback.I2WApi;
import com.elderix.sdk.ui.view.ad.AdViewFactory;
import com.elderix.sdk.ui.view.ad.BaseAdView;
import com.elderix.sdk.ui.view.ad.LayoutFactoryRegistry;
import com.elderix.sdk.util.AdFlow;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InterstitialAd;

import org.json.JSONObject;

/**
 * The interstitial activity's content: the ad the controller handed over in the intent
 * ("PROFILE", the ad's JSON), shown full screen in the view its format's layout factory makes.
 * The view's events reach the app's listener, which the controller registered with the SDK:
 * shown, impression, click, video steps and the dismiss, which also closes the activity.
 */
public class ContentHandler implements AdLifecycle {
    private final Activity activity;
    private BaseAdView adView;
    private String placement;
    /**
     * Set by the first finish, so a back press followed by a dismiss event, or any repeated
     * finish, sends onInterstitialDismissed only once.
     */
    private boolean dismissed;

    public ContentHandler(Activity activity) {
        this.activity = activity;
    }

    private InterstitialAd.__InterstitialAdListener listener() {
        // The registered object counts only if it implements the listener interface; anything
        // else, or nothing, yields null, which every caller checks.
        Object view = I2WApi.getInstance(activity).getInterstitialView();
        return view instanceof InterstitialAd.__InterstitialAdListener ? (InterstitialAd.__InterstitialAdListener) view : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = activity.getIntent() != null ? activity.getIntent().getExtras() : null;
        Ad2 ad = null;
        try {
            String profile = extras != null ? extras.getString(AdFlow.KEY_PROFILE) : null;
            // Malformed JSON or a parse failure is logged and leaves ad null, which then takes the
            // no-ad path below.
            ad = profile != null ? Ad2.fromJson(new JSONObject(profile)) : null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        this.placement = extras != null ? extras.getString(AdFlow.KEY_PLACEMENT) : null;
        AdViewFactory factory = ad != null ? LayoutFactoryRegistry.getFactory(ad.getLayoutType()) : null;
        // A missing intent, a missing profile, a failed parse and a layout type with no registered
        // factory all end here alike: the app hears a dismiss and the activity closes without a
        // content view.
        if (factory == null) {
            Logger.warn("interstitial: no ad to show");
            finish();
            return;
        }
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.BLACK);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(container);

        // The view is always made with the SPLASH format, whatever the ad's own format, and each
        // of its events maps onto one call on the app's listener.
        this.adView = factory.createAdView(activity, AdFormat.SPLASH, ad, new AdViewFactory.AdEventListener() {
            @Override
            public void onShow() {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onInterstitialDisplayed();
                }
            }

            @Override
            public void onImpression(String matchedId) {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onAdImpression();
                }
            }

            @Override
            public void onClick(String matchedId) {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onAdClicked();
                }
            }

            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onMute(String matchedId) {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onAdMute();
                }
            }

            @Override
            public void onUnmute(String matchedId) {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onAdUnmute();
                }
            }

            @Override
            public void onVideoStart() {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onVideoStart();
                }
            }

            @Override
            public void onVideoProgress(int totalMs, int currentMs) {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    // The listener takes the position first and the total second, the reverse of
                    // the view's callback; e.g. 3000 ms into a 15000 ms video arrives as (3000,
                    // 15000).
                    l.onVideoProgress(currentMs, totalMs);
                }
            }

            @Override
            public void onVideoEnd() {
                InterstitialAd.__InterstitialAdListener l = listener();
                if (l != null) {
                    l.onVideoEnd();
                }
            }
        });
        // Set only when the intent carried a placement; otherwise the view is not given one.
        if (this.placement != null) {
            this.adView.setPlacementId(this.placement);
        }
        this.adView.attachToContainer(container);
        this.adView.show();
    }

    /** The ad is shown: counts its impression once the activity is in front. */
    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
            adView.onViewShown();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Runs even when no view was made; the listener is looked up again here, so null is
        // released when no listener object is registered.
        I2WApi.getInstance(activity).releaseInterstitialView(listener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (adView != null) {
            adView.onConfigChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /** Closes the ad: the app hears the dismiss once. */
    @Override
    public void finish() {
        if (!dismissed) {
            dismissed = true;
            InterstitialAd.__InterstitialAdListener l = listener();
            if (l != null) {
                l.onInterstitialDismissed();
            }
        }
        // The activity finishes on every call, not only the first; only the dismiss report is
        // guarded.
        activity.finish();
    }
}
