/*
 * Provides a media store backed by an in-memory SQLite table, along with static helpers that fill
 * it with rows and real JPEG files. The tests check how GalleryUtil turns those rows into albums,
 * and how it turns an album into rows for the gallery's list. setUp registers MediaProvider under
 * MediaStore's authority before each test, so ContentResolver calls on MediaStore URIs land in its
 * table. The gallery and browser tests in other classes reuse the provider and these helpers.
 */
package com.melmemex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryUtilTest {

    /** The device's media store, as far as the gallery reads it: one table of images. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens a database held in memory with no file, so each
            // provider instance, and with it each test, starts empty.
            db = SQLiteDatabase.create(null);
            // The columns carry MediaStore's names, so the gallery's projections, selections and
            // sort orders work against this table unchanged.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The Uri is ignored, and every query goes to the one table without grouping.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the Uri that was passed in, as a content provider's
            // insert returns.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as image/jpeg, whatever the Uri.
            return "image/jpeg";
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /**
     * Returns seconds since the epoch at noon local time, days before today; minutes and seconds
     * keep their current values. Noon keeps the few seconds that tests subtract on the same day.
     */
    public static long noonOfDaysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTimeInMillis() / 1000L;
    }

    /**
     * Inserts one row per call, with DATE_ADDED in seconds as MediaStore stores it.
     */
    public static void insertPhoto(Context context, String path, int bucketId, String bucketName, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A small real JPEG at path, so that the gallery can decode it. */
    public static File writeJpeg(File file, int color) throws IOException {
        // A 16 by 12 bitmap filled with one colour keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds, each advancing the looper 20 ms and sleeping 10 ms. If the
        // condition never holds it returns silently, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void albumsAndDayRowsComeFromTheMediaStore() {
        // Five camera photos one second apart, with c0 the newest.
        for (int i = 0; i < 5; i++) {
            insertPhoto(context, "/sdcard/DCIM/Camera/c" + i + ".jpg", 7, "Camera", noonOfDaysAgo(0) - i);
        }
        // One screenshot from two days ago, in bucket 9.
        insertPhoto(context, "/sdcard/Pictures/s0.jpg", 9, "Screenshots", noonOfDaysAgo(2));

        List<GalleryUtil.BucketInfo> buckets = GalleryUtil.getPhotos(context.getContentResolver());

        // The list holds an "all photos" entry first, then one entry per bucket.
        assertEquals(3, buckets.size());
        GalleryUtil.BucketInfo all = buckets.get(0);
        assertEquals(GalleryDataServer.ALL_PHOTO_BUCKET_ID, all.bucket_id);
        assertEquals(6, all.count);
        // The "all photos" thumbnail is the newest photo, c0.
        assertEquals("/sdcard/DCIM/Camera/c0.jpg", all.thumb_data);
        assertEquals("Camera", buckets.get(1).bucket_display_name);
        assertEquals(5, buckets.get(1).innerItem.size());
        assertEquals("Screenshots", buckets.get(2).bucket_display_name);
        assertEquals(9, buckets.get(2).innerItem.get(0)._bucket_id);

        // Today: a date line, a row of four and a row of one; two days ago: a date line and one.
        ArrayList<ArrayList<GalleryUtil.PhotoInfo>> rows = GalleryUtil
                .FormatePhotoInfoListFromSplitedListForAdapter(GalleryUtil.SplitPhotoInfoListByDate(all.innerItem));
        assertEquals(5, rows.size());
        assertTrue(GalleryUtil.IsPhotoDateInfoLine(rows.get(0)));
        assertEquals(4, rows.get(1).size());
        assertEquals(1, rows.get(2).size());
        assertTrue(GalleryUtil.IsPhotoDateInfoLine(rows.get(3)));
        assertEquals("/sdcard/Pictures/s0.jpg", rows.get(4).get(0)._data);
    }

    @Test
    public void noPhotosGiveNoAlbums() {
        // An empty store gives an empty list, not even an "all photos" entry.
        assertTrue(GalleryUtil.getPhotos(context.getContentResolver()).isEmpty());
    }
}
