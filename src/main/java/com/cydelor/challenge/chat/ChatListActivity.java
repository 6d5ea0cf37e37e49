/*
 * Shows the logged-in account's matches as a horizontal row and its conversations as a vertical
 * list, with the two lists kept in this class and shared with their adapters. On setup it requests
 * the friend list from the server and reads a cached list at the same time; a server reply with
 * code 200 sets mServerData, and after that a cached reply is ignored. Push chat messages,
 * long-press pin and cancel actions, and results from ChatActivity change the lists in place, and
 * refresh() then re-sorts them and passes them to the adapters. The push listener is registered in
 * onStart and removed in onStop, which also saves both lists.
 */
package com.cydelor.challenge.chat;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.manager.MessageManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.push.pushCore.NotifyManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The inherited activityInfo field holds this class's own ActivityBundleInfo, and jumpToChat reads
 * it.
 */
public class ChatListActivity extends BaseActivity<ChatListActivity.ActivityBundleInfo> {
    /**
     * Uid of the placeholder match entry that refresh() adds when there are chats but no matches.
     * openChatActivity sends a tap on it to the match screen, saveChatList leaves it out when it
     * is the only match, and the message listener returns it as its chat uid.
     */
    public static final String MATCH_USER_NO_USER = "-1";
    /**
     * Request code for the login screen; a RESULT_OK reply reloads the friend list from the
     * server.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    /**
     * Request code for ChatActivity; its result carries the updated user and an int action type.
     */
    public static final int ACTIVITY_RESULT_CODE_CHAT = 2;
    public static final int ACTIVITY_RESULT_CODE_MATCH = 3;
    public static final int ACTIVITY_RESULT_CODE_OPEN_FIRST = 4;
    private OnMessageListener onMessageListener;
    private RecyclerView rcvMatchList;
    private RecyclerView rcvChatList;
    private MatchUserListAdapter mMatchAdapter;
    private ChatUserListAdapter mChatAdapter;
    /**
     * Users whose isNew is 0 in the loaded data, or only the placeholder entry.
     */
    private List<MatchUser> mMatchUserList;
    /**
     * Users with a conversation. sortChatList keeps them ordered, and pinned users have isTop 1.
     */
    private List<MatchUser> mChatUserList;
    /**
     * Stored last messages from MessageManager, paired with mChatUserList by index in
     * compareWithLocal.
     */
    private List<ChatMessageModel> mChatMessageList;
    /**
     * Set in isInfoValid. Later code reads its uid with no null check, so that check must have
     * passed.
     */
    private UserInfo mMyAccount;
    /**
     * Becomes true once a server list arrives with code 200. From then on the cached list from
     * requestChatListFromAssert is dropped.
     */
    private boolean mServerData;
    /**
     * The long-press menu, kept so that back and the header buttons can close it first.
     */
    private PopupWindow mPopWindow;

    private ImageView ivBack;
    private ImageView ivSetting;
    private TextView tvTitle;
    private RelativeLayout rlNoData;
    private RelativeLayout rlBothNoData;

