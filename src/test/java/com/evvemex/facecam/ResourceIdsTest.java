/*
 * Checks that a layout id from one module's R class names the resource "notification_action" in
 * the app's resources. It also checks that the layout inflates and that the id equals the app R
 * class's constant for the same name, so both R classes agree.
 */
package com.evvemex.facecam;

import android.content.Context;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The ids that the first commit's R classes give are the ids that the resource apk holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void numericIdsOfTheFirstCommitPointAtTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // The entry name check proves the number points at the right resource. The final equality
        // ties it to the app's own R constant.
        int layout = com.melmemex.annotationApi.R.layout.notification_action;
        assertEquals("notification_action", context.getResources().getResourceEntryName(layout));
        assertNotNull(LayoutInflater.from(context).inflate(layout, null));
        assertEquals(com.evvemex.facecam.R.layout.notification_action, layout);
    }
}
