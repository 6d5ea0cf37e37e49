/*
 * Walks a whole user path under native graphics: home, gallery, editor and share screen, each
 * built from the intent the screen before it started. Setup grants permissions, sets a connected
 * Wi-Fi network, stores the channel status and turns the launch ad off. It also inserts one red
 * JPEG through a test MediaStore provider so the gallery has a photo. Each step waits with
 * GalleryUtilTest.idleUntil on what the next step needs: both configs before Edit, the rotate view
 * before its buttons, and a ready share_native ad before Share. The end checks the bound native
 * texts and that FullScreenVideoActivity was started.
 */
package com.melmemex.ads.setting;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.ad.utils.CommonUtil;
import com.elvivia.tva.activities.FullScreenVideoActivity;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.editor.advance.EditorActivity;
import com.ixtanex.hz.selfportrait.editor.EditorViewMain;
import com.ixtanex.hz.selfportrait.editor.EditorViewRotate;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.melmemex.gallery.GalleryActivity;
import com.melmemex.gallery.GalleryUtilTest;
import com.melmemex.gallery.widget.PhotoView;
import com.melmemex.share.ShareActivity;
import com.melmemex.util.CommonConfig;
import com.torrobex.sdk.I2WAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a start after the first (which stored that the torrobex channel is open), the
 * user edits a photo from home and shares it. The editor preloads the share slots; the share screen
 * binds the torrobex native ad of slot 9 and shows the interstitial of slot 229, which fell over the
 * networks without an ad and torrobex to elvivia's full-screen video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAdsTest {

    /**
     * Depth-first search for the first view that is an instance of type, checking the view itself
     * before its children in order. It returns null when nothing matches, which the idleUntil
     * calls below treat as not yet.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group runs no
        // iteration.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads a TextView's text by id; an id that is missing or not a TextView throws instead of
     * returning a value.
     */
    private static String text(ShareActivity share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    @Test
    public void shareScreenBindsTheTorrobexAdAndShowsElviviasInterstitial() throws Exception {
        StubServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        // A device on Wi-Fi grants INTERNET at install;
        // the first start stored that the torrobex channel is open (AdSdkTest).
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A connected Wi-Fi network info is set as the active one, so code that checks
        // connectivity sees the device as online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        CommonUtil.saveTorrobexStatus(app, true);
        // With the launch status off, home starts without the launch ad over it.
        CommonConfig.getInstance(app).setLaunchStatus(false);
        // Registers GalleryUtilTest's provider under the MediaStore authority so the inserted
        // photo can be queried like a media row.
        Robolectric.buildContentProvider(GalleryUtilTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File photo = GalleryUtilTest.writeJpeg(new File(app.getFilesDir(), "pick.jpg"), Color.RED);
        GalleryUtilTest.insertPhoto(app, photo.getPath(), 3, "Camera", GalleryUtilTest.noonOfDaysAgo(0));

        // Home, once the served slot config and the torrobex SDK's config are in; then Edit.
        PerfectActivity home = Robolectric.buildActivity(PerfectActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Edit is pressed only once the served config code and I2WAPI's config are both in, so the
        // later screens start with them in place.
        GalleryUtilTest.idleUntil(() -> "2026-12-ads-1".equals(CommonUtil.getAdConfigApiCode(app))
                && I2WAPI.isConfigReady(app));
        shadowOf(home).clearNextStartedActivities();
        View edit = home.findViewById(R.id.item_one_line_one);
        // A down and then an up 50 ms later, both at 10 by 10, tap Edit through its touch
        // handling.
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The gallery is built from the intent home just started, because Robolectric only records
        // started activities and does not launch them.
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Photo cells appear only after the gallery loads its media, so the test waits until a
        // PhotoView exists before clicking one.
        GalleryUtilTest.idleUntil(() -> find(gallery.getWindow().getDecorView(), PhotoView.class) != null);
        find(gallery.getWindow().getDecorView(), PhotoView.class).performClick();
        // Peek leaves the intent in place, so the editor below can still take it with
        // getNextStartedActivity.
        GalleryUtilTest.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);

        // The editor: a quarter turn, confirmed; its preload asks for the share ads.
        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // EditorHistory is a shared singleton; the test waits for its index to reach 0 before
        // touching a tool.
        GalleryUtilTest.idleUntil(() -> EditorHistory.getInstance().getIndex() == 0);
        ((ViewGroup) editor.mEditorView.findViewById(com.melmemex.faceeditor.R.id.editor_main_tool_list))
                .getChildAt(8).performClick();
        // Tapping the tool list's child at index 8 swaps mEditorView for an EditorViewRotate, so
        // the waits read the field again each time instead of holding on to one view.
        GalleryUtilTest.idleUntil(() -> editor.mEditorView instanceof EditorViewRotate);
        editor.mEditorView.findViewById(com.melmemex.faceeditor.R.id.btn_rotate_right).performClick();
        editor.mEditorView.findViewById(com.melmemex.faceeditor.R.id.editor_button_confirm).performClick();
        // Share is tapped only after the editor is back on its main view and I2WAPI reports a
        // ready share_native ad, so the share screen finds the ad already loaded.
        GalleryUtilTest.idleUntil(() -> editor.mEditorView instanceof EditorViewMain
                && I2WAPI.hasReadyAd(app, "share_native"));
        editor.mEditorView.findViewById(com.melmemex.faceeditor.R.id.editor_main_share).performClick();
        GalleryUtilTest.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The native container turns visible once the ad is bound, and only then are its title and
        // button texts read.
        GalleryUtilTest.idleUntil(() -> share.findViewById(R.id.native_container).getVisibility() == View.VISIBLE);
        assertEquals("Sunny Lens", text(share, com.melmemex.common.R.id.native_title));
        assertEquals("Install", text(share, com.melmemex.common.R.id.native_titleForAdButton));
        // The full-screen video is looked for among the intents started through the application,
        // not through the share activity's shadow.
        GalleryUtilTest.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(FullScreenVideoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
