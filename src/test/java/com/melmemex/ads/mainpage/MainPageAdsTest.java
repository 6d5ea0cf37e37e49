/*
 * Starts the home screen three times against StubServer and reads the slots recorded in
 * NativeAdsFactory. The first start fails its top slot and has no launch slot. The test then polls
 * CommonConfig until the launch status is stored, and that is what makes the second start show the
 * launch view, with a failed splash slot and no visible ad view. Before the VIP start,
 * NativeAdsFactory.destroy clears the recorded slots, so the contains checks there see only that
 * start.
 */
package com.melmemex.ads.mainpage;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.melmemex.ads.AdPosition;
import com.melmemex.ads.NativeAdsFactory;
import com.melmemex.util.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen asks for its first slot at each start; the launch ad comes from the next
 * start on, once the server's launch switch is stored, and with no network having an ad it shows
 * its countdown without the ad until closed. A VIP user's home screen asks for none.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageAdsTest {

    private static final Intent MAIN = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void homeScreenLoadsItsSlotAndTheNextStartsLaunchAdButNotForVip() throws Exception {
        StubServer.start();
        CommonConfig config = CommonConfig.getInstance(RuntimeEnvironment.getApplication());
        ActivityController<PerfectActivity> first = Robolectric.buildActivity(PerfectActivity.class, MAIN).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeAdsFactory.isFailed(AdPosition.MAINACT_TOP_1ST));
        // The first start has no launch switch yet: no launch ad; the server's answer turns it on.
        assertFalse(NativeAdsFactory.contains(AdPosition.MAINACT_SPLASH_NATIVE));
        // The loop never idles the main looper, so the status must be stored by work on another
        // thread; 200 tries of 25 ms give it about 5 seconds.
        for (int i = 0; i < 200 && !config.getLaunchStatus(); i++) {
            Thread.sleep(25);
        }
        assertTrue(config.getLaunchStatus());
        // The first activity is taken down through pause, stop and destroy before the second is
        // built, so two home screens never run at once.
        first.pause().stop().destroy();

        PerfectActivity next = Robolectric.buildActivity(PerfectActivity.class, MAIN).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View launch = next.findViewById(R.id.load_ads_launch_view);
        assertEquals(View.VISIBLE, launch.getVisibility());
        assertTrue(NativeAdsFactory.isFailed(AdPosition.MAINACT_SPLASH_NATIVE));
        assertNotEquals(View.VISIBLE, next.findViewById(R.id.ad_view_ll).getVisibility());
        // No idle is needed after the close click, because the launch view's gone state is checked
        // straight away.
        next.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, launch.getVisibility());
        next.finish();
        // Clears the factory's slots so the VIP start's contains checks see only what that start
        // asks for.
        NativeAdsFactory.destroy();

        AppConfig.getInstance().setVipAds(true);
        try {
            PerfectActivity vip = Robolectric.buildActivity(PerfectActivity.class, MAIN).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(NativeAdsFactory.contains(AdPosition.MAINACT_TOP_1ST));
            assertFalse(NativeAdsFactory.contains(AdPosition.MAINACT_SPLASH_NATIVE));
            assertNotEquals(View.VISIBLE, vip.findViewById(R.id.load_ads_launch_view).getVisibility());
        } finally {
            // Reset in finally because AppConfig is shared by every test in the process.
            AppConfig.getInstance().setVipAds(false);
        }
    }
}
