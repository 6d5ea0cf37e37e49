package com.evvemex.facecam.editor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.cydelor.ad.AdSdk;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.melmemex.filter.FilterSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera hands a capture to the quick editor, which opens with its gift box and saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreEditorActivityTest {

    @Test
    public void quickEditAfterCaptureSaves() throws Exception {
        // A 60x80 bitmap in a single colour; only its being a readable photo matters.
        Bitmap bmp = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 160, 140));
        // A temp file in the JVM's temp directory, passed to the screen as a file URI.
        File photo = File.createTempFile("capture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reports external storage as mounted to anything that checks the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the home screen starts the ad SDK, which reads its slots from the bundled config
        AppConfig.getInstance().initAdSdk(Robolectric.buildActivity(Activity.class).get(), false);
        // Polls for up to 50 rounds, each advancing the main looper by 100 ms and sleeping 20 ms,
        // until the ad SDK no longer reports slot 194 as off.
        for (int i = 0; i < 50 && AdSdk.getInstance().isAdOff(194); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // as CameraActivity.gotoPreEditor starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreEditorActivity.class)
                .setData(Uri.fromFile(photo)).putExtra("isFromCamera", true)
                .putExtra("beauty", 0.5f).putExtra("strength", 0.7f);
        // Built only after the ad SDK is set up, since the screen's gift box is asserted just
        // below.
        PreEditorActivity activity = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().get();
        // the surface comes up on the GL thread, as on a device
        final FilterSurface surface = activity.mFilterView.mFilterView;
        // queueEvent runs the creation on the surface's GL thread rather than on the test thread.
        surface.queueEvent(() -> surface.onSurfaceCreated(null, null));
        // Half a second of main-looper time lets the work posted back from the GL thread run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the gift box the screen loads after its bottom bar was replaced
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_ad).getVisibility());

        // the quick edit: the strongest beauty level, then save
        activity.findViewById(R.id.ctpercent).performClick();
        activity.findViewById(R.id.beauty_level_five).performClick();
        // isModified shows that the level reached the filter surface.
        assertTrue(surface.isModified());
        activity.findViewById(R.id.iv_save_img).performClick();
        // The save finishes asynchronously, so this waits for up to 100 rounds until mSaveUri is
        // set.
        for (int i = 0; i < 100 && activity.mSaveUri == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(activity.mSaveUri);
        // A non-zero length shows bytes were actually written to the saved path.
        assertTrue(new File(activity.mSaveUri.getPath()).length() > 0);
    }
}
