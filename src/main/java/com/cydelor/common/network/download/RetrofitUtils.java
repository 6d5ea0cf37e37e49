/*
 * Downloads files over HTTP into local paths through a lazily built shared Retrofit client whose
 * OkHttp chain includes ProgressInterceptor, then writes each response body to disk on a bounded
 * thread pool. downloadFile registers any progress listener by URL, enqueues the streaming call,
 * and on response hands the write to the pool. Outcomes reach FileDownloadListener on the main
 * thread through UIUtils.postToMain, with numeric codes. When the pool rejects work, the request
 * parameters are parked in a cache queue, and each finished download calls startCacheTask to
 * re-issue at most one parked download. The pool and timeout settings only matter before the first
 * download, because the client and pool are built once.
 */
package com.cydelor.common.network.download;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static final String TAG = "RetrofitUtils";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 9 threads. Threads beyond the core count are only created once
     * sPoolWorkQueue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Timeouts are in seconds and are read only when initRetrofit first builds the OkHttp client,
     * so later changes do not reach the existing client.
     */
    private static int mSecondsOfConnectTimeout = 60;
    private static int mSecondsOfReadTimeout = 60;

    /**
     * This capacity is fixed when initRetrofit creates sPoolWorkQueue. startCacheTask compares
     * against the current value, so it re-issues a parked download only while the queue has a free
     * slot.
     */
    private static int mSizeOfBlockingQueue = 128;

    /**
     * Null until the first initRetrofit call. getWaitTaskCount and clearDownloadTask read and
     * clear the tasks waiting here for a pool thread.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue;

    /**
     * With 8 processors, min(7, 4) gives 4 core threads. With 2 processors, min(1, 4) gives 1,
     * which is raised to the floor of 2.
     */
    private static int mCorePoolSize = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private static Retrofit mRetrofit = null;

    private static Executor THREAD_POOL_EXECUTOR;

    /**
     * Holds downloads whose disk write the full pool refused. Entries are added on the main thread
     * and polled by startCacheTask from whichever thread finishes a download, so a concurrent
     * queue is used.
     */
    private static ConcurrentLinkedQueue<DownloadModel> mDownloadCacheQueue = new ConcurrentLinkedQueue<>();

    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on. The atomic counter keeps the
     * names distinct when threads are created concurrently.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Takes effect only if called before the first download, since initRetrofit creates the pool
     * once.
     */
    public static void setCorePoolSize(int corePoolSize) {
        RetrofitUtils.mCorePoolSize = corePoolSize;
    }

    public static void setSizeOfBlockingQueue(int sizeOfBlockingQueue) {
        RetrofitUtils.mSizeOfBlockingQueue = sizeOfBlockingQueue;
    }

    /**
     * Like setReadTimeout below, this only affects a client built after the call.
     */
    public static void setConnectTimeout(int seconds) {
        RetrofitUtils.mSecondsOfConnectTimeout = seconds;
    }

    public static void setReadTimeout(int seconds) {
        RetrofitUtils.mSecondsOfReadTimeout = seconds;
    }

    public static void getImageFromNet(String url, Callback<ResponseBody> callback) {
        RetrofitManager.getInstance().create(BaseService.class).getImage(url).enqueue(callback);
    }

    /**
     * Counts tasks still waiting for a pool thread, not the ones already running. Returns 0 before
     * the pool exists.
     */
    public static int getWaitTaskCount() {
        if (THREAD_POOL_EXECUTOR == null
                || sPoolWorkQueue == null) {
            return 0;
        } else {
            return sPoolWorkQueue.size();
        }
    }

    /**
     * Dropped write tasks never run, so their listeners get no callback and they never trigger
     * startCacheTask. Downloads already writing and entries in mDownloadCacheQueue are left alone.
     */
    public static void clearDownloadTask() {
        if (sPoolWorkQueue != null) {
            sPoolWorkQueue.clear();
        }
        LogUtils.d(TAG, "clear download task");
    }

    /**
     * 下载文件
     *
     * @param url          下载文件的url
     * @param fileSavePath 文件储存路径
     */
    public static void downloadFile(String url, String fileSavePath) {
        downloadFile(url, fileSavePath, (FileDownloadListener) null);
    }

    /**
     * 下载文件
     *
     * @param url              下载文件的url
     * @param fileSavePath     文件储存路径
     * @param downloadListener 回调
     */
    public static void downloadFile(String url, String fileSavePath, final FileDownloadListener downloadListener) {
        downloadFile(url, fileSavePath, downloadListener, null);
    }

    /**
     * 下载文件，可设置进度监听
     *
     * @param url              下载文件的url
     * @param fileSavePath     文件的路径
     * @param downloadListener 下载回调
     */
    public static void downloadFile(final String url, final String fileSavePath, final FileDownloadListener downloadListener, final DownloadProgressListener progressListener) {
        LogUtils.startLogTime("file");
        File file;
        //文件名和地址分割
        String fileName = FileUtils.getFileName(url);

        // A path ending in "/" is treated as a directory, and the name from
        // FileUtils.getFileName(url) is appended. Any other path is used as the full file name.
        // For example, "dir/" becomes "dir/" plus that name, while "dir/a.bin" is kept as is.
        if (fileSavePath.endsWith("/")) {
            file = new File(fileSavePath + fileName);
        } else {
            file = new File(fileSavePath);
        }

        //如果文件存在 终止下载
        if (file.exists()) {
            // Code 101 is reported synchronously on the caller's thread, not posted to main, and
            // no request is made, so an existing file is never overwritten.
            LogUtils.d(TAG, "file is exist , stop download");
            if (downloadListener != null) {
                downloadListener.onFail(url, 101, "file  is exist");
            }

            return;
        }
        // The file is not created here; FileUtils.createNewFile makes it later, on the pool
        // thread.
        final String filePath = file.getPath();


        // Registered by URL before the request, so ProgressInterceptor finds it when the response
        // arrives. Both callbacks remove it again.
        if (progressListener != null) {
            ProgressInterceptor.getInstance().addListener(url, progressListener);
        }
        //file 地址不存在 创建文件 并回调路劲

        Retrofit retrofit = initRetrofit(url, progressListener);
        // The catch below only covers building and enqueuing the call. Later failures arrive
        // through onFailure or inside the pool task.
        try {
            retrofit.create(BaseService.class).
                    downloadFile(url).
                    enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                            // The wrapped body already received its listener inside intercept.
                            // Removing the map entry here only stops later lookups for the same
                            // URL, not progress for this download.
                            ProgressInterceptor.getInstance().removeListener(url);
                            try {
                                // Retrofit on Android delivers callbacks on the main thread, so
                                // the blocking read of the streamed body and the file write are
                                // moved onto the pool.
                                THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-2xx statuses take the else branch, which reports the
                                        // HTTP status code and message.
                                        if (response.isSuccessful()) {
                                            LogUtils.d(TAG, "download : " + url);
                                            // A missing body or source is reported as 103, the
                                            // same code as a write failure.
                                            if (response.body() != null && response.body().source() != null) {
                                                BufferedSink sink = null;
                                                try {
                                                    // writeAll drains the whole network stream into the
                                                    // file. Because the call is @Streaming, the body was
                                                    // not buffered in memory beforehand.
                                                    sink = Okio.buffer(Okio.sink(FileUtils.createNewFile(filePath)));
                                                    sink.writeAll(response.body().source());
                                                    // Closing here, before success is reported, flushes
                                                    // the buffered bytes to the file.
                                                    sink.close();

                                                    LogUtils.d(TAG, "download success : " + url);
                                                    //保存到文件

                                                    if (downloadListener != null) {
                                                        UIUtils.postToMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                downloadListener.onSuccess(url);
                                                            }
                                                        });
                                                    }
                                                } catch (FileNotFoundException e) {
                                                    // On 102 the next cached task is started before the
                                                    // early return.
                                                    LogUtils.d(TAG, "cannot  find file: " + filePath + " , stop download");
                                                    // The partial file is removed so that a retry is not
                                                    // stopped by the file-exists check with 101.
                                                    FileUtils.deleteFile(filePath);
                                                    if (downloadListener != null) {
                                                        UIUtils.postToMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                downloadListener.onFail(url, 102, "create file fail!!!");
                                                            }
                                                        });
                                                        startCacheTask();
                                                        return;
                                                    }
                                                } catch (IOException e) {
                                                    // FileNotFoundException is an IOException, so it has
                                                    // to be caught first. Every other read or write
                                                    // failure lands here as 103.
                                                    e.printStackTrace();
                                                    LogUtils.d(TAG, "write file fail , stop download");
                                                    FileUtils.deleteFile(filePath);
                                                    if (downloadListener != null) {
                                                        UIUtils.postToMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                downloadListener.onFail(url, 103, "write file fail!!!");
                                                            }
                                                        });
                                                    }
                                                    startCacheTask();
                                                    return;
                                                } finally {
                                                    // Runs on every exit, including the early returns,
                                                    // so the sink is closed even when writeAll throws.
                                                    if (sink != null) {
                                                        try {
                                                            sink.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                            } else {
                                                if (downloadListener != null) {
                                                    UIUtils.postToMain(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            downloadListener.onFail(url, 103, "write file fail!!!");
                                                        }
                                                    });
                                                }
                                                startCacheTask();
                                                return;
                                            }

                                        } else {
                                            // For example, a 404 reaches the listener as
                                            // onFail(url, 404, message).
                                            LogUtils.d(TAG, "download file fail , reason :" + response.message());
                                            FileUtils.deleteFile(filePath);
                                            if (downloadListener != null) {
                                                UIUtils.postToMain(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        downloadListener.onFail(url, response.code(), response.message());
                                                    }
                                                });
                                            }
                                        }
                                        // Reached by the success path, by HTTP errors and by a 102
                                        // with no listener. The other branches call startCacheTask
                                        // themselves before returning, so each finished write
                                        // starts at most one parked download.
                                        startCacheTask();
                                    }
                                });
                            } catch (RejectedExecutionException e) {
                                // Thrown when all MAXIMUM_POOL_SIZE threads are busy and
                                // sPoolWorkQueue is full. Only the parameters are saved, so
                                // startCacheTask later repeats the whole HTTP request instead of
                                // reusing this body.
                                LogUtils.d(TAG, "download file fail , reason : RejectedExecutionException");
                                UIUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener gets no callback now and hears only from
                                        // the re-issued download, which also registers the
                                        // progress listener again.
                                        DownloadModel model = new DownloadModel();
                                        model.url = url;
                                        model.fileSavePath = fileSavePath;
                                        model.downloadListener = downloadListener;
                                        model.progressListener = progressListener;
                                        mDownloadCacheQueue.add(model);
                                        LogUtils.d(TAG, "add to cache :" + url);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, final Throwable throwable) {
                            ProgressInterceptor.getInstance().removeListener(url);
                            LogUtils.d(TAG, "download file fail , network error : " + throwable.toString());
                            // Code 201 carries the throwable's message. No file was created on
                            // this path, so nothing is deleted.
                            if (throwable != null) {
                                LogUtils.d(TAG, throwable.getMessage());
                                if (downloadListener != null) {
                                    UIUtils.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadListener.onFail(url, 201, throwable.getMessage());
                                        }
                                    });
                                }
                            }
                            // Called even when there is no listener, so a network failure still
                            // lets one parked download proceed.
                            startCacheTask();
                        }
                    });
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError during setup is reported as 302 on the caller's thread.
            // clearDownloadTask then drops every download still waiting for a pool thread.
            error.printStackTrace();
            if (downloadListener != null) {
                downloadListener.onFail(url, 302, "out of memory");
            }
            clearDownloadTask();
        }
    }

    /**
     * Re-issues the oldest parked download only when the work queue has a free slot. With capacity
     * 128, 127 waiting tasks pass (127 <= 127) and 128 do not. poll can still return null if
     * another thread emptied the queue after isEmpty, hence the null check.
     */
    private static void startCacheTask() {
        if (!mDownloadCacheQueue.isEmpty() && (getWaitTaskCount() <= mSizeOfBlockingQueue - 1)) {
            DownloadModel model = mDownloadCacheQueue.poll();
            if (model == null) {
                return;
            }
            // Goes through the full downloadFile path, so the file-exists check and listener
            // registration run again.
            downloadFile(model.url, model.fileSavePath, model.downloadListener, model.progressListener);
            LogUtils.d(TAG, "run task from cache :" + model.url);
        } else {
            LogUtils.d(TAG, "cache queue size : " + mDownloadCacheQueue.size() + "  waitTaskCount : " + getWaitTaskCount());
        }
    }

    /**
     * Builds the shared client, the Retrofit instance and the pool on first use, and returns the
     * cached Retrofit after that.
     */
    @NonNull
    private static Retrofit initRetrofit(String url, final DownloadProgressListener progressListener) {
        if (mRetrofit != null) {
            return mRetrofit;
        } else {
            synchronized (Retrofit.class) {
                // ProgressInterceptor is added as an application interceptor, so it sees every
                // response from this client. The timeouts are taken from the static fields at this
                // moment.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .retryOnConnectionFailure(true)
                        .readTimeout(mSecondsOfReadTimeout, TimeUnit.SECONDS)
                        .connectTimeout(mSecondsOfConnectTimeout, TimeUnit.SECONDS)
                        .addInterceptor(ProgressInterceptor.getInstance())
                        .build();

                Gson gson = new GsonBuilder()
                        //配置你的Gson
                        .setLenient()
                        .create();

                // Retrofit requires a base URL, but every call passes an absolute URL through
                // @Url, which replaces it.
                mRetrofit = new Retrofit.Builder()
                        .baseUrl("http://res.cdn.example/")
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                if (THREAD_POOL_EXECUTOR == null) {
                    synchronized (ThreadPoolExecutor.class) {
                        // Bounded by the current mSizeOfBlockingQueue. Once it is full the
                        // executor grows past mCorePoolSize up to MAXIMUM_POOL_SIZE, and beyond
                        // that execute throws RejectedExecutionException, which feeds
                        // mDownloadCacheQueue.
                        sPoolWorkQueue = new LinkedBlockingQueue<>(mSizeOfBlockingQueue);
                        LogUtils.d(TAG, "init Linked Blocking Queue : " + mSizeOfBlockingQueue);
                        // Threads above the core count exit after one idle second.
                        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
                                mCorePoolSize,
                                MAXIMUM_POOL_SIZE,
                                1, TimeUnit.SECONDS,
                                sPoolWorkQueue, sThreadFactory);
                        LogUtils.d(TAG, "init Thread Pool Executor core :  " + mCorePoolSize + " max : " + MAXIMUM_POOL_SIZE);
                    }
                }
                return mRetrofit;
            }
        }
    }
}
