/*
 * Drives the login screen under Robolectric. One case puts a Facebook account in place through
 * LoginManager.addAccountForTest, opens the screen with the "login/a" config and taps the Facebook
 * button. It then pumps the main looper until the screen finishes and checks the result code, the
 * toast and the account kept by the app's own LoginManager. The other case opens the screen with
 * no account and checks that nothing is kept. StubServer is started once for the class, each case
 * clears the injected account afterwards, and ConnectionLog records the hosts contacted between
 * start and stop.
 */
package com.cydelor.challenge.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.login.UserInfo;
import com.evvemex.facecam.ConnectionLog;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in with Facebook on the login screen, opened as its callers open it (with the config
 * "login/a", whose banner and agreement text it shows); the login server gives the account a uid and token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once before any case in the class, so the server is up before the first screen is
        // built.
        StubServer.start();
    }

    @After
    public void noAccount() {
        // Clears the injected Facebook account after each case, so a later case that expects no
        // account, like the cancelled sign-in below, does not see it.
        LoginManager.addAccountForTest(null);
    }

    /** Runs the main looper until the screen closes, or for rounds * 25 ms (the answers come from other threads). */
    private static void runUntil(Activity activity, int rounds) throws InterruptedException {
        // Stops early once the activity is finishing. Each round idles the looper and then sleeps,
        // so replies from other threads can post their callbacks; 600 rounds bound the sleeping at
        // 600 * 25 = 15000 ms.
        for (int i = 0; i < rounds && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs callbacks posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookSignInStoresTheServersAccountAndEndsWithOk() throws Exception {
        // The account's gender is "female", which the stored UserInfo is expected to hold as 2.
        LoginManager.addAccountForTest(new JSONObject().put("id", "fb-77").put("name", "Zoe Tester")
                .put("gender", "female").put("email", "zoe@mail.example"));
        // The "config" extra decides the banner and bottom text that the next two assertions
        // check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("config", "login/a");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals("By signing in you agree to our Terms of service and Privacy policy",
                ((TextView) activity.findViewById(R.id.tv_bottom)).getText().toString());

        // Recording starts after setup, so the set holds only connections made from the tap
        // onward.
        ConnectionLog connections = ConnectionLog.start();
        activity.findViewById(R.id.btn_login_facebook).performClick();
        runUntil(activity, 600);
        Set<String> asked = connections.stop();

        // Finishing with RESULT_OK and the success toast is how the screen reports a completed
        // sign-in to its caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.str_login_success), ShadowToast.getTextOfLatestToast());
        // This is a different LoginManager from the Facebook one above: it reads the account the
        // app keeps, not what Facebook returned.
        UserInfo account = com.melmemex.login.LoginManager.getIntance().getUserInfo(RuntimeEnvironment.getApplication());
        assertNotNull(account);
        assertEquals("Zoe Tester", account.userName);
        assertEquals(2, account.gender);
        // The uid and token come from the login server rather than from the Facebook account, so
        // their presence shows the server call went through.
        assertFalse(account.uid.isEmpty());
        assertNotNull(account.token);
        // the sign-in went to the login server over https
        assertTrue(asked.contains("https://login-api.example"));
    }

    @Test
    public void withoutAFacebookAccountTheSignInIsCancelledAndNobodyIsSignedIn() throws Exception {
        // There is no intent extra and no injected account, so the Facebook step has no account to
        // return.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.btn_login_facebook).performClick();
        // Only 40 rounds, about one second of sleeping, because the screen is expected to stay
        // open and the loop would otherwise run to its end.
        runUntil(activity, 40);

        assertFalse(activity.isFinishing());
        assertNull(com.melmemex.login.LoginManager.getIntance().getUserInfo(RuntimeEnvironment.getApplication()));
    }
}
