/*
 * Checks that Router resolves a path to the manifest activity declaring it. build(path) returns a
 * builder that collects extras, and exec(activity, requestCode) starts that activity for a result
 * and returns true. A path that no activity declares makes exec return false and starts nothing.
 */
package com.evvemex.facecam.route;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Router opens the declared activity that carries the path, with the extras given. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void opensTheActivityOfAPath() {
        // A plain Activity serves as the caller; only its start calls are inspected.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        // the manifest's CurrentUserProfileActivity carries @Activity(path = "challenge/user/profile")
        assertTrue(Router.getInstance().build("challenge/user/profile").putExtra("uid", "u1")
                .putExtra("gender", 2).exec(from, 8));
        // The call with a request code starts the activity for a result, so the intent is read
        // from the for-result queue, where it carries code 8.
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(8, forResult.requestCode);
        Intent started = forResult.intent;
        // The component pairs the app's package with the class resolved from the path.
        assertEquals(new ComponentName(from.getPackageName(), CurrentUserProfileActivity.class.getName()),
                started.getComponent());
        assertEquals("u1", started.getStringExtra("uid"));
        // A default of 0 would show if the int extra had been dropped or stored as another type.
        assertEquals(2, started.getIntExtra("gender", 0));

        // a path no activity carries opens nothing
        shadowOf(from).clearNextStartedActivities();
        // The started queue was cleared just before, so the null check sees only what this exec
        // might have started.
        assertFalse(Router.getInstance().build("no/such/path").exec(from));
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
