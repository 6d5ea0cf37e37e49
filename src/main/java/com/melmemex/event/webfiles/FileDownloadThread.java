/*
 * Re-downloads missing web files once per run, on its own thread. It makes sure the "webfiles"
 * folder exists, then walks every url in FileDirSharedPreferences and skips urls whose recorded
 * path is still a file. Each download goes first to a ".part" file, which is renamed into place
 * only when it is complete. Only after that is the new path stored, so a failed download leaves
 * the old entry as it was for the next run.
 */
package com.melmemex.event.webfiles;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads again each event web file whose local copy is gone (into the app's "webfiles" folder)
 * and records the new copy in FileDirSharedPreferences.
 */
public class FileDownloadThread extends Thread {

    private static final String TAG = "FileDownloadThread";

    private final Context mContext;
    private final FileDirSharedPreferences mFiles;

    public FileDownloadThread(Context context) {
        // The application context is kept so the thread holds no activity; the passed context is
        // the fallback when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mFiles = new FileDirSharedPreferences(mContext);
    }

    @Override
    public void run() {
        File dir = new File(mContext.getFilesDir(), "webfiles");
        // Without the folder nothing can be saved, so the run ends with no entry changed.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        for (Map.Entry<String, String> entry : mFiles.getAll().entrySet()) {
            String path = entry.getValue();
            // An empty path (getString's default) and a file that was deleted both count as
            // missing.
            if (path.length() > 0 && new File(path).isFile()) {
                continue;
            }
            String url = entry.getKey();
            File target = new File(dir, Integer.toHexString(url.hashCode()) + suffix(url));
            if (download(url, target)) {
                mFiles.putString(url, target.getAbsolutePath());
            }
        }
    }

    private static String suffix(String url) {
        int dot = url.lastIndexOf('.');
        return dot > url.lastIndexOf('/') ? url.substring(dot) : "";
    }

    private static boolean download(String url, File target) {
        // The sibling ".part" file means target only ever appears as a complete download.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status but 200 returns false before the part file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The result of the rename is the result of the whole download.
            return part.renameTo(target);
        } catch (Exception e) {
            Log.e(TAG, "download " + url + " failed", e);
            // Removes a partial file after a network or write error, so the next run starts over.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
