/*
 * Drives the app from the launcher home screen into the shop and checks the shop's download dialog
 * when its native ad slot fails. It starts StubServer and turns the launch status off. It waits
 * for the ad config preference, presses a home entry and builds the shop from the intent that
 * press started. It waits for the shop's two list rows, taps the first row's status icon and reads
 * the dialog from BaseViewMode's static field. waitFor and press both idle the main looper so that
 * posted work runs.
 */
package com.melmemex.ads;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.shop.ui.viewmode.BaseViewMode;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.melmemex.shop.ShopActivity;
import com.melmemex.util.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop download dialog asks for its native ad from the app's start; with no network
 * having an ad, it keeps its default view and its ad view hidden. (The share screen's ad:
 * ShareAdsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAdsTest {

    private static final Intent MAIN = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /**
     * Polls condition up to 200 times, sleeping 25 ms and idling the main looper between tries, so
     * it waits about 5 seconds at most before the final assert fails. The idle runs any callbacks
     * that work on other threads posted back to the main thread.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Sends a down and an up at the same point, 10 by 10, 50 ms apart, so the view gets a tap
     * through its touch handling rather than through performClick. The idle afterwards runs
     * whatever the tap posted, such as an activity start.
     */
    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shopDownloadKeepsItsAdViewHiddenWithoutFill() throws Exception {
        StubServer.start();
        // no launch ad over the home screen: its countdown runs on a timer thread
        CommonConfig.getInstance(RuntimeEnvironment.getApplication()).setLaunchStatus(false);
        PerfectActivity home = Robolectric.buildActivity(PerfectActivity.class, MAIN).setup().get();
        // The home screen fetched the slots' on/off config that the shop asks before its dialog.
        waitFor(() -> !TextUtils.isEmpty(AppConfig.getInstance().getPreferenceValue("RetrofitAdConfigs", null)));
        // Earlier started intents are cleared so the next intent read is the one this press
        // starts.
        shadowOf(home).clearNextStartedActivities();
        press(home.findViewById(R.id.item_two_line_two));
        Intent openShop = shadowOf(home).getNextStartedActivity();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, openShop).setup().get();
        final ViewGroup list = (ViewGroup) shop.findViewById(com.cydelor.shop.R.id.recyclerview_list);
        // Waits until exactly two rows are in the shop list; any other count keeps waiting and
        // then fails.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(com.cydelor.shop.R.id.iv_resourece_status).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is read from a static field, so it holds whatever dialog the last click
        // stored there.
        ResourceDownloadAdDialog dialog = BaseViewMode.mDialogAds;
        assertTrue(dialog.isShowing());
        // The default layout is checked only after the slot has failed, so the dialog's views no
        // longer change.
        waitFor(() -> NativeAdsFactory.isFailed(AdPosition.SHOP_RESOURCE_DOWNLOAD));
        assertEquals(View.VISIBLE, dialog.findViewById(com.cydelor.shop.R.id.layout_ad_empty).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(com.cydelor.shop.R.id.ll_adrootview).getVisibility());
    }
}