    /**
     * The lists exist before any callback can fill them. mServerData starts false, so the first
     * cached list is accepted.
     */
    public ChatListActivity() {
        mMatchUserList = new ArrayList<>();
        mChatUserList = new ArrayList<>();
        mChatMessageList = new ArrayList<>();
        mServerData = false;
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_chat_list);
    }

    @Override
    protected boolean isInfoValid() {
        mMyAccount = UserManager.getInstance().getMyAccount();
        if (mMyAccount == null || StringUtils.isEmpty(mMyAccount.uid)) {
            LogUtils.e("chat", "please login first");
            return false;
        } else {
            return super.isInfoValid();
        }
    }

    @Override
    protected void initData2() {
        // A non-empty activity_data extra means the screen was opened from a push, which is logged
        // as an event.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            SelfieRouterInterface.onEvent("social_push_match_click");
        }

        rcvMatchList = (RecyclerView) findViewById(R.id.rlv_compare_list);
        rcvChatList = (RecyclerView) findViewById(R.id.rlv_chat_list);
        ivBack = (ImageView) findViewById(R.id.iv_back_btn);
        ivSetting = (ImageView) findViewById(R.id.iv_setting_btn);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlNoData = (RelativeLayout) findViewById(R.id.rl_background_no_data);
        rlBothNoData = (RelativeLayout) findViewById(R.id.rl_background_no_both_data);

        mMatchAdapter = new MatchUserListAdapter(this, mMatchUserList);
        LinearLayoutManager llManagerHorizontal = new LinearLayoutManager(this);
        llManagerHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvMatchList.setLayoutManager(llManagerHorizontal);
        rcvMatchList.setAdapter(mMatchAdapter);

        mChatAdapter = new ChatUserListAdapter(mChatUserList);
        LinearLayoutManager llManagerVetical = new LinearLayoutManager(this);
        llManagerVetical.setOrientation(LinearLayoutManager.VERTICAL);
        rcvChatList.setLayoutManager(llManagerVetical);
        rcvChatList.setAdapter(mChatAdapter);
        bindListener();
        if (UserManager.getInstance().getMyAccount() != null) {
            tvTitle.setText(UserManager.getInstance().getMyAccount().userName);
        }
        requestChatListFromServer();
        requestChatListFromAssert();
        jumpToChat();
    }

    /**
     * When the launch data has openChat set, opens ChatActivity at once for chatUid. The name and
     * head image are filled only if UserManager knows that user. It starts without a request code,
     * so onActivityResult never sees that chat's result.
     */
    private void jumpToChat() {
        if (activityInfo != null && activityInfo.openChat) {
            ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
            bundleInfo.uid = activityInfo.chatUid;
            bundleInfo.isNew = false;
            MatchUser otherUserInfo = UserManager.getInstance().getOtherUserInfo(activityInfo.chatUid);
            if (otherUserInfo != null) {
                bundleInfo.userName = otherUserInfo.userName;
                bundleInfo.headImage = otherUserInfo.getHeadImageUrl();
            }
            ActivityManager.startActivity(this, ChatActivity.class , bundleInfo);
        }
    }


    /**
     * Both header buttons close an open long-press menu before acting. A match-row tap opens a new
     * chat (newOpen true), a chat-row tap opens an existing one, and a long-press shows the pin or
     * cancel menu at the touch point. The message listener is only built here; onStart registers
     * it.
     */
    private void bindListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPopWindow && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                onBackPressed();
            }
        });

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPopWindow && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                onSettingClick();
            }
        });

        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                SelfieRouterInterface.onEvent("social_messagelistpage_newmatch_click");
                openChatActivity(position, true);
            }
        });

        mChatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                SelfieRouterInterface.onEvent("social_messagelistpage_chat_click");
                openChatActivity(position, false);
            }
        });

        mChatAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onClick(int position, float x, float y) {
                showPopupWindow(position, x, y);
            }
        });

        // Only onReceive does any work; the error and send callbacks have empty bodies.
        onMessageListener = new OnMessageListener() {

            @Override
            public void onReceive(FireBaseMessage message) {
                dealReceiveMessage(message);
            }

            @Override
            public void onError(int errorCode, ChatMessageModel model) {

            }

            @Override
            public void onSendSuccess(ChatMessageModel model) {

            }

            // Returns the placeholder uid rather than any real partner's uid.
            @Override
            public String getChatUid() {
                return MATCH_USER_NO_USER;
            }
        };
    }


    /**
     * Acts only on chat-type pushes. A sender in the match list moves to the top of the chat list.
     * A sender already in the chat list gets its last message overwritten and flagged new, then
     * refresh() re-sorts it: an unpinned row moves by the new createTime, while a pinned row keeps
     * its order by isNew. A sender in neither list is dropped, and like-type messages do nothing.
     */
    private void dealReceiveMessage(FireBaseMessage message) {
        if (message.type == FireBaseMessage.MESSAGE_TYPE_CHAT) {
            ChatMessageModel chatMessage = FireBaseMessagingData.getChatMessage(message);
            // The unread type marks the message as received here, so moveUserToChat takes its
            // "new message" branch instead of the local greeting branch.
            chatMessage.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            // The placeholder entry refresh() may have appended never matches a real sender; a
            // sender that is only in the match list moves into the chat list.
            for (int i = 0; i < mMatchUserList.size(); i++) {
                // match list contains -1 user data
                if (mMatchUserList.get(i).uid.equals(chatMessage.fromUid)) {
                    moveUserToChat(i, chatMessage);
                    return;
                }
            }

            for (int i = 0; i < mChatUserList.size(); i++) {
                if (mChatUserList.get(i).uid.equals(chatMessage.fromUid)) {
                    MatchUser user = mChatUserList.get(i);
                    // A user can have no last message yet, so a holder is created before its
                    // fields are set.
                    if (user.recentMsg == null) {
                        user.recentMsg = new MatchUser.LastMessage();
                    }
                    user.recentMsg.fuid = chatMessage.fromUid;
                    user.recentMsg.tuid = chatMessage.toUid;
                    user.recentMsg.createTime = chatMessage.sendTime;
                    user.recentMsg.msg = chatMessage.body;
                    user.recentMsg.isNew = true;
                    // The return stops the search after the first matching uid.
                    refresh();
                    return;
                }
            }

        } else if (message.type == FireBaseMessage.MESSAGE_TYPE_LIKE) {
        }
    }


    /**
     * Removes the user from the match list and puts it at the top of the chat list. A model of
     * the introduce type means the user was opened locally with no message yet, so a greeting
     * text with the current time in seconds stands in for the last message. Any other type copies
     * the received message and flags it as new.
     */
    private void moveUserToChat(int index, ChatMessageModel model) {
        MatchUser user = mMatchUserList.get(index);
        // The index must be valid in mMatchUserList. Removing before inserting keeps the user in
        // exactly one list.
        mMatchUserList.remove(index);
        user.recentMsg = new MatchUser.LastMessage();
        if (model.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
            user.recentMsg.msg = UIUtils.getString(this, R.string.text_say_hello);
            // Converts milliseconds to whole seconds; for example, 5123 ms becomes 5.
            user.recentMsg.createTime = System.currentTimeMillis() / 1000;
            user.headImg = user.getHeadImageUrl();
        } else {
            user.recentMsg.isNew = true;
            user.recentMsg.msg = model.body;
            user.recentMsg.createTime = model.sendTime;
        }
        // fuid is always the other user, even for the greeting, so compareWithLocal does not take
        // the message as sent by this account.
        user.recentMsg.fuid = user.uid;
        user.recentMsg.tuid = mMyAccount.uid;
        // Index 0 puts the user first until refresh() re-sorts, after which the place depends on
        // pin state and createTime.
        mChatUserList.add(0, user);
        refresh();
    }

    /**
     * Reads the saved user list through UserManager. The result is applied only while no server
     * list has been accepted.
     */
    private void requestChatListFromAssert() {
        UserManager.getInstance().getMatchUserList(new UserManager.OnGetListener() {
            @Override
            public void done(List<MatchUser> list) {
                if (!mServerData) {
                    dealChatListData(list);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (null != mPopWindow && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                requestChatListFromServer();
            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_CHAT) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                int type = bundle.getInt("type");
                MatchUser serializable = (MatchUser) bundle.getSerializable("data");
                int order = getPosition(mChatUserList, serializable.uid);
                if (order >= 0) {
                    MatchUser matchUser = mChatUserList.get(order);
                    matchUser.isTop = serializable.isTop;
                    if (serializable.recentMsg != null) {
                        matchUser.recentMsg = serializable.recentMsg;
                    }
                    mChatAdapter.notifyDataSetChanged();
                    if (type == 2) {
                        removeMatch(order);
                    } else if (type == 3 || type == 4) {
                        topper(serializable.uid);
                    }
                    refresh();
                }
            }
        }
    }

    /**
     * Cancels the chat and like notifications, using NotifyManager.NOTIFY_ID indexed by message
     * type.
     */
    public void clearNotify() {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(NotifyManager.NOTIFY_ID[FireBaseMessage.MESSAGE_TYPE_CHAT]);
        nMgr.cancel(NotifyManager.NOTIFY_ID[FireBaseMessage.MESSAGE_TYPE_LIKE]);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.chat.ChatListActivity");
        super.onResume();
        clearNotify();
        refresh();
        SelfieRouterInterface.onEvent("social_messagelistpage_pv");
        if (StringUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
            // no push token: reload the list from the server
            requestChatListFromServer();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.chat.ChatListActivity");
        super.onStart();
        FireBaseMessagingData.registerMessageListener(onMessageListener);
    }

    @Override
    protected void onStop() {
        // The listener is removed before saving, so the saved lists include every message handled
        // while the screen was started.
        super.onStop();
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
        saveChatList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The index is captured when the popup opens; the cancel and pin actions use the user's uid,
     * and the dismiss listener redraws that row.
     */
    private void showPopupWindow(final int index, float x, float y) {
        final MatchUser user = mChatUserList.get(index);
        View view = UIUtils.inflate(this, R.layout.layout_dialog_cancle_match);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel_match);
        TextView tvTopper = (TextView) view.findViewById(R.id.tv_topper);
        // isTop 1 means pinned, so the second item offers to unpin; any other value offers to pin.
        if (user.isTop == 1) {
            tvTopper.setText(UIUtils.getString(this, R.string.text_dialog_cancel_topper));
        } else {
            tvTopper.setText(UIUtils.getString(this, R.string.text_dialog_topper));
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelMatchDialog(user.uid);
                mPopWindow.dismiss();
            }
        });
        tvTopper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTopper(user.uid);
                mPopWindow.dismiss();
            }
        });

        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(view);

