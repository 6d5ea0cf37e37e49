/*
 * Keeps the signed-in account and an in-memory map of matched friends keyed by uid, backed by one
 * SharedPreferences file per account. init must run first: it stores the application context,
 * registers a push listener, and loads the account and stored friends on a background thread.
 * Until then, most methods that need the context log an error or return null. Incoming push
 * messages update friends' recent messages and add new matches, hasNew scans the map for unread
 * state, and the save methods write the friend list back as JSON. It also builds the MD5 request
 * signature from an API path and the account token, and tracks whether the first head image is
 * large enough to count as clear.
 */
package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: user manager
 */

public class UserManager {
    /**
     * Prefix of the friends preference file; the account uid is appended, so each account keeps
     * its own stored list.
     */
    private static final String SP_NAME_MY_FRIENDS = "my_friends_info";

    private static final String SP_KEY_USER_CHAT_LIST = "user_info_chat_list";

    /**
     * Assigned by calling getInstance during class initialization, so the instance exists once the
     * class loads. volatile is what the double-checked lock in getInstance relies on to publish
     * the fully built object to other threads.
     */
    private static volatile UserManager manager = UserManager.getInstance();

    private Context appContext;

    private UserInfo myAccount;

    /**
     * Friends keyed by uid. LinkedHashMap keeps insertion order, which getListFromMap returns, and
     * putting an existing uid again keeps that entry's original position.
     */
    private Map<String, MatchUser> myFriends = new LinkedHashMap<>();

    /**
     * Starts as true and becomes false only when getPhotoClear's download finds a small image.
     */
    private boolean mIsPhotoClear = true;

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static UserManager getInstance() {
        if (manager == null) {
            synchronized (UserManager.class) {
                if (manager == null) {
                    manager = new UserManager();
                }
            }
        }

        return manager;
    }

    private void registerListener() {
        FireBaseMessagingData.registerMessageListener(mListener);
    }

    /**
     * Only received messages are handled; the send-success and error callbacks do nothing.
     */
    private OnMessageListener mListener = new OnMessageListener() {
        @Override
        public void onReceive(FireBaseMessage message) {
            dealReceive(message);
        }

        @Override
        public String getChatUid() {
            return "";
        }

        @Override
        public void onSendSuccess(ChatMessageModel messageModel) {

        }

        @Override
        public void onError(int errorCode, ChatMessageModel messageModel) {

        }
    };


    /**
     * Chat messages are cached and update the sender's recent message when the sender is
     * already a friend. Match (like) messages add the sender as a new friend with isNew 0, which
     * hasNew counts as unread.
     */
    private void dealReceive(FireBaseMessage message) {
        if (message == null) {
            return;
        }
        if (message.type == FireBaseMessage.MESSAGE_TYPE_CHAT) {// chat message
            ChatMessageModel chatMessage = FireBaseMessagingData.getChatMessage(message);
            // The incoming message type is overwritten with the unread type before it is cached.
            chatMessage.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            MessageManager.addLastTenMessageCache(appContext, chatMessage.toUid, chatMessage.fromUid, chatMessage);
            // Senders not in the friend map only get their message cached; no friend entry is
            // created for them here.
            if (myFriends != null && myFriends.get(chatMessage.fromUid) != null) {
                MatchUser user = myFriends.get(chatMessage.fromUid);
                // A friend added by a match message has no recentMsg yet, so it is created here.
                if (user.recentMsg == null) {
                    user.recentMsg = new MatchUser.LastMessage();
                }
                user.recentMsg.fuid = chatMessage.fromUid;
                user.recentMsg.tuid = chatMessage.toUid;
                user.recentMsg.createTime = chatMessage.sendTime;
                user.recentMsg.msg = chatMessage.body;
                user.recentMsg.isNew = true;
            }
        } else if (message.type == FireBaseMessage.MESSAGE_TYPE_LIKE) { //match message
            // A repeated match from an existing friend leaves that entry unchanged, including its
            // isNew value.
            if (myFriends.get(message.fromUid) == null) {
                MatchUser user = new MatchUser();
                user.uid = message.fromUid;
                user.isNew = 0;
                myFriends.put(user.uid, user);
            }
        }

        if (message.type == FireBaseMessage.MESSAGE_TYPE_CHAT) {
        }
    }

    /**
     * Marks a friend's recent message read or unread. A friend whose isNew is 0 gets isNew set to
     * its createTime, which takes it out of hasNew's new-match check if createTime is non-zero;
     * for example, createTime 1500 turns isNew 0 into 1500. Friends without a recentMsg are left
     * untouched, and that includes entries added only by a match message.
     */
    public void changeMessageState(String uid, boolean isNew) {
        if (UserManager.getInstance().getOtherUserInfo(uid) != null) {
            if (UserManager.getInstance().getOtherUserInfo(uid).recentMsg != null) {
                UserManager.getInstance().getOtherUserInfo(uid).recentMsg.isNew = isNew;
                if (UserManager.getInstance().getOtherUserInfo(uid).isNew == 0) {
                    UserManager.getInstance().getOtherUserInfo(uid).isNew = UserManager.getInstance().getOtherUserInfo(uid).createTime;
                }
            }
        }
    }

