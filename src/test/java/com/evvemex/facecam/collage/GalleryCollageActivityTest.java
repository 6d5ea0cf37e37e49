/*
 * Drives the gallery collage screen end to end. Three solid-colour JPEGs are registered in a test
 * media provider, and the screen shows them as PhotoView cells. Each cell is picked, the next
 * button leads to the collage editor, and saving writes one image to StorageUtil.DIRECTORY, whose
 * pixels are then checked. findPhotoViews walks the decor view to collect the visible cells.
 * GalleryUtilTest.idleUntil polls while the asynchronous loading and saving finish, and native
 * graphics mode lets the bitmaps hold real pixels.
 */
package com.evvemex.facecam.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.evvemex.facecam.GalleryCollageActivity;
import com.evvemex.facecam.R;
import com.melmemex.gallery.GalleryUtilTest;
import com.melmemex.gallery.widget.PhotoView;
import com.melmemex.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCollageActivityTest {

    /**
     * Depth-first walk that collects shown PhotoViews in child order. A PhotoView's own children
     * are not searched, and cells whose isShown() is false are skipped, so hidden items never
     * count toward the three.
     */
    private static void findPhotoViews(View view, List<PhotoView> found) {
        if (view instanceof PhotoView && view.isShown()) {
            found.add((PhotoView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPhotoViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void threePickedPhotosAreComposedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the test MediaProvider under the MediaStore authority, so MediaStore inserts
        // and queries in this test reach it.
        Robolectric.buildContentProvider(GalleryUtilTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Writes c0.jpg, c1.jpg and c2.jpg in red, green and blue.
            File photo = GalleryUtilTest.writeJpeg(new File(app.getFilesDir(), "c" + i + ".jpg"), colors[i]);
            // The time value drops by one per photo (noon today, minus 0, 1, 2), so red gets the
            // largest value and blue the smallest, which gives the three a fixed order.
            GalleryUtilTest.insertPhoto(app, photo.getPath(), 5, "Camera", GalleryUtilTest.noonOfDaysAgo(0) - i);
        }
        final GalleryCollageActivity activity = Robolectric.buildActivity(GalleryCollageActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        final List<PhotoView> cells = new ArrayList<>();
        // The list is cleared and rebuilt on every poll because the cells appear asynchronously;
        // without the clear, the same view would be counted on each pass.
        GalleryUtilTest.idleUntil(() -> {
            cells.clear();
            findPhotoViews(root, cells);
            return cells.size() == 3;
        });
        assertEquals(3, cells.size());
        // Cells are clicked in the order the walk found them, which fixes which colour is the
        // first and second pick.
        for (PhotoView cell : cells) {
            cell.performClick();
        }
        // The following wait polls until tv_collage_save exists after this click before it is
        // pressed.
        activity.findViewById(R.id.two_btn_right).performClick();
        GalleryUtilTest.idleUntil(() -> activity.findViewById(R.id.tv_collage_save) != null);
        activity.findViewById(R.id.tv_collage_save).performClick();
        // The toast tells that the collage is written.
        GalleryUtilTest.idleUntil(() -> activity.getString(R.string.collage_save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The test expects exactly one file here, so the directory must not hold output from
        // earlier runs.
        File[] saved = new File(StorageUtil.DIRECTORY).listFiles();

        assertEquals(1, saved.length);
        // For width W and height H, (W/4, H/2) is the centre of the left half and (3W/4, H/4) the
        // centre of the top-right quarter; for example, 300x400 gives (75, 200) and (225, 100).
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        // The 3:4 template: the first pick fills the left half, the second the top right quarter.
        int left = collage.getPixel(collage.getWidth() / 4, collage.getHeight() / 2);
        int topRight = collage.getPixel(collage.getWidth() * 3 / 4, collage.getHeight() / 4);
        // The loose thresholds (above 200 for the expected channel, below 50 for the other) leave
        // room for JPEG colour error.
        assertTrue(Color.red(left) > 200 && Color.green(left) < 50);
        assertTrue(Color.green(topRight) > 200 && Color.red(topRight) < 50);
    }
}
