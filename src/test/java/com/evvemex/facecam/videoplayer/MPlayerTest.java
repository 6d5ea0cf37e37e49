/*
 * Robolectric test of the help video on the home screen. With no launch ad and all permissions
 * granted, the home screen shows the particle guide, whose MPlayer plays the raw particle_help
 * resource. The test then checks that playback follows the activity's pause and resume and ends
 * when the guide is closed. ShadowMediaPlayer only plays sources it has media info for, so that
 * info is registered before the activity starts.
 */
package com.evvemex.facecam.videoplayer;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.melmemex.util.CommonConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The help video: the app starts to the home screen, whose particle guide plays its shipped video,
 * pauses and resumes with the screen and stops when the guide is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class MPlayerTest {

    @Test
    public void homeGuidePlaysTheHelpVideo() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // no launch ad, and the permissions granted: the home screen shows the guide, not the prompt
        CommonConfig.getInstance(app).setLaunchStatus(false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // This builds an android.resource uri for the raw resource. Opening it first makes the
        // test fail early if the video is not packaged.
        Uri help = Uri.parse("android.resource://" + app.getPackageName() + "/raw/particle_help");
        try (InputStream video = app.getContentResolver().openInputStream(help)) {
            assertNotNull(video);
        }
        // The source is registered with a 1000 ms duration and no preparation delay, so the player
        // prepares at once and can report that it is playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, help), new ShadowMediaPlayer.MediaInfo(1000, 0));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<PerfectActivity> home = Robolectric.buildActivity(PerfectActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View guide = home.get().findViewById(R.id.home_particle_guide_rl);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The player lives in the private field mProHelpPlayer and is read through reflection, so
        // renaming that field breaks this test.
        Field field = PerfectActivity.class.getDeclaredField("mProHelpPlayer");
        field.setAccessible(true);
        MPlayer player = (MPlayer) field.get(home.get());
        assertTrue(player.isPlaying());

        // The controller's pause and resume run the activity's lifecycle callbacks, and playback
        // is expected to follow them.
        home.pause();
        assertFalse(player.isPlaying());
        home.resume();
        assertTrue(player.isPlaying());

        // Closing the guide both hides the guide layout and stops the player.
        guide.findViewById(R.id.particle_page_iv_close).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(player.isPlaying());
    }
}
