/*
 * Fetches a font package's thumbnail and typeface files on background threads, storing each at
 * FontResourceManager.fontDir + dirName + "/" + fileName and handing the decoded Bitmap or
 * Typeface to a Callback through mHandler. get starts one thread per file: a file already on disk
 * is delivered without network access; otherwise the URL is registered in mDownloadQueue, download
 * streams the HTTP body to disk through dumpToFile, and the result is decoded on the handler's
 * thread. A second request for a URL that is still downloading returns at once and gets no
 * callback. FontResourceManager.init must have run first, because fontDir is part of every path.
 */
package com.ixtanex.hz.selfportrait.editor.font.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melmemex.util.HttpUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class FontResourcePool {
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, and
     * every callback runs on that thread.
     */
    private final static Handler mHandler = new Handler();//这里必须为主线程中初始化
    /**
     * URLs currently downloading. A plain LinkedList shared across threads, so every access is
     * synchronized on the list.
     */
    private final static List<String> mDownloadQueue = new LinkedList<>();

    private static final String THUMB = "thumb.png";
    private static final String TYPEFACE = "typeface.ttf";

    public interface Callback {
        void getThumb(Bitmap thumb);

        void getTypeface(Typeface typeface);
    }

    /**
     * Starts two independent threads, so getThumb and getTypeface arrive separately and in either
     * order; searchName becomes the package's subdirectory.
     */
    public static void getThumbAndTypeface(String thumbUrl, String typefaceUrl, String searchName, Callback callback) {
        get(thumbUrl, searchName, THUMB, callback);
        get(typefaceUrl, searchName, TYPEFACE, callback);
    }

    public static void get(final String url, final String dirName, final String fileName, final Callback callback) {
        new Thread(new Runnable() {
            File file;

            @Override
            public void run() {
                // With dirName "abc" and fileName "thumb.png", the path is fontDir +
                // "abc/thumb.png".
                file = new File(FontResourceManager.fontDir + dirName + File.separator + fileName);
                if (file.exists() || file.getAbsoluteFile().exists()) {
                    getComplete();
                    return;
                }

                synchronized (mDownloadQueue) {
                    // A URL that is already being downloaded returns here without any callback to
                    // this caller.
                    if (mDownloadQueue.contains(url)) return;
                    mDownloadQueue.add(url);
                }
                try {
                    // download returns null for a non-2xx status or an I/O error; the check below
                    // then skips the callback.
                    file = download(url, dirName, fileName);
                    synchronized (mDownloadQueue) {
                        // The URL is removed only on this path, after download has returned.
                        if (mDownloadQueue.contains(url)) mDownloadQueue.remove(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No file on disk means the caller gets no callback at all, not a null result.
                if (file == null || (!file.exists() && !file.getAbsoluteFile().exists())) {
                    return;
                }
                getComplete();
            }

            private void getComplete() {
                // Posting moves decoding and the callback onto the handler's thread, which is
                // needed before the result touches any view.
                if (mHandler != null)
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && file != null) {
                                Log.v("CandySelfie", dirName + ":" + file.getAbsolutePath());
                                // fileName picks the callback; decodeFile returns null for a file
                                // it cannot decode, and getThumb then receives null.
                                if (THUMB.equals(fileName))
                                    callback.getThumb(BitmapFactory.decodeFile(file.getAbsolutePath()));
                                else if (TYPEFACE.equals(fileName)) {
                                    try {
                                        // createFromFile throws on a file that is not a valid
                                        // font; the exception is caught and getTypeface is not
                                        // called.
                                        callback.getTypeface(Typeface.createFromFile(file));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
            }
        }, dirName + fileName).start();
    }

    private static File download(String requestUrl, String dirName, final String fileName) {
        HttpURLConnection connection = null;
        InputStream inStream = null;
        try {
            Log.v("CandySelfie", dirName + ":" + requestUrl);
            URL url = new URL(requestUrl);
            // The connection is wrapped by Firebase Performance so its timing is recorded; it
            // behaves like the plain connection otherwise.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            int httpRc = connection.getResponseCode();
            Log.v("CandySelfie", dirName + "httpCode:" + httpRc);
            // Only the hundreds digit is compared: 200 or 206 give "2" and are saved, while 304 or
            // 404 fall through and return null.
            String code = String.valueOf(httpRc / 100);
            final File file;
            if (TextUtils.equals(code, "2")) {
                inStream = connection.getInputStream();
                // The return sits inside try, so the finally block still closes the stream and
                // disconnects before the file is returned.
                file = dumpToFile(dirName, fileName, inStream);
                return file;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            HttpUtil.closeSilently(inStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static File createFile(String fileName, String filePath) throws IOException {
        File file = new File(filePath + File.separator + fileName);
        // The boolean result of createNewFile is ignored; an existing file is reused, and
        // FileOutputStream then truncates it.
        file.createNewFile();
        return file;
    }

    private static File createDir(String path) throws IOException {
        File dir = new File(path);
        // The result of mkdirs is ignored; if the directory cannot be made, createFile throws and
        // dumpToFile returns null.
        dir.mkdirs();
        return dir;
    }

    /**
     * On a write error the partly written file is deleted and null is returned.
     */
    private static File dumpToFile(String dirName, String fileName, InputStream in) {
        Log.v("CandySelfie", "start dumpToFile:" + dirName);
        File file = null;
        FileOutputStream out = null;
        try {
            createDir(FontResourceManager.fontDir + dirName);
            file = createFile(fileName, FontResourceManager.fontDir + dirName);
            out = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            Log.v("CandySelfie", "dumpToFile:" + e.getMessage());
            Util.closeSilently(out);
            // The stream is closed before the partial file is deleted, so no open handle remains
            // on it.
            if (file != null) file.delete();
            file = null;
        } finally {
            Util.closeSilently(out);
        }
        return file;
    }
}
