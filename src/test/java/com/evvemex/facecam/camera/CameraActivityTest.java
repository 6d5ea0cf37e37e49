/*
 * Tests the camera screen end to end under Robolectric. It fakes one back camera and resets
 * FileProvider's static cache. It writes a newest picture for the thumbnail, starts from the home
 * screen, and presses its camera button. GlHost stands in for the GL thread by creating the filter
 * surface after the camera screen resumes. settle and the polling loops wait for camera switching
 * and the thumbnail URI. The test then drives preview frames, flash, timer, filter, capture and
 * the autofocus callback in order, and checks that the editor receives a readable file URI.
 */
package com.evvemex.facecam.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.content.FileProvider;

import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.editor.PreEditorActivity;
import com.melmemex.util.CameraConfig;
import com.melmemex.util.CameraHolder;
import com.melmemex.util.CommonConfig;
import com.melmemex.util.StorageUtil;
import com.melmemex.gallery.imgbrowse.BrowseImgActivity;

import com.evvemex.facecam.AppConfig;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.FilterSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera from the home screen: the preview starts, the thumbnail shows the newest picture and
 * opens it, flash, timer and filter switch, a picture is saved and handed to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Waits up to 100 rounds of 20 ms while the screen reports it is switching cameras. One last
     * idle runs whatever was posted when switching ended.
     */
    private static void settle(CameraActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.isSwitchingCamera(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the GL host that Robolectric lacks (its GLSurfaceView has no EGL, so its GL thread never
     * gets a surface): once the camera screen has resumed, its surface is created and the renderer
     * told so, as GLSurfaceView's GL thread does.
     */
    public static final class GlHost implements Application.ActivityLifecycleCallbacks {
        /**
         * Every activity that resumes after registration is cast to CameraActivity, so this host
         * assumes only the camera screen resumes afterwards. The isReady check stops a second
         * resume from creating the surface again. Null stands for the GL and EGL objects, since no
         * EGL exists here.
         */
        @Override public void onActivityPostResumed(Activity activity) {
            FilterSurface surface = ((CameraActivity) activity).mFilterView.mFilterView;
            if (!surface.isReady()) {
                surface.onSurfaceCreated(null, null);
                surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
            }
        }
        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }

    @Test
    public void takesAPictureAndHandsItToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both AppConfig singletons and FilterFactory need the application before the camera
        // screen is built.
        AppConfig.getInstance().appContext = app;
        com.melmemex.faceeditor.AppConfig.getInstance().appContext = app;
        FilterFactory.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0 faces back with orientation 90, and it is the only camera the shadow
        // reports.
        ShadowCamera.addCameraInfo(0, back);

        // FileProvider keeps the files dir of the first test that used it; each test here has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private static, so it is reached through reflection. Clearing it makes
        // FileProvider rebuild its roots from this test's files dir.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // the newest picture in the camera folder, for the gallery thumbnail
        File newest = new File(StorageUtil.DIRECTORY, "IMG_1.jpg");
        newest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(newest)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // the app starts to the home screen (no launch ad) and its camera button is pressed
        StubServer.start();
        CommonConfig.getInstance(app).setLaunchStatus(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PerfectActivity home = Robolectric.buildActivity(PerfectActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View cameraButton = home.findViewById(R.id.main_btn_camera);
        long now = SystemClock.uptimeMillis();
        cameraButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cameraButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(home).getNextStartedActivity();

        // The callbacks are registered before buildActivity, so the post-resume hook fires during
        // setup.
        app.registerActivityLifecycleCallbacks(new GlHost());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        settle(activity);
        for (int i = 0; i < 100 && activity.mModeView.mLastPictureUri == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Uri.fromFile(newest), activity.mModeView.mLastPictureUri);
        activity.mModeView.mThumbView.performClick();
        assertEquals(BrowseImgActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Camera 0 is fetched through CameraHolder, and the assert requires that camera to be
        // previewing.
        Camera camera = CameraHolder.instance().open(0).getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame has width * height * 3 / 2 bytes, the size of an NV21 frame: 640 x 480 gives
        // 460800. The filter view takes its image width from it.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertEquals(size.width, activity.mFilterView.getImageWidth());

        activity.findViewById(R.id.camera_btn_flash).performClick();
        // A single click on the flash button leaves the mode index at 1.
        assertEquals(1, activity.mFlashModeIndex);
        activity.findViewById(R.id.camera_btn_timer).performClick();
        assertEquals(3, CameraConfig.getInstance(app).getDelayCaptureTimer());
        // The timer goes back to 0 so the capture below runs without a delay. The config is kept
        // in CameraConfig rather than in the screen.
        CameraConfig.getInstance(app).setDelayCaptureTimer(0);

        int filter = activity.mModeView.mFilterRecyclerAdapter.getCurrentIndex();
        // Only a change is asserted, not that the index becomes 1.
        activity.onChangeFilter(1);
        assertTrue(activity.mModeView.mFilterRecyclerAdapter.getCurrentIndex() != filter);

        // The capture waits on focus. Idling, then firing a successful autofocus callback and
        // idling again, takes the shot through saving and on to the editor start.
        activity.focusAndCapture();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
        // Without "save original" the shot goes to the app's own files, and the editor gets that file.
        try (InputStream saved = app.getContentResolver().openInputStream(next.getData())) {
            assertNotNull(saved);
        }
    }
}
