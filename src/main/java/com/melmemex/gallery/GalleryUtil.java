/*
 * Queries the media store for images, newest first, and builds buckets in one pass over the
 * cursor. The result is an all-photos bucket plus one bucket per album, in the order of each
 * album's newest photo. For the list screen, a bucket's photos go through SplitPhotoInfoListByDate
 * and then FormatePhotoInfoListFromSplitedListForAdapter. That yields rows where a single
 * PhotoDateInfo marks a day header and the other rows hold up to four photos; IsPhotoDateInfoLine
 * tells them apart. The instance keeps only the application context, used for date text and Glide
 * loads.
 */
package com.melmemex.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the albums (buckets) and photos of the device's media store, and groups photos by day
 * for the gallery's list.
 */
public class GalleryUtil {
    /** Photos in one adapter row, matching the four-column grid of PhotoParentLayoutViewHolder. */
    private static final int PHOTOS_PER_ROW = 4;

    /**
     * Columns read for each photo; the bucket name is read only when an album is first met.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED};

    /**
     * Created by the first getInstance; later calls ignore their context and return it.
     */
    private static GalleryUtil sInstance = null;

    /**
     * Application context, so the singleton holds no activity.
     */
    private final Context mContext;

    /** One photo of the media store; date_added is in seconds, as the media store keeps it. */
    public static class PhotoInfo {
        public int _id;
        public String _data;
        public int _bucket_id;
        public long date_added;
    }

    /** The header line of one day in the gallery's list; only its date_added is read. */
    public static class PhotoDateInfo extends PhotoInfo {
    }

    /** One album, its photos newest first. */
    public static class BucketInfo {
        public int bucket_id;
        public String bucket_display_name;
        /**
         * For buckets built by getPhotos, thumb_data is the newest photo's path and count equals
         * innerItem's size.
         */
        public String thumb_data;
        public int count;
        public List<PhotoInfo> innerItem = new ArrayList<PhotoInfo>();
    }

