/*
 * Checks that BaseImageManager returns null for an empty camera folder and, once files exist,
 * returns the one with the latest modification time along with a decoded bitmap. The helper writes
 * small JPEGs and sets their times explicitly, so the order comes from the timestamps alone.
 */
package com.evvemex.facecam.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

import com.melmemex.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The camera's gallery thumbnail is the newest picture in the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class BaseImageManagerTest {

    /**
     * Writes a 64 by 48 JPEG into StorageUtil.DIRECTORY, creating the directory if needed, and
     * then sets its last-modified time to the given milliseconds, overriding the time of the
     * write.
     */
    private static File save(String name, long modified) throws Exception {
        File dir = new File(StorageUtil.DIRECTORY);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void newestPictureIsShown() throws Exception {
        // The folder is emptied first so files left by other tests cannot be the newest. listFiles
        // returns null when the folder is missing, hence the check.
        File[] earlier = new File(StorageUtil.DIRECTORY).listFiles();
        if (earlier != null) {
            for (File file : earlier) {
                file.delete();
            }
        }
        BaseImageManager manager = new BaseImageManager();
        // With no files, the result is null even though a null content resolver is passed.
        assertNull(manager.getLastImage(RuntimeEnvironment.getApplication(), null));

        // Names, write order and times disagree on purpose. IMG_0 is written last, but IMG_2 has
        // the largest time (3,000,000 against 2,000,000 and 1,000,000), so only a choice by
        // modification time picks IMG_2.
        save("IMG_1.jpg", 1_000_000L);
        File newest = save("IMG_2.jpg", 3_000_000L);
        save("IMG_0.jpg", 2_000_000L);

        BaseImage image = manager.getLastImage(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getContentResolver());
        assertNotNull(image);
        assertEquals(Uri.fromFile(newest), image.getUri());
        assertNotNull(image.getBitmap());
    }
}
