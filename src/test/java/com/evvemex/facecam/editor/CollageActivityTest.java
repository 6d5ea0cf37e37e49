/*
 * Shadows Camera.takePicture with PictureCamera, which hands out JPEG scenes that the test queues
 * in advance. GlHost, a lifecycle callback, gets each screen's GL surface or renderer ready after
 * it resumes. The test follows the intents from the home screen to the camera, then to the collage
 * screen, then to the share screen, building each screen by hand from the intent recorded on the
 * previous one. Two things must happen before the first capture: the scenes must be queued and
 * GlHost must be registered. The capture helper then plays focus, autofocus success and picture
 * delivery in that order.
 */
package com.evvemex.facecam.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.CameraActivity;
import com.melmemex.collage.Collage;
import com.melmemex.filter.FilterSurface;
import com.melmemex.util.CameraHolder;
import com.melmemex.util.CommonConfig;
import com.melmemex.gallery.GalleryUtilTest;
import com.melmemex.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The camera's collage mode, from the home screen: a two-cell collage is picked in the camera, a shot taken for
 * each cell, and the collage screen composes them, saves the collage and hands it to the share screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CollageActivityTest.PictureCamera.class)
public class CollageActivityTest {

    /** The device's camera, as far as a shot goes: each picture taken, handed over later, is the next scene given. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static, so scenes queued by the test reach whichever shadow instance handles the call.
         * Scenes are used front first, one per takePicture, and remove(0) throws
         * IndexOutOfBoundsException if a picture is taken when the list is empty.
         */
        static final List<byte[]> scenes = new ArrayList<>();
        /**
         * The real Camera behind this shadow, passed back to the JPEG callback as the camera that
         * took the picture.
         */
        @RealObject private Camera camera;

        /**
         * Only the jpeg callback receives data; the shutter and raw callbacks are never called.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            final byte[] scene = scenes.remove(0);
            // Posting to the main looper, rather than calling back directly, delivers the picture
            // only when the test next idles that looper, as an asynchronous capture would.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(scene, camera));
        }
    }

    /**
     * Plays the GL host that Robolectric lacks (as CameraActivityTest does): once a screen has resumed, its GL
     * surface is created and its renderer told so.
     */
    private static final class GlHost implements Application.ActivityLifecycleCallbacks {
        /**
         * Runs after onResume, so the activity's views and fields are already in place.
         */
        @Override public void onActivityPostResumed(Activity activity) {
            if (activity instanceof CameraActivity) {
                FilterSurface surface = ((CameraActivity) activity).mFilterView.mFilterView;
                // The isReady check keeps a surface that is already set up from being created
                // again when the camera screen resumes a second time.
                if (!surface.isReady()) {
                    surface.onSurfaceCreated(null, null);
                    // The size passed on is the view's own width and height.
                    surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
                }
            } else if (activity instanceof CollageActivity) {
                try {
                    // The renderer sits in GLSurfaceView's private mRenderer field, so reflection
                    // reads it from the collage_dummy_glview view and tells it the surface exists.
                    Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
                    renderer.setAccessible(true);
                    ((GLSurfaceView.Renderer) renderer.get(activity.findViewById(R.id.collage_dummy_glview)))
                            .onSurfaceCreated(null, null);
                } catch (ReflectiveOperationException e) {
                    // A reflection failure becomes an AssertionError, which fails the test right
                    // here.
                    throw new AssertionError(e);
                }
            }
        }
        /**
         * The other lifecycle callbacks are left empty.
         */
        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    /**
     * The order matters. focusAndCapture runs, and an idle lets its posted work run. The shadow
     * then reports autofocus success, and a second idle delivers the picture that PictureCamera
     * posted to the main looper.
     */
    private static void capture(CameraActivity activity, Camera camera) {
        activity.focusAndCapture();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShotsOfATwoCellCollageAreComposedSavedAndShared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(GalleryUtilTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered as camera id 0, the id opened further down.
        ShadowCamera.addCameraInfo(0, back);
        // Registered before any activity is built, so the post-resume of every later screen passes
        // through it.
        app.registerActivityLifecycleCallbacks(new GlHost());
        // Red and then green are queued in the order the shots are taken, so the first cell gets
        // red and the second gets green.
        for (int color : new int[] {Color.RED, Color.GREEN}) {
            // A 16x12 frame; the size is traced into the 6x12 cells and the 12x12 collage in the
            // final checks.
            Bitmap scene = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            scene.eraseColor(color);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // The compressed bytes are what a camera's jpeg callback would deliver.
            scene.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            PictureCamera.scenes.add(jpeg.toByteArray());
        }

        // The app starts to the home screen (no launch ad), whose camera button opens the camera.
        StubServer.start();
        CommonConfig.getInstance(app).setLaunchStatus(false);
        PerfectActivity home = Robolectric.buildActivity(PerfectActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View cameraButton = home.findViewById(R.id.main_btn_camera);
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up event at the same point, 50 ms apart, through the button's touch
        // handling.
        cameraButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cameraButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the intent the home screen started, so the camera screen is
        // built from it here.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Polls for up to 100 rounds (an idle plus a 20 ms sleep each) while the camera switch
        // finishes. If the switch never ends, the loop simply stops and later steps fail.
        for (int i = 0; i < 100 && camera.isSwitchingCamera(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The Camera object for id 0, whose shadow receives the autofocus result inside capture.
        Camera device = CameraHolder.instance().open(0).getCamera();

        // The collage button opens the camera's collage list; the two-cell collage is picked from it.
        camera.findViewById(R.id.camera_btn_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = camera.findViewById(R.id.collage_recyclerView_view);
        View twoCells = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i).findViewById(i); // the adapter gives each item its position as id
            // Only children that are currently laid out are searched, and if several have two
            // cells, the last one wins.
            if (((Collage) item.getTag()).getCellsCount() == 2) {
                twoCells = item;
            }
        }
        assertNotNull(twoCells);
        twoCells.performClick();
        // mCollage holds the pick, so its cell count confirms the two-cell item was taken.
        assertEquals(2, camera.mCollage.getCellsCount());

        capture(camera, device);
        // An index of 1 after the first shot shows the camera has moved on to the second cell.
        assertEquals(1, camera.mClgIndex);
        capture(camera, device);
        // After the second shot the camera starts the collage screen; its intent is read from the
        // camera's shadow.
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());

        // Built from the camera's intent, so the collage screen gets the same extras.
        final CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, next).setup().get();
        activity.findViewById(R.id.iv_sure).performClick();
        final Intent[] share = new Intent[1];
        // The assignment inside the lambda keeps the intent. A one-slot array is used because a
        // lambda can only capture effectively final locals, and peek leaves the intent in the
        // queue.
        GalleryUtilTest.idleUntil(() -> (share[0] = shadowOf(activity).peekNextStartedActivity()) != null);

        assertNotNull(share[0]);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        // The shareImagePath extra carries the saved collage's file path.
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("shareImagePath"));
        assertNotNull(share[0].getData());
        // The 16x12 shots are cut to their 1:2 cells (6x12), so the square collage is 12 high, with a shot,
        // not the white background, in each half (read back black from the filter, as Robolectric has no GL).
        assertEquals(12, saved.getWidth());
        assertEquals(12, saved.getHeight());
        // (3, 6) lies inside the left 6x12 cell and (9, 6) inside the right one. The white
        // background would read 0xff on every channel, so a channel below 0xa0 shows that a shot
        // covers that half.
        assertTrue(Color.green(saved.getPixel(3, 6)) < 0xa0 && Color.red(saved.getPixel(9, 6)) < 0xa0);
    }
}
