/*
 * Checks PerfectActivity, the launcher home screen, and the screens its buttons open. firstStart
 * builds the home screen after a start with the launch ad off, idles the main looper, and clears
 * the recorded starts. Each test then presses a button through press, which sends a down and an up
 * event and idles again. assertOpened checks both the started class and the request code, then
 * clears the record so the next button is judged alone. The sign-in test seeds a test account,
 * waits for LoginActivity to finish, and passes its result back to the home screen, which then
 * opens the user page.
 */
package com.evvemex.facecam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.home.MainButtonPage;
import com.evvemex.facecam.simple.MKCameraActivity;
import com.facebook.login.LoginManager;
import com.melmemex.beautycontest.PersonalWorkActivity;
import com.melmemex.gallery.GalleryActivity;
import com.melmemex.shop.ShopActivity;
import com.melmemex.util.CommonConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts to the home screen, and each of its buttons opens its screen as a
 * press (down, then up) on it does.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectActivityTest {

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        PerfectActivity activity = firstStart();
        ShadowActivity shadow = shadowOf(activity);

        // Request code 0 means the camera is started for a result with code 0. A code of -1 stands
        // for a start that has no for-result record.
        assertOpened(shadow, activity.findViewById(R.id.main_btn_camera), CameraActivity.class.getName(), 0);
        assertOpened(shadow, activity.findViewById(R.id.item_one_line_one), GalleryActivity.class.getName(),
                MainButtonPage.OPEN_GALLER);
        assertOpened(shadow, activity.findViewById(R.id.item_one_line_two), MKCameraActivity.class.getName(),
                MainButtonPage.OPEN_MAKEUP);
        assertOpened(shadow, activity.findViewById(R.id.item_one_line_three), GalleryCollageActivity.class.getName(),
                MainButtonPage.OPEN_COLLAGE);
        // The class is given as a string, so the compare does not need that class on the compile
        // path.
        assertOpened(shadow, activity.findViewById(R.id.item_two_line_one),
                "com.melmemex.beautycontest.HomePageActivity", -1);
        assertOpened(shadow, activity.findViewById(R.id.item_two_line_two), ShopActivity.class.getName(),
                MainButtonPage.OPEN_SHOP);
        // The third slot of the second line is invisible and is not pressed.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_two_line_three_rl).getVisibility());
    }

    /** A press dragged off a home button and lifted there opens nothing. */
    @Test
    public void aPressLiftedOffAHomeButtonOpensNothing() throws Exception {
        PerfectActivity activity = firstStart();
        View button = activity.findViewById(R.id.item_one_line_one);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up event lands 100 px below the button's bottom edge, outside the button, after a
        // down inside it.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10,
                button.getHeight() + 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the record in place, and null means nothing was started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** The person entry, not signed in, asks for a sign-in; once it succeeds the user page opens. */
    @Test
    public void personEntryOpensTheUserPageAfterTheFirstSignIn() throws Exception {
        PerfectActivity activity = firstStart();
        ShadowActivity shadow = shadowOf(activity);

        press(activity.findViewById(R.id.iv_mainact_personalcenter));
        // The person entry starts the sign-in screen for a result. That intent is reused to build
        // LoginActivity and to deliver its result.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The seeded account is what the sign-in returns. Its name is expected later as the
        // userName extra.
        LoginManager.addAccountForTest(new JSONObject().put("id", "fb-20").put("name", "Ada Home"));
        try {
            LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
            loginActivity.findViewById(com.cydelor.challenge.R.id.btn_login_facebook).performClick();
            // The sign-in can take up to 600 rounds of 25 ms, about 15 seconds, and the loop ends
            // when the login screen finishes.
            for (int i = 0; i < 600 && !loginActivity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());
            // receiveResult passes the login's result code and intent to the home screen as its
            // activity result, which leads it to start the user page.
            shadow.receiveResult(login.intent, shadowOf(loginActivity).getResultCode(),
                    shadowOf(loginActivity).getResultIntent());
        } finally {
            // The account is removed in finally, so a failed assert does not leave it behind for
            // later tests.
            LoginManager.addAccountForTest(null);
        }

        Intent page = shadow.getNextStartedActivity();
        assertEquals(PersonalWorkActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Ada Home", page.getStringExtra("userName"));
    }

    /** A button's picture asked for while the start's prefetch of it still runs arrives all the same. */
    @Test
    public void aButtonPictureAskedForDuringItsPrefetchArrives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An 8 x 8 PNG in the cache dir is the picture. Its path is used both to prefetch it and
        // to request it.
        File picture = new File(app.getCacheDir(), "button.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Bitmap[] shown = new Bitmap[1];
        // The prefetch starts and the request follows at once, so the request arrives while the
        // prefetch may still be running. The callback must still deliver a bitmap within 200
        // rounds of 25 ms.
        ThumbCacher.getInstance().downloadBmp2Cache(app, picture.getPath());
        ThumbCacher.getInstance().getBitmap(app, picture.getPath(), bitmap -> shown[0] = bitmap);
        for (int i = 0; i < 200 && shown[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(shown[0]);
    }

    /** The app's first start, to the home screen with its default buttons. */
    private static PerfectActivity firstStart() {
        StubServer.start();
        // no launch ad: its countdown runs on a timer thread and would end in a later test
        CommonConfig.getInstance(RuntimeEnvironment.getApplication()).setLaunchStatus(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PerfectActivity activity = Robolectric.buildActivity(PerfectActivity.class, main).setup().get();
        // Idling runs the start's posted work. Clearing the recorded starts then leaves only those
        // that later presses cause.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** A press on the button starts the screen (for the request code, unless it is -1). */
    private static void assertOpened(ShadowActivity shadow, View button, String screen, int requestCode) {
        press(button);
        // peek reads the class without consuming the record. The for-result record is then taken
        // separately to check the request code.
        assertEquals(screen, shadow.peekNextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        // With no for-result record, -1 is compared, which is how a button started with plain
        // startActivity is expressed.
        assertEquals(requestCode, forResult == null ? -1 : forResult.requestCode);
        shadow.clearNextStartedActivities();
    }

    public static void press(View view) {
        // The down and up events hit (10, 10), 50 ms apart, inside the view. The final idle lets
        // any start the button posts take place before the caller checks.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
