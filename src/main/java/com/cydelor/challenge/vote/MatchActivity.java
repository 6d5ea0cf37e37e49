/*
 * Runs the swipe-to-match home screen. It pages recommended users from the server into a card
 * stack and turns swipes and button taps into like, dislike, super-like and rewind requests. It
 * keeps local counters of the remaining actions in step with the server's replies. Startup runs
 * through initData2, which binds the views, loads the saved counters, sends the first recommend
 * and quota requests and sets up billing; onStop writes the counters back. Actions that need a
 * login or a complete profile park their target user in likeUser or mSuperLikeUser, and
 * onActivityResult later replays or restores that user. One shared countdown Runnable feeds
 * whichever limit or purchase dialog last bound the hour, minute and second views.
 */
package com.cydelor.challenge.vote;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.facecam.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.chat.ChatListActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.GooglePayManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.GenderEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.LoginProxyActivity;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.challenge.userprofile.fragment.MatchPageProfileFragment;
import com.cydelor.challenge.userprofile.fragment.MatcherProfileFragment;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.BitmapMixFactory;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.push.pushCore.NotifyManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Activity(path = "challenge/vote/homepage")
public class MatchActivity extends BaseActivity<MatchActivity.ActivityBundleInfo> {

    /**
     * Product types. They are passed to showPurchaseDialog and GooglePayManager.launchPurchase,
     * and they are compared again in onBuyResult to decide which bought counter gets refilled.
     */
    public static final int TYPE_SUPER_LIKE = 1002;
    public static final int TYPE_CANCEL = 1003;

    /**
     * Request codes checked in onActivityResult. LOGIN is used by gotoLogin and onMyCenterClick,
     * and EDIT by goEditInfo.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    public static final int ACTIVITY_RESULT_CODE_EDIT = 2;
    public static final int ACTIVITY_RESULT_CODE_CHAT = 3;

    /**
     * A result with this request code only triggers mGooglePayManager.syncOrder() in
     * onActivityResult.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN_FOR_BUY = 4;
    /**
     * Threshold for the update-photo prompt in requestLike. The prompt needs mRequestLikeTimes >
     * 5, so it can appear at the sixth right-swipe request at the earliest.
     */
    public static final int SHOW_UPDATE_PHOTO_COUNT = 5;

    /**
     * Static, so every instance shares it. Handler() binds to the looper of the thread that loads
     * the class. onDestroy calls removeCallbacksAndMessages(null), which drops every delayed
     * recommend result still pending on it, whichever instance posted it.
     */
    private static Handler mHandler = new Handler();
    /**
     * 每次网络请求的图片数量
     */
    public static final int PAGE_SIZE_ONE_REQUEST = 10;
    /**
     * 最多请求次数
     */
    public static final int MAX_REQUEST_COUNT = 5;

    /**
     * Card stack view. It is assigned in initVoteRecyclerView, which runs after initData. Only
     * asynchronous callbacks may touch it while the first requests are still in flight.
     */
    private com.cydelor.challenge.match.MatchView mMatchView;
    private HeartView mHeartViewUnLike = null;
    private HeartView mHeartViewLike = null;
    private FrameLayout flCancel;
    private FrameLayout flSuperAnima;
    private FrameLayout flCancelAnima;
    private ImageView ivSuperLike;
    private ImageView ivCancel;
    private ImageView ivMessage;
    private TextView tvSuperLikeTimes;
    private TextView tvCancelTimes;
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvSeconds;
    private FrameLayout flSupperLike;
    private RelativeLayout llGuidance;
    private RelativeLayout rlNoData;

    /**
     * One-based page number for getRecommend. It is incremented only after a page is returned with
     * code 200. A value of 1 also marks a first load: only then do requestImage check for no
     * network and show the radar, and dealImageData replaces the card list instead of appending to
     * it.
     */
    private int mRequestIndex = 1;
    /**
     * Index in mData of the card just swiped. It drives the prefetch check in onSwiped.
     */
    private int mPhotoIndex = 0;
    /**
     * Seconds until the quota resets, copied from the server's ttl. The timer decrements it by one
     * per tick while mShowTime is set.
     */
    private long lastTime;
    /**
     * Volatile flag read by the timer Runnable. The timer keeps reposting itself every second only
     * while this is true. Both dialog dismiss listeners clear it.
     */
    private volatile boolean mIsTimerShow;
    /**
     * Free super likes left. The value here is a default only: initData reloads it from
     * ConfigManager and requestInitData from the server. Together with mBuySuperLikeTimes it forms
     * the total shown by the animation and checked before the purchase dialog opens.
     */
    private int mSuperLikeTimes = 1;
    private int mBuySuperLikeTimes = 0;
    /**
     * Remaining likes. requestLike lowers it by one before each request, then overwrites it with
     * the server's remain on code 200, or with 0 on code 1001.
     */
    private int mLikeTimes = 50;
    /**
     * Free rewinds left. It is added to mBuyCancelTimes for the count animation and for the
     * purchase-dialog check in onCancelClick.
     */
    private int mCancelTimes = 1;
    private int mBuyCancelTimes = 0;
    /**
     * Set after a super like succeeds, just before onLikeClick flings the card. The resulting
     * right swipe reaches requestLike, which clears the flag and returns, so no second, ordinary
     * like request is sent.
     */
    private boolean mIsSuperLike = false;
    /**
     * Chooses between a live countdown and "--" in the timer. It is set true only when a like,
     * super-like or rewind reply carries code 1001. onSuperLikeClick and onCancelClick set it
     * false just before opening the purchase dialog.
     */
    private boolean mShowTime;
    /**
     * Guards against stacking dialogs. The match, limit and purchase dialogs all return early
     * while it is set, and it is cleared in their dismiss paths.
     */
    private boolean mIsDialogShowing = false;
    /**
     * True while a like request that came from a right swipe is in flight. onCancelClick refuses
     * to run until the reply or failure clears it.
     */
    private boolean mInRequest = false;
    private UserInfo myAccount;
    /**
     * User parked by a super-like attempt that stopped at login or profile checks. resetImageData
     * or onActivityResult uses it again and then clears it.
     */
    private MatchUser mSuperLikeUser;
    /**
     * Most recent swiped card, set by onSwiped, by resetImageData and so, through onLikeClick, by
     * a successful super like. requestCancel sends its uid to the server and animates it back onto
     * the stack.
     */
    private MatchUser mCacheUser;
    /**
     * User parked by a right swipe that needed login or profile editing. After the user returns,
     * resetImageData replays it as a like, or onActivityResult puts it back on top.
     */
    private MatchUser likeUser;
    /**
     * Kept in a field so the timer can dismiss it once the countdown drops below zero.
     */
    private Dialog mOutOfLikeDialog;
    /**
     * Swipe direction of mCacheUser: 1 for right, 2 for left. Sent to the cancel API; it also
     * picks onRightAnimBack or onLeftAnimBack when the card is restored.
     */
    private int mCancelType;
    /**
     * Number of like requests sent from right swipes since this instance was created. It is
     * compared with SHOW_UPDATE_PHOTO_COUNT.
     */
    private int mRequestLikeTimes = 0;

    /**
     * Every user received so far, across all pages, in arrival order. onSwiped uses indexOf on it
     * to find the swipe position. resetImageData empties it.
     */
    private List<MatchUser> mData = new ArrayList<>();

    /**
     * Queue of matched users waiting for a match dialog. showMatchedDialog takes from the front
     * and, through its dismiss listener, shows the next one, so only one dialog is open at a time.
     */
    private List<MatchUser> mMatchedList = new ArrayList<MatchUser>();
    /**
     * True from the moment a recommend request is sent until its delayed result runs. onSwiped and
     * the guidance callback use it to show the radar while a page is still on its way.
     */
    private volatile boolean mIsRequestImage = false;
    /**
     * Set by showGuidance. When true, requestImage skips the radar on the first page so it does
     * not cover the guidance animation.
     */
    private volatile boolean mIsShowGuidance = false;
    /**
     * Radar view used as the loading indicator. Tapping it dismisses it.
     */
    private RaderView mRaderView;
    private OnMessageListener onMessageListener;
    private boolean mIsActivity;

    /**
     * Day string taken when the counters were last loaded. The like, super-like and rewind paths
     * compare it with today and reload the daily counters from ConfigManager when the day has
     * changed.
     */
    private String mEntryDate = "";

