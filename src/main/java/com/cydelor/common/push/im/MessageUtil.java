/*
 * Stores and reads chat messages in SharedPreferences, and turns Firebase push data into
 * FireBaseMessage objects. For each user and friend pair it keeps three stores: a paged full
 * history in a file named message_<uid>_with_<friend>, a single last message in
 * late_message_<uid>, and a rolling list of up to ten recent messages in late_ten_message_<uid>. A
 * separate one-shot cache file is read and then deleted by getMessageListCache. saveMessageHistory
 * feeds all three stores: it calls the single-message saveLastTenMessage, which calls
 * saveLastMessage, and then appends to the newest history page. The history and last-ten reads run
 * in Runnables handed to UIUtils.postToSub, and their results reach a GetMessageListener through
 * UIUtils.postToMain.
 */
package com.cydelor.common.push.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, and the only state is in the preference files named by the constants
 * below.
 */
public class MessageUtil {

    /**
     * Keys in this one-shot cache file come from SP_KEY_MESSAGE_CACHE_PRE, filled with uid and
     * then friend uid; for example, message_a_from_b.
     */
    private static final String SP_NAME_MESSAGE_CACHE = "message_cache";//存储的键值对儿
    private static final String SP_KEY_MESSAGE_CACHE_PRE = "message_%s_from_%s";
    //最后一条
    private static final String SP_NAME_MESSAGE_LAST = "late_message_";
    /**
     * A key in the late_message_<uid> file is this prefix plus the friend uid, for example
     * the_last_with_b, and its value is one message as JSON.
     */
    private static final String SP_KEY_MESSAGE_PRE = "the_last_with_";
    //最新的十条
    private static final String SP_NAME_MESSAGE_LAST_TEN = "late_ten_message_";

    //历史消息
    private static final String SP_NAME_MESSAGE_HISTORY_PRE = "message_%s_with_%s";
    /**
     * History page keys are this prefix plus a page number (message_list_0, message_list_1, and so
     * on). The last-ten file reuses the prefix with a friend uid in place of the number.
     */
    private static final String SP_KEY_MESSAGE_HISTORY_LIST_PRE = "message_list_";

    //一页中内容的最大数量
    private static final int MESSAGE_MAX_COUNT_IN_PAGE = 20;

