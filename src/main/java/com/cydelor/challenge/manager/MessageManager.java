/*
 * Loads and caches chat messages between the local user and matched users, storing them through
 * MessageUtil. A static map, keyed by the local uid joined to the other uid, holds each
 * conversation's recent messages. saveLastTenMessage filters messages into both the map and
 * storage, and addLastTenMessageCache appends to a list already in the map. getLastTenMessage
 * answers from the map, or else loads from storage and sorts by send time.
 */
package com.cydelor.challenge.manager;

import android.content.Context;

import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.push.im.MessageUtil;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageManager {

    /**
     * Key is myUid concatenated with the other uid, with no separator. The lists are returned
     * directly by getLastTenMessage, so callers and the cache share the same list objects.
     */
    static Map<String, List<ChatMessageModel>> lastTenMessageCache = new HashMap<>();

    /**
     * A null or empty users list gives a new empty list. Otherwise the uids are collected in the
     * order of users and passed to MessageUtil.
     */
    public static List<ChatMessageModel> getMessageList(Context context, String myUid, List<MatchUser> users){
        List<ChatMessageModel> result;
        if(ArrayUtils.isEmpty(users)){
            return new ArrayList<>();
        }else{
            List<String> otherUids = new ArrayList<>();
            for(int i = 0, length = users.size(); i < length; i++){
                otherUids.add(users.get(i).uid);
            }
            result = MessageUtil.getLastMessageList(context, myUid, otherUids);
        }
        return result;
    }

    public static List<ChatMessageModel> getMessageList(Context context, String myUid, String othersUid){
        if(lastTenMessageCache == null ){

        }
        return null;
    }

    public static void saveLastMessage(Context context, String myUid, String others, ChatMessageModel lastMessage){
        // A null message is ignored, so nothing is stored.
        if(lastMessage != null){
            MessageUtil.saveLastMessage(context, myUid, others, lastMessage);
        }
    }

    /**
     * lastTenMessage must not be null, since it is iterated directly. A filtered copy is cached
     * and stored, and the caller's list is left unchanged.
     */
    public static void saveLastTenMessage(Context context, String myUid, String others, List<ChatMessageModel> lastTenMessage){
        List<ChatMessageModel> saveList = new ArrayList<>();

        // time and notify messages are not kept in the cache
        for(ChatMessageModel chatMessageModel : lastTenMessage){
            if(chatMessageModel.type != ChatMessageModel.MESSAGE_TYPE_TIME && chatMessageModel.type != ChatMessageModel.MESSAGE_TYPE_NOTIFY){
                saveList.add(chatMessageModel);
            }
        }

        lastTenMessageCache.put(myUid + others, saveList);
        MessageUtil.saveLastTenMessage(context, myUid, others, saveList);
    }

    /**
     * The message is appended only when the conversation already has a cached list. Otherwise it
     * is dropped, and in either case nothing is written through MessageUtil.
     */
    public static void addLastTenMessageCache(Context context, String myUid, String others, ChatMessageModel message){
        List<ChatMessageModel> cacheList = new ArrayList<>();

        if(lastTenMessageCache.get(myUid + others) != null) {
            cacheList = lastTenMessageCache.get(myUid + others);
            cacheList.add(message);
            lastTenMessageCache.put(myUid + others, cacheList);
        }
    }

    /**
     * A cached list is returned in its stored order. On a miss, the list loaded from MessageUtil
     * is sorted ascending by sendTime, so times 30, 10, 20 become 10, 20, 30, and it is not added
     * to the cache.
     */
    public static List<ChatMessageModel> getLastTenMessage(Context context, String myUid, String others){
        List<ChatMessageModel> result = new ArrayList<>();

        if(lastTenMessageCache.get(myUid + others) != null) {
            result = lastTenMessageCache.get(myUid + others);
        }else{
            result = MessageUtil.getLastTenMessage(context, myUid, others);
            Collections.sort(result, new Comparator<ChatMessageModel>() {
                @Override
                public int compare(ChatMessageModel o1, ChatMessageModel o2) {
                    // Send times are compared directly so that large gaps keep their order.
                    return o1.sendTime < o2.sendTime ? -1 : (o1.sendTime == o2.sendTime ? 0 : 1);
                }
            });
        }

        return result;
    }
}
