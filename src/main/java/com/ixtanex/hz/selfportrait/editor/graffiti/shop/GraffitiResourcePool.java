/*
 * Fetches a graffiti pack archive in the background and unpacks it into
 * GraffitiResourceManager.cacheRoot under the pack name. getGraffiti starts one thread per call.
 * That thread skips the network when name/config.json already exists; otherwise it claims the URL
 * in a shared queue, downloads through download and dumpToFile, and reports success on the
 * Handler's thread. Failed downloads report nothing, and releasing the URL afterwards lets a later
 * call retry.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti.shop;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melmemex.util.HttpUtil;
import com.ixtanex.hz.selfportrait.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GraffitiResourcePool {

    public interface Callback {
        /**
         * Receives the pack name, not a file path.
         */
        void getSucceed(String path);
    }


    /**
     * Guards against downloading the same URL twice at once; the ArrayList is changed from several
     * threads under its own lock.
     */
    private static final List<String> mDownloadQueue = new ArrayList<String>();


    /**
     * Created with no Looper argument, so it binds to the thread that first loads this class,
     * which must have a Looper; callbacks run there.
     */
    private static final Handler mHandler = new Handler();


    public static void getGraffiti(final String url, final String name, final Callback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // This check finds the pack only if the archive unpacks to name/config.json under
                // cacheRoot.
                File config = new File(GraffitiResourceManager.cacheRoot + name + "/config.json");
                if (config.exists() || config.getAbsoluteFile().exists()) {
                    getComplete();
                    return;
                }

                boolean claimed;
                synchronized (mDownloadQueue) {
                    // Checking and adding under one lock means only one thread downloads a given
                    // URL; a concurrent caller for the same URL returns without any callback.
                    claimed = !mDownloadQueue.contains(url);
                    if (claimed)
                        mDownloadQueue.add(url);
                }
                if (claimed) {
                    boolean isSuccess = download(url, name);
                    if (isSuccess)
                        getComplete();

                    synchronized (mDownloadQueue) {
                        if (mDownloadQueue.contains(url)) {
                            mDownloadQueue.remove(url);
                        }
                    }
                }
            }

            private void getComplete() {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.getSucceed(name);
                        }
                    });
                }
            }
        }, name);

        t.start();
    }


    private static boolean download(String httpUrl, String fileName) {
        InputStream is = null;
        HttpURLConnection httpConnection = null;
        boolean succeed = false;
        try {
            Log.v("Graffiti", fileName + ":"+httpUrl);
            URL url = new URL(httpUrl);
            httpConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpConnection.setInstanceFollowRedirects(true);
            httpConnection.connect();
            final int httpCode = httpConnection.getResponseCode();
            Log.v("Graffiti", fileName+"httpCode:"+httpCode);

            // Accepts any 2xx code: 200 and 206 both divide to 2, while 304 gives 3 and is treated
            // as failure without reading the body.
            if (httpCode / 100 == 2) {
                is = httpConnection.getInputStream();
                succeed = dumpToFile(fileName, is);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            HttpUtil.closeSilently(is);
            if (httpConnection != null)
                httpConnection.disconnect();
        }

        return succeed;
    }

    public static boolean dumpToFile(String name, InputStream is) {
        // Returns ZipUtil.unzip's result, which becomes download's success flag.
        return ZipUtil.unzip(is, GraffitiResourceManager.cacheRoot, name);
    }
}
