package com.cydelor.challenge.vote;

import android.app.Dialog;
import android.os.Looper;

import com.cydelor.challenge.R;
import com.cydelor.challenge.chat.ChatActivityTest;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.login.UserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the vote screen shows other users; a like on one who likes back shows the match. */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // the screen holds answers back for its radar animation (main-looper time)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    @Test
    public void likingTheFirstCardMatchesWithMia() throws Exception {
        JsonObject d = new JsonParser().parse(ChatActivityTest.http("POST", "http://login-api.example/userApi/postData",
                "type=1&uuid=vote-test&userName=Tom&gender=1&headImg=" + URLEncoder.encode("http://cpi.example/img/photo_1002.png", "UTF-8")))
                .getAsJsonObject().getAsJsonObject("d");
        UserInfo me = new UserInfo();
        me.uid = d.get("uid").getAsString();
        me.token = d.get("token").getAsString();
        me.userName = "Tom";
        me.gender = 1;
        me.addHeadImage(d.get("headImg").getAsString());
        UserManager.getInstance().init(RuntimeEnvironment.getApplication());
        UserManager.getInstance().updateMyAccount(me);
        ConfigManager.saveShowGuidance(RuntimeEnvironment.getApplication());

        MatchActivity activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        MatchView cards = activity.findViewById(R.id.mv_match_view);
        for (int i = 0; i < 400 && cards.getMatchUser(0) == null; i++) {
            idle(1);
        }
        assertNotNull(cards.getMatchUser(0));
        assertEquals("Mia", cards.getMatchUser(0).userName);

        activity.findViewById(R.id.hv_like).performClick();
        Dialog match = null;
        for (int i = 0; i < 400 && match == null; i++) {
            idle(1);
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.tv_send_message) != null) {
                match = latest;
            }
        }
        assertNotNull(match);
    }
}
