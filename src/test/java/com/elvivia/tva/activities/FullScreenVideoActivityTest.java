/*
 * Follows the launch interstitial through the ad SDK to a playing video under Robolectric. The
 * test starts the stub server, fakes a connected Wi-Fi network and a stored advertising id, then
 * initialises the SDK and loads the interstitial. It shows the ad, builds the video screen from
 * the recorded intent, and plays a hand-prepared stream. Each wait is a bounded loop of up to 200
 * rounds that idles the main looper and sleeps 25 ms, about five seconds in all, so work on other
 * threads can post its results. The video's media info is registered before the screen is built,
 * so preparing its source succeeds.
 */
package com.elvivia.tva.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.ad.utils.CommonUtil;
import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.utils.PreferenceManager;
import com.evvemex.facecam.AppConfig;
import com.melmemex.ads.AdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch interstitial falls over the networks without an ad to elvivia's full-screen
 * placement, which loads; shown, it opens the full-screen video screen, which plays the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityTest {

    @Test
    public void launchInterstitialOpensTheFullScreenVideoWhichPlays() throws Exception {
        // The stub server must be running before initAdSdk, because the wait loop below depends on
        // the config the SDK gets at start.
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // on Wi-Fi, with the advertising id the SDK asks for before it preloads
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        new PreferenceManager(app).setGaId("38400000-8cf0-11bd-b23e-10b96e40000d");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.getInstance().appContext = app;
        AppConfig.getInstance().initAdSdk(activity, false);
        // The loop ends when switch 28 reads closed and the config api code equals the expected
        // string. Nothing is asserted here, so a timeout only shows up later, when isLoaded fails.
        for (int i = 0; i < 200 && !(SwitchManager.isClose(28)
                && "2026-12-ads-1".equals(CommonUtil.getAdConfigApiCode(app))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        // A one-element array lets the anonymous listener set a flag that the method reads, since
        // a captured local must be effectively final.
        final boolean[] loaded = new boolean[1];
        InterstitialAds ads = new InterstitialAds(activity, AdPosition.MAINACT_SPLASH_INTERSTITIAL);
        // Only onInterstitialLoaded does anything. A failure is therefore seen only as the loop
        // below running out and the isLoaded assert failing.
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
        // This asserts the ad's own isLoaded rather than the flag, so a wait that timed out fails
        // here.
        assertTrue(ads.isLoaded());
        ads.show();
        // Robolectric records the start instead of running it, so the launched screen is read from
        // the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), started.getComponent().getClassName());

        // MediaInfo(15000, 0) gives the source a 15-second duration and no preparation delay.
        // Without it, ShadowMediaPlayer has no info for this URL and prepare does not succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.video.example/video-v1.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        // Building the screen from the recorded intent hands it the extras that the interstitial
        // put there.
        FullScreenVideoActivity screen = Robolectric.buildActivity(FullScreenVideoActivity.class, started).setup().get();
        VideoPlayer video = screen.findViewById(R.id.video_player);
        assertEquals("http://cdn.video.example/video-v1.mp4", shadowOf(video).getVideoURIString());
        // The shadow video view never prepares a player of its own. A separate MediaPlayer is
        // prepared on the same URL and passed to the view's prepared listener, and the assert then
        // checks that the listener starts playback.
        MediaPlayer stream = new MediaPlayer();
        stream.setDataSource("http://cdn.video.example/video-v1.mp4");
        stream.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(stream);
        // Idling runs anything the listener posted before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stream.isPlaying());
    }
}
