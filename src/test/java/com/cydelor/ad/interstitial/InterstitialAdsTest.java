package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.IOnEventListener;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.utils.CommonUtil;
import com.elvivia.tva.utils.PreferenceManager;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.ConnectionLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An interstitial slot tries its networks in the config's order, skips the one the switches
 * close, and takes the first that has an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    /**
     * Starts the app's ad layer on the stand-in servers, waits until the switches (closing channel
     * closedType) and the slots' config are stored, and collects the ad layer's events.
     */
    public static Activity startAdLayer(int closedType, final Map<String, Map<String, String>> events)
            throws InterruptedException {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.getInstance().appContext = activity.getApplicationContext();
        AppConfig.getInstance().initAdSdk(activity, false);
        for (int i = 0; i < 200 && !(SwitchManager.isClose(closedType)
                && "2026-12-ads-1".equals(CommonUtil.getAdConfigApiCode(activity))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        AdSdk.setOnEventListener(new IOnEventListener() {
            @Override
            public void onEvent(Context context, String event) {
            }

            @Override
            public void onEvent(Context context, String event, Map<String, String> params) {
                events.put(event, params);
            }
        });
        return activity;
    }

    @Test
    public void fallsOverEachOpenNetworkToElvivia() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // on Wi-Fi, with the advertising id that elvivia's SDK asks for before it preloads
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        new PreferenceManager(app).setGaId("38400000-8cf0-11bd-b23e-10b96e40000d");
        ConnectionLog connections = ConnectionLog.start();
        final Map<String, Map<String, String>> events = new LinkedHashMap<>();
        Activity activity = startAdLayer(28, events);
        final boolean[] loaded = new boolean[1];
        InterstitialAds ads = new InterstitialAds(activity, 229);
        ads.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onInterstitialFailed(String error) {
            }

            @Override
            public void onInterstitialShown() {
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialDismissed() {
            }

            @Override
            public void onAdImpression() {
            }
        });
        ads.loadAd();
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Set<String> asked = connections.stop();

        assertTrue(ads.getLoadedAd() instanceof InterstitialAdsElvivia);
        assertTrue(ads.isLoaded());
        ads.destroy();
        // Facebook, AdMob, InMobi and torrobex (whose SDK this start did not hand an activity) had
        // nothing; myTarget, switched off, was not asked.
        assertEquals("[fb-229, ca-app-229, 22901, share_interstitial, 3502]", events.keySet().toString());
        assertEquals("no_fill", events.get("share_interstitial").get("request"));
        assertEquals("filled", events.get("3502").get("request"));
        // elvivia's placement request, with the device's ids, went over https
        assertTrue(asked.contains("https://video.adserver.example"));
    }
}