    /**
     * Start time of the current radar display. Recommend results are held back until at least 1500
     * ms have passed since this moment.
     */
    private long mStartLoadingTime = System.currentTimeMillis();
    private Dialog mPurchaseDialog;
    private GooglePayManager mGooglePayManager;
    /**
     * Profile overlay shown when a card is tapped. Its onBackClick doubles as a probe: it closes
     * the overlay and returns true if it was open.
     */
    private MatchPageProfileFragment matcherProfileFragment = new MatchPageProfileFragment();
    //用于控制匹配界面刷新动画的展示.

    private MatchPageProfileFragment.OnAnimListener mOnAnimListener = new MatchPageProfileFragment.OnAnimListener() {
        @Override
        public void onAnimationOutStart() {
            //卡片刷新动画
            AnimUtil.onVoteViewAnimIn(mMatchView);
        }

        @Override
        public void onAnimationOutEnd() {
            //背景栏刷新动画
            AnimUtil.onInfoAnimIn(mMatchView.getMatchItem(0).rlInfo);
            // mIsNoDataShow was captured in onClick just before that handler hid rlNoData.
            if (mIsNoDataShow) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Visibility of the no-data background at the moment the profile overlay opened.
     */
    private boolean mIsNoDataShow = false;

    /**
     * Countdown Runnable. It is created lazily by the first limit or purchase dialog and reused
     * afterwards.
     */
    private Runnable timer = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.vote.MatchActivity");
        super.onCreate(savedInstanceState);
        // A user who is not logged in is sent to LoginProxyActivity, and this screen finishes with
        // no transition.
        if(!UserProfileEditHistory.getInstance().checkUserLoginStatus()) {
            startActivity(new Intent(this, LoginProxyActivity.class));
            finishWithoutAnim();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_match);
    }

    @Override
    protected void initData2() {
        // A non-empty activity_data extra cancels the super-like notification, using its id from
        // NotifyManager.NOTIFY_ID.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifyManager.cancel(NotifyManager.NOTIFY_ID[FireBaseMessage.MESSAGE_TYPE_SUPER_LIKE]);
        }
        // Must run first: the steps that follow use rlNoData, llGuidance, flCancel and mRaderView,
        // which are bound here.
        getViewAndBindListener();
        myAccount = UserManager.getInstance().getMyAccount();
        postEvent();

        // Runs before initData so that mIsShowGuidance is already set when requestImage decides
        // whether to show the radar.
        showGuidance();
        initData();
        // Called after initData. This is enough because the recommend results that use mMatchView
        // arrive asynchronously.
        initVoteRecyclerView();
        isJumpOther();
        // Billing is set up last. onActivityResult uses mGooglePayManager, so a result arriving
        // before this point would fail.
        initBilling();
    }

