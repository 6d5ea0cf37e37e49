/*
 * Runs the app's ad start against StubServer and polls until both the switch map and the stored ad
 * config code are present, since both arrive through background work. It then checks the slot
 * chain, the open and closed channels held in SwitchManager's static map, and one stored switch
 * value. Finally it clears the map and calls loadFromCache to show the same switches come back
 * from storage.
 */
package com.cydelor.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cydelor.ad.utils.CommonUtil;

import com.evvemex.facecam.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AdSdk.init takes the server's slot config and channel switches, starts the SDKs they name
 * and keeps them for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    @Test
    public void initTakesTheServersConfigAndSwitches() throws Exception {
        StubServer.start();
        // The static map outlives earlier tests in the same process. Clearing it makes the wait
        // below depend on this start's answer.
        SwitchManager.switchMap = null;
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        AppConfig.getInstance().initAdSdk(Robolectric.buildActivity(Activity.class).setup().get(), false);
        // Up to 200 rounds of 25 ms, about 5 seconds, each draining the main looper. It stops
        // early once the map exists and the stored config code equals the one StubServer returns.
        // On timeout the asserts below fail instead.
        for (int i = 0; i < 200 && (SwitchManager.switchMap == null
                || !"2026-12-ads-1".equals(CommonUtil.getAdConfigApiCode(app))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more drain runs callbacks posted after the loop's last check.
        shadowOf(Looper.getMainLooper()).idle();

        // The share interstitial's chain as the server gives it: Facebook, AdMob, InMobi, myTarget,
        // torrobex, elvivia.
        assertEquals(6, AdSdk.getInstance().getAdInfo(229).length);
        // The first network in slot 229's chain is type 18, the same type asserted open below.
        assertEquals(18, AdSdk.getInstance().getAdInfo(229)[0].type);
        // The server opens torrobex's channels: the ad layer starts that channel and stores it, so
        // the next start hands each activity to the torrobex SDK.
        assertFalse(SwitchManager.isClose(41));
        assertTrue(CommonUtil.getTorrobexStatus(app));
        // The server closes myTarget (isOpen 1) and opens Facebook; a channel it does not name is closed.
        assertTrue(SwitchManager.isClose(28));
        assertFalse(SwitchManager.isClose(18));
        // Type 99 appears nowhere in the answer, so an unnamed channel reads as closed.
        assertTrue(SwitchManager.isClose(99));
        assertFalse(SwitchManager.getSwitchFromSP(app, 26, true));

        // The next start reads the switches back from the stored answer.
        SwitchManager.switchMap = null;
        // With the map cleared, only the stored answer can bring back the closed state of type 28.
        SwitchManager.loadFromCache(app);
        assertTrue(SwitchManager.isClose(28));
        assertFalse(SwitchManager.isClose(19));
    }
}