    private GalleryUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GalleryUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalleryUtil(context);
        }
        return sInstance;
    }

    /**
     * Loads all photos of the media store, newest first: the "All photos" bucket first, then one
     * bucket per album. Returns an empty list when there are none.
     */
    public static ArrayList<BucketInfo> getPhotos(ContentResolver resolver) {
        ArrayList<BucketInfo> buckets = new ArrayList<BucketInfo>();
        BucketInfo all = new BucketInfo();
        all.bucket_id = GalleryDataServer.ALL_PHOTO_BUCKET_ID;
        all.bucket_display_name = GalleryDataServer.ALL_PHOTO_BUCKET_NAME;
        // LinkedHashMap keeps albums in first-seen order, which under the DESC sort is the order
        // of each album's newest photo.
        Map<Integer, BucketInfo> albums = new LinkedHashMap<Integer, BucketInfo>();

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list, the same as having no photos.
        if (cursor == null) {
            return buckets;
        }
        try {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            while (cursor.moveToNext()) {
                PhotoInfo photo = new PhotoInfo();
                photo._id = cursor.getInt(idIndex);
                photo._data = cursor.getString(dataIndex);
                photo._bucket_id = cursor.getInt(bucketIdIndex);
                photo.date_added = cursor.getLong(dateIndex);
                // Rows without a file path are skipped, so they appear in neither the album nor
                // the all bucket and are not counted.
                if (photo._data == null) {
                    continue;
                }
                BucketInfo album = albums.get(photo._bucket_id);
                if (album == null) {
                    album = new BucketInfo();
                    album.bucket_id = photo._bucket_id;
                    album.bucket_display_name = cursor.getString(bucketNameIndex);
                    album.thumb_data = photo._data;
                    albums.put(photo._bucket_id, album);
                }
                album.innerItem.add(photo);
                album.count++;
                if (all.thumb_data == null) {
                    all.thumb_data = photo._data;
                }
                all.innerItem.add(photo);
                all.count++;
            }
        } finally {
            cursor.close();
        }
        // With no photos at all, not even the all bucket is returned, so callers see an empty
        // list.
        if (all.count > 0) {
            buckets.add(all);
            buckets.addAll(albums.values());
        }
        return buckets;
    }

    /**
     * Splits a list of photos, newest first, into runs of photos taken on the same day.
     */
    public static ArrayList<ArrayList<PhotoInfo>> SplitPhotoInfoListByDate(List<PhotoInfo> photos) {
        ArrayList<ArrayList<PhotoInfo>> days = new ArrayList<ArrayList<PhotoInfo>>();
        if (photos == null) {
            return days;
        }
        Calendar calendar = Calendar.getInstance();
        int lastDay = -1;
        ArrayList<PhotoInfo> day = null;
        for (PhotoInfo photo : photos) {
            // date_added is in seconds, so it is multiplied by 1000 for millis; the day is taken
            // in the device's time zone.
            calendar.setTimeInMillis(photo.date_added * 1000L);
            // Gives one number per local day: day D of year Y becomes Y * 1000 + D, for example Y
            // * 1000 + 36 for day 36. Day of year never reaches 1000, so two days never share a
            // key.
            int key = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            // Only neighbouring photos are grouped, so the input must be sorted by date. A photo
            // out of order starts a new run even if its day appeared before.
            if (day == null || key != lastDay) {
                day = new ArrayList<PhotoInfo>();
                days.add(day);
                lastDay = key;
            }
            day.add(photo);
        }
        return days;
    }

    /**
     * Turns the runs of each day into the adapter's rows: a date line, then rows of up to four
     * photos.
     */
    public static ArrayList<ArrayList<PhotoInfo>> FormatePhotoInfoListFromSplitedListForAdapter(
            ArrayList<ArrayList<PhotoInfo>> days) {
        ArrayList<ArrayList<PhotoInfo>> rows = new ArrayList<ArrayList<PhotoInfo>>();
        for (ArrayList<PhotoInfo> day : days) {
            // Empty runs are skipped, so no header row is made without photos.
            if (day.isEmpty()) {
                continue;
            }
            PhotoDateInfo date = new PhotoDateInfo();
            // The header carries the time of the run's first, newest photo, and no path or id.
            date.date_added = day.get(0).date_added;
            ArrayList<PhotoInfo> dateLine = new ArrayList<PhotoInfo>();
            dateLine.add(date);
            rows.add(dateLine);
            for (int i = 0; i < day.size(); i += PHOTOS_PER_ROW) {
                // Each subList is copied into its own list. For example, 10 photos give rows of 4,
                // 4 and 2.
                rows.add(new ArrayList<PhotoInfo>(day.subList(i, Math.min(i + PHOTOS_PER_ROW, day.size()))));
            }
        }
        return rows;
    }

    public static boolean IsPhotoDateInfoLine(ArrayList<PhotoInfo> line) {
        // A header row is exactly one PhotoDateInfo; a photo row holding one plain PhotoInfo is
        // not a header.
        return line != null && line.size() == 1 && line.get(0) instanceof PhotoDateInfo;
    }

    public String getDateStrFromTime(long timeMillis) {
        // Uses the default locale's medium date style. The argument is in milliseconds, so a
        // PhotoInfo's date_added must be multiplied by 1000 first.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeMillis));
    }

    public void loadBitmap(String url, ImageView imageView, Bitmap defaultBmp) {
        // centerCrop fills the view, cutting the edges of photos with a different aspect.
        RequestOptions options = new RequestOptions().centerCrop();
        if (defaultBmp != null) {
            // The default bitmap shows while loading; without one, no placeholder is set.
            options = options.placeholder(new BitmapDrawable(mContext.getResources(), defaultBmp));
        }
        Glide.with(mContext).asBitmap().load(url).apply(options).into(imageView);
    }
}
