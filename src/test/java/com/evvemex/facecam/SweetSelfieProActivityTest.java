/*
 * Checks that the pro page's get button opens the store link it was given and closes the page. It
 * builds SweetSelfieProActivity with "uri" and "from" extras, clicks the button, and reads the
 * recorded view intent.
 */
package com.evvemex.facecam;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pro page, opened as the home screen's recommend button opens it for the pro app that is not
 * installed: its button opens the store link it was given and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SweetSelfieProActivityTest {

    @Test
    public void getOpensTheStoreLink() {
        String link = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dsweetpopup";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SweetSelfieProActivity.class)
                .putExtra("uri", link).putExtra("from", "homepage");
        SweetSelfieProActivity activity = Robolectric.buildActivity(SweetSelfieProActivity.class, intent).setup().get();

        activity.findViewById(R.id.pro_btn_get).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected URI is the decoded link, so the page decodes its uri extra before opening
        // it: "%3D" becomes "=".
        assertEquals(Uri.parse(Uri.decode(link)), store.getData());
        // isFinishing shows that the page called finish after starting the store.
        assertTrue(activity.isFinishing());
    }
}
