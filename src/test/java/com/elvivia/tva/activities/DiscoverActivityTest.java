/*
 * Opens the discover wall for a placement and waits for the ad server's answer. The RecyclerView
 * is then laid out by hand so its first tile exists, and that tile is tapped. The tap starts
 * AdViewActivity with the whole VideoData list and the tapped index. The test builds that screen
 * from the started Intent and completes playback by hand: it registers media info with
 * ShadowMediaPlayer, prepares a MediaPlayer on the same URL and passes it to the video view's
 * prepared listener.
 */
package com.elvivia.tva.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvivia.tva.R;
import com.elvivia.tva.custom_widgets.VideoPlayer;
import com.elvivia.tva.sdk.AdView;
import com.elvivia.tva.vast.VideoData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover wall asks the video ad server, shows its ads and opens one, which plays. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The SDK plays video only on a fast link: the device is on Wi-Fi. */
    @Before
    public void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi link; 0 is the subtype and true marks it
        // available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the wall has its tiles (the answers arrive from other threads). */
    private static RecyclerView waitForWall(DiscoverActivity activity) throws InterruptedException {
        RecyclerView wall = activity.findViewById(R.id.rvAds);
        // Stops once the adapter exists and has items; 200 rounds of 25 ms is about five seconds.
        // The wall is returned either way, so the caller's assertions decide.
        for (int i = 0; i < 200 && (wall.getAdapter() == null || wall.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return wall;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wallShowsThePlacementsAdsAndATapOpensTheVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)
                .putExtra("placementId", "3501").putExtra("packageName", "com.evvemex.facecam");
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();

        RecyclerView wall = waitForWall(activity);
        assertNotNull(wall.getAdapter());
        assertEquals(3, wall.getAdapter().getItemCount());
        // Measured and laid out at 1080 by 1920 by hand, so the layout manager has a view for
        // position 0.
        wall.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 1080, 1920);
        View first = wall.getLayoutManager().findViewByPosition(0);
        assertEquals("Blue Lake", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.performClick();
        // Taken from the application's record of started activities.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdViewActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<VideoData> videos = (ArrayList<VideoData>) started.getSerializableExtra(AdView.VIDEO_DATA_EXTRA);
        assertEquals(3, videos.size());
        // The index extra picks the tapped ad from the list. Without it, the default of -1 would
        // make get throw IndexOutOfBoundsException.
        assertEquals("http://cdn.video.example/video-v1.mp4", videos.get(started.getIntExtra("index", -1)).videoUrl);

        // The video screen asks for the tapped ad's stream and plays it once the player has prepared it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.video.example/video-v1.mp4"),
                new ShadowMediaPlayer.MediaInfo(15000, 0));
        // ShadowMediaPlayer needs registered media info before it can prepare a data source; the
        // 15000 ms entry registered above for this URL is what lets prepare succeed below.
        AdViewActivity player = Robolectric.buildActivity(AdViewActivity.class, started).setup().get();
        VideoPlayer video = player.findViewById(R.id.video_player);
        assertEquals("http://cdn.video.example/video-v1.mp4", shadowOf(video).getVideoURIString());
        MediaPlayer stream = new MediaPlayer();
        stream.setDataSource("http://cdn.video.example/video-v1.mp4");
        stream.prepare();
        // The view's prepared listener is called by hand with the separately prepared player,
        // since the shadowed view does not prepare media itself.
        shadowOf(video).getOnPreparedListener().onPrepared(stream);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stream.isPlaying());
        // Once playing, the bottom bar is visible.
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottom_type_bar).getVisibility());
    }
}