// 显示PopupWindow
        mPopWindow.showAtLocation(rcvChatList, Gravity.START | Gravity.TOP, (int) x, (int) y);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mChatAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Only the second listener acts. It sends the cancel request and then removes the row at once,
     * without waiting for the reply. A failed reply shows errors or offers a retry, but the row is
     * not put back.
     */
    private void showCancelMatchDialog(final String uid) {
        DialogUtil.showDialog(this, UIUtils.getString(this, R.string.dialog_message_cancel_match),
                UIUtils.getString(this, R.string.text_cancel),
                UIUtils.getString(this, R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user's current position is looked up when the user confirms.
                        requestCancelMatch(uid);
                        int position = getPosition(mChatUserList, uid);
                        if (position >= 0) {
                            removeMatch(position);
                        }
                    }
                });
    }


    /**
     * Toggles the pin locally right after queuing the call and redraws. It undoes the toggle with
     * a second topper call when the call fails, returns no body, or returns any code other than
     * 200. The user must be known to UserManager, and the requested state is the opposite of that
     * cached user's isTop.
     */
    private void requestTopper(final String userId) {
        final MatchUser user = UserManager.getInstance().getOtherUserInfo(userId);
        ChallengeAPIService api = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        // Example: a cached isTop of 1 sends 0 to unpin; 0 or any other value sends 1.
        int topper = user.isTop == 1 ? 0 : 1;
        String uid = user.uid;
        String myId = UserManager.getInstance().getMyAccount().uid;
        UserManager manager = UserManager.getInstance();
        // This path's signature comes from UserManager, while cancelMatch and friendList build
        // theirs here as an MD5 of the path plus the token.
        String sign = manager.sign("/chatApi/topper");
        api.topper(topper, uid, myId, sign).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(ChatListActivity.this);
                    topper(userId);
                } else if (response.body().code == 301) {
                    Toast.makeText(ChatListActivity.this, UIUtils.getString(ChatListActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                    topper(userId);
                    gotoLogin();
                } else if (response.body().code != 200) {
                    topper(userId);
                    refresh();
                    DialogUtil.showDialog(ChatListActivity.this, UIUtils.getString(ChatListActivity.this, R.string.dialog_top_fail),
                            UIUtils.getString(ChatListActivity.this, R.string.text_cancel),
                            UIUtils.getString(ChatListActivity.this, R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    topper(userId);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestTopper(userId);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                CacheUtil.showNetworkError(ChatListActivity.this);
                topper(userId);
            }
        });
        // Runs as soon as the call is queued, before any reply, which is why each failure branch
        // above calls topper once to undo it.
        topper(userId);
        refresh();
    }

    /**
     * Sends the cancel for one user; the caller has already removed the row. A reply only shows a
     * network error, sends 301 to login, or offers a retry for other non-200 codes.
     */
    private void requestCancelMatch(final String userId) {
        ChallengeAPIService api = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        String myId = UserManager.getInstance().getMyAccount().uid;
        // The signed text is the path with the token as a query string,
        // "/chatApi/cancelMatch?token=" followed by the token.
        String sign = RetrofitManager.getMD5("/chatApi/cancelMatch" + "?token=" + UserManager.getInstance().getMyAccount().token);
        api.cancelMatch(userId, myId, sign).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(ChatListActivity.this);
                } else if (response.body().code == 301) {
                    Toast.makeText(ChatListActivity.this, UIUtils.getString(ChatListActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                    gotoLogin();
                } else if (response.body().code != 200) {
                    DialogUtil.showDialog(ChatListActivity.this, UIUtils.getString(ChatListActivity.this, R.string.dialog_cancel_match_fail),
                            UIUtils.getString(ChatListActivity.this, R.string.text_cancel),
                            UIUtils.getString(ChatListActivity.this, R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCancelMatch(userId);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                CacheUtil.showNetworkError(ChatListActivity.this);
            }
        });
    }

    /**
     * Fetches the friend list for this account. Only code 200 sets mServerData and rebuilds both
     * lists. A missing body or a failed call shows a network error, 301 opens login, and any other
     * code is ignored.
     */
    private void requestChatListFromServer() {
        String sign = RetrofitManager.getMD5("/chatApi/friendList" + "?token=" + UserManager.getInstance().getMyAccount().token);
        ChallengeAPIService api = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        api.getFriendList(0, UserManager.getInstance().getMyAccount().uid, sign).enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
            @Override
            public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, Response<UserBaseModel<List<MatchUser>>> response) {
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(ChatListActivity.this);
                } else if (response.body().code == 301) {
                    Toast.makeText(ChatListActivity.this, UIUtils.getString(ChatListActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                    gotoLogin();
                } else if (response.body().code == 200) {
                    mServerData = true;
                    List<MatchUser> userList = response.body().data;
                    dealChatListData(userList);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                CacheUtil.showNetworkError(ChatListActivity.this);
            }
        });
    }

    @Override
    protected void refresh() {
        if (ArrayUtils.isEmpty(mChatUserList) && ArrayUtils.isEmpty(mMatchUserList)) {
            rlBothNoData.setVisibility(View.VISIBLE);
        } else {
            rlBothNoData.setVisibility(View.GONE);
        }
        if (ArrayUtils.isEmpty(mChatUserList)) {
            rlNoData.setVisibility(View.VISIBLE);
        } else {
            rlNoData.setVisibility(View.GONE);
        }
        if (ArrayUtils.isEmpty(mMatchUserList) && !ArrayUtils.isEmpty(mChatUserList)) {
            MatchUser user = new MatchUser();
            user.uid = MATCH_USER_NO_USER;
            mMatchUserList.add(user);
        }
        sortChatList();
        mMatchAdapter.setData(mMatchUserList);
        mChatAdapter.setData(mChatUserList);

    }

    /**
     * Removes a chat row by position. A position at or past the end is ignored; callers pass only
     * positions of 0 or more.
     */
    private synchronized void removeMatch(int olderPosition) {
        if (olderPosition < mChatUserList.size()) {
            mChatUserList.remove(olderPosition);
            refresh();
        }
    }

    /**
     * A match-row tap on the placeholder at position 0 opens the match screen; any other match is
     * moved into the chat list with the greeting and opened as new. A chat-row tap clears that
     * row's new flag. Either way the name and head image come from UserManager's copy of the user,
     * which must exist, and the result returns under ACTIVITY_RESULT_CODE_CHAT.
     */
    private void openChatActivity(int position, boolean newOpen) {
        String uid;
        if (newOpen) {
            if (position == 0 && MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
                ActivityManager.startActivity(this, MatchActivity.class, new MatchActivity.ActivityBundleInfo());
                return;
            } else {
                // The uid is read before moveUserToChat removes the user from this list and shifts
                // the positions.
                uid = mMatchUserList.get(position).uid;
            }
            // The introduce type makes moveUserToChat use the greeting text, not a received message.
            moveUserToChat(position, new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE));
        } else {
            uid = mChatUserList.get(position).uid;
            (mChatUserList.get(position)).recentMsg.isNew = false;
        }

        MatchUser otherUserInfo = UserManager.getInstance().getOtherUserInfo(uid);
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.userName = otherUserInfo.userName;
        info.uid = otherUserInfo.uid;
        info.headImage = otherUserInfo.getHeadImageUrl();
        info.isNew = newOpen;
        ActivityManager.startActivityForResult(this, ChatActivity.class, info, ACTIVITY_RESULT_CODE_CHAT);
    }

    /**
     * Uses ACTIVITY_RESULT_CODE_LOGIN so that a successful login reloads the list in
     * onActivityResult.
     */
    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    /**
     * An empty or null list keeps the current rows and only redraws. Otherwise both lists are
     * rebuilt: isNew 0 goes to matches and any other value, including -1 from an unpin, goes to
     * chats. Server data is merged with the stored messages and then saved, while cached data only
     * gets a greeting as its last message where it has none.
     */
    private void dealChatListData(List<MatchUser> serverList) {
        if (ArrayUtils.isEmpty(serverList)) {
            refresh();
        } else {
            mMatchUserList.clear();
            mChatUserList.clear();
            for (MatchUser user : serverList) {
                user.headImg = user.getHeadImageUrl();
                if (user.isNew == 0) {
                    mMatchUserList.add(user);
                } else {
                    mChatUserList.add(user);
                }
            }
            if (mServerData) {
                compareWithLocal();
                saveChatList();
            } else {
                for (MatchUser user : mChatUserList) {
                    // A createTime of Long.MIN_VALUE counts as no message. The greeting takes the
                    // user's own createTime so the row still has a time to sort by.
                    if (user.recentMsg == null || user.recentMsg.createTime == Long.MIN_VALUE) {
                        user.recentMsg = new MatchUser.LastMessage();
                        user.recentMsg.msg = UIUtils.getString(this, R.string.text_say_hello);
                        user.recentMsg.isNew = false;
                        user.recentMsg.createTime = user.createTime;
                        user.recentMsg.fuid = user.uid;
                        user.recentMsg.tuid = mMyAccount.uid;
                    }
                }
            }
            refresh();
        }
    }

    /**
     * Rows with no last message come first, then pinned rows (isTop 1) before the rest. Pinned
     * rows are ordered by isNew descending, and topper sets isNew to the pin time. Unpinned rows
     * are ordered by last-message createTime descending. Example: pinned isNew 500 and 200 give
     * 200 - 500 = -300, so 500 comes first; unpinned times 90 and 120 return 1, so 120 comes
     * first.
     */
    private void sortChatList() {
        Collections.sort(mChatUserList, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser o1, MatchUser o2) {
                if (o1.recentMsg == null) {
                    return -1;
                } else if (o2.recentMsg == null) {
                    return 1;
                } else if (o1.isTop == o2.isTop) {
                    if (o1.isTop == 1) {
                        return (int) (o2.isNew - o1.isNew);
                    } else {
                        return o2.recentMsg.createTime < o1.recentMsg.createTime ? -1 : (o2.recentMsg.createTime == o1.recentMsg.createTime ? 0 : 1);
                    }
                } else {
                    return o2.isTop - o1.isTop;
                }
            }
        });
    }

    /**
     * Runs only for server data. Stored messages are paired with chat users by index, and nothing
     * changes if none come back or the counts differ. A stored sendTime of Long.MIN_VALUE is
     * filled in as a greeting from the user. A user with no last message takes UserManager's
     * cached one if that has a real time; otherwise it gets a greeting.
     */
    private void compareWithLocal() {
        if (ArrayUtils.isEmpty(mChatUserList)) {
            return;
        }
        mChatMessageList = MessageManager.getMessageList(this, mMyAccount.uid, mChatUserList);
        if (ArrayUtils.isEmpty(mChatMessageList) || mChatUserList.size() != mChatMessageList.size()) {
            return;
        }
        int size = mChatUserList.size();
        for (int i = 0; i < size; i++) {
            MatchUser user = mChatUserList.get(i);
            ChatMessageModel model = mChatMessageList.get(i);
            if (model.sendTime == Long.MIN_VALUE) {
                model.sendTime = user.createTime;
                model.fromUid = user.uid;
                model.toUid = mMyAccount.uid;
                model.body = UIUtils.getString(this, R.string.text_say_hello);
            }
            if (user.recentMsg == null) {
                MatchUser otherUserInfo = UserManager.getInstance().getOtherUserInfo(user.uid);
                if (otherUserInfo != null && otherUserInfo.recentMsg != null && otherUserInfo.recentMsg.createTime != Long.MIN_VALUE) {
                    user.recentMsg = otherUserInfo.recentMsg;
                } else if (model.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                    user.recentMsg = new MatchUser.LastMessage();
                    user.recentMsg.msg = UIUtils.getString(this, R.string.text_say_hello);
                    user.recentMsg.isNew = false;
                    user.recentMsg.fuid = user.uid;
                    user.recentMsg.tuid = mMyAccount.uid;
                    if (model.sendTime == Long.MIN_VALUE) {
                        user.recentMsg.createTime = user.createTime;
                    } else {
                        user.recentMsg.createTime = model.sendTime;
                    }
                } else {
                    user.recentMsg = new MatchUser.LastMessage();
                    user.recentMsg.msg = UIUtils.getString(this, R.string.text_say_hello);
                    user.recentMsg.isNew = false;
                    user.recentMsg.createTime = user.createTime;
                    user.recentMsg.fuid = user.uid;
                    user.recentMsg.tuid = mMyAccount.uid;
                }
            } else if (mMyAccount.uid.equals(user.recentMsg.fuid)) {
                user.recentMsg.isNew = false;
            } else if (user.recentMsg.createTime > model.sendTime) {
                user.recentMsg.isNew = true;
            } else if (model.type == ChatMessageModel.MESSAGE_TYPE_UNREAD) {
                user.recentMsg.isNew = true;
            } else {
                user.recentMsg.isNew = false;
            }
        }
    }

    /**
     * Saves the matches, then the chats, as one list. The placeholder is left out when it is the
     * only match, so it is never stored as a user.
     */
    private void saveChatList() {
        List<MatchUser> list = new ArrayList<>();
        if (mMatchUserList.size() != 1 || !MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
            list.addAll(mMatchUserList);
        }
        list.addAll(mChatUserList);
        UserManager.getInstance().saveMatchUserList(list);
    }

    private void onSettingClick() {
        ActivityManager.startActivity(this, NotifySettingActivity.class, new NotifySettingActivity.ActivityBundleInfo());
    }

    /**
     * Toggles the pin of the chat row with this uid, and does nothing if the uid is absent.
     * Unpinning sets isNew to -1 and appends the row at the end. Pinning stores the current time
     * in seconds as isNew, puts the row first and scrolls to it. It does not redraw, so callers
     * call refresh() where they need it.
     */
    private synchronized void topper(String uid) {
        int index = getPosition(mChatUserList, uid);
        if (index >= 0) {
            MatchUser user = mChatUserList.get(index);
            mChatUserList.remove(user);
            if (user.isTop == 1) {
                user.isTop = 0;
                user.isNew = -1;
                mChatUserList.add(user);
            } else {
                user.isTop = 1;
                user.isNew = System.currentTimeMillis() / 1000;
                mChatUserList.add(0, user);
                rcvChatList.scrollToPosition(0);
            }
        }
    }

    /**
     * Linear search by uid that returns -1 for an empty list or no match. uid must be non-null,
     * because equals is called on it.
     */
    private int getPosition(List<MatchUser> list, String uid) {
        if (ArrayUtils.isEmpty(list)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (uid.equals((list.get(i)).uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Launch data for this screen: with openChat true, jumpToChat opens the chat with chatUid once
     * the lists are set up.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public String chatUid = "";
        public boolean openChat = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.chat.ChatListActivity");
        super.onCreate(savedInstanceState);
    }
}
