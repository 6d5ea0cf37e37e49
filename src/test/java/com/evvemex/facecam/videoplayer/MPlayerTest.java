package com.evvemex.facecam.videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's help video, set up as PerfectActivity does: empty source, play, pause, resume. */
@RunWith(RobolectricTestRunner.class)
public class MPlayerTest {

    @Test
    public void helpVideoPlaysPausesAndResumes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri help = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/particle_help");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, help),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        SurfaceView surfaceView = new SurfaceView(activity);
        activity.setContentView(surfaceView);

        MPlayer player = new MPlayer(activity);
        player.setDisplay(new MinimalDisplay(surfaceView));
        player.setSource("");
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());

        player.onPause();
        assertFalse(player.isPlaying());
        player.onResume();
        assertTrue(player.isPlaying());

        player.onDestroy();
        assertFalse(player.isPlaying());
    }
}
