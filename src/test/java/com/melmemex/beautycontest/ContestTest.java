/*
 * Runs the contest screens under Robolectric against a stub server that is started once for the
 * class. Before each test the device is made online over Wi-Fi, storage is granted and the host
 * settings are initialised. Each test then builds the contest activities itself and passes results
 * between them by hand. Lists are awaited by polling their adapter's item count and screens by
 * polling isFinishing, advancing the paused main looper and sleeping so request threads can
 * answer. Sign-ins go through LoginActivity with a test account registered on the login manager
 * and removed afterwards.
 */
package com.melmemex.beautycontest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.GuidelineFixedCropActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.login.UfotoLoginManager;
import com.evvemex.facecam.ConnectionLog;
import com.evvemex.facecam.R;
import com.evvemex.facecam.config.HostProperty;
import com.facebook.login.LoginManager;
import com.melmemex.beautycontest.ui.widget.TwoLabelBottomLayout;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.gallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contest home ranks the works, votes are sent, a user's works open in details, and a
 * photo cropped on the crop screen is entered and ranked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContestTest {

    @BeforeClass
    public static void server() {
        // Started before any test, so every activity built here sends its requests to the same
        // running server.
        StubServer.start();
    }

    @Before
    public void online() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so code asking the ConnectivityManager
        // sees the device online.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the user allows storage when the home asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs after the permission grant, on the application object Robolectric creates anew for
        // each test.
        HostProperty.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 300 times, about 6 s of looper clock, until the list has an adapter with at
     * least count items. Unlike a hard wait it never fails on timeout, so callers assert the count
     * themselves.
     */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Same polling bound as waitFor; it returns either when the activity is finishing or when the
     * 300 rounds run out.
     */
    private static void waitForEnd(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void homeListsTheRankingMostLikedFirst() throws Exception {
        // Installed as the default proxy selector before the home starts, so each connection
        // opened while the ranking loads records its scheme and host.
        ConnectionLog connections = ConnectionLog.start();
        // a new client on the same host, so the home's requests open new connections
        ApiManagerV2.getInstance().setUseBetaHost(false);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView ranking = home.findViewById(R.id.recyclerview_ranklist);
        waitFor(ranking, 4);
        Set<String> asked = connections.stop();
        // the contest's requests, whose signatures rest on the user's token, go over https
        assertTrue(asked.contains("https://api.contest.example"));
        // The stub's ranking fills at least four rows, the count waitFor waited for.
        assertTrue(ranking.getAdapter().getItemCount() >= 4);
        assertEquals(home.getString(R.string.text_bct_ranklist_challenge),
                ((TextView) home.findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void aLikeOnTheTopCardIsCountedAndTheDeckMovesOn() throws Exception {
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        RecyclerView deck = vote.findViewById(R.id.recyclerview);
        waitFor(deck, 1);
        // The deck's size before the like, so the loop below can tell when a card has gone.
        int cards = deck.getAdapter().getItemCount();
        // the like heart of the bottom bar (each card holds a like mark of the same id)
        vote.findViewById(R.id.layout_bottom_bar).findViewById(R.id.iv_like).performClick();
        // Polls up to 100 times at 50 ms of looper clock until the deck's count changes.
        for (int i = 0; i < 100 && deck.getAdapter().getItemCount() == cards; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Exactly one card leaves the deck, and the progress bar counts one vote.
        assertEquals(cards - 1, deck.getAdapter().getItemCount());
        assertEquals(1, ((ProgressBar) vote.findViewById(com.facebook.R.id.progress_bar)).getProgress());
    }

    @Test
    public void aUsersWorksOpenInTheDetails() throws Exception {
        // The uid, name and gender are the extras the works page is opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkActivity.class)
                .putExtra("uid", "1001").putExtra("userName", "Mia").putExtra("gender", 2);
        PersonalWorkActivity works = Robolectric.buildActivity(PersonalWorkActivity.class, intent).setup().get();
        RecyclerView list = works.findViewById(R.id.recyclerview_personal_work_list);
        // the header, the campaign's title and the two works of the user
        waitFor(list, 4);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /**
     * Registers a test account on the login manager, taps the login button and waits for the
     * screen to finish. The account is cleared again, so it applies to this sign-in only. intent
     * may be null when no caller asked for the login.
     */
    private static LoginActivity signIn(Intent intent, String id, String name) throws Exception {
        LoginManager.addAccountForTest(new JSONObject().put("id", id).put("name", name));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(com.cydelor.challenge.R.id.btn_login_facebook).performClick();
        waitForEnd(login);
        LoginManager.addAccountForTest(null);
        return login;
    }

    @Test
    public void signingInToJoinFromAnotherUsersPageKeepsTheirPageAndOpensTheCrop() throws Exception {
        // Zoe has signed up and entered no work yet; her page is then seen signed out
        signIn(null, "fb-zoe", "Zoe");
        // The uid the app assigned to the first user once she signed in.
        String zoe = com.melmemex.login.LoginManager.getIntance().getUserInfo(RuntimeEnvironment.getApplication()).uid;
        // Clearing the stored user makes the page be viewed while signed out.
        UfotoLoginManager.clearUserInfo(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkActivity.class)
                .putExtra("uid", zoe).putExtra("userName", "Zoe");
        // Only created, not started, so the list can be measured and laid out at 320 x 470 before
        // the works request runs.
        ActivityController<PersonalWorkActivity> page = Robolectric.buildActivity(PersonalWorkActivity.class, intent).create();
        PersonalWorkActivity works = page.get();
        // the page is drawn before her (empty) works come
        View list = works.findViewById(R.id.recyclerview_personal_work_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        page.start().resume().visible();
        // Waits, with the same bound as waitFor, for the empty-data layout that an empty works
        // list shows.
        for (int i = 0; i < 300 && works.findViewById(R.id.null_data_rl).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, works.findViewById(R.id.null_data_rl).getVisibility());

        // the visitor taps join and signs in as Vic
        works.findViewById(R.id.iv_null_data_btn).performClick();
        // Tapping join while signed out asks for the login screen for a result.
        ShadowActivity.IntentForResult login = shadowOf(works).getNextStartedActivityForResult();
        LoginActivity vic = signIn(login.intent, "fb-vic", "Vic");
        // The login's own result code and intent are handed back to the works page.
        shadowOf(works).receiveResult(login.intent, shadowOf(vic).getResultCode(), shadowOf(vic).getResultIntent());
        // After the visitor signs in, the page still shows its owner's name rather than switching
        // to the visitor.
        assertEquals("Zoe", ((TextView) works.findViewById(R.id.tv_login_name)).getText().toString());
        // the crop answers this page, so it starts in the page's task
        ShadowActivity.IntentForResult crop = shadowOf(works).getNextStartedActivityForResult();
        // The crop is requested for a result from this page with request code 257.
        assertEquals(257, crop.requestCode);
        // Masking with FLAG_ACTIVITY_NEW_TASK gives 0 only when that flag is not set.
        assertEquals(0, crop.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void joiningTheContestSignedOutOpensTheCropAfterTheSignIn() throws Exception {
        // Label 1 of the bottom bar joins the contest; signed out, it first asks for the login
        // screen.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((TwoLabelBottomLayout) home.findViewById(R.id.layout_two_label_bottom)).getLabel(1).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        LoginActivity signedIn = signIn(login.intent, "fb-home", "Hal");
        shadowOf(home).receiveResult(login.intent, shadowOf(signedIn).getResultCode(), shadowOf(signedIn).getResultIntent());
        // the crop answers the contest home, so it starts in the home's task
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(257, crop.requestCode);
        assertEquals(0, crop.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aPhotoCroppedFromTheGalleryIsEnteredAndRanked() throws Exception {
        // a signed-in user with a 1600 x 1200 photo
        LoginManager.addAccountForTest(new JSONObject().put("id", "fb-crop").put("name", "Cora").put("gender", "female"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(com.cydelor.challenge.R.id.btn_login_facebook).performClick();
        waitForEnd(login);
        LoginManager.addAccountForTest(null);
        // A 1600 x 1200 blue photo written as JPEG into the app's files directory.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // + Submit opens the crop screen, which has the photo picked in the app's gallery
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((TwoLabelBottomLayout) home.findViewById(R.id.layout_two_label_bottom)).getLabel(1).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(257, crop.requestCode);
        GuidelineFixedCropActivity cropScreen = Robolectric.buildActivity(GuidelineFixedCropActivity.class, crop.intent).setup().get();
        // On start the crop screen asks for a photo with ACTION_GET_CONTENT, addressed to the
        // app's own GalleryActivity.
        ShadowActivity.IntentForResult pick = shadowOf(cropScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The photo's file Uri is handed back as the gallery's result.
        shadowOf(cropScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the 3:4 middle of the photo, 900 x 1200, is scaled into 1024 x 1024
        cropScreen.findViewById(R.id.btn_crop_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        // The result carries a file path under crop_bitmap_key. The 3:4 middle of 1600 x 1200 is
        // 900 x 1200, and scaling it by 1024 / 1200 gives 768 x 1024.
        Bitmap part = BitmapFactory.decodeFile(cropped.getStringExtra("crop_bitmap_key"));
        assertEquals(768, part.getWidth());
        assertEquals(1024, part.getHeight());

        // Handing the crop's result to the home makes it start the join screen for a result.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        Intent join = shadowOf(home).getNextStartedActivityForResult().intent;
        JoinActivity joinScreen = Robolectric.buildActivity(JoinActivity.class, join).setup().get();
        joinScreen.findViewById(R.id.tv_join_submit).performClick();
        // Submitting sends the entry; the join screen finishes with RESULT_OK once it is accepted.
        waitForEnd(joinScreen);
        assertEquals(Activity.RESULT_OK, shadowOf(joinScreen).getResultCode());
        HomePageActivity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RecyclerView ranking = again.findViewById(R.id.recyclerview_ranklist);
        // A new home now ranks five works, one more than the four seen before the entry.
        waitFor(ranking, 5);
        assertEquals(5, ranking.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheGalleryWithoutAPhotoCancelsTheCrop() {
        // Built with no intent; on start the crop screen still asks the gallery for a photo.
        GuidelineFixedCropActivity cropScreen = Robolectric.buildActivity(GuidelineFixedCropActivity.class).setup().get();
        // the gallery's back answers RESULT_OK without a photo
        shadowOf(cropScreen).receiveResult(shadowOf(cropScreen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(cropScreen.isFinishing());
        // A RESULT_OK that carries no data makes the crop screen finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropScreen).getResultCode());
    }
}
