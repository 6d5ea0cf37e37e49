/*
 * Checks the gallery's first-cell ad through NativeAdsFactory. With the ad SDK started and no
 * fill, building GalleryFirstItemAds fails the NORMAL_GALLERY_ZERO slot and leaves its view gone,
 * and destroy removes the slot. With the VIP flag on, a new instance registers no slot.
 */
package com.melmemex.ads.gallery;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.evvemex.facecam.AppConfig;
import com.melmemex.ads.AdPosition;
import com.melmemex.ads.NativeAdsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's first cell asks for its native ad and stays hidden when no network has one;
 * a VIP user's gallery asks for none.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFirstItemAdsTest {

    @Test
    public void cellStaysHiddenWithoutAnAdAndVipUsersGetNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shared AppConfig gets its context from this activity before the ad SDK is started.
        AppConfig.getInstance().appContext = activity.getApplicationContext();
        AppConfig.getInstance().initAdSdk(activity, false);
        shadowOf(Looper.getMainLooper()).idle();

        GalleryFirstItemAds ads = new GalleryFirstItemAds(activity);
        // Idling runs whatever the load posted to the main looper before the slot's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeAdsFactory.isFailed(AdPosition.NORMAL_GALLERY_ZERO));
        assertEquals(View.GONE, ads.getAdsView().getVisibility());
        // Destroy must leave the factory without the slot, so the VIP check below starts from no
        // slot at all.
        ads.destroy();
        assertFalse(NativeAdsFactory.contains(AdPosition.NORMAL_GALLERY_ZERO));

        AppConfig.getInstance().setVipAds(true);
        try {
            new GalleryFirstItemAds(activity);
            assertFalse(NativeAdsFactory.contains(AdPosition.NORMAL_GALLERY_ZERO));
        } finally {
            AppConfig.getInstance().setVipAds(false);
        }
    }
}
