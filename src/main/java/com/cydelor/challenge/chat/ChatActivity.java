/*
 * Runs a one-to-one chat screen between the signed-in account and one matched user, identified by
 * activityInfo.uid. History comes first from a local last-ten cache and then from paged server
 * requests; both pass through dealAssertData or dealServerData and then dealMessageHistory into
 * mChatMessageModelList. That list is shared by the adapter and by every load, send and receive
 * path. Outgoing text and images are appended at once, and their state changes through
 * onMessageListener callbacks, which are registered in onStart and removed in onStop. Leaving
 * returns a result with a type code and the latest message.
 */
package com.cydelor.challenge.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.MessageManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.fragment.ChatPageProfileFragment;
import com.cydelor.challenge.userprofile.fragment.MatcherProfileFragment;
import com.cydelor.challenge.utils.BitmapStorageUtil;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.push.im.MessageUtil;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.emoji.EmojiEditFragment;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.im.server.SendMessage;
import com.cydelor.common.push.im.ui.ChatListAdapter;
import com.cydelor.common.push.im.ui.OnListListener;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The inherited activityInfo field, typed as ActivityBundleInfo, holds the chat partner's uid,
 * name, head image and isNew flag, and most methods read the partner's identity from it.
 */
public class ChatActivity extends BaseActivity<ChatActivity.ActivityBundleInfo> {

    /**
     * Profile panel for the other user, shown inside fl_other by openFriendPage. onBackPressed
     * asks it first whether it consumed the back press, and backForResult calls onBackClick on it
     * again before leaving.
     */
    private MatcherProfileFragment matcherProfileFragment = new ChatPageProfileFragment();

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these two values
     * and ignores any other.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    public static final int ACTIVITY_RESULT_CODE_GET_IMAGE = 2;
    /**
     * Number of messages requested per page
     */
    public static final int MESSAGE_SIZE_PER_PAGE = 20;
    /**
     * Below this message count the introduce message is shown at the top
     */
    public static final int MIN_MESSAGE_COUNT_SHOW_INTRODUCE = 10;

    /**
     * Extra key under which backForResult stores one of the BACK_TYPE_* codes in the returned
     * intent.
     */
    public static final String BACK_TYPE_KEY = "type";

    /**
     * Extra key for the serialized MatchUser summary (uid, pin state, last message) that
     * backForResult returns.
     */
    public static final String BACK_DATA_STRING = "data";
    /**
     * Result types sent back to the calling activity
     * for update the list data
     */
    public static final int BACK_TYPE_NORMAL = 1;
    /**
     * Sent only after a successful cancel-match call, and it takes priority over any pending pin
     * result in mPIn.
     */
    public static final int BACK_TYPE_CANCEL_MATCH = 2;
    /**
     * PIN and CANCEL_PIN are stored in mPIn after a successful pin toggle and are reported when
     * the screen is left normally.
     */
    public static final int BACK_TYPE_PIN = 3;
    public static final int BACK_TYPE_CANCEL_PIN = 4;
    /**
     * Passed as both the width and height limit to BitmapUtils.getBitmap when a picked picture is
     * decoded before caching and upload.
     */
    private static final int MAX_PICTURE_SIZE = 960;

    /**
     * The view of the message list
     */
    private RecyclerView rvMessageList;

    /**
     * The data of the message
     */
    private List<ChatMessageModel> mChatMessageModelList = new ArrayList<>();

    /**
     * The chat user info
     */
    private MatchUser mChatUser;

    /**
     * My user account
     */
    private UserInfo myAccount;
    /**
     * The back arrow routes through onBackPressed, so it follows the same close-order rules as the
     * system back key.
     */
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Emoji input fragment placed into fl_edit_input. Its isInterceptBackPress is called before
     * opening other pages and on every touch of the list; onBackPressed goes on only when it
     * returns false.
     */
    private EmojiEditFragment mInput;
    private ChatListAdapter mAdapter;
    /**
     * Created lazily by showLoadingDialog and reused; it is dismissed when the friend list request
     * or an image download finishes.
     */
    private Dialog mLoadingDialog;
    private ImageView ivMenu;
    /**
     * Overlay menu holding the cancel-match, pin and report items; a tap on the overlay itself or
     * a back press hides it.
     */
    private FrameLayout flMenu;
    private TextView tvCancelMatch;
    private TextView tvTopper;
    private TextView tvReport;
    /**
     * Full-screen photo viewer; it is hidden during setup and opened by showImage.
     */
    private FrameLayout flImage;
    private ImageView ivImage;
    private TextView tvImageFail;
    private ImageView ivNoData;
    /**
     * when receive a message ,for add it in UI data
     */
    private OnMessageListener onMessageListener;
    /**
     * refresh layout
     */
    private SwipeRefreshLayout srlMessageLayout;
    /**
     * message index for page
     */
    private volatile int messageIndex = 1;
    /**
     * To show time interval between the messages
     */
    public static final long SHOW_TIME_DISTANCE = 10 * 60;
    /**
     * Stays -1 until a pin toggle succeeds, then holds BACK_TYPE_PIN or BACK_TYPE_CANCEL_PIN,
     * which backForResult returns instead of BACK_TYPE_NORMAL.
     */
    private int mPIn = -1;
    private LinearScrollHelper scrollHelper;

