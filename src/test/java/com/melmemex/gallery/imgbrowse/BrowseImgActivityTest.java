/*
 * Fills the media store with three photos in one album and opens BrowseImgActivity on the
 * all-photos bucket at page 0. The test then jumps to the last page and checks the position label.
 * It reuses GalleryUtilTest's provider and helpers, and native graphics mode lets the written
 * JPEGs be decoded.
 */
package com.melmemex.gallery.imgbrowse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.TextView;

import com.cydelor.gallery.R;
import com.melmemex.gallery.GalleryDataServer;
import com.melmemex.gallery.GalleryUtilTest;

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
public class BrowseImgActivityTest {

    @Test
    public void pagesThroughTheAlbumsPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildContentProvider(GalleryUtilTest.MediaProvider.class).create(MediaStore.AUTHORITY);
        // A different colour for each photo keeps the three files distinct.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            File photo = GalleryUtilTest.writeJpeg(new File(app.getFilesDir(), "b" + i + ".jpg"), colors[i]);
            // The photos are one second apart, with b0 the newest.
            GalleryUtilTest.insertPhoto(app, photo.getPath(), 5, "Camera", GalleryUtilTest.noonOfDaysAgo(0) - i);
        }

        // KEY_IMG_LIST carries a bucket id rather than a list, and "index" is the page to start
        // on.
        Intent intent = new Intent(app, BrowseImgActivity.class)
                .putExtra(BrowseImgActivity.KEY_IMG_LIST, GalleryDataServer.ALL_PHOTO_BUCKET_ID)
                .putExtra("index", 0);
        final ActivityController<BrowseImgActivity> controller = Robolectric.buildActivity(BrowseImgActivity.class, intent).setup();
        final TouchViewPager pager = controller.get().findViewById(R.id.pager_img);
        // The adapter is set only after the photos have loaded, so the looper runs until it
        // exists.
        GalleryUtilTest.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());

        // Page 2 is the third photo in zero-based order; false turns off smooth scrolling, so the
        // change is immediate.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        TextView position = controller.get().findViewById(R.id.tv_image_position);
        // The label counts from one, so the last of three pages reads "3/3".
        assertEquals("3/3", position.getText().toString());
    }
}
