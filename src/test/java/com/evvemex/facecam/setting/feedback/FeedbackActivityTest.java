/*
 * Drives the settings feedback flow in Robolectric against a local stub server. A settings row
 * opens the feedback screen, a description is typed, a photo is attached through a simulated
 * picker result, and the send is confirmed by the reports the stub's feedback endpoint has
 * recorded. A second case checks that a blank description brings up a dialog and sends nothing.
 * Both tests count the recorded reports before acting and compare against that count, so reports
 * already held by the stub do not affect the result.
 */
package com.evvemex.facecam.setting.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evvemex.facecam.R;
import com.evvemex.facecam.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import stubserver.ShellEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** Settings, feedback: a description and a picked photo reach the feedback server. */
    @Test
    public void feedbackWithPhotoReachesServer() throws Exception {
        StubServer.start();
        // The photo is a real JPEG file on disk so that the uploaded attachment can later be
        // compared with it byte for byte.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4CAF50);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // This is the baseline count; the test only checks how much the list grows from here.
        int before = ShellEndpoints.receivedFeedback().size();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_feedback_rl).performClick();
        // Under Robolectric the click only records the started intent, so the feedback activity is
        // built by hand from that same intent.
        Intent open = shadowOf(setting).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ((EditText) feedback.findViewById(R.id.editText_description)).setText("The shutter is too loud");
        feedback.findViewById(R.id.attach_image).performClick();
        // The picker request is taken from the activity's started-for-result list, and its intent
        // is reused below so that the result is matched to this request.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // This acts as the user's pick: RESULT_OK with the photo's file uri as the data.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        feedback.findViewById(R.id.sumbit).performClick();

        List<ShellEndpoints.Feedback> received = ShellEndpoints.receivedFeedback();
        // The upload runs off the main thread, so this polls up to 200 times with 50 ms sleeps,
        // about 10 seconds, and idles the main looper each round so that posted callbacks run. It
        // stops as soon as the count changes.
        for (int i = 0; i < 200 && received.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            received = ShellEndpoints.receivedFeedback();
        }
        // Exactly one new report means one submit sends one report and nothing is sent twice.
        assertEquals(before + 1, received.size());
        // New reports are appended, so the first one after the baseline sits at index before.
        ShellEndpoints.Feedback report = received.get(before);
        assertEquals("The shutter is too loud", report.fields.get("description"));
        assertNotNull(report.fields.get("version"));
        // The attachment under image1 must equal the file's bytes, so the picked image is sent as
        // stored and not re-encoded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), report.images.get("image1"));
    }

    /** A report with an email but no description is not sent: the form asks for the problem. */
    @Test
    public void feedbackWithoutDescriptionIsNotSent() throws Exception {
        StubServer.start();
        int before = ShellEndpoints.receivedFeedback().size();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.editText_email)).setText("me@mail.example");
        ((EditText) feedback.findViewById(R.id.editText_description)).setText("   ");
        // The button stays enabled with whitespace-only text, so the blank description is caught
        // on click, not by disabling the button.
        assertTrue(feedback.findViewById(R.id.sumbit).isEnabled());
        feedback.findViewById(R.id.sumbit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(feedback.getString(R.string.setting_feedback_problem_description),
                ((TextView) shown.findViewById(R.id.description)).getText().toString());
        // The half-second wait gives any request sent in the background time to arrive before the
        // count is checked, so a stray send would fail the test.
        Thread.sleep(500);
        assertEquals(before, ShellEndpoints.receivedFeedback().size());
    }
}