    /**
     * Returns null when the data map is empty. Each field is set only when its key is present and
     * non-empty; otherwise it keeps the default of a new FireBaseMessage.
     */
    public static FireBaseMessage getChatMessageFromRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (ArrayUtils.isEmpty(data)) {
            return null;
        }
        FireBaseMessage msg = new FireBaseMessage();
        if (!StringUtils.isEmpty(data.get("msgType"))) {
            // msgType is parsed without a catch, so a non-numeric value throws
            // NumberFormatException out of this method.
            msg.type = Integer.parseInt(data.get("msgType"));
        }
        if (!StringUtils.isEmpty(data.get("msg"))) {
            // The one-argument URLDecoder.decode uses the platform default charset: '+' becomes a
            // space and %XX escapes are resolved.
            msg.body = URLDecoder.decode(data.get("msg"));
        }
        if (!StringUtils.isEmpty(data.get("time"))) {
            try {
                msg.sendTime = Long.parseLong(data.get("time"));
            } catch (NumberFormatException e) {
                // An unparsable time falls back to the current time in seconds; for example,
                // 1234567 ms becomes 1234. A missing time leaves sendTime at its default.
                msg.sendTime = System.currentTimeMillis() / 1000L;
            }
        }
        if (!StringUtils.isEmpty(data.get("fromId"))) {
            msg.fromUid = data.get("fromId");
        }
        if (!StringUtils.isEmpty(data.get("toUid"))) {
            msg.toUid = data.get("toUid");
        }
        if (!StringUtils.isEmpty(data.get("fromUserName"))) {
            msg.fromUserName = data.get("fromUserName");
        }
        if (!StringUtils.isEmpty(data.get("iconUrl"))) {
            msg.iconUrl = data.get("iconUrl");
        }
        return msg;
    }

    /**
     * Returns the cached list for the pair, sorted newest first, or null when nothing is cached.
     * After a successful read the entry is deleted, so a second call returns null until the entry
     * is written again.
     */
    public static List<ChatMessageModel> getMessageListCache(Context context, String uid, String friendUid) {
        LogUtils.startLogTime("getMessageListCache");
        // MODE_MULTI_PROCESS makes Android reload the file when another process may have changed
        // it.
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_MESSAGE_CACHE, Context.MODE_MULTI_PROCESS);
        String msgListJson = sp.getString(String.format(SP_KEY_MESSAGE_CACHE_PRE, uid, friendUid), "");
        List<ChatMessageModel> msgList;
        if (StringUtils.isEmpty(msgListJson)) {
            msgList = null;
        } else {
            msgList = JsonUtils.parseList(msgListJson, ChatMessageModel.class);
            Collections.sort(msgList, new Comparator<ChatMessageModel>() {
                @Override
                public int compare(ChatMessageModel o1, ChatMessageModel o2) {
                    // Newest first; the send times are compared directly.
                    return o2.sendTime < o1.sendTime ? -1 : (o2.sendTime == o1.sendTime ? 0 : 1);
                }
            });
            // Removing the key after parsing makes the cache one-shot. The removal is committed to
            // memory at once and written to disk asynchronously by apply.
            sp.edit().remove(String.format(SP_KEY_MESSAGE_CACHE_PRE, uid, friendUid)).apply();
            LogUtils.stopLogTime("getMessageListCache");
        }
        return msgList;
    }

    /**
     * 历史消息相关方法
     */
    public static void saveMessageHistory(final Context context, final String uid, final String withUid, final ChatMessageModel message) {
        // A null message is ignored. Otherwise all the work runs in the Runnable given to
        // UIUtils.postToSub, so the method returns before anything is stored.
        if(message ==null){
            return;
        }
        LogUtils.startLogTime("saveMessageHistory");
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                // The last-message and last-ten stores are updated first, through the
                // single-message overload.
                saveLastTenMessage(context, uid, withUid, message);
                //获取原本的历史消息列表
                SharedPreferences shp = context.getSharedPreferences(String.format(SP_NAME_MESSAGE_HISTORY_PRE, uid, withUid), Context.MODE_MULTI_PROCESS);
                //读取最新保存代列表页
                int page = getLastPage(shp);
                String jsonList = shp.getString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + page, "");
                //本列表页的数据
                List<ChatMessageModel> messages;
                if (StringUtils.isEmpty(jsonList)) {
                    messages = new ArrayList<>();
                } else {
                    messages = JsonUtils.parseList(jsonList, ChatMessageModel.class);
                }

                messages.add(message);
                //如果达到最大消息体，保存改列表，创建新的列表页；
                shp.edit().putString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + (page), JsonUtils.listToJsonString(messages)).apply();

                // Rollover happens once a page holds 21 messages, more than
                // MESSAGE_MAX_COUNT_IN_PAGE. An empty key for the next page is then created so
                // getLastPage points to it. Example: page 0 holds 20 messages, this message makes
                // 21, message_list_1 is written as an empty string, and the next save starts a
                // fresh list on page 1.
                if (messages.size() > MESSAGE_MAX_COUNT_IN_PAGE) {
                    shp.edit().putString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + (page + 1), "").apply();
                }
                LogUtils.stopLogTime("saveMessageHistory");
            }

        });
    }

    /**
     * 取得当前存在的最后一页
     */
    private static int getLastPage(SharedPreferences shp) {
        // Returns the highest n such that message_list_0 through message_list_n all exist, or 0
        // when message_list_0 is absent. The scan stops at the first missing key. A key holding an
        // empty string still counts, which is how saveMessageHistory opens a new page. Example:
        // with keys 0, 1 and 2 present, the loop ends at 3 and the decrement gives 2.
        int page = 0;
        if (shp.contains(SP_KEY_MESSAGE_HISTORY_LIST_PRE + 0)) {
           while (shp.contains(SP_KEY_MESSAGE_HISTORY_LIST_PRE + page)){
               page ++;
           }
            page--;
        }
        return page;
    }

    /**
     * Receives a loaded list. The loaders here call done through UIUtils.postToMain and pass an
     * empty list, not null, when nothing is stored.
     */
    public interface GetMessageListener {
        void done(List<ChatMessageModel> messages);
    }

    /**
     * Pages load newest to oldest and each page is sorted newest first, so the combined list is
     * newest first. The listener runs on the main thread.
     */
    public static void getMessageListHistory(final Context context, final String uid, final String withUid,
     final GetMessageListener listener) {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                LogUtils.startLogTime("getMessageListHistory");
                //获取原本的历史消息
                SharedPreferences shp = context.getSharedPreferences(String.format(SP_NAME_MESSAGE_HISTORY_PRE, uid, withUid), Context.MODE_MULTI_PROCESS);
                int page = getLastPage(shp);
                final List<ChatMessageModel> messages = new ArrayList<>();
                for (int i = page; i >= 0; i--) {
                    String jsonList = shp.getString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + i, "");
                    // An empty page exists right after a rollover, before its first message, and
                    // is skipped here.
                    if (StringUtils.isEmpty(jsonList)){
                        continue;
                    }
                    List<ChatMessageModel> pageList = JsonUtils.parseList(jsonList, ChatMessageModel.class);
                    if(ArrayUtils.isEmpty(pageList)){
                        continue;
                    }
                    Collections.sort(pageList, new Comparator<ChatMessageModel>() {
                        @Override
                        public int compare(ChatMessageModel o1, ChatMessageModel o2) {
                            return o2.sendTime < o1.sendTime ? -1 : (o2.sendTime == o1.sendTime ? 0 : 1);
                        }
                    });
                    messages.addAll(pageList);
                }
                // With a null listener the pages are still read, but the result is dropped.
                if (listener != null) {
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(messages);
                        }
                    });
                }
                LogUtils.stopLogTime("getMessageListHistory");
            }
        });
    }


    /**
     * 清空历史消息
     */
    public static void removeMessageListHistory(Context context, String uid, String withUid) {
        // Clears the whole per-pair history file, every page at once, and removes that friend's
        // last-message entry. Both edits are written with apply.
        LogUtils.startLogTime("removeMessageListHistory");
        context.getSharedPreferences(String.format(SP_NAME_MESSAGE_HISTORY_PRE, uid, withUid), Context.MODE_MULTI_PROCESS)
                .edit().clear().apply();
                //最后一条
        context.getSharedPreferences(SP_NAME_MESSAGE_LAST + uid, Context.MODE_PRIVATE)
                .edit().remove(SP_KEY_MESSAGE_PRE + withUid).apply();
    }

    /**
     * Returns one entry per friend, in the order of friends: the stored last message, or a
     * placeholder when none is stored. An empty friends list gives an empty list, and a duplicated
     * uid gives a duplicated entry.
     */
    public static List<ChatMessageModel> getLastMessageList(Context context, String uid, List<String> friends) {
        List<ChatMessageModel> messages;
        if (ArrayUtils.isEmpty(friends)) {
            messages = new ArrayList<>();
        } else {
            messages = new ArrayList<>();
            //最后一条
            SharedPreferences sp = context.getSharedPreferences(SP_NAME_MESSAGE_LAST + uid, Context.MODE_PRIVATE);
            for (String friendUid : friends) {
                String jsonMessage = sp.getString(SP_KEY_MESSAGE_PRE + friendUid, "");
                ChatMessageModel message;
                if (StringUtils.isEmpty(jsonMessage)) {
                    message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE);
                    // Long.MIN_VALUE makes the placeholder compare as older than any real message
                    // by sendTime.
                    message.sendTime = Long.MIN_VALUE;
                    message.fromUid = friendUid;
                    message.toUid = uid;
                } else {
                    message = JsonUtils.parseObject(jsonMessage, ChatMessageModel.class);
                }
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Lists every entry in the late_message_<uid> file in the iteration order of getAll, which
     * follows no sort. Each whole preference key, including its the_last_with_ prefix, serves as
     * friendUid.
     */
    public static List<ChatMessageModel> getLastMessageList(Context context, String uid) {
        List<ChatMessageModel> messages;
        messages = new ArrayList<>();
        //最后一条
        SharedPreferences sp = context.getSharedPreferences(SP_NAME_MESSAGE_LAST + uid, Context.MODE_PRIVATE);
        for (String key : sp.getAll().keySet()) {
            String friendUid = key;
            // getString expects every value in this file to be a String, and saveLastMessage only
            // writes strings.
            String jsonMessage = sp.getString(key, "");
            ChatMessageModel message;
            if (StringUtils.isEmpty(jsonMessage)) {
                message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE);
                message.sendTime = Long.MIN_VALUE;
                message.fromUid = friendUid;
                message.toUid = uid;
            } else {
                message = JsonUtils.parseObject(jsonMessage, ChatMessageModel.class);
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Returns null when nothing is stored for this friend; otherwise returns the parsed JSON.
     */
    public static ChatMessageModel getLastMessage(Context context,String uid,String friendUid){
        String message = context.getSharedPreferences(SP_NAME_MESSAGE_LAST+uid, Context.MODE_PRIVATE)
                .getString(SP_KEY_MESSAGE_PRE + friendUid, "");
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        return JsonUtils.parseObject(message, ChatMessageModel.class);
    }
    /**
     * Overwrites the one stored message for this friend and ignores a null message. Both
     * saveLastTenMessage overloads call this before posting their background work.
     */
    public static void saveLastMessage(Context context,String uid,String friendUid,ChatMessageModel message){
        if (message==null){
            return;
        }
        String messageJson = JsonUtils.toJsonString(message);
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME_MESSAGE_LAST + uid, Context.MODE_PRIVATE).edit();
        editor.putString(SP_KEY_MESSAGE_PRE + friendUid, messageJson);
        editor.apply();
    }

    /**
     * The last element of the list is stored as the last message, even a notify or time row.
     */
    public static void saveLastTenMessage(final Context context,final String uid,final String friendUid,final List<ChatMessageModel> messageList){
        // Nothing is stored if either uid is empty or the list is empty.
        if (StringUtils.isEmpty(uid)||StringUtils.isEmpty(friendUid)||ArrayUtils.isEmpty(messageList)){
            return;
        }
        saveLastMessage(context,uid,friendUid,messageList.get(messageList.size()-1));

        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessageModel> tempList=new ArrayList<>();
                // Walks from the newest end and inserts each kept message at the front. Example:
                // of 15 messages where indices 13 and 14 are time rows, indices 3 to 12 are kept,
                // in that order.
                for (int i=messageList.size()-1;i>=0;i--){
                    // Up to 10 messages are kept, oldest first, the same order the single-message
                    // overload keeps.
                    if (tempList.size()>=10){
                        break;
                    }
                    ChatMessageModel message=messageList.get(i);
                    // 类型 4 和 7 的消息不保存
                    if (message.type != ChatMessageModel.MESSAGE_TYPE_NOTIFY&&message.type!=ChatMessageModel.MESSAGE_TYPE_TIME){
                        tempList.add(0, message);
                    }
                }
                SharedPreferences shp = context.getSharedPreferences(SP_NAME_MESSAGE_LAST_TEN + uid, Context.MODE_MULTI_PROCESS);
                    // The stored list is replaced outright, not merged with what was there.
                    shp.edit().putString(SP_KEY_MESSAGE_HISTORY_LIST_PRE +friendUid, JsonUtils.listToJsonString(tempList)).apply();
            }
        });


    }

    public static void saveLastTenMessage(final Context context, final String uid, final String friendUid, final ChatMessageModel message) {
        // Appends one message to the rolling list. Unlike the list overload, it does not filter
        // out notify or time messages.
        if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(friendUid)
                || message == null) {
            return;
        }
        saveLastMessage(context, uid, friendUid, message);

        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                SharedPreferences shp = context.getSharedPreferences(SP_NAME_MESSAGE_LAST_TEN + uid, Context.MODE_MULTI_PROCESS);
                String jsonStr = shp.getString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + friendUid, "");
                // The null check covers parseList returning null, so the first message for a
                // friend starts a new list.
                List<ChatMessageModel> messageList = JsonUtils.parseList(jsonStr, ChatMessageModel.class);
                if (messageList == null) {
                    messageList = new ArrayList<>();
                }
                // A list already holding more than 10 shrinks by only one
                // entry per call.
                if (messageList.size() > 9) {
                    // Example: with 10 stored, the oldest is dropped, leaving 9, and the append
                    // brings the count back to 10.
                    messageList.remove(0);
                }
                messageList.add(message);
                shp.edit().putString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + friendUid, JsonUtils.listToJsonString(messageList)).apply();

            }
        });
    }

    /**
     * Reads the last-ten list in the Runnable given to UIUtils.postToSub and hands it, oldest
     * first, to the listener through UIUtils.postToMain. A missing list arrives as an empty list.
     */
    public static void getLastTenMessage(final Context context, final String uid, final String friendUid, final
    GetMessageListener listener) {
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {

                SharedPreferences shp = context.getSharedPreferences(SP_NAME_MESSAGE_LAST_TEN + uid, Context.MODE_MULTI_PROCESS);
                String jsonStr = shp.getString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + friendUid, "");
                List<ChatMessageModel> messageList = JsonUtils.parseList(jsonStr, ChatMessageModel.class);
                if (messageList == null) {
                    messageList = new ArrayList<>();
                }
                if (listener != null) {
                    final List<ChatMessageModel> result = messageList;
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(result);
                        }
                    });
                }
                LogUtils.stopLogTime("getMessageListHistory");
            }
        });
    }

    /**
     * Does the same read as the listener overload, but on the calling thread, and always returns a
     * non-null list.
     */
    public static List<ChatMessageModel> getLastTenMessage(final Context context, final String uid, final
    String friendUid) {
        SharedPreferences shp = context.getSharedPreferences(SP_NAME_MESSAGE_LAST_TEN + uid, Context.MODE_MULTI_PROCESS);
        String jsonStr = shp.getString(SP_KEY_MESSAGE_HISTORY_LIST_PRE + friendUid, "");
        List<ChatMessageModel> messageList = JsonUtils.parseList(jsonStr, ChatMessageModel.class);
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        LogUtils.stopLogTime("getMessageListHistory");
        return messageList;
    }
}
