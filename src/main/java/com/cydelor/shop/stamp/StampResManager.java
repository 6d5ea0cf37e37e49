/*
 * Prepares on-disk folders for a stamp category and downloads category and stamp thumbnails.
 * getCateStampsUrl asks ThumbMapManager for the category's remote image list. On success it builds
 * the folder tree under category.mRoot, then forwards the list to the caller. The tree holds
 * config.json, one numbered folder per stamp, a url list and per-stamp url marker files. Thumbnail
 * downloads run as DownloadThumbTask on the class's own bounded THREAD_POOL_EXECUTOR, trying a
 * screen-width resized URL first and then the original. One shared instance comes from
 * getInstance, and downloadTasks is state shared by downloadStampThumb and cancelDownStamp.
 */
package com.cydelor.shop.stamp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.fresbo.thumb.async.AsyncTask;
import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampResManager {

    private static final String TAG = StampResManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads; the constructor is private, so every caller shares
     * this instance and its downloadTasks map.
     */
    private static StampResManager ourInstance = new StampResManager();

    public static StampResManager getInstance() {
        return ourInstance;
    }

    private StampResManager() {
    }

    ThumbMapManager thumbMapManager = ThumbMapManager.getInstance();

    public void getCateStampsUrl(Context context, final StampCategory category, final ThumbMapManager.OnLoadThumbMapListener callback) {
        // Wraps the caller's listener so the folder tree is written before the caller hears of
        // success; on failure nothing is written to disk.
        ThumbMapManager.OnLoadThumbMapListener listener = new ThumbMapManager.OnLoadThumbMapListener() {
            @Override
            public void onLoadThumbMapSucceed(List<String> thumbPicName) {
                // 创建缓存文件夹
                createStampCategoryFile(category, thumbPicName);

                // 回调成功
                if (callback != null) {
                    callback.onLoadThumbMapSucceed(thumbPicName);
                }
            }

            @Override
            public void onLoadThumbMapFailed() {

                // 返回失败
                if (callback != null) {
                    callback.onLoadThumbMapFailed();
                }
            }
        };
        // The category's resource id selects the remote list; both forwarded callbacks are
        // null-checked, so a null callback still gets the folder setup on success.
        thumbMapManager.loadThumbMap(context, category.getResId(), listener);
    }


    //region Create File

    private void createStampCategoryFile(StampCategory category, List<String> thumbPicName) {
        // Only the root directory is made here and with mkdir, so its parent must already exist;
        // reload runs last so it sees the finished tree.
        File tempRec = new File(category.mRoot);
        if (!tempRec.exists()) {
            tempRec.mkdir();
        }
        // The config list and the numbered folders both come from the size of thumbPicName, so
        // entry i, folder i and line i of the url file refer to the same stamp.
        createConfigFile(category, thumbPicName.size());
        createStampsFolders(category, thumbPicName.size());
        createUrlListsFile(category, thumbPicName);

        // Runs after the numbered folders exist; each stamp's url marker file is compared with the
        // current remote name to decide whether cached content is kept.
        updateStampImageByUrlList(category, thumbPicName);
        category.reload();
    }

    /**
     * 创建素材根目录的配置文件
     */
    private void createConfigFile(StampCategory category, int count) {
        String name = category.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Capitalises the first letter only, e.g. "heart" becomes "Heart"; an empty or null name
        // returns earlier and no config.json is written.
        name = name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);

        JSONArray listArray = new JSONArray();
        for (int i = 0; i < count; i++) {
            // Zero-padded three-digit ids that match the folder names, so count 3 gives "000",
            // "001", "002"; ids past 999 grow to four digits.
            listArray.put(String.format("%03d", i));
        }
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("list", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            // Write failures are caught and ignored, so a missing or empty config.json is the only
            // trace of them.
            fos = new FileOutputStream(new File(category.mRoot + "/config.json"));
            fos.write(object.toString().getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            CommonUtil.closeSilently(fos);
        }
    }


    /**
     * 依据元素数量创建文件夹
     */
    private void createStampsFolders(StampCategory category, int count) {
        File temp;
        for (int i = 0; i < count; i++) {
            // Same %03d naming as the config list; folders that already exist are left as they
            // are.
            temp = new File(String.format("%s/%03d", category.mRoot, i));
            temp.mkdir();
        }
    }


    /**
     * 依据 remote 的图片列表创建 url
     */
    private void createUrlListsFile(StampCategory category, List<String> thumb) {
        StringBuilder builder = new StringBuilder();
        for (String res : thumb) {
            // One remote entry per line, in the same order as the numbered folders.
            builder.append(res + "\n");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(category.mRoot + "/url"));
            fos.write(builder.toString().getBytes());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NullPointerException e) {
        } finally {
            CommonUtil.closeSilently(fos);
        }
    }

    private void updateStampImageByUrlList(StampCategory category, List<String> thumbPicName) {
        for (int i = 0; i < thumbPicName.size(); i++) {
            String stampName = String.format("%03d", i);
            File localStampFolder = new File(category.mRoot + "/" + stampName + "/");
            File urlFolder = new File(category.mRoot + "/" + stampName + "/url/");
            // The marker is named after the text following the last slash of the remote entry,
            // e.g. ".../pack/b.png" gives mRoot/000/url/b.png; with no slash the whole entry is
            // used.
            File urlFile = new File(urlFolder.getAbsolutePath() + "/" + thumbPicName.get(i).substring(thumbPicName.get(i).lastIndexOf("/") + 1));

            try {
                // First run for this stamp: create the url folder and an empty marker without
                // touching anything else in the stamp folder.
                if (!urlFolder.exists()) {
                    urlFolder.mkdirs();
                    urlFile.createNewFile();
                } else if (!urlFile.exists()) {
                    //删除文件夹重新下载
                    Log.d("StampError", "delete change folder:" + stampName);
                    // The url folder exists but has no marker for the current name, so the remote
                    // image changed; everything in the stamp folder, old url folder included, is
                    // deleted before a fresh marker is made.
                    File[] list = localStampFolder.listFiles();
                    for (File file : list) {
                        deleteFileRecursion(file);
                    }
                    urlFolder.mkdirs();
                    urlFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion


    public void downloadCategoryThumb(StampCategory category, final OnThumbDownloadCallback callback) {
        // mkdirs also creates missing parents; the thumbnail always goes to thumb.png under the
        // root, replacing any earlier copy.
        File file = new File(category.mRoot);
        if (!file.exists()) {
            file.mkdirs();
        }
        String tempPath = category.mRoot + "/thumb.png";
        new DownloadThumbTask(category.getThumbNetUrl(), tempPath, callback).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }


    HashMap<String, DownloadThumbTask> downloadTasks = null;

    public void cancelDownStamp() {
        // Only tasks not yet FINISHED are flagged; the map is then dropped so a later
        // downloadStampThumb starts with a new one.
        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (String path : downloadTasks.keySet()) {
                DownloadThumbTask task = downloadTasks.get(path);
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    // Sets a flag that runInBackground reads once before starting, so a task
                    // already downloading runs to the end and still reports its result.
                    task.cancelTask();
                }
            }

            downloadTasks.clear();
            downloadTasks = null;
        }
    }


    public void downloadStampThumb(StampCategory category, Stamp stamp, OnThumbDownloadCallback callback) {
        File stampFile = new File(stamp.mRoot);
        if (!stampFile.exists()) {
            stampFile.mkdir();
        }
        String localPath = stamp.mRoot + "/stamp.png";

        // Each call starts a new map holding just this stamp's task, and that map is what
        // cancelDownStamp later walks.
        downloadTasks = new HashMap<String, DownloadThumbTask>();

        if (downloadTasks.get(localPath) == null) {
            DownloadThumbTask downloadThumbTask = new DownloadThumbTask(category.getStampUrl(stamp), localPath, callback);
            downloadTasks.put(localPath, downloadThumbTask);
            downloadThumbTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }

    }

    //region load thumb , Asyntask
    private class DownloadThumbTask extends AsyncTask<Object, Object, Boolean> {

        private boolean isCancel;

        public void cancelTask() {
            isCancel = true;
        }

        private OnThumbDownloadCallback mCallback;
        private String mDownloadPath = "";
        private String mDownloadUrl = "";

        public DownloadThumbTask(String url, String path, OnThumbDownloadCallback callback) {
            mDownloadPath = path;
            mDownloadUrl = url;
            mCallback = callback;
        }

        /**
         * Returns false without network work if cancelled; otherwise true only when one of the
         * downloads wrote the file.
         */
        @Override
        protected Boolean runInBackground(Object[] params) {
            if (isCancel) {
                return false;
            }
            String stampDownUrl = BitmapServerUtil.getResizeBitmapUri(mDownloadUrl, ScreenSizeUtil.getScreenWidth());
            LogUtil.logV("BitmapServerUtil", "Stamp downloadResizeBitmap:" + stampDownUrl);

            boolean isDownloaded = downloadThumb(stampDownUrl, mDownloadPath);
            // Falls back only when the resized download failed and the original URL is non-empty
            // and differs from it, so the same URL is never tried twice.
            if (!isDownloaded && !TextUtils.isEmpty(mDownloadUrl) && !mDownloadUrl.equals(stampDownUrl)) {
                LogUtil.logV("BitmapServerUtil", "Stamp downloadResizeBitmap failed downloadOriginThumb:" + mDownloadUrl);
                isDownloaded = downloadThumb(mDownloadUrl, mDownloadPath);
            }
            return isDownloaded;
        }

        @Override
        protected void onResult(Boolean result) {
            super.onResult(result);
            // mCallback is not null-checked, so callers of both download methods must pass a
            // non-null callback.
            mCallback.onThumbDownloadCallback(result);
        }
    }

    /**
     * The target file is created empty before downloading, so a later call with the same filePath
     * skips the download even if this one failed.
     */
    private void loadStampThumbTask(final Context context, final String url, final String dirPath, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        downloadThumb(url, filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private boolean downloadThumb(String urlString, String path) {

        String file = path;
        HttpURLConnection urlConnection = null;
        boolean result = false;
        FileOutputStream fos = null;
        InputStream in = null;

        // An empty url or path returns false at once, without opening a connection.
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Both the connect phase and each read are bounded by the same timeout.
            urlConnection.setConnectTimeout(9 * 1000);    //设置连接超时时间
            urlConnection.setReadTimeout(9 * 1000);
            urlConnection.connect();

            // Only HTTP 200 counts as success; any other status falls through to the false
            // returned at the end.
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                in = urlConnection.getInputStream();
                fos = new FileOutputStream(new File(file));

                byte[] buffer = new byte[4096];
                int len = 0;
                // Copies the body in 4 KB chunks until end of stream; the file is opened only
                // after the status check, so a non-200 reply leaves an existing file untouched.
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                result = true;
                return result;
            }
        } catch (Exception e) {
            result = false;
            return result;
        } finally {
            CommonUtil.closeSilently(fos);
            CommonUtil.closeSilently(in);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

//endregion

    private void deleteFileRecursion(File file) {
        // Depth-first: children are removed first because a directory can only be deleted once it
        // is empty.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (File f : files) {
                    deleteFileRecursion(f);
                }
                file.delete();
            }
        }
    }

    //region Thread pool
    private static final int CORE_POOL_SIZE = 5;
    /**
     * With the 20-slot queue, threads beyond the five core ones start only once the queue is full,
     * up to 128, and those extra threads stop after one idle second.
     */
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    /**
     * Threads are named "AsyncTask #1", "AsyncTask #2" and so on from a counter shared by the
     * whole pool.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(20);

    /**
     * When 128 threads are busy and 20 tasks wait, the oldest waiting task is discarded, so that
     * task's callback is never called.
     */
    public static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    //endregion

    public interface OnThumbDownloadCallback {
        /**
         * Receives true only when the image was fully written to the local path.
         */
        void onThumbDownloadCallback(boolean isDownloaded);
    }

    /**
     * Character count of the fixed prefix string, computed once when the class loads.
     */
    public static final int NO_PIC_LENGTH = "http://static.assets.example/".length();//不需要加入图片名的长度
}
