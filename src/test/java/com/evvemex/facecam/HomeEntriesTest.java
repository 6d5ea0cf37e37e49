/*
 * Checks the valentine entry and the gallery gift box on the home screen. A remote-config default
 * switches the valentine entry on before startedHome builds the home screen from a finished first
 * start. Clicking the entry shows an invitation dialog, and joining opens a view intent for the
 * valentine page. A press on the gallery button then opens the gallery for a result. Its gift box
 * shows a loading dialog, and the test advances the main looper's clock past the timeout to see
 * the dialog close and a toast appear.
 */
package com.evvemex.facecam;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydelor.ad.AdSdk;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melmemex.gallery.GalleryActivity;
import com.melmemex.util.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The valentine entry that the home screen shows when the remote config switches it on, and
 * the gift box of the gallery that the home screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    /**
     * The helper idles the main looper and sleeps 50 ms up to 200 times, about ten seconds. It
     * then asserts the condition, so a timeout fails here rather than at a later step.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The home screen from the app's second start on: the first start fetches the home buttons and the ad config. */
    public static PerfectActivity startedHome() throws Exception {
        StubServer.start();
        final Context app = RuntimeEnvironment.getApplication();
        // With the launch status off, no launch ad is shown, so no countdown is left running.
        CommonConfig.getInstance(app).setLaunchStatus(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // This first instance only triggers the start's fetches. It is not returned.
        Robolectric.buildActivity(PerfectActivity.class, main).setup();
        // The wait ends once the saved home-button config file exists and ad 194 is no longer off.
        waitFor(() -> app.getFileStreamPath(HomeButtonManager.SAVE_FILE_NAME + "config").exists()
                && !AdSdk.getInstance().isAdOff(194));
        // A second home screen is built after the fetches finish, so it starts from the saved
        // state. Clearing the recorded starts leaves callers only the starts their own clicks
        // cause.
        PerfectActivity home = Robolectric.buildActivity(PerfectActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    @Test
    public void valentineEntryAndGiftBox() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted before any screen is built, including the gallery
        // opened later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the remote config console switches the home screen's valentine entry on
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("ss_valentine_homepage_btn_status", "1"));
        // The default has to be set before this call, or the home screen is built without the
        // entry switched on.
        PerfectActivity home = startedHome();

        View valentine = home.findViewById(R.id.iv_valentine_entry);
        assertEquals(View.VISIBLE, valentine.getVisibility());
        valentine.performClick();
        // the first click shows the invitation; joining opens the valentine page (not signed in)
        Dialog invitation = ShadowDialog.getLatestDialog();
        assertTrue(invitation.isShowing());
        invitation.findViewById(R.id.rl_joinbtn).performClick();
        assertFalse(invitation.isShowing());
        // The page opens as an ACTION_VIEW intent on a web address rather than as an app
        // component.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://valentine.example/index.html?lan=en&isApp=true#/index", page.getDataString());

        // the gallery button opens the gallery, whose gift box asks for an ad behind a loading screen
        PerfectActivityTest.press(home.findViewById(R.id.item_one_line_one));
        // The gallery is started for a result, so its intent is taken from the for-result record.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        View box = galleryActivity.findViewById(R.id.box_ad);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(R.id.giftbox_loading));
        // no network has an ad: after 30 seconds the loading screen closes and the user is told
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(loading.isShowing());
        assertEquals(app.getString(R.string.giftbox_loadads_error), ShadowToast.getTextOfLatestToast());
    }
}