    /**
     * Logs the home page view with a login_status value. The value depends on two things: whether
     * the guidance is still due, meaning a first visit, and whether an account is present.
     */
    private void postEvent() {
        //匹配界面首次界面
        if (ConfigManager.needShowGuidance(this)) {
            if (myAccount == null) {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "first_with_logout");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "first_with_login");
            }
        } else {
            if (myAccount == null) {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "with_logout");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "with_login");
            }
        }

    }

    /**
     * Refills the bought counters after a purchase. Result code 200 sets the counter for the
     * bought type to 10 and then reloads the real figures from the server. Code 303 offers a retry
     * of the order sync. Any other code is ignored.
     */
    private void initBilling() {
        mGooglePayManager = new GooglePayManager(this);
        mGooglePayManager.setmBuyResultListener(new GooglePayManager.onBuyResultListener() {
            @Override
            public void onBuyResult(int type, int code) {
                if (code == 200) {
                    if (type == TYPE_SUPER_LIKE) {
                        // The counter is set to 10 rather than increased. requestInitData then
                        // replaces it with the server's buySuperLikeNum, but only when an account
                        // with a uid is present.
                        mBuySuperLikeTimes = 10;
                    }

                    if (type == TYPE_CANCEL) {
                        mBuyCancelTimes = 10;
                    }

                    requestInitData();

                } else if (code == 303) {
                    DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_sync_order_fail),
                            UIUtils.getString(MatchActivity.this, R.string.text_cancel),
                            UIUtils.getString(MatchActivity.this, R.string.text_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mGooglePayManager.syncOrder();

                                }
                            });
                }
            }
        });
    }

    /**
     * Binds the card stack, seeds it with mData and routes the swipe and tap callbacks.
     * resetImageData calls it again with mData already cleared.
     */
    private void initVoteRecyclerView() {
        mMatchView = (com.cydelor.challenge.match.MatchView) findViewById(R.id.mv_match_view);
        mMatchView.updateMatchList(mData, true);
        mMatchView.setOnItemTouchListener(new com.cydelor.challenge.match.MatchView.OnItemTouchListener() {

            @Override
            public void onSwiping(MatchUser matchUser, float dx, float dy) {

            }

            // Records the swiped card as the rewind target and prefetches the next page. The
            // prefetch test is an exact match: with 10 users loaded, only swiping index 7 (10 - 3)
            // requests page 2. The radar appears when the stack is empty or the last card was
            // swiped while a page is still loading.
            public void onSwiped(MatchUser item) {
                mPhotoIndex = mData.indexOf(item);
                if (mPhotoIndex == mData.size() - 3) {
                    requestImage();
                }
                if ((mMatchView.getMatchUser(0) == null || mPhotoIndex == mData.size() - 1) && mIsRequestImage) {
                    showLoadingDialog();
                }
                mCacheUser = item;
            }

            // Both swipe directions record mCancelType before calling requestLike. requestLike and
            // requestCancel read it later, so a rewind uses the direction of the latest swipe.
            @Override
            public void onLeftSwiped(MatchUser item) {
                mCancelType = 2;
                requestLike(item, 2);
                onSwiped(item);
                postDisLikeEvent(false, false);
            }

            @Override
            public void onRightSwiped(MatchUser item) {
                mCancelType = 1;
                requestLike(item, 1);
                onSwiped(item);
                postLikeEvent(false, false);
            }

            @Override
            public void onClick(MatchUser item) {
                // Opens the profile overlay for the tapped card. It then collapses the card stack
                // and its info bar, and hides the no-data background until mOnAnimListener brings
                // it back.
                if(item != null) {
                    SelfieRouterInterface.onEvent("social_homepage_other_profile_pv");
                    matcherProfileFragment.setMatcherInfo(getApplicationContext(), item);
                    matcherProfileFragment.show(R.id.fl_other);
                    mIsNoDataShow = rlNoData.getVisibility() == View.VISIBLE;

                    //卡片收起动画
                    AnimUtil.onVoteViewAnimOut(mMatchView);

                    //背景栏收起动画
                    AnimUtil.onInfoAnimOut(mMatchView.getMatchItem(0).rlInfo);

                    //(返回后需要显示无图卡片，先隐藏掉)
                    rlNoData.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Wires the profile overlay to mOnAnimListener and mOnHeadImageChangeListener, binds the
     * button views and builds the push listener. onStart registers that listener.
     */
    private void getViewAndBindListener() {
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        matcherProfileFragment.setAnimStatus(mOnAnimListener);
        matcherProfileFragment.setOnHeadImageChangeListener(mOnHeadImageChangeListener);
        llGuidance = (RelativeLayout) findViewById(R.id.ll_guidance);
        flSupperLike = (FrameLayout) findViewById(R.id.fl_vote_super_like);
        flCancel = (FrameLayout) findViewById(R.id.fl_like_cancel);
        rlNoData = (RelativeLayout) findViewById(R.id.rl_background_no_user);

        //增加透明状态栏，5.0以下时进行补偿
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        flSupperLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSuperLikeClick();
            }
        });

        findViewById(R.id.iv_my_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyCenterClick();
            }
        });
        ivMessage = (ImageView) findViewById(R.id.iv_message);
        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageClick();
            }
        });

        mHeartViewUnLike = (HeartView) findViewById(R.id.hv_unlike);
        mHeartViewLike = (HeartView) findViewById(R.id.hv_like);

        // Gives the like heart mode 1 and the dislike heart mode 2. The button clicks fling the
        // top card; they do not call requestLike directly.
        mHeartViewLike.setMode(1);
        mHeartViewUnLike.setMode(2);

        mHeartViewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick();
            }
        });

        mHeartViewUnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClick();
            }
        });

        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });

        mRaderView = (RaderView) findViewById(R.id.rv_raderview);
        mRaderView.setText(getResources().getString(R.string.match_rader_anim_searching));

        // Tapping the radar only hides it. It does not cancel the page request in flight.
        mRaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLoadingDialog();
            }
        });

        // Registered in onStart and unregistered in onStop, so the message icon refreshes only
        // while the screen is started.
        onMessageListener = new OnMessageListener() {

            @Override
            public void onReceive(FireBaseMessage message) {
                // Only chat and like messages change the red unread dot.
                if (message.type == FireBaseMessage.MESSAGE_TYPE_CHAT || message.type == FireBaseMessage.MESSAGE_TYPE_LIKE) {
                    refreshRedPoint();
                }
            }

            @Override
            public void onSendSuccess(ChatMessageModel message) {

            }

            @Override
            public void onError(int errorType, ChatMessageModel content) {

            }

            @Override
            public String getChatUid() {
                // Returns an empty chat uid for this listener.
                return "";
            }
        };
    }

    /**
     * 首次请求数据，获取喜欢、超级喜欢、取消剩余次数
     */
    private void initData() {
        mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
        myAccount = UserManager.getInstance().getMyAccount();
        mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
        mBuySuperLikeTimes = ConfigManager.getBuySuperLikeTimes(this);
        mLikeTimes = ConfigManager.getLikeTimes(this);
        mCancelTimes = ConfigManager.getCancelTimes(this);
        mBuyCancelTimes = ConfigManager.getBuyCancelTimes(this);

        requestImage();
        requestInitData();

        flCancel.setEnabled(false);
    }

    /**
     * Builds the once-per-second countdown. For example, lastTime 3725 shows hour 3725/3600 % 24 =
     * 1 → "01", minute 3725/60 % 60 = 2 → "02" and second 5 → "05". Hours wrap at 24, so 90000 s
     * shows "01". tvHour, tvMinute and tvSeconds belong to whichever dialog bound them last.
     */
    private void initTimer() {
        timer = new Runnable() {
            @Override
            public void run() {
                if (mShowTime) {
                    lastTime--;

                    // Below zero the quota has reset: any open limit or purchase dialog is
                    // dismissed, the free counters are reloaded from ConfigManager, and the
                    // Runnable returns without reposting itself.
                    if (lastTime < 0) {
                        if (mOutOfLikeDialog != null) {
                            mOutOfLikeDialog.dismiss();
                        }

                        if (mPurchaseDialog != null) {
                            mPurchaseDialog.dismiss();
                        }

                        mSuperLikeTimes = ConfigManager.getSuperLikeTimes(MatchActivity.this);
                        mLikeTimes = ConfigManager.getLikeTimes(MatchActivity.this);
                        mCancelTimes = ConfigManager.getCancelTimes(MatchActivity.this);
                        return;
                    }

                    int hour = (int) (lastTime / 60 / 60 % 24);
                    String strHour = hour < 10 ? "0" + hour : "" + hour;
                    int minute = (int) (lastTime / 60 % 60);
                    String strMin = minute < 10 ? "0" + minute : "" + minute;
                    int second = (int) (lastTime % 60);
                    String strSec = second < 10 ? "0" + second : "" + second;

                    tvHour.setText(strHour);
                    tvMinute.setText(strMin);
                    tvSeconds.setText(strSec);
                } else {
                    tvHour.setText("--");
                    tvMinute.setText("--");
                    tvSeconds.setText("--");
                }

                // The Runnable reposts itself only while mIsTimerShow is set. The dismiss
                // listeners clear the flag and remove the pending post, which stops the ticks.
                if (mIsTimerShow) {
                    UIUtils.postToMain(timer, 1000);
                }
            }
        };
    }

    /**
     * push消息过来，跳到用户聊天列表
     */
    private boolean isJumpOther() {
        // Push extras with a chat messageType open the chat with that user, and a like opens the
        // chat list only. A missing or non-numeric messageType is swallowed by the catch.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("userUid"))) {
            // A chat push opens ChatListActivity directly on the chat with the sender. A like push
            // opens the chat list with openChat false. Any other type does nothing.
            try {
                String id = getIntent().getStringExtra("userUid");
                int messageType = Integer.parseInt(getIntent().getStringExtra("messageType"));
                if (messageType == FireBaseMessage.MESSAGE_TYPE_CHAT) {
                    ChatListActivity.ActivityBundleInfo info = new ChatListActivity.ActivityBundleInfo();
                    info.openChat = true;
                    info.chatUid = id;
                    ActivityManager.startActivity(this, ChatListActivity.class, info);
                } else if (messageType == FireBaseMessage.MESSAGE_TYPE_LIKE) {
                    ChatListActivity.ActivityBundleInfo info = new ChatListActivity.ActivityBundleInfo();
                    info.openChat = false;
                    info.chatUid = id;
                    ActivityManager.startActivity(this, ChatListActivity.class, info);
                }
            } catch (Exception e) {

            }
        }

        // Returns false on every path.
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.vote.MatchActivity");
        super.onResume();
        // The account is re-read on every resume, so a login or logout made on another screen
        // shows up in the message icon.
        mIsActivity = true;
        myAccount = UserManager.getInstance().getMyAccount();
        refresh();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.vote.MatchActivity");
        super.onStart();

        FireBaseMessagingData.registerMessageListener(onMessageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Counters are saved on each stop. initData and the day-rollover paths read them back from
        // ConfigManager.
        ConfigManager.saveSuperLikeTimes(this, mSuperLikeTimes);
        ConfigManager.saveBuySuperLikeTimes(this, mBuySuperLikeTimes);
        ConfigManager.saveLikeTimes(this, mLikeTimes);
        ConfigManager.saveCancelTimes(this, mCancelTimes);
        ConfigManager.saveBuyCancelTimes(this, mBuyCancelTimes);

        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the radar before the base class tears down. After that it releases billing, drops
        // all pending posts on the static handler and destroys the UserProfileEditHistory
        // singleton.
        mRaderView.stopAnimation();
        mIsActivity = false;
        super.onDestroy();
        mGooglePayManager.destroy();
        mHandler.removeCallbacksAndMessages(null);

        //destory singleton
        UserProfileEditHistory.destory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A billing result gets the first chance. When mGooglePayManager consumes it, the base
        // class and the code below never see it.
        if (mGooglePayManager.onBuyActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                myAccount = UserManager.getInstance().getMyAccount();
                if (myAccount != null) {
                    // A login succeeded but the profile lacks a first head image, a gender of 1 or
                    // 2, or a user name. The edit prompt opens with no user to restore. A complete
                    // profile reloads the cards and replays any parked action.
                    if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0)) || (myAccount.gender != 1 && myAccount.gender != 2)
                            || StringUtils.isEmpty(myAccount.userName)) {
                        showEditMyAccount(null);
                    } else {
                        resetImageData();
                    }
                }
            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_EDIT) {
            //获取个人信息
            myAccount = UserManager.getInstance().getMyAccount();

            //检查图片和性别是否合法
            if (UserProfileEditHistory.getInstance().isHeadImageValid()
                    && !UserProfileEditHistory.getInstance().isHeadImageIllegal()
                    && UserProfileEditHistory.getInstance().isGenderInfoValid()) {
                //图片合法，且性别合法
                resetImageData();
            } else if (mSuperLikeUser != null) {
                //资料不合法，放回之前操作的用户
                mMatchView.addToTop(mSuperLikeUser);
                mSuperLikeUser = null;
            } else if (likeUser != null) {
                mMatchView.addToTop(likeUser);
                likeUser = null;
            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_LOGIN_FOR_BUY) {
            mGooglePayManager.syncOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // An open profile overlay takes the back press and closes. Only when no overlay was open
        // does back get logged and the screen close.
        if(!matcherProfileFragment.onBackClick()) {
            SelfieRouterInterface.onEvent("social_homepage_back_click");
            super.onBackPressed();
        }
    }

    /**
     * Restarts the feed from page 1 with the radar showing. It then replays the parked action: a
     * parked like goes through requestLike with type 4, which that method treats as a right swipe
     * and rewrites to 1. The user also becomes the rewind target. Otherwise a parked super like is
     * resent.
     */
    private void resetImageData() {
        mRequestIndex = 1;
        showLoadingDialog();
        mData.clear();
        mMatchView.updateMatchList(null, true);
        mMatchView.setVisibility(View.INVISIBLE);
        initVoteRecyclerView();
        initData();
        //重新提交登录或编辑资料前未完成的操作
        if (likeUser != null) {
            requestLike(likeUser, 4);
            mCacheUser = likeUser;
            mCancelType = 1;
            likeUser = null;
        } else if (mSuperLikeUser != null) {
            requestSuperLike(mSuperLikeUser);
            mSuperLikeUser = null;
        }
    }

    @Override
    protected void refresh() {
        // The message icon is hidden while no account is present and shown once one exists.
        refreshRedPoint();

        //判断是否登录状态
        if (myAccount == null) {
            ivMessage.setVisibility(View.GONE);
        } else {
            ivMessage.setVisibility(View.VISIBLE);
        }
    }

    private void refreshRedPoint() {
        // Picks the icon variant by whether UserManager reports new messages.
        if (UserManager.getInstance().hasNew()) {
            ivMessage.setImageResource(R.drawable.selector_message_has);
        } else {
            ivMessage.setImageResource(R.drawable.selector_message_no);
        }
    }

    //用于控制进入首页的信息展示动画
    private void showGuidance() {
        if (ConfigManager.needShowGuidance(this)) {
            new GuidanceAnimation(getApplicationContext(),
                    llGuidance,
                    new GuidanceAnimation.Callback() {
                        @Override
                        public void finish() {
                            if (mIsRequestImage) {
                                showLoadingDialog();
                            }
                        }
                    });
            mIsShowGuidance = true;
            llGuidance.setVisibility(View.VISIBLE);
            ConfigManager.saveShowGuidance(this);
        } else {
            mIsShowGuidance = false;
            llGuidance.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog() {
        //记录加载动画开始时间
        mStartLoadingTime = System.currentTimeMillis();
        mRaderView.setVisibility(View.VISIBLE);
        mRaderView.startAnimation();
    }

    //下载双方头像后合成图片，展示匹配成功弹窗
    private void showMatchedDialog() {
        if (ArrayUtils.isEmpty(mMatchedList) || mIsDialogShowing) {
            return;
        }
        final MatchUser matchedUser = mMatchedList.get(0);
        mMatchedList.remove(0);

        GlideUtil.Callback task = new GlideUtil.Callback() {
            int pending = 2;
            Bitmap matchedHead;
            Bitmap myHead;

            @Override
            public void onResourceReady(Bitmap bitmap, String uri) {
                pending--;

                // Each bitmap is matched to its role by comparing the delivered uri with each
                // source URL.
                if (uri.equals(matchedUser.getHeadImageUrl())) {
                    matchedHead = bitmap;
                }

                if (uri.equals(myAccount.getHeadImageUrl(0))) {
                    myHead = bitmap;
                }

                // The dialog is shown only once both images have arrived and the activity is still
                // active and not finishing. Dismissing it shows the next queued match.
                if (pending == 0 && mIsActivity && !isFinishing()) {
                    try {
                        Bitmap couplePhoto = BitmapMixFactory.getCouplePhoto(getApplicationContext(), matchedHead, myHead);
                        Dialog dialog = DialogUtil.getMatchSuccessDialog(MatchActivity.this, matchedUser, couplePhoto);
                        dialog.setCancelable(true);
                        dialog.show();
                        mIsDialogShowing = true;

                        SelfieRouterInterface.onEvent("social_homepage_match_dialog_pv");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mIsDialogShowing = false;

                                SelfieRouterInterface.onEvent("social_homepage_match_dialog_cancel_click");
                                showMatchedDialog();
                            }
                        });
                    } catch (Exception e) {}
                } else {
                    // Reached after the first of the two downloads, and also when the activity is
                    // gone by the time the second one arrives.
                    mIsDialogShowing = false;
                }
            }

            @Override
            public void onLoadFailed() {

            }
        };

        GlideUtil.getInstance(getApplicationContext()).setImageUrl(matchedUser.getHeadImageUrl()).addListener(task).download();
        GlideUtil.getInstance(getApplicationContext()).setImageUrl(myAccount.getHeadImageUrl(0)).addListener(task).download();
    }


    /**
     * Explains super likes the first time the button is used. OK sends the super like only when
     * the free and bought allowances together are above zero, then closes the dialog either way.
     */
    public void showSuperLikeDialog(android.app.Activity context, final MatchUser matchUser) {

        final Dialog superLikeDialog = new Dialog(context, R.style.Theme_dialog);
        superLikeDialog.setContentView(R.layout.dialog_super_like);


        Window dialogWindow = superLikeDialog.getWindow();

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        superLikeDialog.setCancelable(true);
        superLikeDialog.setCanceledOnTouchOutside(true);

        TextView tvContent = (TextView) superLikeDialog.findViewById(R.id.tv_detail);
        tvContent.setText(UIUtils.getString(this, R.string.text_super_like_description));

        TextView tvOK = (TextView) superLikeDialog.findViewById(R.id.tv_purchase_super_like);
        tvOK.setText(UIUtils.getString(this, R.string.text_ok));
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSuperLikeTimes + mBuySuperLikeTimes > 0) {
                    requestSuperLike(matchUser);
                }

                superLikeDialog.dismiss();
            }
        });
        superLikeDialog.show();
    }

    /**
     * Shows the limit dialog after a like reply with code 1001. It rebinds the shared countdown
     * views to this dialog's views and starts the timer right away. Dismissing the dialog stops
     * the timer and clears the dialog guard.
     */
    public void showOutOfLikeDialog() {
        if (mIsDialogShowing) {
            return;
        }

        mOutOfLikeDialog = new Dialog(this, R.style.Theme_dialog);
        mOutOfLikeDialog.setContentView(R.layout.dialog_out_of_like);

        Window dialogWindow = mOutOfLikeDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOutOfLikeDialog.setCancelable(true);
        mOutOfLikeDialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_dialog_title);
        TextView tvContent = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_detail);
        tvHour = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_time_hour);
        tvMinute = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_time_minute);
        tvSeconds = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_time_seconds);

        tvTitle.setText(UIUtils.getString(this, R.string.dialog_title_out_of_like));
        tvContent.setText(UIUtils.getString(this, R.string.text_dialog_out_of_use));

        TextView tvOK = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_purchase_super_like);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOutOfLikeDialog.dismiss();
            }
        });


        // The timer is created once and reused. Because it reads the tvHour, tvMinute and
        // tvSeconds fields, it updates whichever dialog assigned them last.
        if (timer == null) {
            initTimer();
        }

        mOutOfLikeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsTimerShow = false;
                mIsDialogShowing = false;
                UIUtils.removeFromMain(timer);
            }
        });
        mOutOfLikeDialog.show();
        SelfieRouterInterface.onEvent("social_homepage_like_limit_dialog_pv");
        mIsTimerShow = true;
        mIsDialogShowing = true;
        UIUtils.postToMain(timer);
    }

    /**
     * Offers the pack for TYPE_SUPER_LIKE or TYPE_CANCEL, with fixed price texts and a countdown.
     * For any other type the title and price views keep their layout text. Purchase closes the
     * dialog, starts billing for productType and logs which product was chosen.
     */
    public void showPurchaseDialog(int type) {
        if (mIsDialogShowing) {
            return;
        }

        final int productType = type;
        mPurchaseDialog = new Dialog(this, R.style.Theme_dialog);
        mPurchaseDialog.setContentView(R.layout.dialog_purchase);

        Window dialogWindow = mPurchaseDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPurchaseDialog.setCancelable(true);
        mPurchaseDialog.setCanceledOnTouchOutside(true);

        tvHour = (TextView) mPurchaseDialog.findViewById(R.id.tv_time_hour);
        tvMinute = (TextView) mPurchaseDialog.findViewById(R.id.tv_time_minute);
        tvSeconds = (TextView) mPurchaseDialog.findViewById(R.id.tv_time_seconds);

        TextView tvTitle = (TextView) mPurchaseDialog.findViewById(R.id.tv_dialog_title);
        TextView tvDetail = (TextView) mPurchaseDialog.findViewById(R.id.tv_detail);
        ImageView ivClose = (ImageView) mPurchaseDialog.findViewById(R.id.iv_close);
        TextView tvProductInfo = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_info);
        TextView tvPriceOld = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_old_price);
        TextView tvPriceNew = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_new_price);
        TextView tvOffRate = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_off_rate);
        TextView tvPurchase = (TextView) mPurchaseDialog.findViewById(R.id.tv_purchase);

        // Paints the old price with a strikethrough through the view's Paint flags.
        tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线


        if (productType == TYPE_SUPER_LIKE) {
            SelfieRouterInterface.onEvent("social_home_splike_limit_dialog_pv");
            tvTitle.setText(UIUtils.getString(this, R.string.dialog_title_out_of_super_like));
            tvDetail.setText(UIUtils.getString(this, R.string.text_super_like_out_limit));
            tvProductInfo.setText(UIUtils.getString(this, R.string.text_super_like_product_info));
            tvPriceOld.setText("$1.99");
            tvPriceNew.setText("$0.99!! ");
            tvOffRate.setText(UIUtils.getString(this, R.string.text_super_like_product_discount));
        } else if (productType == TYPE_CANCEL) {
            SelfieRouterInterface.onEvent("social_homepage_rewind_limit_dialog_pv");
            tvTitle.setText(UIUtils.getString(this, R.string.dialog_title_out_of_cancel));
            tvDetail.setText(UIUtils.getString(this, R.string.text_out_of_cancel_description));
            tvProductInfo.setText(UIUtils.getString(this, R.string.text_cancel_product_info));
            tvPriceOld.setText("$1.99");
            tvPriceNew.setText("$0.99!! ");
            tvOffRate.setText(UIUtils.getString(this, R.string.text_cancel_product_discount));
        }

        tvPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPurchaseDialog.dismiss();
                mGooglePayManager.launchPurchase(productType);
                if (productType == TYPE_SUPER_LIKE) {
                    SelfieRouterInterface.onEvent("social_home_splike_pay_click");
                } else {
                    SelfieRouterInterface.onEvent("social_home_rewind_pay_click");
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPurchaseDialog.dismiss();
            }
        });


        if (timer == null) {
            initTimer();
        }

        mPurchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsTimerShow = false;
                mIsDialogShowing = false;
                UIUtils.removeFromMain(timer);
            }
        });
        mPurchaseDialog.show();
        mIsTimerShow = true;
        mIsDialogShowing = true;
        UIUtils.postToMain(timer);
    }

    //提示用户更新头像
    private void showUpdatePhotoDialog() {
        DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(this, R.string.dialog_update_photo),
                UIUtils.getString(this, R.string.text_ignore),
                UIUtils.getString(this, R.string.text_update_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goEditInfo();
                    }
                });
        ConfigManager.saveShowUpdatePhotoDialog(this);
    }

    /**
     * Uses replayLike true, so accepting the prompt parks the user for a later like.
     */
    private void showEditMyAccount(final MatchUser user) {
        showEditMyAccount(user, true);
    }

    /**
     * Asks the user to complete the profile. Cancel puts the given user back on top of the stack.
     * OK opens the first invalid edit screen and, when replayLike is true, parks the user in
     * likeUser so the like can be replayed or the card restored after editing. A null user skips
     * both steps.
     */
    private void showEditMyAccount(final MatchUser user, final boolean replayLike) {
        SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv");
        DialogUtil.showDialog(this, UIUtils.getString(this, R.string.text_must_full_info),
                UIUtils.getString(this, R.string.text_cancel),
                UIUtils.getString(this, R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (user != null) {
                            mMatchView.addToTop(user);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goEditInfo();
                        SelfieRouterInterface.onEvent("social_homepage_edit_dialog_ok_click");
                        if (user != null && replayLike) {
                            likeUser = user;

                        }
                    }
                });
    }

    /**
     * OK opens the login screen with ACTIVITY_RESULT_CODE_LOGIN, so the parked users are dealt
     * with in onActivityResult.
     */
    private void showLoginDialog() {
        SelfieRouterInterface.onEvent("social_homepage_login_dialog_pv");
        DialogUtil.showDialog(this, UIUtils.getString(this, R.string.text_must_login_detail),
                UIUtils.getString(this, R.string.text_cancel),
                UIUtils.getString(this, R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoLogin();
                        SelfieRouterInterface.onEvent("social_homepage_login_dialog_ok_click");
                    }
                });
    }

    private void dismissLoadingDialog() {
        // Stops the radar animation and plays AnimUtil's exit animation on the radar view.
        mRaderView.stopAnimation();
        AnimUtil.onRaderViewAnimOut(mRaderView);
    }

    /**
     * Does nothing while the top card is missing or has no uid. Otherwise it closes the profile
     * overlay if one is open, logs where the tap came from and flings the card left. The
     * left-swipe callback then does the real work. The fling waits 500 ms when the overlay had to
     * be closed and 100 ms otherwise.
     */
    private void onDislikeClick() {
        if (mMatchView.getMatchUser(0) == null || StringUtils.isEmpty(mMatchView.getMatchUser(0).uid)) {
            return;
        }

        final boolean isInOtherFrag = matcherProfileFragment.onBackClick();
        postDisLikeEvent(true, isInOtherFrag);

        UIUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                mMatchView.onLeftAnimOut();
            }
        }, isInOtherFrag ? 500 : 100);
    }

    /**
     * Logs the source of a dislike: a click inside the profile overlay, a click on the home
     * screen, or a swipe.
     */
    private void postDisLikeEvent(boolean isClick, boolean isOtherPreview) {
        if(isClick) {
            if(isOtherPreview) {
                SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "click_in_other");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "click_in_home");
            }
        } else{
            SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "sliding");
        }
    }

    private void postLikeEvent(boolean isClick, boolean isOtherPreview) {
        if(isClick) {
            if(isOtherPreview) {
                SelfieRouterInterface.onEvent("social_homepage_like", "from", "click_in_other");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_like", "from", "click_in_home");
            }
        } else{
            SelfieRouterInterface.onEvent("social_homepage_like", "from", "sliding");
        }
    }

    /**
     * Mirrors onDislikeClick for the right side. requestSuperLike also calls it after a successful
     * super like to fling the card, and that fling reaches requestLike through onRightSwiped.
     */
    private void onLikeClick() {
        if (mMatchView.getMatchUser(0) == null || StringUtils.isEmpty(mMatchView.getMatchUser(0).uid)) {
            return;
        }

        final boolean isInOtherFrag = matcherProfileFragment.onBackClick();
        postLikeEvent(true, isInOtherFrag);

        UIUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                mMatchView.onRightAnimOut();
            }
        }, isInOtherFrag ? 500 : 100);

    }

    /**
     * Opens the chat list without a target chat.
     */
    private void onMessageClick() {
        SelfieRouterInterface.onEvent("social_homepage_messagelist_click");
        ChatListActivity.ActivityBundleInfo info = new ChatListActivity.ActivityBundleInfo();
        ActivityManager.startActivity(this, ChatListActivity.class, info);
    }


    private void onMyCenterClick() {
        SelfieRouterInterface.onEvent("social_homepage_personpage_click");
        // Without an account this opens login for a result, which can lead to resetImageData. With
        // one it opens the profile screen.
        if (myAccount == null) {
            SelfieRouterInterface.jumpToLoginActivity(MatchActivity.this, ACTIVITY_RESULT_CODE_LOGIN);
        } else {
            startActivity(new Intent(MatchActivity.this, CurrentUserProfileActivity.class));
        }
    }

    /**
     * Without an account the top card is parked and the login prompt opens. The daily counters
     * reload when the day changes. On the first use the explanation dialog opens instead of
     * sending the request.
     */
    private void onSuperLikeClick() {
        if (mMatchView.getMatchUser(0) == null || StringUtils.isEmpty(mMatchView.getMatchUser(0).uid)) {
            return;
        }

        SelfieRouterInterface.onEvent("social_homepage_superlike");


        if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
            mSuperLikeUser = mMatchView.getMatchUser(0);
            showLoginDialog();
            return;
        }

        if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
            mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
            mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
            mLikeTimes = ConfigManager.getLikeTimes(this);
        }

        if (ConfigManager.needShowSuperLike(this)) {
            showSuperLikeDialog(MatchActivity.this, mMatchView.getMatchUser(0));
            ConfigManager.saveShowSuperLike(this);
        } else {
            requestSuperLike(mMatchView.getMatchUser(0));

            // The request is sent first. The purchase check then reads the counters before the
            // asynchronous reply changes them, so a total of 0 both sends the request and opens
            // the purchase dialog.
            if (mSuperLikeTimes + mBuySuperLikeTimes <= 0) {
                mShowTime = false;
                showPurchaseDialog(TYPE_SUPER_LIKE);
            }

        }
    }

    private void onCancelClick() {
        // Refused while the count animation is still attached to flCancelAnima, while no logged-in
        // uid exists, or while a right-swipe like request is in flight.
        if ((flCancelAnima != null && flCancelAnima.getAnimation() != null) || myAccount == null || StringUtils.isEmpty(myAccount.uid) || mInRequest) {
            return;
        }

        // A rewind needs a target. mCacheUser is set only by a swipe or by a replayed like.
        if (mCacheUser == null) {
            ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_you_should_like_first));
            return;
        }

        // This day-rollover reload also reloads the rewind counter, which the like and super-like
        // paths leave alone.
        if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
            mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
            mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
            mLikeTimes = ConfigManager.getLikeTimes(this);
            mCancelTimes = ConfigManager.getCancelTimes(this);
        }

        // On first use a rewind explanation dialog asks for confirmation before requestCancel
        // runs, and the dialog is marked as shown. Later taps send the request immediately and,
        // when the combined rewind allowance is already at or below zero, also open the purchase
        // dialog.
        if (ConfigManager.needShowCancel(this)) {
            DialogUtil.showDialog(this, UIUtils.getString(this, R.string.text_rewind),
                    UIUtils.getString(this, R.string.text_rewind_detail),
                    R.drawable.image_rewinds,
                    UIUtils.getString(this, R.string.text_cancel),
                    UIUtils.getString(this, R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCancel();

                            SelfieRouterInterface.onEvent("social_homepage_rewind_valid_click");
                        }
                    });
            ConfigManager.saveShowCancel(this);
        } else {
            requestCancel();
            if (mCancelTimes + mBuyCancelTimes <= 0) {
                mShowTime = false;
                showPurchaseDialog(TYPE_CANCEL);
            }

            SelfieRouterInterface.onEvent("social_homepage_rewind_valid_click");
        }
    }

    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(MatchActivity.this, ACTIVITY_RESULT_CODE_LOGIN);
    }


    /**
     * Sets isNew to 0 and hands the matched user to UserManager as a chat contact.
     */
    private void addToMyFriend(MatchUser matchUser) {
        matchUser.isNew = 0L;
        UserManager.getInstance().updateChatUser(matchUser);
    }

    /**
     * Opens the gender editor first, then the head-image editor, both for
     * ACTIVITY_RESULT_CODE_EDIT. Gender is checked before the image, so one call fixes one problem
     * and onActivityResult checks both again. When both are valid, the final branch asserts false.
     */
    private void goEditInfo() {
        UserProfileEditHistory.getInstance().updateUserInfo();

        if(!UserProfileEditHistory.getInstance().isGenderInfoValid()) {
            startActivityForResult(new Intent(this, GenderEditActivity.class), ACTIVITY_RESULT_CODE_EDIT);
        } else if(!UserProfileEditHistory.getInstance().isHeadImageValid() || UserProfileEditHistory.getInstance().isHeadImageIllegal()){
            startActivityForResult(new Intent(this, HeadImageEditActivity.class), ACTIVITY_RESULT_CODE_EDIT);
        } else {
            DebugUtils.Assert(false);
        }
    }

    /**
     * Fetches the day's counters and reset ttl for the logged-in uid; without one, nothing is
     * sent. A reply with code 200 and data overwrites all five counters and lastTime. Failures are
     * ignored, so the ConfigManager values stay in use.
     */
    private void requestInitData() {

        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {

            String mUserId = myAccount.uid;
            String sign = null;
            sign = UserManager.sign("/snsActApi/likeStat");
            ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class).initData(mUserId, sign).enqueue(new Callback<UserBaseModel<ChallengeInitResult>>() {
                @Override
                public void onResponse(Call<UserBaseModel<ChallengeInitResult>> call, Response<UserBaseModel<ChallengeInitResult>> response) {
                    if (response != null && response.body() != null && response.body().data != null && response.body().code == 200) {
                        mLikeTimes = response.body().data.likeNum;
                        mSuperLikeTimes = response.body().data.superLikeNum;
                        mBuySuperLikeTimes = response.body().data.buySuperLikeNum;
                        mCancelTimes = response.body().data.cancelNum;
                        mBuyCancelTimes = response.body().data.buyCancelNum;
                        lastTime = response.body().data.ttl;

                        // When the server flags the head image, the profile-update feature is
                        // marked unused. Otherwise any stored illegal-image indexes are cleared
                        // and the account is saved again.
                        if(response.body().data.headIllegal) {
                            ChallengeConfig.setFeatureUnused(getApplicationContext(), "user_profile_update");
                        } else if(null != myAccount && null != myAccount.illegalHeadImgIdx) {
                            myAccount.illegalHeadImgIdx.clear();
                            UserManager.getInstance().updateMyAccount(myAccount);
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel<ChallengeInitResult>> call, Throwable t) {

                }
            });
        }
    }

    //按页码请求推荐用户
    private void requestImage() {
        if (mRequestIndex == 1 && CacheUtil.isNetworkDisconnect(this)) {
            rlNoData.setVisibility(View.VISIBLE);
            return;
        }
        if (mRequestIndex == 1 && !mIsShowGuidance) {//显示引导界面时不显示雷达
            showLoadingDialog();
        }

        String mUserId = null;
        String sign = null;

        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            mUserId = myAccount.uid;
            sign = UserManager.sign("/snsActApi/recommend");
        }

        String charm = null;
        String location = null;
        Location bestLocation = LocationUtils.getBestLocation(this, null);
        if (bestLocation != null) {
            charm = String.valueOf(bestLocation.getLongitude());
            location = String.valueOf(bestLocation.getLatitude());
        }

        mIsRequestImage = true;
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class).getRecommend(mUserId, mRequestIndex, PAGE_SIZE_ONE_REQUEST, charm, location, sign)
                .enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, final Response<UserBaseModel<List<MatchUser>>> response) {
                        //增加加载最小动画时间
                        long delay = 0;
                        // Keeps the radar visible for at least 1500 ms. For example, a reply 400
                        // ms after mStartLoadingTime waits 1100 ms, a reply after 2000 ms runs at
                        // once, and a negative elapsed time (clock moved back) also gives 0.
                        if (System.currentTimeMillis() - mStartLoadingTime <= 1500 && System.currentTimeMillis() - mStartLoadingTime >= 0) {
                            delay = 1500 - System.currentTimeMillis() + mStartLoadingTime;
                        }

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed Runnable can outlive the screen, so it does nothing
                                // once the activity is finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                LogUtils.logNetData(response);
                                mIsRequestImage = false;
                                if (response != null && response.body() != null) {
                                    // Code 301 shows the token-invalid toast and opens login. The
                                    // radar is not dismissed on this path.
                                    if (response.body().code == 301) {
                                        Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                                        gotoLogin();
                                    } else {
                                        if (response.body().code == 200) {
                                            // A short or empty page still gets appended and still
                                            // advances the page, but it makes the no-data
                                            // background visible behind the remaining cards.
                                            if (ArrayUtils.isEmpty(response.body().data) || response.body().data.size() < PAGE_SIZE_ONE_REQUEST) {
                                                rlNoData.setVisibility(View.VISIBLE);
                                            } else {
                                                rlNoData.setVisibility(View.GONE);
                                            }

                                            dealImageData(response.body().data);
                                            mRequestIndex++;
                                        } else {//请求错误，跳提示框，按钮即为点击加载
                                            // Any other code opens an error dialog whose retry
                                            // button calls requestImage again with the same page
                                            // number.
                                            DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error),
                                                    UIUtils.getString(MatchActivity.this, R.string.text_retry),
                                                    null,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            requestImage();
                                                        }
                                                    },
                                                    null);
                                        }
                                        dismissLoadingDialog();
                                    }
                                } else {
                                    ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error));
                                    rlNoData.setVisibility(View.VISIBLE);
                                    dismissLoadingDialog();
                                }
                            }
                        }, delay);
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, final Throwable t) {
                        long delay = 0;
                        if (System.currentTimeMillis() - mStartLoadingTime <= 1500 && System.currentTimeMillis() - mStartLoadingTime >= 0) {
                            delay = 1500 - System.currentTimeMillis() + mStartLoadingTime;
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error));
                                dismissLoadingDialog();
                                mIsRequestImage = false;
                                rlNoData.setVisibility(View.VISIBLE);
                            }
                        }, delay);
                    }
                });

    }

    //取消按钮
    private void requestCancel() {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }

        if (myAccount == null) {
            showLoginDialog();
            return;
        } else if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0)) || (myAccount.gender != 1 && myAccount.gender != 2)
                || StringUtils.isEmpty(myAccount.userName)) {
            showEditMyAccount(mCacheUser, false);
            return;
        }

        startCancelAnimation(mCancelTimes + mBuyCancelTimes);

        String mUserId = myAccount.uid;
        String sign = null;
        sign = UserManager.sign("/snsActApi/cancel");
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class).cancel(mCancelType, mCacheUser.uid, mUserId, sign)
                .enqueue(new Callback<UserBaseModel<LikeResult>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                        LogUtils.logNetData(response);

                        if (response != null && response.body() != null) {
                            if (response.body().code == 301) {
                                Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                                gotoLogin();
                            } else if (response.body().code == 1001) {
                                //次数已用完
                                mCancelTimes = 0;
                                mBuyCancelTimes = 0;
                                // Code 1001 zeroes both rewind counters and starts the live
                                // countdown from the server's ttl.
                                lastTime = response.body().data.ttl;
                                mShowTime = true;
                            } else if (response.body().code == 200 && response.body().data != null) {
                                // On success, an open purchase dialog is closed. The rewound card
                                // is animated back on the side it left from, after 500 ms if the
                                // profile overlay had to be closed and 100 ms otherwise.
                                if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
                                    mPurchaseDialog.dismiss();
                                }

                                if (mCancelType == 1) {
                                    UIUtils.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMatchView.onRightAnimBack(mCacheUser);
                                        }
                                    }, matcherProfileFragment.onBackClick() ? 500 : 100);
                                } else if (mCancelType == 2) {
                                    UIUtils.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMatchView.onLeftAnimBack(mCacheUser);
                                        }
                                    }, matcherProfileFragment.onBackClick() ? 500 : 100);
                                }

                                mCancelTimes = response.body().data.remain;
                                mBuyCancelTimes = response.body().data.buyRemain;
                                // The button is disabled after each successful rewind, so every
                                // swipe allows at most one rewind.
                                flCancel.setEnabled(false);
                            } else {//请求错误，跳提示框，按钮即为点击加载
                                // An error code opens a dialog whose OK button runs requestCancel
                                // again against the same mCacheUser.
                                DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.dialog_cancel_fail),
                                        UIUtils.getString(MatchActivity.this, R.string.text_cancel),
                                        UIUtils.getString(MatchActivity.this, R.string.text_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                requestCancel();
                                            }
                                        });
                            }
                        } else {
                            CacheUtil.showNetworkError(MatchActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                        CacheUtil.showNetworkError(MatchActivity.this);
                    }
                });

    }

    /**
     * Sends a like or dislike for a swiped card. The first check consumes the mIsSuperLike flag,
     * so the card flung after a super like does not cause a second request. Left swipes need an
     * account and enable rewind. Every other type is a right swipe: it needs an account, counts
     * toward the photo prompt, blocks rewind while in flight and is sent as type 1.
     */
    private void requestLike(final MatchUser matchUser, int type) {
        if (matchUser == null) {
            return;
        }

        String mUserId;

        if (mIsSuperLike) {
            //超级喜欢已提交，不再单独请求喜欢
            mIsSuperLike = false;
            return;
        } else {
            if (type == 2) {//左滑
                if (myAccount == null) {
                    return;
                }

                flCancel.setEnabled(true);
            } else {
                if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
                    mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
                    mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
                    mLikeTimes = ConfigManager.getLikeTimes(this);
                }

                // Without an account the swipe is undone: the card goes back on top, the login
                // prompt opens and the user is parked for a replay after login.
                if (myAccount == null) {
                    mMatchView.addToTop(matchUser);
                    showLoginDialog();
                    likeUser = matchUser;
                    return;
                }

                mRequestLikeTimes++;
                mInRequest = true;
                type = 1;
            }

            // Lowered before the reply arrives. The reply then replaces the value with remain on
            // code 200 or with 0 on code 1001; other codes keep the lowered value.
            mLikeTimes--;
        }
        final int likeType = type;

        String sign = null;
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            mUserId = myAccount.uid;
            sign = UserManager.sign("/snsActApi/like");
        } else {
            mUserId = null;
        }


        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class).like(type, matchUser.uid, mUserId, sign).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                mInRequest = false;
                if (response != null && response.body() != null) {
                    // Token invalid: the card is restored and login opens. Only a right-swipe like
                    // parks the user for a replay.
                    if (response.body().code == 301) {
                        Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        mMatchView.addToTop(matchUser);
                        gotoLogin();
                        if (likeType == 1) {
                            likeUser = matchUser;
                        }
                    } else if (response.body().code == 1003) {
                        //检查资料完整性
                        showEditMyAccount(matchUser, likeType == 1);
                    } else if (response.body().code == 1004) {
                        //头像不合法
                        UserProfileEditHistory.getInstance().setHeadImageIllegal(true);
                        ChallengeConfig.setFeatureUnused(getApplicationContext(), "user_profile_update");
                        showEditMyAccount(matchUser, likeType == 1);
                    } else if (response.body().code == 1001) {
                        // Code 1001: the countdown gets the server's ttl, the card goes back on
                        // top, likes are zeroed and the limit dialog opens.
                        lastTime = response.body().data.ttl;
                        //次数已用完
                        mMatchView.addToTop(matchUser);
                        mLikeTimes = 0;
                        mShowTime = true;
                        showOutOfLikeDialog();
                    } else if (response.body().code == 200 && response.body().data != null) {

                        SelfieRouterInterface.onEvent("social_homepage_like_success");

                        // A match makes the user a chat contact and queues the match dialog. It
                        // also disables rewind, so a matched swipe cannot be taken back, whereas
                        // an unmatched like enables it.
                        if (response.body().data.isMatched) {
                            addToMyFriend(matchUser);
                            mMatchedList.add(matchUser);
                            showMatchedDialog();

                            flCancel.setEnabled(false);
                        } else {
                            flCancel.setEnabled(true);
                            // After more than SHOW_UPDATE_PHOTO_COUNT like requests, the
                            // update-photo prompt appears once, as long as UserManager does not
                            // report the photo as clear.
                            if(!UserManager.getInstance().isPhotoClear()
                                    && mRequestLikeTimes > SHOW_UPDATE_PHOTO_COUNT
                                    && !ConfigManager.hasShowUpdatePhotoDialog(MatchActivity.this)) {
                                showUpdatePhotoDialog();
                            }
                        }
                        mLikeTimes = response.body().data.remain;
                    } else if (response.body().code != 1002) {
                        ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_like_fail));
                    }
                } else {
                    Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                CacheUtil.showNetworkError(MatchActivity.this);
                mInRequest = false;
            }
        });
    }

    /**
     * Checks the network, the account and the profile like requestCancel. Those checks also park
     * matchUser as mSuperLikeUser for later use. The star animation starts with the current total
     * before the request is sent.
     */
    private void requestSuperLike(final MatchUser matchUser) {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }

        if (myAccount == null) {
            showLoginDialog();
            mSuperLikeUser = matchUser;
            return;
        } else if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0))
                || (myAccount.gender != 1
                && myAccount.gender != 2)
                || StringUtils.isEmpty(myAccount.userName)) {

            showEditMyAccount(matchUser, false);
            mSuperLikeUser = matchUser;
            return;
        }

        startSuperLikeAnimation(mSuperLikeTimes + mBuySuperLikeTimes);

        String mUserId = null;
        String sign = null;
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            mUserId = myAccount.uid;
            sign = UserManager.sign("/snsActApi/superLike");
        }

        // The super-like button stays unclickable until the animation ends or the request fails.
        flSupperLike.setClickable(false);
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class).superLike(1, matchUser.uid, mUserId, sign).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == 301) {
                        Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == 1001) {
                        //次数已用完
                        mSuperLikeTimes = 0;
                        mBuySuperLikeTimes = 0;
                        lastTime = response.body().data.ttl;
                        mShowTime = true;
                    } else if (response.body().code == 1002) {
                        CacheUtil.showNetworkError(MatchActivity.this);
                    } else if (response.body().code == 200 && response.body().data != null) {
                        if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
                            mPurchaseDialog.dismiss();
                        }

                        if (response.body().data.isMatched) {
                            mMatchedList.add(matchUser);
                            addToMyFriend(matchUser);
                            showMatchedDialog();
                        }

                        // mIsSuperLike must be set before onLikeClick. The delayed fling reaches
                        // requestLike, which then skips the ordinary like. onSwiped still makes
                        // this user the rewind target, but rewind stays disabled.
                        mIsSuperLike = true;
                        onLikeClick();
                        mSuperLikeUser = null;

                        mSuperLikeTimes = response.body().data.remain;
                        mBuySuperLikeTimes = response.body().data.buyRemain;
                        flCancel.setEnabled(false);
                    } else {//请求错误，跳提示框，按钮即为点击加载
                        // An error code opens a dialog whose OK button sends the super like again
                        // for the same user.
                        DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.dialog_super_like_fail),
                                UIUtils.getString(MatchActivity.this, R.string.text_cancel),
                                UIUtils.getString(MatchActivity.this, R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestSuperLike(matchUser);
                                    }
                                });
                    }
                } else {
                    CacheUtil.showNetworkError(MatchActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                flSupperLike.setClickable(true);
                CacheUtil.showNetworkError(MatchActivity.this);
            }
        });
    }

    /**
     * Plays the super-like count animation on overlays added to the window's decor view, 13 dp
     * inside the button. The star rises 100 dp in 250 ms and holds there. A second copy then
     * appears at the raised spot and runs the alpha animation. After that the count drops by one
     * and the star falls back in 150 ms after a 150 ms offset.
     */
    private void startSuperLikeAnimation(final int count) {
        final float down = UIUtils.dp2px(this, 100);

        flSuperAnima = (FrameLayout) UIUtils.inflate(this, R.layout.layout_jump_star);
        tvSuperLikeTimes = (TextView) flSuperAnima.findViewById(R.id.tv_super_like_times);
        ivSuperLike = (ImageView) flSuperAnima.findViewById(R.id.iv_background_super_like);

        flSupperLike.setClickable(false);

        final FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
        LayoutParams flParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int[] loc = new int[2];
        flSupperLike.getLocationInWindow(loc);
        // getLocationInWindow returns window coordinates. They match the decor FrameLayout's
        // margins, so the overlay lines up with the button.
        flParams.setMargins(loc[0] + UIUtils.dp2px(this, 13), loc[1] + UIUtils.dp2px(this, 13), 0, 0);
        flSuperAnima.setLayoutParams(flParams);
        tvSuperLikeTimes.setText("" + count);
        tvSuperLikeTimes.setVisibility(View.VISIBLE);

        final FrameLayout backView = (FrameLayout) UIUtils.inflate(this, R.layout.layout_jump_star);
        TextView tvBackTimes = (TextView) backView.findViewById(R.id.tv_super_like_times);
        tvBackTimes.setVisibility(View.GONE);

        final ImageView ivBack = (ImageView) backView.findViewById(R.id.iv_background_super_like);

        LayoutParams flBackParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flBackParams.setMargins(loc[0] + UIUtils.dp2px(this, 13), loc[1] + UIUtils.dp2px(this, 13) - (int) down, 0, 0);
        backView.setLayoutParams(flBackParams);

        rootView.addView(backView);
        rootView.addView(flSuperAnima);
        backView.setVisibility(View.GONE);

        final Animation alpha = AnimationUtils.loadAnimation(this, R.anim.super_like_and_cancel_alpha);
        alpha.setFillAfter(false);

        TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, 0 - (int) down);
        anim1.setDuration(250);
        anim1.setFillAfter(true);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backView.setVisibility(View.VISIBLE);
                backView.startAnimation(alpha);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0 - (int) down, 0);
        anim2.setDuration(150);
        anim2.setStartOffset(150);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Shows one fewer use, never below zero: a count of 3 shows 2, and a count
                        // of 0 or 1 shows 0.
                        int times = count > 1 ? count - 1 : 0;
                        tvSuperLikeTimes.setText("" + times);
                        backView.setVisibility(View.GONE);
                        rootView.removeView(backView);
                        flSuperAnima.startAnimation(anim2);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backView.setVisibility(View.GONE);
                rootView.removeView(backView);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Once the fall ends, both overlays are removed and the button accepts
                        // clicks again. The removal runs in a posted Runnable, not inside the
                        // animation callback.
                        rootView.removeView(flSuperAnima);
                        backView.setVisibility(View.GONE);
                        rootView.removeView(backView);
                        flSupperLike.setClickable(true);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flSuperAnima.startAnimation(anim1);
    }

    /**
     * Plays the rewind count animation on the same overlay pattern. The badge rises 100 dp, a copy
     * spins one turn counter-clockwise over 600 ms after a 150 ms offset, then the count drops and
     * the badge falls back. While anim1 or anim2 is attached to flCancelAnima, onCancelClick
     * refuses new taps.
     */
    private void startCancelAnimation(final int count) {
        try {
            final float down = UIUtils.dp2px(this, 100);

            flCancelAnima = (FrameLayout) UIUtils.inflate(this, R.layout.layout_cancel_round);
            tvCancelTimes = (TextView) flCancelAnima.findViewById(R.id.tv_cancel_times);
            ivCancel = (ImageView) flCancelAnima.findViewById(R.id.iv_background_cancel);

            final FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
            LayoutParams flParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            int[] loc = new int[2];
            flCancel.getLocationInWindow(loc);
            flParams.setMargins(loc[0] + UIUtils.dp2px(this, 13), loc[1] + UIUtils.dp2px(this, 13), 0, 0);
            flCancelAnima.setLayoutParams(flParams);
            tvCancelTimes.setText("" + count);
            tvCancelTimes.setVisibility(View.VISIBLE);

            final FrameLayout backView = (FrameLayout) UIUtils.inflate(this, R.layout.layout_cancel_round);
            TextView tvTimes = (TextView) backView.findViewById(R.id.tv_cancel_times);
            tvTimes.setVisibility(View.GONE);

            LayoutParams flBackParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flBackParams.setMargins(loc[0] + UIUtils.dp2px(this, 13), loc[1] + UIUtils.dp2px(this, 13) - (int) down, 0, 0);
            backView.setLayoutParams(flBackParams);

            rootView.addView(backView);
            rootView.addView(flCancelAnima);
            backView.setVisibility(View.GONE);

            // Rotation is about the view's centre. setFillAfter is called twice below; the later
            // call, false, is the one in effect.
            final RotateAnimation rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(600);
            rotateAnimation.setStartOffset(150);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillBefore(true);
            rotateAnimation.setInterpolator(new AccelerateInterpolator());
            rotateAnimation.setFillAfter(false);

            TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, 0 - (int) down);
            anim1.setDuration(250);
            anim1.setInterpolator(new AccelerateInterpolator());
            anim1.setFillAfter(true);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The original icon hides while the copy spins, and it reappears when the copy
                    // is removed.
                    ivCancel.setVisibility(View.GONE);
                    backView.setVisibility(View.VISIBLE);
                    backView.startAnimation(rotateAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            final TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0 - (int) down, 0);
            anim2.setDuration(200);
            anim2.setStartOffset(150);
            anim2.setInterpolator(new AccelerateInterpolator());
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The displayed count drops by one, never below zero: a count of 1
                            // shows 0.
                            int times = count > 1 ? count - 1 : 0;
                            tvCancelTimes.setText("" + times);
                            flCancelAnima.startAnimation(anim2);
                            ivCancel.setVisibility(View.VISIBLE);
                            rootView.removeView(backView);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            anim2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            rootView.removeView(flCancelAnima);
                            flCancel.setClickable(true);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            flCancelAnima.startAnimation(anim1);
        } catch (Exception e) {
            flCancel.setClickable(true);
        }
    }

    //根据页码处理图片数据
    private void dealImageData(List<MatchUser> list) {
        if (ArrayUtils.isEmpty(list)) {
            return;
        }

        mData.addAll(list);

        if (mRequestIndex == 1) {
            mMatchView.updateMatchList(list, true);
        } else {
            mMatchView.updateMatchList(list, false);
        }

        mMatchView.setVisibility(View.VISIBLE);
        AnimUtil.onVoteViewRefreshAnimIn(mMatchView); //显示卡片刷新动画
    }

    /**
     * When the profile overlay selects another picture for the user on the top card, that card's
     * headImg is replaced and item 0 is redrawn. Nothing happens if the uid is not the top card's
     * or the picture is unchanged.
     */
    private MatcherProfileFragment.OnHeadImageChangeListener mOnHeadImageChangeListener = new MatcherProfileFragment.OnHeadImageChangeListener() {
        @Override
        public void onHeadImageSelected(String uid, String pic) {
            MatchUser currentUser = mMatchView.getMatchUser(0);
            if(null != currentUser && EqualsUtil.equals(currentUser.uid, uid)) {
                if(!EqualsUtil.equals(currentUser.headImg, pic)) {
                    currentUser.headImg = pic;
                    mMatchView.refreshItem(0);
                }
            }
        }
    };

    /**
     * Carries no fields beyond BaseActivityInfo. ChatListActivity's own ActivityBundleInfo is the
     * one that carries openChat and chatUid.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
    }

}
