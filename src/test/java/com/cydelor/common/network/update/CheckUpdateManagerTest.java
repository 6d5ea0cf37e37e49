/*
 * Exercises CheckUpdateManager's two-step check: the first call returns false and fetches in the
 * background, and the second decides from the kept answer. The helper waits for the stored request
 * date to equal today, which marks that the answer has been saved. Each test builds a plain
 * Activity, so the dialog has a window and its PackageInfo can be altered.
 */
package com.cydelor.common.network.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cydelor.common.network.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check shows its dialog when the server offers a newer version, and none when not. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The first check asks the server; the answer is kept for the check after it. */
    private boolean checkTwice(Context context) throws Exception {
        // The first call must report no update, because nothing has been fetched yet.
        assertFalse(CheckUpdateManager.checkForUpdate(context, android.R.drawable.ic_dialog_info));
        long end = System.currentTimeMillis() + 10000;
        // Today's date as yyyyMMdd in US locale, compared with the date string the manager stores
        // under that preference key, used exactly as written.
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        // Polls every 50 ms for up to 10 seconds. If the date never matches, the second check runs
        // on whatever has been kept.
        while (!today.equals(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(" latestRequestDate", "")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return CheckUpdateManager.checkForUpdate(context, android.R.drawable.ic_dialog_info);
    }

    @Test
    public void aNewerVersionShowsTheDialogOnce() throws Exception {
        // the manifest's versionCode is 100, the server offers 200
        assertTrue(checkTwice(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New makeup styles, a faster camera and many fixes.",
                ((TextView) dialog.findViewById(R.id.tv_update_desc)).getText().toString());
        // Only checks that the offered version name appears somewhere in the compare text.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_version_compare)).getText().toString().contains("2.0.0"));
        dialog.dismiss();
        // the same version is offered only once
        assertFalse(CheckUpdateManager.checkForUpdate(activity, android.R.drawable.ic_dialog_info));
    }

    @Test
    public void theNewestVersionShowsNoDialog() throws Exception {
        // Raises the installed versionCode to 200, so the kept answer is no longer newer than the
        // app.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = 200;
        assertFalse(checkTwice(activity));
        // No dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
