/*
 * Walks the social flow across several activities without a launcher. Each step reads the Intent
 * an activity asked to start, checks its target, and builds that activity itself. Sign-in is
 * completed by feeding the login screen's result back to the proxy by hand, after which the proxy
 * starts the vote screen again. Waits advance main-looper time in 100 ms slices, with short real
 * sleeps so answers from other threads can arrive.
 */
package com.cydelor.challenge.vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.challenge.userprofile.LoginProxyActivity;
import com.evvemex.facecam.HomeEntriesTest;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.PerfectActivityTest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * From home, the Social button leads through sign-in to the vote screen; a like on one who
 * likes back shows the match, whose message button opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    private static void idle(int rounds) throws InterruptedException {
        // Each round advances the looper clock 100 ms and sleeps 25 ms of real time, so 400 rounds
        // give 40 seconds of looper time.
        for (int i = 0; i < rounds; i++) {
            // the screen holds answers back for its radar animation (main-looper time)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    /** Starts the screen that the activity asked for next, after checking that it is the given one. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // If the activity started nothing, this is null and the next line fails with a
        // NullPointerException rather than an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the new screen's own requests begin here.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void socialFromHomeSignsInMatchesWithMiaAndOpensTheChat() throws Exception {
        PerfectActivity home = HomeEntriesTest.startedHome();
        PerfectActivityTest.press(home.findViewById(com.evvemex.facecam.R.id.item_two_line_one));
        // nobody is signed in: the vote screen hands on to sign-in
        Activity proxy = opened(opened(home, MatchActivity.class), LoginProxyActivity.class);
        // Planted only after the vote screen has handed on, but before the login screen is built
        // and clicked.
        LoginManager.addAccountForTest(new JSONObject().put("id", "fb-88").put("name", "Tom").put("gender", "male")
                .put("picture_url", "http://cpi.example/img/photo_1002.png"));
        LoginActivity signIn = opened(proxy, LoginActivity.class);
        signIn.findViewById(R.id.btn_login_facebook).performClick();
        for (int i = 0; i < 400 && !signIn.isFinishing(); i++) {
            idle(1);
        }
        // Delivers the sign-in result to the proxy as if the login screen had returned to it. The
        // proxy then starts the vote screen a second time.
        shadowOf(proxy).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        MatchActivity activity = opened(proxy, MatchActivity.class);
        MatchView cards = activity.findViewById(R.id.mv_match_view);
        // Waits up to 400 idle rounds until the card view holds a user at position 0.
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
            // Only a showing dialog that contains the send-message view counts as the match
            // dialog; any other dialog is ignored.
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.tv_send_message) != null) {
                match = latest;
            }
        }
        assertNotNull(match);
        match.findViewById(R.id.tv_send_message).performClick();
        ChatActivity chat = opened(activity, ChatActivity.class);
        // The chat partner's name travels as a serializable ActivityBundleInfo under
        // ActivityManager.KEY_ACTIVITY_INFO.
        assertEquals("Mia", ((ChatActivity.ActivityBundleInfo) chat.getIntent()
                .getSerializableExtra(ActivityManager.KEY_ACTIVITY_INFO)).userName);
    }
}
