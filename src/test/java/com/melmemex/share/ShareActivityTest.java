/*
 * Drives the share screen under Robolectric. A JPEG is written to the app's files folder and
 * passed in the opening intent twice: once as data and once as the KEY_SHARE_IMAGE_PATH extra. The
 * target list is then laid out so its rows exist as child views. Clicks on the first two rows'
 * icons are checked against the intents the activity starts and the toast it shows. Only the first
 * row's package is registered with the shadow package manager, so its click leads to a send, while
 * the second row's click starts nothing.
 */
package com.melmemex.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evvemex.facecam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** A saved photo shared to an installed app: it comes first among the targets and gets the photo. */
    @Test
    public void savedPhotoGoesToInstalledApp() throws Exception {
        StubServer.start();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // This is the only registered package, and that is what separates the first target's click
        // (a send) from the second's (a toast) below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a real 64x48 JPEG at quality 90, so the file handed to the screen exists and
        // decodes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // as the editor opens the share page after saving
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        open.setData(Uri.fromFile(photo));
        open.putExtra(ShareActivity.KEY_SHARE_IMAGE_PATH, photo.getAbsolutePath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        // Runs the work that setup posted to the main looper, so the target list is filled before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView targets = (RecyclerView) share.findViewById(R.id.shar_re);
        assertEquals(4, targets.getAdapter().getItemCount());
        // A RecyclerView creates no child rows until it is measured and laid out; without these
        // two calls getChildAt(0) would return null.
        targets.measure(0, 0);
        targets.layout(0, 0, 1080, 200);
        targets.getChildAt(0).findViewById(R.id.icon_image).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo must go out as a content URI under the app's provider authority, not as the
        // file URI it arrived with.
        assertEquals("content", stream.getScheme());
        assertEquals("com.evvemex.facecam.provider", stream.getAuthority());

        // Facebook comes next; it is not installed, so nothing starts and the user is told
        targets.getChildAt(1).findViewById(R.id.icon_image).performClick();
        // getNextStartedActivity removes what it returns, so the send from the first click is
        // already gone; null here means the second click started nothing.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(share.getString(R.string.facebook_notinstall_alert), ShadowToast.getTextOfLatestToast());
    }
}
