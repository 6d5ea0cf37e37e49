/*
 * Downloads an archive from StubServer through RetrofitUtils.downloadFile, waiting for the
 * listener while pumping the main looper. It then unpacks the archive with ZipUtil.unzipEx and
 * checks the resulting folder. A second request for the same URL and directory must be answered
 * through onFail with code 101 before downloadFile returns, with no waiting at all.
 */
package com.cydelor.common.network.download;

import android.content.Context;
import android.os.Looper;

import com.melmemex.util.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A resource archive is downloaded to a file and unpacked. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilsTest {

    @Test
    public void downloadsAnArchiveAndUnpacksIt() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://static-files.example/package/cool.zip";
        File dir = new File(context.getCacheDir(), "download");
        // A one-element array lets the anonymous listeners write the outcome; null means no answer
        // yet.
        final String[] result = new String[1];

        RetrofitUtils.downloadFile(url, dir.getPath() + "/", new FileDownloadListener() {
            @Override
            public void onSuccess(String u) {
                result[0] = "ok";
            }

            @Override
            public void onFail(String u, int code, String msg) {
                // Records the code and message together, so a failing assertion shows both.
                result[0] = code + " " + msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 seconds. On timeout, result stays null and the assertion
        // below fails.
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ok", result[0]);

        File zip = new File(dir, "cool.zip");
        File out = new File(context.getCacheDir(), "unpacked");
        // The destination path ends with a slash, like the download directory. The archive unpacks
        // into a folder named after it.
        assertTrue(ZipUtil.unzipEx(context, zip.getPath(), out.getPath() + "/", null));
        File folder = new File(out, "cool");
        assertTrue(folder.isDirectory());
        assertTrue(folder.list().length > 0);

        // the same file is not downloaded twice
        result[0] = null;
        RetrofitUtils.downloadFile(url, dir.getPath() + "/", new FileDownloadListener() {
            @Override
            public void onSuccess(String u) {
                result[0] = "ok";
            }

            @Override
            public void onFail(String u, int code, String msg) {
                result[0] = String.valueOf(code);
            }
        });
        // Checked at once, with no looping, so the refusal must arrive synchronously inside
        // downloadFile.
        assertEquals("101", result[0]);
    }
}
