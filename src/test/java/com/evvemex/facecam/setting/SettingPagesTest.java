/*
 * Walks several settings paths in one test: the privacy page under About, the rating dialog, the
 * app share sheet, and the web share page for a contest photo. Robolectric records started intents
 * rather than launching them, so each next screen is built by hand from the intent read off the
 * previous screen's shadow, or off the application's shadow. Assertions check the loaded URL and
 * title, the store URI, the chooser's wrapped send intent, and the final send intent's package and
 * content URI.
 */
package com.evvemex.facecam.setting;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.evvemex.facecam.R;
import com.melmemex.share.WebShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings' web pages, rating and sharing the app, and the web share page that
 * the contest's photo share opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    @Test
    public void webPagesRateShareAndWebShare() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // about, then the privacy policy: its page opens under its title
        setting.findViewById(R.id.setting_about_rl).performClick();
        // The About screen is built from the recorded intent, and the same holds for each screen
        // below.
        Intent about = shadowOf(setting).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutActivity.findViewById(R.id.model_pravicy_rl).performClick();
        Intent policy = shadowOf(aboutActivity).getNextStartedActivity();
        SettingWebActivity web = Robolectric.buildActivity(SettingWebActivity.class, policy).setup().get();
        assertEquals(AboutActivity.ABOUT_PRIVACY,
                shadowOf((WebView) web.findViewById(R.id.setting_web)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.about_privacy), ((TextView) web.findViewById(R.id.web_txt)).getText().toString());

        // rate: five stars open the app's store page
        setting.findViewById(R.id.setting_rate_rl).performClick();
        // The latest dialog is the one the rate click just showed.
        Dialog rate = ShadowDialog.getLatestDialog();
        // Five stars are chosen first, then tv_rate confirms. The dialog is expected to close
        // afterwards.
        rate.findViewById(R.id.star5).performClick();
        rate.findViewById(R.id.tv_rate).performClick();
        Intent store = shadowOf(setting).getNextStartedActivity();
        // The store URI carries the app's own package id.
        assertEquals(Uri.parse("market://details?id=com.evvemex.facecam"), store.getData());
        assertFalse(rate.isShowing());

        // share the app: the share sheet gets the store link
        setting.findViewById(R.id.setting_share_rl).performClick();
        Intent sheet = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // endsWith ignores any text placed before the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.evvemex.facecam"));

        // a contest photo shared to an installed WhatsApp through the web share page
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a PackageInfo in the shadow package manager makes that package appear
        // installed.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        File photo = new File(app.getFilesDir(), "couple.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A blank 32x32 JPEG; its pixels are never checked, only its path.
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The started intent is read from the application's shadow, not from the settings screen's
        // shadow.
        SelfieRouterInterface.shareCouplePhoto(setting, photo.getPath());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebShareActivity.class.getName(), open.getComponent().getClassName());
        WebShareActivity share = Robolectric.buildActivity(WebShareActivity.class, open).setup().get();
        GridView targets = (GridView) share.findViewById(R.id.share_grid_view);
        // The grid offers three share targets.
        assertEquals(3, targets.getAdapter().getCount());
        // Clicks position 1, the second target. The asserts below show it sends to the installed
        // package.
        targets.performItemClick(null, 1, 1);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // couple.jpg in the files directory is shared as a content URI under the app's provider
        // authority, with the path files/couple.jpg, instead of as a file path.
        assertEquals("content://com.evvemex.facecam.provider/files/couple.jpg", stream.toString());
    }
}
