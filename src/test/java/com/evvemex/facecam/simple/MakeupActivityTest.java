/*
 * End-to-end Robolectric tests of the makeup screen. The first test walks from the home screen
 * through the makeup camera and the gallery to MakeupActivity. It then confirms the no-face
 * dialog, takes the default marking from MKFacePointActivity, and waits for the displayed centre
 * pixel to move away from the flat photo colour. Finally it saves and checks the share intent. The
 * second test opens a landscape photo from a bare uri with the watermark index set to 0 and checks
 * that a tap leaves the screen open. Both tests set the static contexts of the AppConfig
 * singletons and FilterFactory first, and they poll the main looper through waitFor because
 * loading and face detection finish asynchronously.
 */
package com.evvemex.facecam.simple;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.CameraActivityTest;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity;
import com.melmemex.gallery.GalleryActivity;
import com.melmemex.gallery.GalleryUtilTest;
import com.melmemex.gallery.widget.PhotoView;
import com.melmemex.share.ShareActivity;
import com.melmemex.util.CommonConfig;
import com.melmemex.util.StorageUtil;

import com.evvemex.facecam.AppConfig;
import com.melmemex.filter.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Makeup from the home screen: the makeup camera's gallery picks a photo in which the engine
 * finds no face, the face is marked by the user, the shipped template applied to it, and the result
 * saved and handed to the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupActivityTest {

    /**
     * Every pixel of the test photos has this opaque colour, so any other colour at the displayed
     * centre shows that the photo was changed.
     */
    private static final int SKIN = 0xFFC8A890;

    /**
     * A polled check for waitFor, written as a lambda at each call site.
     */
    private interface Condition {
        boolean met();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper before each
     * check. One last idle and assert fail the test on timeout instead of letting it go on with
     * stale state.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    /**
     * Returns 0 while the display holds no bitmap drawable. Because the photos are opaque, a real
     * centre pixel is never 0, so callers can read 0 as nothing shown yet.
     */
    private static int shownCentre(Activity activity) {
        ImageView shown = (ImageView) activity.findViewById(R.id.iv_display);
        if (!(shown.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bmp = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    /**
     * A depth-first search that returns the first PhotoView in tree order, or null. The loop
     * condition checks for ViewGroup, so leaf views are never cast.
     */
    private static View findPhotoView(View view) {
        if (view instanceof PhotoView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findPhotoView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void marksTheFaceAppliesTheTemplateAndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both AppConfig singletons and FilterFactory hold the application context statically, and
        // the screens used below read it, so these are set before any activity is built.
        AppConfig.getInstance().appContext = app;
        com.melmemex.faceeditor.AppConfig.getInstance().appContext = app;
        FilterFactory.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // This registers the test media provider under the MediaStore authority, so the gallery's
        // queries reach the photo inserted below.
        Robolectric.buildContentProvider(GalleryUtilTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        File photo = new File(app.getCacheDir(), "portrait.jpg");
        Bitmap bmp = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(SKIN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This records the photo in that provider in the Camera bucket, dated by
        // GalleryUtilTest.noonOfDaysAgo(0), so the gallery has exactly this picture to list.
        GalleryUtilTest.insertPhoto(app, photo.getPath(), 3, "Camera", GalleryUtilTest.noonOfDaysAgo(0));
        // One back-facing camera is registered at id 0 so the makeup camera has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        // the app starts to the home screen (no launch ad); its makeup button opens the makeup
        // camera, whose thumbnail (no picture taken yet) opens the gallery, where the photo is picked
        StubServer.start();
        CommonConfig.getInstance(app).setLaunchStatus(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PerfectActivity home = Robolectric.buildActivity(PerfectActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View makeupButton = home.findViewById(R.id.item_one_line_two);
        // A down and an up event, 50 ms apart at (10, 10), are sent through dispatchTouchEvent, as
        // a finger would, so any handler that reads touch events sees the gesture as well as the
        // click path.
        long now = SystemClock.uptimeMillis();
        makeupButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        makeupButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // GlHost is registered only while the camera activity is built and set up, then removed,
        // so it affects that activity alone.
        Application.ActivityLifecycleCallbacks glHost = new CameraActivityTest.GlHost();
        app.registerActivityLifecycleCallbacks(glHost);
        MKCameraActivity camera = Robolectric.buildActivity(MKCameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        app.unregisterActivityLifecycleCallbacks(glHost);
        camera.findViewById(R.id.camera_gallery_thumb).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        // The gallery fills its list asynchronously, so the test waits until a PhotoView exists
        // before clicking it.
        waitFor(() -> findPhotoView(gallery.getWindow().getDecorView()) != null);
        findPhotoView(gallery.getWindow().getDecorView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the photo starts MakeupActivity, and the test builds it from that intent.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MakeupActivity.class.getName(), intent.getComponent().getClassName());
        final MakeupActivity activity = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();

        // the stand-in engine finds no face, so the screen asks the user to mark it
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm) != null);
        Dialog noFace = ShadowDialog.getLatestDialog();
        noFace.findViewById(R.id.alter_dialog_confirm).performClick();
        Intent mark = shadowOf(activity).getNextStartedActivity();
        assertEquals(MKFacePointActivity.class.getName(), mark.getComponent().getClassName());

        MKFacePointActivity marking = Robolectric.buildActivity(MKFacePointActivity.class, mark).setup().get();
        // Confirming without moving any points returns the default FaceInfo in the mk_face_info
        // extra of the result intent.
        marking.findViewById(R.id.face_point_confirm).performClick();
        Intent marked = shadowOf(marking).getResultIntent();
        FaceInfo face = marked.getParcelableExtra("mk_face_info");
        assertNotNull(face);

        // The marking result is sent back under the original request intent. The wait ends only
        // when the centre pixel is neither 0 (nothing shown) nor SKIN (the unchanged photo).
        shadowOf(activity).receiveResult(mark, Activity.RESULT_OK, marked);
        waitFor(() -> shownCentre(activity) != 0 && shownCentre(activity) != SKIN);
        assertNotEquals(SKIN, shownCentre(activity));

        // File.list returns null when the directory does not exist yet; the check below treats
        // that as zero files.
        String[] before = new File(StorageUtil.DIRECTORY).list();
        activity.findViewById(R.id.iv_simple_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] saved = new File(StorageUtil.DIRECTORY).list();
        // Exactly one new file means one save writes one picture.
        assertTrue(saved != null && saved.length == (before == null ? 0 : before.length) + 1);
        // the saved picture is handed on to the share screen
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets a path, under shareImagePath, to the file that was actually
        // written.
        assertTrue(new File(share.getStringExtra("shareImagePath")).isFile());
    }

    /**
     * With the watermark off in the settings, a landscape photo given by its uri alone is cropped
     * around the face, and a tap on it does nothing.
     */
    @Test
    public void opensAPhotoGivenByItsUriAloneWithTheWatermarkOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().appContext = app;
        com.melmemex.faceeditor.AppConfig.getInstance().appContext = app;
        FilterFactory.init(app);
        // Watermark index 0 turns the watermark off for this test. The finally block sets it back
        // to 1, so later tests still see 1 even if an assertion fails.
        AppConfig.getInstance().setWaterMarkIndex(0);
        File photo = new File(app.getCacheDir(), "landscape.jpg");
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(SKIN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The intent carries only the photo's uri and the from-gallery key, with no other extras.
        Intent intent = new Intent(app, MakeupActivity.class).setData(Uri.fromFile(photo))
                .putExtra(MakeupActivity.KEY_FROM_ACTIVITY, MakeupActivity.FROM_GALLERY_ACTIVITY);
        try {
            MakeupActivity activity = Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
            // the stand-in engine finds no face once the photo is loaded and cropped
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm) != null);
            // The no-face dialog is already up when the display is tapped; the test only requires
            // that the tap does not finish the activity.
            View shown = activity.findViewById(R.id.iv_display);
            long now = SystemClock.uptimeMillis();
            shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());
        } finally {
            AppConfig.getInstance().setWaterMarkIndex(1);
        }
    }
}
