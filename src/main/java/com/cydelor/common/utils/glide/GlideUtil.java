/*
 * Loads one image url into a Bitmap and reports it through a Callback, using Glide for fetching
 * and its own static caches for reuse. For an http url, download() asks BitmapServerUtil for a
 * resized variant, fetches it as a file and falls back to the original url if it fails. Any other
 * string is handed to Glide as a local bitmap load. Downloaded files are decoded on a worker
 * thread and delivered on the main thread. The url-to-file map, the decoded-bitmap cache and the
 * preference flags are static and shared by all instances. Set the url, options and callback
 * before calling download().
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class GlideUtil {

    /**
     * Decode and override size. Because it is static, once one instance on a narrow screen lowers
     * it to 640, every later instance keeps 640.
     */
    private static int mWidth = 1024;
    private static int mHeight = 1024;

    private GlideUtil(Context context) {
        mContext = context;
        // Field initializers run before this body, so this instance's options were built with 1024
        // and need the override reset. Later instances are built with 640 already and skip this
        // block.
        if (mWidth == 1024 && mHeight == 1024){
            if (UIUtils.getScreenWidth(context) <= 480){
                mWidth = 640;
                mHeight = 640;
                mRequestOptions.override(mWidth,mHeight);
            }
        }

        // Created by the first instance and reused by every later one.
        if(sSharedPreferences == null){
            sSharedPreferences = context.getSharedPreferences("ufoto_glide",Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences sSharedPreferences;
    private final String TAG = "Glide";
    private final String CACHE_NAME = "ufoto_glide";
    /**
     * The url as the caller gave it. Callbacks report this value and getCacheKey() is built from
     * it, even when a resized variant is the one downloaded.
     */
    private String mUrl;

    /**
     * <url,bitmapPath>
     */
    private final static Map<String, String> mCacheMap = new HashMap();
    /**
     * Decoded bitmaps keyed by file path, bounded at 5,000,000 bytes. For example, a 640x640
     * ARGB_8888 bitmap takes 2560 row bytes x 640 rows = 1,638,400 bytes, so three fit.
     */
    private static final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>(5000000) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in bytes rather than number of items.
            return getBitmapSize(key,bitmap);
        }

        protected int getBitmapSize(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    /**
     * The pending download; any result whose target no longer equals this field is dropped.
     */
    private SimpleTarget<File> mTarget;
    private Callback mCallback;
    /**
     * Used by every network download of this instance. Glide's memory cache is skipped, and
     * decoded bitmaps are kept in mBitmapCache.
     */
    private final RequestOptions mRequestOptions = new RequestOptions()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(true)
            .dontAnimate()
            .override(mWidth,mHeight);
    private BitmapServerUtil.Scale mScaleType = null;
    private BitmapServerUtil.Type mType = BitmapServerUtil.Type.WEBP;
    private Context mContext;

    /**
     * Always returns a new instance; only the static fields are shared.
     */
    public static GlideUtil getInstance(Context context) {
        return new GlideUtil(context);
    }

    public GlideUtil setScaleType(BitmapServerUtil.Scale type) {
        mScaleType = type;
        return this;
    }

    public GlideUtil setType(BitmapServerUtil.Type type) {
        mType = type;
        return this;
    }

    public GlideUtil setImageUrl(String url) {
        mUrl = url;
        return this;
    }

    public GlideUtil addListener(Callback callback){
        mCallback = callback;
        return this;
    }

    /**
     * An empty url fails at once through the callback. Otherwise the pending download is cancelled
     * first, so its late result is dropped.
     */
    public void download() {
        if (!TextUtils.isEmpty(mUrl)){
            cancel();
            if (mUrl.toLowerCase().startsWith("http")){
                String url;
                // An explicit scale type takes precedence. Otherwise screens 480 wide or less get
                // a 640x640 WEBP variant, and other screens get a size BitmapServerUtil picks from
                // the context.
                if (mScaleType != null){
                    url = BitmapServerUtil.getResizeBitmapUri(mUrl, mScaleType, mType);
                }else{
                    if (UIUtils.getScreenWidth(mContext) <= 480){
                        url = BitmapServerUtil.getResizeBitmapUri(mUrl, BitmapServerUtil.Scale.C_640_640, BitmapServerUtil.Type.WEBP);
                    }else{
                        url = BitmapServerUtil.getResizeBitmapUri(mUrl,mContext);
                    }
                }

                // Goes straight to the original when there is no distinct variant or the
                // preference flag for this url is set; otherwise the variant is tried first with
                // the original as fallback. In the direct case the same url is listed twice, so a
                // failure fetches it a second time.
                if (TextUtils.isEmpty(url) || url.equals(mUrl) || sSharedPreferences.getBoolean(getCacheKey(),false)){
                    downloadBitmap(0,mUrl,mUrl);
                }else{
                    downloadBitmap(0,url,mUrl);
                }
            }else{
                // Any non-http string, such as a file path, goes to Glide's bitmap loader.
                decodeLocalBitmap(mUrl);
            }
        }else{
            if (mCallback != null){
                mCallback.onLoadFailed();
            }
        }
    }

    private void decodeLocalBitmap(final String url){
        // Cloned so that turning off the disk cache for this local load leaves the shared network
        // options unchanged.
        RequestOptions requestOptions = mRequestOptions.clone();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Log.d(TAG,String.format("onResourceReady:%s",url));
                if (resource == null || resource.isRecycled()){
                    if (mCallback != null){
                        mCallback.onLoadFailed();
                    }
                }else {
                    if (mCallback != null){
                        mCallback.onResourceReady(resource, mUrl);
                    }
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Log.d(TAG,String.format("onLoadFailed:%s",url));
                if (mCallback != null){
                    mCallback.onLoadFailed();
                }
            }
        };

        Glide.with(mContext)
                .asBitmap()
                .load(mUrl)
                .apply(requestOptions)
                .into(target);
    }

    /**
     * Returns the bitmap for a file path from mBitmapCache, or decodes it at mWidth x mHeight and
     * caches it. Any exception or OutOfMemoryError yields null instead of propagating. For a
     * finished download this runs on a worker thread; for a cache hit in downloadBitmap it runs on
     * the caller's thread.
     */
    private Bitmap decodeCacheBitmap(String path){
        Log.d(TAG,String.format("decodeCacheBitmap:%s",path));
        long time = System.currentTimeMillis();
        Bitmap bitmap = null;
        try {
            bitmap = mBitmapCache.get(path);
            if (bitmap == null || bitmap.isRecycled()){
                bitmap = BitmapUtils.decodeBitmap(path, mWidth, mHeight);
                if (bitmap != null && !bitmap.isRecycled()){
                    mBitmapCache.put(path,bitmap);
                }else{
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            bitmap = null;
        }finally {
            Log.d("BitmapUtils",String.format("decodeCacheBitmap:%d",System.currentTimeMillis()-time));
        }
        return bitmap;
    }

    /**
     * Tries urls[index] and, on failure, calls itself with index + 1, so the urls are attempted in
     * order until one decodes or the list runs out. Before each attempt, every url in the list is
     * checked against mCacheMap, and the first whose cached file still decodes is delivered
     * synchronously. For example, with (variant, original) and only the original cached, the
     * original is shown with no network request.
     */
    private void downloadBitmap( final int index,final String... urls){
        boolean flag = false;
        Bitmap bitmap = null;
        for (String url : urls) {
            if (mCacheMap.containsKey(url)){
                bitmap = decodeCacheBitmap(mCacheMap.get(url));
                if (bitmap != null && !bitmap.isRecycled()){
                    Log.d(TAG,String.format("Bitmap from cache:%s",url));
                    flag = true;
                    if (mCallback != null){
                        mCallback.onResourceReady(bitmap, mUrl);
                    }
                    break;
                }
            }
        }

        if (flag){
            return;
        }

        // Past the last url every attempt has failed, so the callback gets onLoadFailed.
        if (urls == null || urls.length <= index){
            if (mCallback != null){
                mCallback.onLoadFailed();
            }
        }else{
            Log.d(TAG,String.format("downloadBitmap:%s",urls[index]));
            mTarget = new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    Log.d(TAG,String.format("onResourceReady:%s",urls[index]));
                    // Marks the original url under getCacheKey() once it has downloaded, so later
                    // download() calls with that key skip the resized variant.
                    if (urls[index].equals(mUrl)){
                        sSharedPreferences.edit().putBoolean(getCacheKey(),true).apply();
                    }
                    if (resource == null || !resource.exists()){
                        downloadBitmap(index+1,urls);
                    }else{
                        final String absolutePath = resource.getAbsolutePath();
                        final SimpleTarget<File> target = this;
                        // Decoding moves off the main thread, and the result is posted back to the
                        // main thread, where the callback runs.
                        UIUtils.postToSub(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = decodeCacheBitmap(absolutePath);
                                UIUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the result if cancel() or a newer download
                                        // replaced this target in the meantime.
                                        if (mTarget != target){
                                            return;
                                        }
                                        if (bitmap == null || bitmap.isRecycled()){
                                            downloadBitmap(index+1,urls);
                                        }else{
                                            // This is the only place entries are added, so
                                            // mCacheMap only points at files that decoded at least
                                            // once.
                                            mCacheMap.put(urls[index],absolutePath);
                                            if (mCallback != null){
                                                mCallback.onResourceReady(bitmap, mUrl);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    Log.d(TAG,String.format("onLoadFailed:%s",urls[index]));
                    // Glide starts and clears no load inside its own callback: the next url waits for it to end
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                            downloadBitmap(index+1,urls);
                        }
                    });
                }
            };
            // downloadOnly hands the fetched file to mTarget instead of a decoded image.
            Glide.with(mContext).load(urls[index]).apply(mRequestOptions).downloadOnly(mTarget);
        }
    }

    /**
     * Clearing mTarget also makes any decode still in flight fail the identity check and be
     * discarded.
     */
    public void cancel(){
        if (mTarget != null){
            Glide.with(mContext).clear(mTarget);
            mTarget = null;
        }
    }

    /**
     * Preference key made of the url's last 100 characters; for example, a 130-character url keeps
     * characters 30 to 129. Two urls with the same ending therefore share one flag.
     */
    private String getCacheKey(){
        if (TextUtils.isEmpty(mUrl)){
            return null;
        }else{
            String cacheKey = mUrl;
            if (cacheKey.length() > 100){
                cacheKey = cacheKey.substring(cacheKey.length()-100,cacheKey.length());
            }
            return cacheKey;
        }
    }

    /**
     * The url argument is always the caller's original url, never the resized variant.
     */
    public interface Callback{
        void onResourceReady(Bitmap resource, String url);
        void onLoadFailed();
    }
}
