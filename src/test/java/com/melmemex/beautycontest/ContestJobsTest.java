package com.melmemex.beautycontest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvemex.facecam.R;
import com.evvemex.facecam.config.HostProperty;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: the contest home ranks the works, votes are sent, a user's works open in details. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the user allows storage when the home asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostProperty.init(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void homeListsTheRankingMostLikedFirst() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView ranking = home.findViewById(R.id.recyclerview_ranklist);
        waitFor(ranking, 4);
        assertTrue(ranking.getAdapter().getItemCount() >= 4);
        assertEquals(home.getString(R.string.text_bct_ranklist_challenge),
                ((TextView) home.findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void aLikeOnTheTopCardIsCountedAndTheDeckMovesOn() throws Exception {
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        RecyclerView deck = vote.findViewById(R.id.recyclerview);
        waitFor(deck, 1);
        int cards = deck.getAdapter().getItemCount();
        // the like heart of the bottom bar (each card holds a like mark of the same id)
        vote.findViewById(R.id.layout_bottom_bar).findViewById(R.id.iv_like).performClick();
        for (int i = 0; i < 100 && deck.getAdapter().getItemCount() == cards; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(cards - 1, deck.getAdapter().getItemCount());
        assertEquals(1, ((ProgressBar) vote.findViewById(com.facebook.R.id.progress_bar)).getProgress());
    }

    @Test
    public void aUsersWorksOpenInTheDetails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkActivity.class)
                .putExtra("uid", "1001").putExtra("userName", "Mia").putExtra("gender", 2);
        PersonalWorkActivity works = Robolectric.buildActivity(PersonalWorkActivity.class, intent).setup().get();
        RecyclerView list = works.findViewById(R.id.recyclerview_personal_work_list);
        // the header, the campaign's title and the two works of the user
        waitFor(list, 4);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
