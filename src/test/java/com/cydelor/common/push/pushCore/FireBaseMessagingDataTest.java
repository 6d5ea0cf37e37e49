/*
 * Feeds FireBaseMessagingData with like messages built by RemoteMessage.Builder and inspects the
 * shadow of NotificationManager. A like addressed to the uid stored in preferences gives a
 * notification under the like type's id; one addressed to another uid gives none. Sending the
 * notification's content intent must start the match screen, while the same click broadcast sent
 * from another installed package's context starts nothing. setUp writes the signed-in user's JSON
 * before each case, so the recipient check has a uid to compare against.
 */
package com.cydelor.common.push.pushCore;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message for the signed-in user becomes a notification that opens its screen when tapped;
 * one for another user does not. Only the app's own notification reaches the click receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingDataTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Kept so each case can read posted notifications through its shadow.
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the signed-in user, as the login keeps it
        context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).edit()
                .putString("sp_key_user_info", "{\"uid\":\"u1\",\"token\":\"t1\",\"userName\":\"Ann\"}").commit();
    }

    /**
     * Builds a like message in which only toUid varies, so the stored uid "u1" alone decides
     * whether it is notified. msgType carries the like constant as text, as data values are
     * strings.
     */
    private static RemoteMessage like(String toUid) {
        return new RemoteMessage.Builder("app")
                .addData("msgType", String.valueOf(FireBaseMessage.MESSAGE_TYPE_LIKE))
                .addData("toUid", toUid)
                .addData("fromId", "u2")
                .addData("time", "1700000000")
                .build();
    }

    @Test
    public void aLikeForTheSignedInUserIsNotified() {
        RemoteMessage message = like("u1");
        // Constructing the object handles the message; the idle afterwards runs anything it posted
        // to the main looper.
        new FireBaseMessagingData(context, message);
        shadowOf(Looper.getMainLooper()).idle();

        // NOTIFY_ID is indexed by message type, so a like is looked up under the like type's
        // entry.
        Notification notification = shadowOf(notifications).getNotification(NotifyManager.NOTIFY_ID[FireBaseMessage.MESSAGE_TYPE_LIKE]);
        assertNotNull(notification);
        // The title is one of two strings, so either is accepted. It is read back from the
        // message's own data map under NOTIFY_SHOW_KEY_TITLE.
        assertTrue(Arrays.asList(context.getString(com.cydelor.common.push.R.string.text_like_notify_title_1),
                context.getString(com.cydelor.common.push.R.string.text_like_notify_title_2))
                .contains(message.getData().get(FireBaseMessagingData.NOTIFY_SHOW_KEY_TITLE)));
    }

    @Test
    public void aLikeForAnotherUserIsNotNotified() {
        new FireBaseMessagingData(context, like("u9"));
        shadowOf(Looper.getMainLooper()).idle();
        // "u9" differs from the stored "u1", so no notification of any kind may be posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tappingTheNotificationOpensItsScreen() throws Exception {
        new FireBaseMessagingData(context, like("u1"));
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the content intent acts as the tap; the next idle lets the resulting start run.
        shadowOf(notifications).getNotification(NotifyManager.NOTIFY_ID[FireBaseMessage.MESSAGE_TYPE_LIKE]).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow Application records started activities, so the next one is the screen the tap
        // opened.
        assertEquals("com.cydelor.challenge.vote.MatchActivity",
                shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClickBroadcastFromAnotherAppOpensNothing() throws Exception {
        // A second package is installed so that a context can be created which sends as that app.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(context.getPackageManager()).installPackage(other);
        // The action and realIntent extra are built like an in-app click, so the sending package
        // is the only difference.
        Intent click = new Intent(context.getPackageName() + "click.action")
                .putExtra("realIntent", new Intent().setClassName(context, "com.cydelor.challenge.vote.MatchActivity"));
        context.createPackageContext("com.other.app", 0).sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the broadcast from the other package started no activity.
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }
}
