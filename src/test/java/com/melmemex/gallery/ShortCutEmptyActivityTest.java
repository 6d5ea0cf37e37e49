/*
 * Starts ShortCutEmptyActivity with the "short_cut" extra and follows both hops. It starts
 * PerfectActivity with "is_from_shortcut" set and finishes itself, and PerfectActivity, built with
 * that intent, then starts GalleryActivity.
 */
package com.melmemex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvemex.facecam.PerfectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortCutEmptyActivityTest {

    @Test
    public void theShortcutOpensTheGalleryThroughTheHomeScreen() {
        ShortCutEmptyActivity activity = Robolectric.buildActivity(ShortCutEmptyActivity.class,
                new Intent().putExtra("short_cut", true)).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The class is compared by its name string.
        assertEquals("com.evvemex.facecam.PerfectActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_shortcut", false));
        assertTrue(activity.isFinishing());

        // The captured intent is replayed so that PerfectActivity reads the shortcut flag as it
        // would after a real launch.
        Activity home = Robolectric.buildActivity(PerfectActivity.class, next).setup().get();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
