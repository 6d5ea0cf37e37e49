/*
 * Receives Firebase Cloud Messaging messages and sends them one of two ways. A message with no
 * notification payload is treated as social data, but only when the "sp_key_social_switch"
 * preference is on. Such a message is handed to FireBaseMessagingData and counted by "msgType". A
 * message with a notification payload has its fields logged and is then passed to
 * FirebaseNotifyManager.doNotify through mHandler.
 */
package com.melmemex.push.firebase;

import android.os.Handler;
import android.util.Log;

import com.evvemex.facecam.AppConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melmemex.onevent.OnEvent_2_60;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "MyFirebaseMessagingS";

    /**
     * Created when the service is constructed, so it is bound to the looper of the thread that
     * built the service.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() == null) {
            if (AppConfig.getInstance().getPreferenceBooleanValue("sp_key_social_switch", false)) {
                try {
                    // The object is created only for what its constructor does and is not kept.
                    // Catching ExceptionInInitializerError lets the event counting below still run
                    // if a static initializer fails.
                    new FireBaseMessagingData(getApplicationContext(), remoteMessage);
                } catch (ExceptionInInitializerError error) {
                    error.printStackTrace();
                }

                if (remoteMessage.getData() != null && remoteMessage.getData().get("msgType") != null) {
                    try {
                        // A non-numeric "msgType" throws, and the empty catch swallows it, so no
                        // event is sent. Only the values 1, 2 and 3 are counted.
                        int msgType = Integer.parseInt(remoteMessage.getData().get("msgType"));
                        switch (msgType) {
                            //1、聊天消息
                            case 1:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_chat_message_receive");
                                break;
                            case 2:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_superlike_message_receive");
                                break;
                            //3、成功匹配
                            case 3:
                                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "social_match_message_receive");
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            }
        } else {
            Log.d(TAG, "getNotification().getBody(): " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "getNotification().getTitle(): " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "getData() actiontype: " + remoteMessage.getData().get("actiontype"));
            Log.d(TAG, "getData() notifytype: " + remoteMessage.getData().get("notifytype"));
            Log.d(TAG, "getData() viewtype: " + remoteMessage.getData().get("viewtype"));
            Log.d(TAG, "getData() weburl: " + remoteMessage.getData().get("weburl"));
            Log.d(TAG, "getData() iconuri: " + remoteMessage.getData().get("iconuri"));
            Log.d(TAG, "getData() imageuri: " + remoteMessage.getData().get("imageuri"));
            Log.d(TAG, "getData() appactivity: " + remoteMessage.getData().get("appactivity"));
            Log.d(TAG, "getData() title: " + remoteMessage.getData().get("title"));
            Log.d(TAG, "getData() description: " + remoteMessage.getData().get("description"));
            // Posting moves doNotify off the thread that called onMessageReceived and onto the
            // handler's looper. remoteMessage is final so the Runnable can capture it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FirebaseNotifyManager.doNotify(getApplicationContext(), remoteMessage);
                }
            });
        }

    }
}
