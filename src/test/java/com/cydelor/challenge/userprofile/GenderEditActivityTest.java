/*
 * Signs a user in through a helper from the chat tests, opens the gender step, clicks female and
 * then continue. It then checks both the locally kept account and the profile read back from the
 * server. The looper is pumped in 25 ms steps for at most 400 rounds, about ten seconds, until the
 * activity finishes.
 */
package com.cydelor.challenge.userprofile;

import android.app.Activity;
import android.os.Looper;

import com.cydelor.challenge.R;
import com.cydelor.challenge.chat.ChatActivityTest;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.login.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One's own profile gets a gender on the gender step, and the profile server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class GenderEditActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void pickingFemaleAndContinuingSavesTheGender() throws Exception {
        UserInfo me = ChatActivityTest.signInMatchedWithMia("gender-test");
        // Called before the activity is built, so whatever it clears cannot affect the screen
        // created next.
        UserProfileEditHistory.destory();
        GenderEditActivity activity = Robolectric.buildActivity(GenderEditActivity.class).setup().get();

        activity.findViewById(R.id.iv_female).performClick();
        activity.findViewById(R.id.tv_continue).performClick();
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // 2 is the code the account carries for female, as in the login test.
        assertEquals(2, UserManager.getInstance().getMyAccount().gender);
        // Reads the profile straight from the server, with a request signed from the path and the
        // user's token. The raw JSON must contain gender 2, and that JSON doubles as the assertion
        // message on failure.
        String profile = ChatActivityTest.http("GET", "http://login-api.example/snsUserApi/index?uid=" + me.uid
                + "&sign=" + RetrofitManager.sign("/snsUserApi/index", me.token), null);
        assertTrue(profile, profile.contains("\"gender\":2"));
    }
}
