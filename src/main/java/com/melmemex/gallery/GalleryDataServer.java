package com.melmemex.gallery;

import android.content.Context;

import com.melmemex.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Photo data manager, responsible for loading and refreshing data,
 * vending photo gallery information for clients, implemented
 * in singleton pattern.
 */
public class GalleryDataServer {
    public static final String ALL_PHOTO_BUCKET_NAME = "All photos";
    /**
     * A negative id marks the synthetic all-photos bucket; it is matched together with its display
     * name in getCustomBucket.
     */
    public static final int ALL_PHOTO_BUCKET_ID = -0x1001;

    public interface OnRefreshCompleteListener {
        public void OnRefreshCompleted(GalleryDataServer datasBuckets);
    }

    private static GalleryDataServer mGalleryDataServer = null;

    private ArrayList<OnRefreshCompleteListener> mClients = null;
    private List<GalleryUtil.BucketInfo> mDataBuckets = null;
    private Context mContext = null;

    private GalleryDataServer(Context context) {
        // The application context is stored so the singleton does not keep an activity alive.
        mContext = context.getApplicationContext();
        mClients = new ArrayList<OnRefreshCompleteListener>();
    }

    /**
     * Gets a singleton instance.
     *
     * @param context Context.
     * @return A GalleryDataServer instance.
     */
    public static GalleryDataServer getInstance(Context context) {
        // Not synchronized, so the first call should come from one thread, normally the main
        // thread.
        if (null == mGalleryDataServer) {
            mGalleryDataServer = new GalleryDataServer(context);
        }
        return mGalleryDataServer;
    }

    /**
     * Gets the loaded buckets list.
     *
     * @return A buckets list, or null if data has not been loaded yet.
     */
    public List<GalleryUtil.BucketInfo> getDataBuckets() {
        return mDataBuckets;
    }

    /**
     * Gets a bucket of specific id.
     *
     * @param bucketId Bucket id.
     * @return A bucket info of related id, or null if none matches.
     */
    public GalleryUtil.BucketInfo getBucket(int bucketId) {
        GalleryUtil.BucketInfo bucketReq = null;
        // Throws if called before the first refresh completes, since mDataBuckets is still null
        // then; getCustomBucket checks for this.
        for (GalleryUtil.BucketInfo bucket : mDataBuckets) {
            if (bucketId == bucket.bucket_id) {
                bucketReq = bucket;
                break;
            }
        }
        return bucketReq;
    }

    /**
     * Gets "All photos" bucket.
     *
     * @return The "All photos" bucket, or null if it is not found.
     */
    public GalleryUtil.BucketInfo getCustomBucket() {
        GalleryUtil.BucketInfo bucketReq = null;
        if (null != mDataBuckets) {
            for (GalleryUtil.BucketInfo bucket : mDataBuckets) {
                if (bucket.bucket_id == ALL_PHOTO_BUCKET_ID && ALL_PHOTO_BUCKET_NAME.equals(bucket.bucket_display_name)) {
                    bucketReq = bucket;
                    break;
                }
            }
        }
        return bucketReq;
    }

    /**
     * Remove all clients.
     */
    public void removeAllClients() {
        mClients.clear();
    }

    /**
     * Remove a special client.
     *
     * @param listener {@link OnRefreshCompleteListener}
     */
    public void removeClient(OnRefreshCompleteListener listener) {
        mClients.remove(listener);
    }

    /**
     * Reloads the buckets in the background and notifies clients when done.
     */
    public void refreshData() {
        new RefreshAsyncTask().execute();
    }

    /**
     * Add a listener for clients to notify own photo data had
     * been refreshed.
     *
     * @param client The listener to add.
     */
    public void addClientListener(OnRefreshCompleteListener client) {
        // A null client passes this check and is added every time; onPostExecute skips nulls when
        // notifying.
        if (null == client || !mClients.contains(client)) {
            mClients.add(client);
        }
    }

    /**
     * An asynctask used to load photo data and notify clients.
     */
    private class RefreshAsyncTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            LogUtil.startLogTime("bug");
            // Assigned on the background thread; readers on the main thread may see the old list
            // until onPostExecute runs.
            mDataBuckets = GalleryUtil.getPhotos(mContext.getContentResolver());
            LogUtil.stopLogTime("bug");
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs on the main thread, so listeners may touch views; a listener that adds or
            // removes clients while being notified would break this iteration.
            for (OnRefreshCompleteListener l : mClients) {
                if (null != l) {
                    // Passes the shared singleton, not this task's result, which is always null.
                    l.OnRefreshCompleted(mGalleryDataServer);
                }
            }
        }
    }
}
