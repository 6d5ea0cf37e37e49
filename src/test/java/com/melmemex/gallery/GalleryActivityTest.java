/*
 * Opens GalleryActivity with ACTION_GET_CONTENT over a media store served by
 * GalleryUtilTest.MediaProvider. The test clicks the first photo cell and checks that the activity
 * finishes with the photo's file Uri as its result. Before each test, setUp grants storage and
 * camera permissions and registers the provider under MediaStore's authority, so the gallery's
 * queries reach its table. Native graphics mode makes Robolectric use real bitmap code for the
 * written JPEG.
 */
package com.melmemex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.gallery.widget.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildContentProvider(GalleryUtilTest.MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /**
     * Searches the view tree depth first and returns the first PhotoView in child order. It
     * returns null while no cell is attached yet, which is what the idleUntil condition waits on.
     */
    private static PhotoView findPhotoView(View view) {
        if (view instanceof PhotoView) {
            return (PhotoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PhotoView found = findPhotoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPickedPhotoIsHandedBackToTheCaller() throws Exception {
        File photo = GalleryUtilTest.writeJpeg(new File(app.getFilesDir(), "pick.jpg"), Color.RED);
        // One row in bucket 3, "Camera", dated today, pointing at the real file.
        GalleryUtilTest.insertPhoto(app, photo.getPath(), 3, "Camera", GalleryUtilTest.noonOfDaysAgo(0));

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setClass(app, GalleryActivity.class);
        final ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, pick).setup();
        // The cells appear only after loading and idling, so the looper runs until one exists.
        // idleUntil gives up without failing, which is why assertNotNull follows.
        GalleryUtilTest.idleUntil(() -> findPhotoView(controller.get().getWindow().getDecorView()) != null);
        PhotoView cell = findPhotoView(controller.get().getWindow().getDecorView());
        assertNotNull(cell);

        cell.performClick();
        // The activity finishes after handling the click, and the test waits for that before
        // reading the result.
        GalleryUtilTest.idleUntil(() -> controller.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The result's data is the file Uri of the path stored in the row's _data column.
        assertEquals(Uri.fromFile(photo), shadowOf(controller.get()).getResultIntent().getData());
    }
}
