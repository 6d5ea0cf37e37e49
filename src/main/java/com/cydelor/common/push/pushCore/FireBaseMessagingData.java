/*
 * Parses one incoming push payload and routes it by type. The constructor runs the whole path at
 * once: onMessageReceived calls dealData, which turns the RemoteMessage into a FireBaseMessage and
 * checks it against the logged-in user. Chat and image messages are saved to history and then
 * handed to registered listeners or shown as a notification. Match and super-like messages only
 * lead to a notification and listener callbacks. createNotificationData writes display fields into
 * the RemoteMessage's own data map, which NotifyManager later reads, so it has to run before
 * NotifyManager is built. All instances share the static listener list and the static Handler.
 */
package com.cydelor.common.push.pushCore;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.PushManager;
import com.cydelor.common.push.R;
import com.cydelor.common.push.im.MessageUtil;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.CalendarUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FireBaseMessagingData {

    private Context mContext;
    private RemoteMessage mRemoteMessage;

    public static final String USER_TYPE_DEFAULT = "-1";

    public static final String NOTIFY_DATA_KEY_MESSAGE_TYPE = "messageType";
    public static final String NOTIFY_DATA_KEY_ACTIVITY = "gotoActivity";
    public static final String NOTIFY_DATA_KEY_UID = "userUid";

    public static final String NOTIFY_SHOW_KEY_NOTIFY_ID = "notifyId";
    public static final String NOTIFY_SHOW_KEY_TITLE = "title";
    public static final String NOTIFY_SHOW_KEY_CONTENT = "description";
    public static final String NOTIFY_SHOW_KEY_ICONURL = "iconUrl";

    private static String mChatListActivityPath = "com.cydelor.challenge.chat.ChatListActivity";
    private static String mChatActivityPath = "com.cydelor.challenge.chat.ChatActivity";
    private static String mMatchActivityPath = "com.cydelor.challenge.vote.MatchActivity";

    private FireBaseMessage mFireBaseData;

    /**
     * Processing happens inside the constructor. Only ExceptionInInitializerError is caught here,
     * so any other runtime exception thrown while handling the message reaches the caller.
     */
    public FireBaseMessagingData(Context context, RemoteMessage message) {
        mContext = context;
        mRemoteMessage = message;
        try {
            onMessageReceived();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();

        }
    }

    /**
     * Static and shared by every message. Listeners are called in the order they were registered.
     */
    static List<OnMessageListener> messageListeners = new ArrayList<>();

    /**
     * Re-creates the list if it is null. A listener that is already present by equals is not added
     * a second time.
     */
    public static void registerMessageListener(OnMessageListener listener) {
        if (messageListeners == null) {
            messageListeners = new ArrayList<>();
        }
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    /**
     * Removes the listener only when the list contains it, so removing an unknown listener does
     * nothing.
     */
    public static void unRegisterMessageListener(OnMessageListener listener) {
        if (messageListeners.contains(listener)) {
            messageListeners.remove(listener);
        }
    }

    /**
     * True when at least one listener is registered.
     */
    public static boolean hasListener() {
        return !ArrayUtils.isEmpty(messageListeners);
    }

    /**
     * These setters change static class-name strings that every later message uses.
     */
    public static void setChatListActivityPath(String path) {
        mChatListActivityPath = path;
    }

    public static void setChatActivityPath(String path) {
        mChatActivityPath = path;
    }

    public static void setMatchActivityPath(String path) {
        mMatchActivityPath = path;
    }

    /**
     * In debug builds the raw payload is appended to a log file before any routing takes place.
     */
    public void onMessageReceived() {
        LogUtils.d("message", "onMessageReceived");
        // Check if message contains a data payload.
        if (DebugUtils.isDebug()) {
            saveLog(mRemoteMessage);
        }
        if (mRemoteMessage.getData() != null) {
            dealData();
        } else {
            LogUtils.d("message", "data is empty");
        }
    }

    /**
     * If parsing gives null, the message is dropped without history or notification. The logged-in
     * user comes from login storage, and a null user counts as a mismatch.
     */
    private void dealData() {
        mFireBaseData = MessageUtil.getChatMessageFromRemoteMessage(mRemoteMessage);
        if (mFireBaseData == null) {
            // 数据解析有误
            return;
        }
        UserInfo userInfo = UfotoLoginManager.getUserInfoFromAsset(mContext);

        if (mFireBaseData.type == FireBaseMessage.MESSAGE_TYPE_CHAT
                || mFireBaseData.type == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
            // Example: the logged-in uid is "A" and toUid is "B". The message is still saved in
            // B's history as unread, but no listener or notification is involved.
            if (userInfo == null || !userInfo.uid.equals(mFireBaseData.toUid)) {
                // 不是给这个account的数据（在没有接过别的消息源的时候）
                MessageUtil.saveMessageHistory(mContext, mFireBaseData.toUid, mFireBaseData.fromUid, getChatMessage
                        (mFireBaseData));
                return;
            }
            dealChatData();
        } else if (mFireBaseData.type == FireBaseMessage.MESSAGE_TYPE_LIKE) {
            // Match and super-like messages addressed to a different or absent user are dropped
            // without being saved.
            if (userInfo == null || !userInfo.uid.equals(mFireBaseData.toUid)) {
                // 不是给这个account的数据（在没有接过别的消息源的时候）
                return;
            }
            dealMatchData();
        } else if (mFireBaseData.type == FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE) {
            if (userInfo == null || !userInfo.uid.equals(mFireBaseData.toUid)) {
                // 不是给这个account的数据（在没有接过别的消息源的时候）
                return;
            }
            // Super-like notifications depend on a user setting read through PushManager. When it
            // is off, only a log line is written.
            if (PushManager.getSuperLikeNotificationSwitch(mContext)) {
                dealSuperLike();
            } else {
                LogUtils.d("message", "super like notify switch is close");
            }
        } else {
            // Any unknown type takes the chat path, so it is saved to history and may raise a chat
            // notification.
            dealChatData();
            LogUtils.d("message", "message type is wrong");
        }
    }

    /**
     * 消息加入列表
     * 通知是否出现，由回调控制处理
     */
    private void dealChatData() {

        // The saved record's type becomes received when the open chat is with the sender and unread
        // otherwise. Because the loop overwrites it, the last listener's check decides the value.
        ChatMessageModel msg = FireBaseMessagingData.getChatMessage(mFireBaseData);
        // With no listeners the message is stored as unread. A notification follows only if the
        // message notification switch is on.
        if (ArrayUtils.isEmpty(messageListeners)) {
            msg.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            MessageUtil.saveMessageHistory(mContext, mFireBaseData.toUid, mFireBaseData.fromUid, getChatMessage(mFireBaseData));
            if (PushManager.getMessageNotificationSwitch(mContext)) {
                // The notification type is passed as CHAT even for image messages. The content
                // text still tells the two apart through mFireBaseData.type.
                createNotificationData(FireBaseMessage.MESSAGE_TYPE_CHAT);
                // NotifyManager is built later on the handler's thread. The data map has already
                // been filled by then.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new NotifyManager(mContext, mRemoteMessage);
                    }
                });
            }
        } else {
            // onReceive becomes true if any listener is viewing this sender's chat or is a global
            // listener whose chat uid is "-1". In either case no notification is raised.
            boolean onReceive = false;
            for (final OnMessageListener listener : messageListeners) {
                if (mFireBaseData.fromUid.equals(listener.getChatUid())) {
                    msg.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                    onReceive = true;
                } else if (USER_TYPE_DEFAULT.equals(listener.getChatUid())) {
                    //全局有在监听
                    msg.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                    onReceive = true;
                } else {
                    msg.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                }
                // Every listener receives the message, whether or not its chat uid matches. Each
                // callback is posted, so it runs after this method returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(mFireBaseData);
                    }
                });
            }

            // Example: listeners with chat uids "X" and "Y", and a message from "Z". onReceive
            // stays false, so the message is stored unread and a notification is posted if the
            // switch is on.
            if (!onReceive && PushManager.getMessageNotificationSwitch(mContext)) {
                msg.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                createNotificationData(FireBaseMessage.MESSAGE_TYPE_CHAT);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new NotifyManager(mContext, mRemoteMessage);
                    }
                });
            }
            // The record is saved after the loop, so it carries whatever msg.type was left at the
            // end.
            MessageUtil.saveMessageHistory(mContext, mFireBaseData.toUid, mFireBaseData.fromUid, msg);
        }
    }

    /**
     * Notification data is prepared first. Only global listeners with chat uid "-1" get the
     * callback, and they get it even when the match notification switch is off.
     */
    private void dealMatchData() {
        createNotificationData(FireBaseMessage.MESSAGE_TYPE_LIKE);
        // 将数据传给全局监听者
        for (final OnMessageListener listener : messageListeners) {
            if (USER_TYPE_DEFAULT.equals(listener.getChatUid())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        listener.onReceive(mFireBaseData);
                    }
                });
            }
        }

        if (PushManager.getMatchNotificationSwitch(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new NotifyManager(mContext, mRemoteMessage);
                }
            });
        } else {
            LogUtils.d("message", "match notify switch is close");
        }
    }

    /**
     * The caller has already checked the super-like switch and the receiver, so this always posts
     * a notification.
     */
    private void dealSuperLike() {
        createNotificationData(FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new NotifyManager(mContext, mRemoteMessage);
            }
        });
    }

    /**
     * Copies the message into a new model that starts as unread. The FireBaseMessage type goes
     * into msgType, while the model's own type holds the read state.
     */
    public static ChatMessageModel getChatMessage(FireBaseMessage data) {
        ChatMessageModel onlineData = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_UNREAD);
        onlineData.msgType = data.type;
        onlineData.sendTime = data.sendTime;
        onlineData.fromUid = data.fromUid;
        onlineData.toUid = data.toUid;
        onlineData.body = data.body;
        return onlineData;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class. Every
     * posted callback and NotifyManager runs on that thread.
     */
    private static Handler mHandler = new Handler();

    /**
     * Changes the RemoteMessage's data map in place. notifyId and messageType both become the type
     * number as a string, and gotoActivity is set to the match activity path for every type.
     */
    private void createNotificationData(int notificationType) {
        mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_NOTIFY_ID, "" + notificationType);
        mRemoteMessage.getData().put(NOTIFY_DATA_KEY_MESSAGE_TYPE, notificationType + "");
        mRemoteMessage.getData().put(NOTIFY_DATA_KEY_ACTIVITY, mMatchActivityPath);

        if (notificationType == FireBaseMessage.MESSAGE_TYPE_LIKE) {

            // Math.random() * 2 lies in [0, 2), so the cast gives 0 or 1. Each text pair therefore
            // has even odds.
            if ((int) (Math.random() * 2) == 0) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_like_notify_title_1));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_like_notify_context_1));
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_like_notify_title_2));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_like_notify_context_2));
            }
        } else if (notificationType == FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE) {
            // This gives 0, 1 or 2, one for each of three title and content variants.
            int msgType = (int) (Math.random() * 3);
            if (msgType == 0) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_super_like_notify_title_1
                ));
                // Character.toChars turns a code point above 0xFFFF into a two-char surrogate
                // pair. Three such strings are put in front of the localized content.
                int byteStr = 0x1F493;
                String emojiString = new String(Character.toChars(byteStr));
                byteStr = 0x1F493;
                String emojiString2 = new String(Character.toChars(byteStr));
                byteStr = 0x1F493;
                String emojiString3 = new String(Character.toChars(byteStr));
                emojiString = emojiString + emojiString2 + emojiString3 + UIUtils.getString(mContext, R.string.text_super_like_notify_context_1
                );

                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, emojiString);
            } else if (msgType == 1) {
                int byteStr = 0x1F60D;
                String emojiStringTitle = new String(Character.toChars(byteStr));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_super_like_notify_title_2
                ) + emojiStringTitle);
                byteStr = 0x1F61C;
                String emojiString = new String(Character.toChars(byteStr));
                emojiString = emojiString + UIUtils.getString(mContext, R.string.text_super_like_notify_context_2
                );
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, emojiString);
            } else {
                int byteStr = 0x1F493;
                String emojiStringTitle = new String(Character.toChars(byteStr));
                byteStr = 0x1F493;
                String emojiStringTitle2 = new String(Character.toChars(byteStr));
                byteStr = 0x1F493;
                String emojiStringTitle3 = new String(Character.toChars(byteStr));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_super_like_notify_title_3
                ) + emojiStringTitle + emojiStringTitle2 + emojiStringTitle3);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT
                        , UIUtils.getString(mContext, R.string.text_super_like_notify_context_3
                        ));
            }

        } else if (notificationType == FireBaseMessage.MESSAGE_TYPE_CHAT
                || notificationType == FireBaseMessage.MESSAGE_TYPE_IMAGE) {
            // When the sender's name is empty, a generic localized title is used instead.
            if (StringUtils.isEmpty(mFireBaseData.fromUserName)) {

                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_chat_notify_title
                        ));
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, mFireBaseData.fromUserName);
            }
            // The icon url is copied only when it is not empty.
            if (!StringUtils.isEmpty(mFireBaseData.iconUrl)) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_ICONURL, mFireBaseData.iconUrl);
            }
        }

        // userUid is written only for a non-empty sender uid. Otherwise any value the payload
        // already carried under that key stays.
        if (!StringUtils.isEmpty(mFireBaseData.fromUid)) {
            mRemoteMessage.getData().put(NOTIFY_DATA_KEY_UID, mFireBaseData.fromUid);
        }

        // For a chat or image message with a sender uid, this sets the description: image
        // messages get a fixed text and chat messages get the raw body.
        if (!StringUtils.isEmpty(mFireBaseData.fromUid)
                && (notificationType == FireBaseMessage.MESSAGE_TYPE_CHAT
                || notificationType == FireBaseMessage.MESSAGE_TYPE_IMAGE)) {
            if (mFireBaseData.type == FireBaseMessage.MESSAGE_TYPE_IMAGE){
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_image_des));
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, mFireBaseData.body);
            }
        }
    }

    /**
     * Appends one line per payload to fcmlog.txt in the external storage root. The line has a
     * timestamp and the fromId, toUid, URL-decoded msg and formatted time fields.
     */
    private static void saveLog(RemoteMessage message) {
        try {
            File logFile = new File(Environment
                    .getExternalStorageDirectory(), "fcmlog.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (logFile.exists()) {
                FileWriter fw = null;
                try {
                    fw = new FileWriter(Environment
                            .getExternalStorageDirectory() +
                            "/" + "fcmlog.txt"
                            , true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (fw != null && message.getData() != null) {

                        String type = CalendarUtils.getCalendarStringByPattern("yyyy-MM-dd HH:mm:ss");
                        StringBuffer sb = new StringBuffer(type);
                        if (message.getData() != null) {
                            sb.append(" fromId : " + message.getData().get("fromId"));
                            sb.append(" toUid : " + message.getData().get("toUid"));
                            sb.append(" msg : " + URLDecoder.decode(message.getData().get("msg")));
                            // A missing or non-numeric time makes Long.parseLong throw
                            // NumberFormatException. That skips the write for this payload without
                            // any log.
                            sb.append(" time : " + CalendarUtils.getCalendarStringByPattern(Long.parseLong(message.getData().get("time")), "yyyy-MM-dd HH:mm:ss"));
                            // 时间格式化下
                        }

                        fw.write(sb.append("\n").toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                } catch (NumberFormatException e) {

                }
                // The writer is closed on every path where it was opened, whether the write
                // succeeded or not.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike onReceive, error callbacks run at once on the caller's thread instead of being posted
     * to the handler.
     */
    public static void onError(int errorCode, ChatMessageModel msg) {
        if (ArrayUtils.isEmpty(messageListeners)) {
            return;
        }
        for (final OnMessageListener listener : messageListeners) {
            listener.onError(errorCode, msg);
        }
    }

    /**
     * Success callbacks also run at once on the caller's thread, in registration order.
     */
    public static void onSendSuccess(ChatMessageModel msg) {
        if (ArrayUtils.isEmpty(messageListeners)) {
            return;
        }
        for (final OnMessageListener listener : messageListeners) {
            listener.onSendSuccess(msg);
        }
    }


    /**
     * Returns true only if a process whose name equals the package name has IMPORTANCE_FOREGROUND.
     * A null process list gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
