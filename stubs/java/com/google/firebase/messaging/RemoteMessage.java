/*
 * Stand-in for Firebase Cloud Messaging's message (not the real SDK): the data are the bundle's
 * string entries; "gcm.notification.title" and "gcm.notification.body" make it a notification
 * message, as in the real message's bundle.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Map<String, String> mData = new HashMap<String, String>();
    private Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        String title = null;
        String body = null;
        boolean notification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                notification = true;
                if (key.equals(NOTIFICATION_PREFIX + "title")) {
                    title = String.valueOf(value);
                } else if (key.equals(NOTIFICATION_PREFIX + "body")) {
                    body = String.valueOf(value);
                }
            } else if (value != null) {
                // Reserved keys such as from, or those starting with google., land in the data
                // here; the real getData leaves them out.
                mData.put(key, String.valueOf(value));
            }
        }
        if (notification) {
            mNotification = new Notification(title, body);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    public static class Builder {
        private final Bundle mBundle = new Bundle();

        /** to: the receiver's token; there is no server to send to, so it is not kept. */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            mBundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mBundle);
        }
    }
}