    /**
     * Replaces the friend's recent message with the given object; uids not found in the map or in
     * storage are ignored.
     */
    public void changeMessage(String uid, MatchUser.LastMessage lastMessage) {
        if (UserManager.getInstance().getOtherUserInfo(uid) != null) {
            UserManager.getInstance().getOtherUserInfo(uid).recentMsg = lastMessage;
        }
    }


    /**
     * appContext is set before the listener is registered and before the background load, because
     * getMyAccount and loadFriends return early without it.
     */
    public void init(final Context context) {
        appContext = context.getApplicationContext();
        UserManager.getInstance();
        registerListener();

        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                manager.myAccount = UserManager.getInstance().getMyAccount();
                manager.loadFriends();
            }
        });
    }


    /**
     * On the first call, reads the account through UfotoLoginManager, then starts the clear-photo
     * check for it. Before init it logs an error and returns null.
     */
    public UserInfo getMyAccount() {
        if (myAccount == null) {
            if (appContext == null) {
                LogUtils.e("Nimbus", "please call UserManager.getInstance.init(appContext) first!!");
                return null;
            }
            myAccount = UfotoLoginManager.getUserInfoFromAsset(appContext);
            manager.getPhotoClear();

        }

        return myAccount;
    }

    /**
     * Reloads stored friends before the lookup when the map is empty. If the map already holds
     * entries, a missing uid returns null without reading storage.
     */
    public MatchUser getOtherUserInfo(String uid) {
        if (ArrayUtils.isEmpty(myFriends)) {
            loadFriends();
        }

        return myFriends.get(uid);
    }

    /**
     * Merges the stored JSON list into the map only when the map is empty, so entries already in
     * memory are never overwritten by stored ones. A missing or empty stored string leaves the map
     * as it is.
     */
    private void loadFriends() {
        if (appContext == null) {
            LogUtils.e("Nimbus", "please call UserManager.getInstance.init(appContext) first!!");
            return;
        }
        if (myAccount == null) {
            myAccount = UserManager.getInstance().getMyAccount();
        }

        if (myAccount != null && ArrayUtils.isEmpty(myFriends)) {
            SharedPreferences sp = appContext.getSharedPreferences(SP_NAME_MY_FRIENDS + myAccount.uid, Context.MODE_PRIVATE);
            String json = sp.getString(SP_KEY_USER_CHAT_LIST, "");
            if (!StringUtils.isEmpty(json)) {
                List<MatchUser> list = JsonUtils.parseList(json, MatchUser.class);
                if (!ArrayUtils.isEmpty(list)) {
                    for (MatchUser user : list) {
                        myFriends.put(user.uid, user);
                    }
                }
            }

        }
    }

    /**
     * Passing null clears the account and the friend map in memory, but the stored files are not
     * touched here. Otherwise info.clone() is kept, the clear-photo check restarts for it, and it
     * is persisted once the context exists.
     */
    public void updateMyAccount(UserInfo info) {
        if (info == null) {
            myAccount = null;
            myFriends.clear();

        } else {
            myAccount = info.clone();
            manager.getPhotoClear();
            if (appContext == null) {
                LogUtils.e("Nimbus", "please call UserManager.getInstance.init(appContext) first!!");
            } else {
                saveMyAccount();
            }
        }

    }

    /**
     * Writes the account as JSON under sp_key_user_info in the sp_name_user file; apply writes to
     * disk asynchronously.
     */
    private void saveMyAccount() {
        SharedPreferences sp = appContext.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String spKeyUserInfo = "sp_key_user_info";
        if (myAccount == null) {
            editor.remove(spKeyUserInfo);
        } else {
            editor.putString(spKeyUserInfo, JsonUtils.toJsonString(myAccount));
            editor.apply();
        }
    }

    /**
     * Adds or replaces friends by uid in memory only; saveUserInfo is needed to persist them.
     */
    public void addUserInfo(List<MatchUser> list) {
        if (!ArrayUtils.isEmpty(list)) {
            for (MatchUser user : list) {
                myFriends.put(user.uid, user);
            }
        }
    }

    /**
     * The whole friend list is written under SP_KEY_USER_CHAT_LIST, where loadFriends reads it
     * back.
     */
    public void saveUserInfo() {
        if (ArrayUtils.isEmpty(myFriends) || myAccount == null) {
            return;
        }
        // The friends are copied before the background write so it does not iterate over the live
        // map while it may be changed.
        final Map<String, MatchUser> friendsCopy = new LinkedHashMap<>();
        friendsCopy.putAll(myFriends);
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = appContext.getSharedPreferences(SP_NAME_MY_FRIENDS + myAccount.uid, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SP_KEY_USER_CHAT_LIST, JsonUtils.listToJsonString(new ArrayList<MatchUser>(friendsCopy.values())));
                editor.apply();
            }
        });


    }

    /**
     * Replaces the whole friend map with list, giving each user an empty recentMsg if it lacks
     * one. It then writes the list in the background to the current account's friend file. An
     * empty list clears the map and stores an empty string, which loadFriends reads as no friends.
     */
    public void saveMatchUserList(final List<MatchUser> list) {
        myFriends.clear();
        if (!ArrayUtils.isEmpty(list)) {
            for (MatchUser user : list) {
                if (user.recentMsg == null) {
                    user.recentMsg = new MatchUser.LastMessage();
                }
                myFriends.put(user.uid, user);
            }
        }
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                UserInfo account = getMyAccount();
                if (account == null) {
                    return;
                }
                SharedPreferences sp = appContext.getSharedPreferences(SP_NAME_MY_FRIENDS + account.uid, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if (ArrayUtils.isEmpty(list)) {
                    editor.putString(SP_KEY_USER_CHAT_LIST, "");
                } else {
                    editor.putString(SP_KEY_USER_CHAT_LIST, JsonUtils.listToJsonString(list));
                }
                editor.apply();
            }
        });

    }

    /**
     * Adds or replaces one friend and persists the whole map; a null user is ignored. The empty
     * recentMsg lets later chat messages and changeMessageState update this entry.
     */
    public void updateChatUser(MatchUser user) {
        if (user == null) {
            return;
        }
        if (user.recentMsg == null) {
            user.recentMsg = new MatchUser.LastMessage();
        }

        myFriends.put(user.uid, user);
        saveUserInfo();
    }

    /**
     * When the map exists, listener runs synchronously on the caller's thread with a fresh list.
     * Otherwise the stored list is parsed in the background, merged into the map, and the parsed
     * list is delivered on the main thread.
     */
    public void getMatchUserList(final OnGetListener listener) {
        if (myFriends != null) {
            listener.done(getListFromMap());
        } else {
            UIUtils.postToSub(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sp = appContext.getSharedPreferences(SP_NAME_MY_FRIENDS + myAccount.uid, Context.MODE_PRIVATE);
                    String json = sp.getString(SP_KEY_USER_CHAT_LIST, "");
                    final List<MatchUser> list = JsonUtils.parseList(json, MatchUser.class);
                    if (listener != null) {
                        addUserInfo(list);
                        UIUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.done(list);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds a new list in map order, so callers can change the list without changing the map,
     * though the MatchUser objects themselves are shared.
     */
    private List<MatchUser> getListFromMap() {
        List<MatchUser> list;
        if (myFriends == null) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
            for (String str : myFriends.keySet()) {
                list.add(myFriends.get(str));
            }
        }
        return list;
    }


    public interface OnGetListener {

        void done(List<MatchUser> list);
    }

    /**
     * Returns null without an account or token. Otherwise it returns the MD5 of the path followed
     * by ?token= and the token; for example, /userApi/report with token t hashes
     * /userApi/report?token=t.
     */
    public static String sign(String signPath) {
        if (UserManager.getInstance().getMyAccount() == null || StringUtils.isEmpty(UserManager.getInstance().getMyAccount().token)) {
            return null;
        }
        String route = signPath + "?token=" + UserManager.getInstance().getMyAccount().token;

        return RetrofitManager.getMD5(route);
    }

    /**
     * Returns true as soon as any friend is a new match (isNew 0) or has an unread recent message.
     * The loop runs over a copy of the map.
     */
    public boolean hasNew() {
        final Map<String, MatchUser> friendsCopy = new HashMap<>();
        friendsCopy.putAll(myFriends);
        for (String uid : friendsCopy.keySet()) {
            if (friendsCopy.get(uid).isNew == 0) {
                return true;
            } else if (friendsCopy.get(uid).recentMsg != null) {
                if (friendsCopy.get(uid).recentMsg.isNew) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts an asynchronous check of the first head image on the main thread, and mIsPhotoClear
     * keeps its old value until the download reports back. No account or no first image counts as
     * clear right away.
     */
    public void getPhotoClear() {
        if (myAccount == null || StringUtils.isEmpty(myAccount.getHeadImageUrl(0))) {
            manager.mIsPhotoClear = true;
            return;
        }

        UIUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                GlideUtil.getInstance(appContext).setImageUrl(myAccount.getHeadImageUrl(0))
                        .addListener(new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, String imageUrl) {
                                if (bitmap == null) {
                                    manager.mIsPhotoClear = true;
                                } else {
                                    // Clear means more than 200*200 = 40000 pixels: 150x300 =
                                    // 45000 is clear, while 200x200 = 40000 is not.
                                    manager.mIsPhotoClear = bitmap.getHeight() * bitmap.getWidth() > 200 * 200;
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                // A failed load counts as clear, the same as a missing image or a
                                // null bitmap.
                                manager.mIsPhotoClear = true;
                            }
                        })
                        .download();
            }
        });
    }

    /**
     * Returns the latest result, which may still be the earlier value while a download is running.
     */
    public boolean isPhotoClear() {
        return manager.mIsPhotoClear;
    }
}