    @Override
    protected void initLayout() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#DC507F"));
        }
        // Android requires requestWindowFeature before setContentView; calling it after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected boolean isInfoValid() {

        // When the launch intent carries the uid in the "activity_data" string extra, a push-click
        // event is logged and a fresh ActivityBundleInfo replaces any existing one. Only the uid
        // is known at that point; name and head image are filled in below.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            SelfieRouterInterface.onEvent("social_push_chat_click");
            activityInfo = new ActivityBundleInfo();
            activityInfo.uid = getIntent().getStringExtra("activity_data");
        }
        boolean isInfoValid;
        // Without a partner uid the screen cannot load anything, so validation fails here.
        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.uid)) {
            isInfoValid = true;
        } else {
            LogUtils.e("chat", "chat user is null");
            return false;
        }

        // Set Data
        if (StringUtils.isEmpty(activityInfo.headImage)) {
            if (UserManager.getInstance().getOtherUserInfo(activityInfo.uid) == null) {
                showLoadingDialog();
                requestChatListFromServer();
                // isNew makes initData report the chat start to the server and gives the introduce
                // row the current time.
                activityInfo.isNew = true;
                mChatUser = new MatchUser();
                mChatUser.uid = activityInfo.uid;
            } else {
                mChatUser = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
                activityInfo.headImage = mChatUser.headImg;
                activityInfo.userName = mChatUser.userName;
            }
        }

        // A logged-in account with a uid is required; its uid, token and head image are used for
        // every send and request below.
        myAccount = UserManager.getInstance().getMyAccount();
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            isInfoValid = true;
        } else {
            LogUtils.e("chat", "please login first");
            return false;
        }
        return isInfoValid;
    }

    @Override
    protected void initData2() {
        // The profile fragment is handed the fragment manager here so that later show calls can
        // attach it.
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        srlMessageLayout = findViewById(R.id.srl_message_list);
        rvMessageList = findViewById(R.id.rv_message_list);
        ivBack = findViewById(R.id.iv_back_btn);
        tvTitle = findViewById(R.id.tv_title);
        ivMenu = findViewById(R.id.iv_menu_btn);
        ivNoData = findViewById(R.id.iv_no_data);
        flMenu = findViewById(R.id.fl_menu);
        tvCancelMatch = findViewById(R.id.tv_cancel_match_in_menu);
        tvTopper = findViewById(R.id.tv_topper_in_menu);
        tvReport = findViewById(R.id.tv_report_in_menu);
        flImage = findViewById(R.id.fl_image);
        ivImage = findViewById(R.id.iv_image_big);
        tvImageFail = findViewById(R.id.tv_image_big_fail);
        // The viewer starts hidden and is opened only by showImage when a photo in the list is
        // tapped.
        flImage.setVisibility(View.GONE);


        // The adapter starts with mChatMessageModelList; every later change passes the list to it
        // again through setData or notifies it.
        mAdapter = new ChatListAdapter(ChatActivity.this, mChatMessageModelList);
        rvMessageList.setAdapter(mAdapter);
        rvMessageList.setLayoutManager(new LinearLayoutManager(this));
        // The input fragment is bound to the refresh layout and then committed into fl_edit_input
        // with a replace transaction.
        mInput = (EmojiEditFragment) EmojiEditFragment.newInstance(EmojiEditFragment.class, new Bundle());
        mInput.bindToContentView(srlMessageLayout);
        scrollHelper = new LinearScrollHelper(rvMessageList);
        // set edit text
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_edit_input, mInput);
        transaction.commit();

        // initData adds rows and scrolls rvMessageList through its layout manager, so it must run
        // after the adapter and LinearLayoutManager are set above.
        initData();
        initClickListener();
    }

    private void initClickListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        // Tapping the dimmed area around the menu items closes the menu.
        flMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flMenu.getVisibility() == View.VISIBLE) {
                    flMenu.setVisibility(View.GONE);
                }
            }
        });
        tvCancelMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flMenu.setVisibility(View.GONE);

                // Confirmation before cancelling the match. The first listener does nothing, and
                // only the second one calls requestCancelMatch.
                DialogUtil.showDialog(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.dialog_message_cancel_match)
                        , UIUtils.getString(ChatActivity.this, R.string.text_cancel)
                        , UIUtils.getString(ChatActivity.this, R.string.text_ok)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestCancelMatch();
                            }
                        });
            }
        });
        tvTopper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTop();
            }
        });
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReportPage();
            }
        });
        // Receives incoming messages and send results for chats while the screen is started.
        onMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage fireBaseMessage) {
                ChatMessageModel chatMessageModel = FireBaseMessagingData.getChatMessage(fireBaseMessage);
                // The incoming time is divided by 1000 so that it matches the seconds stored by
                // onSend and sendImage; for example, 1700000000000 becomes 1700000000. This
                // matters for the time-label gaps in dealMessageHistory.
                chatMessageModel.sendTime = chatMessageModel.sendTime / 1000;
                dealReceiveMessage(chatMessageModel);
            }

            @Override
            public void onError(int error, ChatMessageModel chatMessageModel) {
                // 401 marks the message as not to a friend and 301 as failed to send. Both show in
                // the list once the adapter is notified; 301 also shows the token-invalid notice.
                if (error == 401) {
                    chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS;
                } else if (error == 301) {
                    CacheUtil.showTokenInvalid(ChatActivity.this);
                    chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSendSuccess(ChatMessageModel chatMessageModel) {
                // The message object was already added to the list by onSend, so a repaint is
                // enough to show its updated state.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public String getChatUid() {
                return activityInfo.uid;
            }
        };
        // Builds and sends outgoing text. The row appears at once through addMessage, and later
        // send results reach onMessageListener, which only repaints.
        mInput.setListener(new EmojiEditFragment.OnEditFragmentListener() {
            @Override
            public void onSend(String text) {
                // A message is added to the list even when offline. In that case it is marked as
                // failed and not sent, so retrySend can resend it later.
                ChatMessageModel chatMessageModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
                chatMessageModel.fromUid = myAccount.uid;
                chatMessageModel.toUid = activityInfo.uid;
                chatMessageModel.msgType = FireBaseMessage.MESSAGE_TYPE_CHAT;
                chatMessageModel.body = text;
                // Stored in seconds, the same unit as server history and SHOW_TIME_DISTANCE.
                chatMessageModel.sendTime = System.currentTimeMillis() / 1000;
                chatMessageModel.imageUrl = myAccount.getHeadImageUrl(0);
                if (CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
                    chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                } else {
                    SendMessage.sendMessage(ChatActivity.this, chatMessageModel, myAccount.token);
                    SelfieRouterInterface.onEvent("social_chat_message_send");
                }

                addMessage(chatMessageModel);
            }

            @Override
            public void onImageClick() {
                jumpToGallery();
            }

            /**
             * When clicked, it will be scroll to the bottom
             */
            @Override
            public void onEditTextTouch() {
                // Posted to the main thread with a 500 ms delay, then scrolls to the last index,
                // which is itemCount - 1.
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        rvMessageList.getLayoutManager().scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                }, 500);
            }
        });
        mAdapter.setOnOPenPageListener(new OnListListener() {
            @Override
            public void openOtherPage() {
                // isInterceptBackPress is called before leaving for another page, and its return
                // value is not used here.
                mInput.isInterceptBackPress();
                openFriendPage();
            }

            @Override
            public void openMyPage() {
                mInput.isInterceptBackPress();
                openMyCenter();
            }

            // Resets the failed row to the sending state and resends it only for image or chat
            // message types. Other types are only repainted, but the send event is still logged.
            @Override
            public void retrySend(ChatMessageModel chatMessageModel) {
                chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
                if (chatMessageModel.msgType == FireBaseMessage.MESSAGE_TYPE_IMAGE || chatMessageModel.msgType == FireBaseMessage.MESSAGE_TYPE_CHAT) {
                    SendMessage.sendMessage(ChatActivity.this, chatMessageModel, myAccount.token);
                }
                SelfieRouterInterface.onEvent("social_chat_message_send");
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void openBigPhoto(String url) {
                mInput.isInterceptBackPress();
                showImage(url);
            }
        });
        // Pull-to-refresh asks for the next older page, using the current messageIndex; the
        // spinner is turned off in both response callbacks.
        srlMessageLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMessageHistoryFromServer();
                srlMessageLayout.setRefreshing(true);
            }
        });
        // Returns false so the touch still reaches the list and the refresh layout after the input
        // fragment is notified.
        srlMessageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mInput.isInterceptBackPress();
                return false;
            }
        });
    }

    /**
     * Opens the viewer, shows the loading dialog and downloads the url through GlideUtil. A tap on
     * the viewer hides it again.
     */
    private void showImage(final String url) {
        flImage.setVisibility(View.VISIBLE);
        flImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivImage.setVisibility(View.INVISIBLE);
                flImage.setVisibility(View.GONE);
            }
        });
        tvImageFail.setVisibility(View.GONE);
        showLoadingDialog();
        GlideUtil.getInstance(this).setImageUrl(url).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap resource, String loadedUrl) {
                // A result is applied only if it belongs to the url this call asked for, so a late
                // download from an earlier tap does not replace the current photo. The dialog is
                // dismissed either way.
                if (loadedUrl.equals(url)) {
                    ivImage.setImageBitmap(resource);
                    ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ivImage.setVisibility(View.VISIBLE);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onLoadFailed() {
                // On failure a placeholder icon is shown unscaled in the center, along with the
                // failure text.
                tvImageFail.setVisibility(View.VISIBLE);
                ivImage.setScaleType(ImageView.ScaleType.CENTER);
                ivImage.setImageResource(R.drawable.icon_download_image_fail);
                ivImage.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
            }
        }).download();
    }

    /**
     * Runs from initData2 and again after the friend list resolves the partner. While messageIndex
     * is 1, each dealMessageHistory call clears the list. So the introduce-only list for a new
     * chat is replaced at once by the cached rows, and those rows are replaced later by the first
     * server page.
     */
    private void initData() {
        mChatUser = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
        if (activityInfo.isNew) {
            requestReportChat();
            dealMessageHistory(addIntroduce(null));
        }
        requestMessageHistoryFromServer();
        requestMessageHistoryFromAssert();
        if (mChatUser != null) {
            // The adapter is told whether the partner's likeState equals 2; this is skipped while
            // the partner is unknown.
            mAdapter.setUserStatus(mChatUser.likeState == 2);
        }
    }

    private void requestMessageHistoryFromAssert() {
        // Loads up to the last ten messages saved for this account and partner pair, adds the
        // introduce row through dealAssertData, and shows them before any server page arrives.
        dealMessageHistory(dealAssertData(MessageManager.getLastTenMessage(this , myAccount.uid , activityInfo.uid)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled pick, are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {// Login back
            // After logging in again, the friend list is fetched; that request is sent only while
            // mChatUser is still null.
            requestChatListFromServer();
        } else if (requestCode == ACTIVITY_RESULT_CODE_GET_IMAGE) {
            if (data == null) {
                return;
            }

            Uri chosenImageUri = data.getData();

            if (chosenImageUri != null) {
                // The picked content URI is resolved to a file path by FileUtils.getPath, and that
                // path is what sendImage decodes.
                File file = new File(FileUtils.getPath(this, chosenImageUri));
                if (file != null) {
                    sendImage(file.getPath());
                }
            }
        }
    }

    /**
     * Sends a picked picture. It decodes the picture within MAX_PICTURE_SIZE and caches it through
     * BitmapStorageUtil; the cached file name then replaces fileName. That path becomes bigPhoto
     * for the list row and is the file passed to SendMessage.sendImage.
     */
    private void sendImage(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        Bitmap bitmap;
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        bitmap = BitmapUtils.getBitmap(fileName, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE);

        fileName = BitmapStorageUtil.cacheBitmap(bitmap);

        ChatMessageModel chatMessageModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
        chatMessageModel.msgType = FireBaseMessage.MESSAGE_TYPE_IMAGE;
        chatMessageModel.fromUid = myAccount.uid;
        chatMessageModel.toUid = activityInfo.uid;
        chatMessageModel.sendTime = System.currentTimeMillis() / 1000;
        chatMessageModel.imageUrl = myAccount.getHeadImageUrl(0);
        chatMessageModel.bigPhoto = fileName;
        // Offline, the image row is still added but marked failed, so it can be resent from the
        // list through retrySend.
        if (CacheUtil.isNetworkDisconnect(this)) {
            chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
        } else {
            SendMessage.sendImage(this, chatMessageModel, myAccount.token, fileName);
            SelfieRouterInterface.onEvent("social_chat_message_send");
        }
        addMessage(chatMessageModel);

    }

    @Override
    protected void onResume() {
        // Records the resume time for app-start tracing before the base class's onResume runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.chat.ChatActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.chat.ChatActivity");
        super.onStart();
        // Incoming messages are delivered only between this call and the matching unregister in
        // onStop.
        FireBaseMessagingData.registerMessageListener(onMessageListener);
        // Each time the screen starts, UserManager.changeMessageState is called for this partner
        // with false.
        UserManager.getInstance().changeMessageState(activityInfo.uid, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            // The last row of the list is passed to UserManager as the partner's recent message
            // when the screen pauses; this is skipped for an empty list.
            UserManager.getInstance().changeMessage(activityInfo.uid, MatchUser.getRecentMsgFromChatMessage(mChatMessageModelList.get(mChatMessageModelList.size() - 1)));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            // Saves the list so that requestMessageHistoryFromAssert can show it at once on the
            // next visit; an empty list is not saved.
            MessageManager.saveLastTenMessage(this , myAccount.uid , activityInfo.uid , mChatMessageModelList);
        }
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Back is handled in a fixed order: the profile fragment first, then the open menu, then
        // the input fragment, then the photo viewer. Only when none of them consumes it does the
        // screen return its result.
        if (!matcherProfileFragment.onBackClick()) {
            if (flMenu.getVisibility() == View.VISIBLE) {
                flMenu.setVisibility(View.GONE);
            } else if (!mInput.isInterceptBackPress()) {
                if (flImage.getVisibility() == View.VISIBLE) {
                    flImage.setVisibility(View.GONE);
                } else {
                    backForResult(BACK_TYPE_NORMAL);
                }
            }
        }
    }

    @Override
    protected void refresh() {
        // Updates the title, the empty-state image and the pin item's label. The label offers
        // unpinning only when the cached user has isTop equal to 1.
        tvTitle.setText(activityInfo.userName);

        if (ArrayUtils.isEmpty(mChatMessageModelList)) {
            ivNoData.setVisibility(View.VISIBLE);
        } else {
            ivNoData.setVisibility(View.GONE);
        }
        MatchUser otherUser = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
        if (otherUser == null) {
            tvTopper.setText(UIUtils.getString(this, R.string.text_dialog_topper));
        } else {
            if (otherUser.isTop == 1) {
                tvTopper.setText(UIUtils.getString(this, R.string.text_dialog_cancel_topper));
            } else {
                tvTopper.setText(UIUtils.getString(this, R.string.text_dialog_topper));
            }
        }

    }

    private void showLoadingDialog() {
        // The dialog is built once, made cancelable and reused by later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.getLoadingDialog(this);
            mLoadingDialog.setCancelable(true);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void openMyCenter() {
        startActivity(new Intent(this, CurrentUserProfileActivity.class));
    }

    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    private void openFriendPage() {
        // Falls back to a MatchUser built from activityInfo when UserManager has no cached entry
        // for the partner.
        MatchUser friend = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
        if (friend == null) {
            friend = new MatchUser();
            friend.uid = activityInfo.uid;
            friend.headImg = activityInfo.headImage;
            friend.userName = activityInfo.userName;
        }
        matcherProfileFragment.setMatcherInfo(getApplicationContext(),friend);
        matcherProfileFragment.show(R.id.fl_other);

    }

    private void openReportPage() {
        flMenu.setVisibility(View.GONE);
        DialogUtil.showReportDialog(this, activityInfo.uid);
    }

    private void showMenu() {
        flMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the friend list to resolve an unknown partner; it does nothing once mChatUser is
     * set. On code 200 the list is saved and the partner is looked up again. If the partner is
     * found, the name and image are copied and initData reruns; if not, the screen closes.
     */
    private void requestChatListFromServer() {
        if (mChatUser == null) {
            // This path string, which includes the token, is only used as input to
            // CacheUtil.getMD5, and the hash is sent with the request.
            String path = "/chatApi/friendList?token=" + UserManager.getInstance().getMyAccount().token;
            ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                    .getFriendList(0, UserManager.getInstance().getMyAccount().uid, CacheUtil.getMD5(path))
                    .enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
                        @Override
                        public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, Response<UserBaseModel<List<MatchUser>>> response) {
                            LogUtils.logNetData(response);
                            dismissLoadingDialog();
                            if(response == null || response.body() == null ){
                                CacheUtil.showNetworkError(ChatActivity.this);
                            }else if (response.body().code == 301) {
                                // token invalid, log in again
                                Toast.makeText(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                                gotoLogin();
                            } else if (response.body().code == 200) {
                                UserManager.getInstance().saveMatchUserList(response.body().data);

                                mChatUser = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
                                if(mChatUser == null ){
                                    finish();
                                }else{
                                    activityInfo.userName = mChatUser.userName;
                                    activityInfo.headImage = mChatUser.headImg;
                                    initData();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                            CacheUtil.showNetworkError(ChatActivity.this);
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    /**
     * A message is shown only if it comes from this chat's user while the activity is resumed; it
     * is then marked received. Anything else is marked unread and is not added here.
     */
    private void dealReceiveMessage(ChatMessageModel messageModel) {
        if (mChatUser != null) {
            // The partner avatar comes from the cached user when available; otherwise it is a
            // 100x100 WEBP resize of the head image passed in activityInfo.
            messageModel.imageUrl = mChatUser.getHeadImageUrl();
        } else {
            messageModel.imageUrl = BitmapServerUtil.getResizeBitmapUri(activityInfo.headImage, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
        }
        if (messageModel.fromUid.equals(activityInfo.uid) && resumed) {
            addMessage(messageModel);
            messageModel.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
        } else {
            messageModel.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
        }
    }

    /**
     * Appends at the end, hands the list to the adapter again and scrolls to the new last row.
     */
    private void addMessage(ChatMessageModel messageModel) {
        mChatMessageModelList.add(messageModel);
        mAdapter.setData(mChatMessageModelList);
        rvMessageList.getLayoutManager().scrollToPosition(mAdapter.getItemCount() - 1);
    }

    private void jumpToGallery() {
        // When PackageUtils.requestPermission returns false, no picker is opened on this call.
        if (!PackageUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); // Image file
        String mPackageName = getPackageName();
        // The pick intent first targets this app's own package.
        intent.setPackage(mPackageName);
        if (intent.resolveActivity(getPackageManager()) == null) {
            // fall back to any app that can pick an image
            intent.setPackage(null);
        }
        // If neither this app nor any other app can pick an image, the debug assert fires and the
        // screen closes.
        if (intent.resolveActivity(getPackageManager()) == null) {
            DebugUtils.Assert(false);
            finish();
        } else {
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_GET_IMAGE);
        }

    }

    /**
     * Toggles the pin. It does nothing while offline. It sends 0 when isTop is 1 and 1 otherwise.
     * The menu is hidden right after the request is queued, before any response.
     */
    private void requestTop() {
        if (CacheUtil.isNetworkDisconnect(this)) return;
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .topper(mChatUser.isTop == 1 ? 0 : 1, activityInfo.uid , myAccount.uid , UserManager.sign("/chatApi/topper"))
                .enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                        LogUtils.logNetData(response);
                        if (response == null || response.body() == null) {
                            CacheUtil.showNetworkError(ChatActivity.this);
                        } else if (response.body().code == 200) {
                            // to set topper
                            mChatUser.changeTop();
                            // The new pin state (BACK_TYPE_PIN or BACK_TYPE_CANCEL_PIN) is kept so
                            // backForResult can report it to the caller.
                            mPIn = mChatUser.isTop == 1 ? BACK_TYPE_PIN : BACK_TYPE_CANCEL_PIN;
                            mChatUser.isNew = System.currentTimeMillis() / 1000;
                            UserManager.getInstance().updateChatUser(mChatUser);
                            refresh();
                        } else {
                            // Any other code shows a failure dialog whose second button repeats
                            // requestTop.
                            DialogUtil.showDialog(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.dialog_top_fail)
                                    , UIUtils.getString(ChatActivity.this, R.string.text_cancel)
                                    , UIUtils.getString(ChatActivity.this, R.string.text_ok)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requestTop();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                });
        flMenu.setVisibility(View.GONE);
    }

    /**
     * Asks the server to cancel the match. On code 200 it leaves with BACK_TYPE_CANCEL_MATCH; any
     * other code shows a dialog that can retry this same call.
     */
    private void requestCancelMatch() {
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .cancelMatch(activityInfo.uid , myAccount.uid , UserManager.sign("/chatApi/cancelMatch"))
                .enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                        LogUtils.logNetData(response);
                        if (response == null || response.body() == null) {
                            CacheUtil.showNetworkError(ChatActivity.this);
                        } else if (response.body().code == 200) {
                            backForResult(BACK_TYPE_CANCEL_MATCH);
                        } else {
                            DialogUtil.showDialog(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.dialog_cancel_match_fail)
                                    , UIUtils.getString(ChatActivity.this, R.string.text_cancel)
                                    , UIUtils.getString(ChatActivity.this, R.string.text_ok)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requestCancelMatch();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                });

    }

    /**
     * Tells the server that a chat with this partner was opened. The response and failures are
     * only logged, and the screen goes on either way.
     */
    private void requestReportChat() {
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .startChat(activityInfo.uid , myAccount.uid , UserManager.sign("/chatApi/inform"))
                .enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                        LogUtils.logNetData(response);
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                        LogUtils.e("chat", t.getMessage());
                    }
                });
    }

    /**
     * To deal the data get from assert
     */
    private List<ChatMessageModel> dealAssertData(List<ChatMessageModel> assertData) {
        // An empty cache becomes a list that holds only the introduce row. A cache with fewer than
        // 10 rows gets the introduce row at the top unless it already starts with one. For
        // example, 3 cached messages become introduce plus 3; 10 or more rows are left unchanged.
        if (ArrayUtils.isEmpty(assertData)) {
            assertData = addIntroduce(new ArrayList<ChatMessageModel>());
        } else {
            if (assertData.size() < MIN_MESSAGE_COUNT_SHOW_INTRODUCE) {
                if (assertData.get(0).type != ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                    assertData = addIntroduce(assertData);
                }
            }
        }
        return assertData;
    }

    /**
     * Request the message history from server
     */
    private void requestMessageHistoryFromServer() {
        // Needs a resolved partner; initData calls this again once requestChatListFromServer
        // supplies one.
        if (mChatUser == null) {
            return;
        }
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .getMessageList(activityInfo.uid, messageIndex, MESSAGE_SIZE_PER_PAGE , myAccount.uid , UserManager.sign("/chatApi/listChatMsg"))
                .enqueue(new Callback<UserBaseModel<List<ChatMessageModel>>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<List<ChatMessageModel>>> call, Response<UserBaseModel<List<ChatMessageModel>>> response) {
                        srlMessageLayout.setRefreshing(false);
                        LogUtils.logNetData(response);
                        if (response == null || response.body() == null) {
                            CacheUtil.showNetworkError(ChatActivity.this);
                        } else if (response.body().code == 200) {
                            // messageIndex is raised only after a page is merged, so the next
                            // refresh asks for the following page. A failed request leaves it
                            // unchanged, so the same page is asked for again.
                            dealMessageHistory(dealServerData(response.body().data));
                            messageIndex++;
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<List<ChatMessageModel>>> call, Throwable t) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                        if (messageIndex == 0) {

                        }
                        srlMessageLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Server pages arrive newest-first, and result.add(0, ...) reverses them to oldest-first.
     * Super-like and like messages are dropped. Each remaining message is marked as sent or
     * received by comparing fromUid with my uid.
     */
    private List<ChatMessageModel> dealServerData(List<ChatMessageModel> list) {
        List<ChatMessageModel> result;
        if (ArrayUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        result = new ArrayList<>();

        for (ChatMessageModel chatMessageModel : list) {
            // Super-like and like messages never appear in the list.
            if (chatMessageModel.msgType != FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE && chatMessageModel.msgType != FireBaseMessage.MESSAGE_TYPE_LIKE) {
                if (myAccount.uid.equals(chatMessageModel.fromUid)) {
                    chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                    chatMessageModel.imageUrl = myAccount.getHeadImageUrl(0);
                } else {
                    chatMessageModel.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                    // History rows from the partner use the head image url from activityInfo at
                    // this step; dealMessageHistory then sets the avatar on its copy.
                    chatMessageModel.imageUrl = activityInfo.headImage;
                }
                result.add(0, chatMessageModel);
            }
        }

        // The raw page size, counted before filtering, decides this. A page of fewer than 10 is
        // taken as the oldest history, so the introduce row goes on top. This always happens on
        // the first page and happens on later pages only if the list does not already show one.
        // For example, a second page of 4 with no introduce in the list gets one prepended.
        if (list.size() < MIN_MESSAGE_COUNT_SHOW_INTRODUCE) {
            if (messageIndex == 1) {
                result = addIntroduce(result);
            } else {
                if (!hasIntroduce()) {
                    result = addIntroduce(result);
                }
            }
        }
        return result;
    }

    /**
     * The introduce row is looked for at index 0 and also at index 1, because
     * dealMessageHistory may place a time label above it.
     */
    private boolean hasIntroduce() {
        boolean hasIntroduce = false;
        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            if (mChatMessageModelList.get(0).type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                hasIntroduce = true;
            } else if (mChatMessageModelList.size() > 1) {
                hasIntroduce = (mChatMessageModelList.get(1).type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE);
            }
        }
        return hasIntroduce;
    }

    /**
     * Add the messages to the top of the list, with time labels between them
     */
    private void dealMessageHistory(List<ChatMessageModel> list) {
        // Walks the batch from its last item to its first, inserting each copy at index 0, so the
        // batch keeps its order at the top of the list. add counts every inserted row, labels
        // included.
        int index = list.size();
        int add = 0;
        // The first page replaces whatever is shown, whether cached rows or the introduce-only
        // list; later pages are prepended to the rows already there.
        if (messageIndex == 1) {
            mChatMessageModelList.clear();
        }

        // A time label goes in before a message when it differs from the previous one by
        // more than SHOW_TIME_DISTANCE seconds. For example, send times 1000 and 1700 differ by
        // 700, which is over 600, so a label is added; 1000 and 1500 differ by 500, so none is
        // added. A zero or negative sendTime never gets a label.
        for (index--; index >= 0; index--) {
            ChatMessageModel model = list.get(index);
            ChatMessageModel copyModel = model.copy();
            // Avatars are set on the copy: the partner's image for received rows and mine for sent
            // rows. Other types, such as introduce, keep their own image.
            if (model.isReceiveMessage()) {
                if (mChatUser != null) {
                    copyModel.imageUrl = mChatUser.getHeadImageUrl();
                } else {
                    copyModel.imageUrl = BitmapServerUtil.getResizeBitmapUri(activityInfo.headImage, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
                }
            } else if (model.isSendMessage()) {
                copyModel.imageUrl = myAccount.getHeadImageUrl(0);
            }
            mChatMessageModelList.add(0, copyModel);
            add++;
            if (index == 0) {
                // time label before the first message
                if (model.sendTime > 0) {
                    ChatMessageModel messageModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    messageModel.body = CacheUtil.getTimeDes(this,model.sendTime);
                    mChatMessageModelList.add(0, messageModel);
                    add++;
                }
            } else if (index > 0) {
                // The gap is measured against the earlier message in this same batch, not against
                // rows already in the list. For example, times 100, 200 and 1000 give rows [label,
                // 100, 200, label, 1000], so add is 5.
                if (Math.abs(model.sendTime - list.get(index - 1).sendTime) > SHOW_TIME_DISTANCE && model.sendTime > 0) {
                    ChatMessageModel messageModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    messageModel.body = CacheUtil.getTimeDes(this,model.sendTime);
                    mChatMessageModelList.add(0, messageModel);
                    add++;
                }
            }
        }
        mAdapter.setData(mChatMessageModelList);
        // The first page scrolls to the bottom. Older pages scroll to add, the first previously
        // shown row, so the view stays where the user was; in the example above that is position
        // 5.
        if (messageIndex == 1) {
            rvMessageList.getLayoutManager().scrollToPosition(mAdapter.getItemCount() - 1);
        } else {
            rvMessageList.getLayoutManager().scrollToPosition(add);
        }
        if (ArrayUtils.isEmpty(mChatMessageModelList)) {
            ivNoData.setVisibility(View.VISIBLE);
        } else {
            ivNoData.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty input becomes a new list, and the input list is changed in place otherwise.
     * Nothing is added while the partner is unknown. The row is marked as coming from the partner,
     * with their avatar, full image and the say-hello text.
     */
    private List<ChatMessageModel> addIntroduce(List<ChatMessageModel> list) {
        if (ArrayUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        if (mChatUser != null) {
            ChatMessageModel introduceModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE);
            List<ChatMessageModel> assertList = MessageUtil.getLastTenMessage(this , myAccount.uid, mChatUser.uid);
            ChatMessageModel assertMessage = null;
            if (!ArrayUtils.isEmpty(assertList)) {
                assertMessage = assertList.get(0);
            }
            introduceModel.imageUrl = mChatUser.getHeadImageUrl();
            introduceModel.bigPhoto = mChatUser.headImg;
            introduceModel.body = UIUtils.getString(this, R.string.text_say_hello);
            // save the INTRODUCE time
            if (activityInfo.isNew) {
                introduceModel.sendTime = System.currentTimeMillis() / 1000;
            } else if (assertMessage != null && assertMessage.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                introduceModel.sendTime = assertMessage.sendTime;
            } else {
                introduceModel.sendTime = mChatUser.createTime;
            }
            introduceModel.fromUid = mChatUser.uid;
            introduceModel.toUid = myAccount.uid;
            list.add(0, introduceModel);
        }
        return list;
    }

    /**
     * Writes the result type into the launching intent's extras: a cancelled match always wins,
     * then a pending pin change, then BACK_TYPE_NORMAL. If the partner was never resolved, the
     * screen just finishes without setting a result.
     */
    private void backForResult(int backCode) {
        matcherProfileFragment.onBackClick();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (backCode == BACK_TYPE_CANCEL_MATCH) {
            bundle.putInt(BACK_TYPE_KEY, backCode);
        } else {
            if (mPIn != -1) {
                bundle.putInt(BACK_TYPE_KEY, mPIn);
            } else {
                bundle.putInt(BACK_TYPE_KEY, BACK_TYPE_NORMAL);
            }

        }
        MatchUser chatModel = new MatchUser();
        chatModel.uid = activityInfo.uid;


        if(mChatUser == null ){
            finish();
        }else{
            chatModel.isTop = mChatUser.isTop;
            if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
                // The last row becomes the caller's recent message, including sender, receiver,
                // time in seconds and message type. It is marked as not new because the user has
                // just seen it.
                chatModel.recentMsg = new MatchUser.LastMessage();
                ChatMessageModel message = mChatMessageModelList.get(mChatMessageModelList.size() - 1);
                chatModel.recentMsg.msg = message.body;
                chatModel.recentMsg.fuid = message.fromUid;
                chatModel.recentMsg.tuid = message.toUid;
                chatModel.recentMsg.createTime = message.sendTime;
                chatModel.recentMsg.isNew = false;
                chatModel.recentMsg.msgType = message.msgType;
            } else {
                chatModel.recentMsg = null;
            }
            bundle.putSerializable(BACK_DATA_STRING, chatModel);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            // super.onBackPressed is used because this class's override would run the menu and
            // input checks again and call back into this method.
            super.onBackPressed();
        }


    }


    /**
     * Bundle data passed in by the caller and read through activityInfo. Empty strings and isNew
     * set to false are the defaults when a field is not supplied.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public boolean isNew = false;
        public String userName = "";
        public String uid = "";
        public String headImage = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for app-start tracing before the base class's onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.chat.ChatActivity");
        super.onCreate(savedInstanceState);
    }

}
