/*
 * Runs the card-swipe voting screen for one campaign: it asks a presenter for a list of works,
 * shows them as a stack of cards, and turns each left or right swipe, or tap on the two heart
 * buttons, into an unlike or like. The header shows the top card's author avatar and name, and a
 * progress bar counts swiped cards. When the callback reports the stack cleared, a dialog offers
 * either reloading the list or submitting a photo. Submitting chains through login, a cropping
 * screen and JoinActivity using request codes 16, 257 and 259.
 */
package com.melmemex.beautycontest;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseLoginActivity;
import com.evvemex.facecam.GlideCircleTransform;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.beautycontest.presenter.impl.VotePagePresenterImpl;
import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.ui.widget.cardswipelayout.CardItemTouchHelperCallback;
import com.melmemex.beautycontest.ui.widget.cardswipelayout.CardLayoutManager;
import com.melmemex.beautycontest.ui.widget.cardswipelayout.CardRecyclerView;
import com.melmemex.beautycontest.ui.widget.cardswipelayout.OnSwipeListener;
import com.melmemex.beautycontest.v2model.ApiManagerV2;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.beautycontest.voteview.BootAnimation;
import com.melmemex.beautycontest.voteview.HeartView;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_22;
import com.melmemex.onevent.OnEvent_2_30;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.common.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteActivity extends BaseLoginActivity implements View.OnClickListener, PageViewInterface.IVotePageView {
    private int[] mGuideStrResId = {
            R.string.text_bct_guide_desc0, R.string.text_bct_guide_desc1,
            R.string.text_bct_guide_desc2, R.string.text_bct_guide_desc3
    };
    private RelativeLayout mRootView = null;
    private ImageView mIvHeadImg = null;
    private TextView mTvUserName = null;
    private HeartView mHeartViewUnLike = null;
    private HeartView mHeartViewLike = null;
    private Dialog mReVoteAlterDialog = null;

    private VotePagePresenterImpl mPresenterImpl = null;
    /**
     * Read by dismissListener: true means closing the re-vote dialog finishes the activity. The
     * dialog's buttons clear it, so a dismissal that follows a button press keeps the activity
     * open.
     */
    protected boolean finishOnDismiss = true;

    private boolean isSuccess = false;

    private CardRecyclerView mVoteRecyclerView = null;
    private CardItemTouchHelperCallback mVoteHelperCallback = null;
    private ItemTouchHelper mItemTouchHelper = null;
    private VoteAdapter mVoteAdapter = null;

    private CampaignInfo mCampaignInfo = null;
    private int mCurrentPosition = 0;

    private ProgressBar mProgressBar = null;
    private GlideCircleTransform mGlideCircleTransform = null;
    /**
     * Overlay tints drawn over a card while it is dragged: RED for a right (like) drag, GREY for a
     * left (unlike) drag.
     */
    private final int RED = Color.parseColor("#ff3c5e");
    private final int GREY = Color.parseColor("#e6e6e6");

    private View mBoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance start-trace hook given this class name; onStart and onResume make
        // the matching calls.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.beautycontest.VoteActivity");
        super.onCreate(savedInstanceState);

        mBooleanAlwaysLTRLayout = true;
        setContentView(R.layout.activity_vote);
        mCampaignInfo = (CampaignInfo) getIntent().getSerializableExtra("intent_key_campaigninfo");
        mPresenterImpl = new VotePagePresenterImpl(this);
        // The list is requested before initControls looks up the views. onVoteListAttached uses
        // mVoteRecyclerView and mProgressBar, so it relies on being delivered after onCreate has
        // finished.
        refreshVoteList();
        initControls();
        initBootAnimation();
    }

    /**
     * Builds the card stack from a freshly loaded list. It runs on each successful load, including
     * after the re-vote dialog's Continue button reloads the list.
     */
    private void initVoteRecyclerView(List<DetailWorkInfo> infos) {
        mVoteAdapter = new VoteAdapter(getApplicationContext(), infos);
        mVoteRecyclerView.setAdapter(mVoteAdapter);
        // The callback gets the adapter's own list object, not a copy. Any change the callback
        // makes to it is what the adapter and getCurrentWorkInfo see.
        mVoteHelperCallback = new CardItemTouchHelperCallback(
                mVoteRecyclerView,
                mVoteRecyclerView.getAdapter(), mVoteAdapter.getListVoteInfos());

        mVoteHelperCallback.setOnSwipedListener(new OnSwipeListener<DetailWorkInfo>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                // Alpha caps for the overlays. A left drag shows the dislike icon up to 0.85 and
                // the grey tint up to 0.7; a right drag caps both the like icon and the red tint
                // at 0.7. E.g. ratio -0.5 gives 0.5 on both, while ratio -0.95 gives icon 0.85 and
                // tint 0.7.
                float c_OdislikeMaxAlpha = 0.7f, c_OlikeMaxAlpha = 0.85f, c_OmaxAlpha = 0.7f, c_OminAlpha = 0.0f;
                VoteAdapter.VodteAdapterViewHolder myHolder = (VoteAdapter.VodteAdapterViewHolder) viewHolder;
                // While a horizontal drag is under way the heart buttons are made unclickable, so
                // a tap cannot start a second swipe. Any other direction value clears all overlays
                // and re-enables the buttons.
                if (direction == ItemTouchHelper.LEFT) {
                    // 不喜欢的Icon
                    myHolder.dislikeImg.setAlpha(Math.abs(ratio) > c_OlikeMaxAlpha ? c_OlikeMaxAlpha : Math.abs(ratio));
                    // 改变不喜欢的背景色
                    myHolder.alphaColorView.setBackgroundColor(GREY);
                    myHolder.alphaColorView.setAlpha(Math.abs(ratio) > c_OdislikeMaxAlpha ? c_OdislikeMaxAlpha : Math.abs(ratio));
                    // 禁止点击
                    enableClickLikeUnLike(false);
                } else if (direction == ItemTouchHelper.RIGHT) {
                    // 喜欢的Icon
                    myHolder.likeImg.setAlpha(Math.abs(ratio) > c_OmaxAlpha ? c_OmaxAlpha : Math.abs(ratio));
                    // 改变喜欢的背景色
                    myHolder.alphaColorView.setBackgroundColor(RED);
                    myHolder.alphaColorView.setAlpha(Math.abs(ratio) > c_OmaxAlpha ? c_OmaxAlpha : Math.abs(ratio));
                    // 禁止点击
                    enableClickLikeUnLike(false);
                } else {
                    // 重置透明度
                    myHolder.alphaColorView.setAlpha(c_OminAlpha);
                    myHolder.dislikeImg.setAlpha(c_OminAlpha);
                    // 喜欢的Icon
                    myHolder.likeImg.setAlpha(c_OminAlpha);
                    // 允许点击
                    enableClickLikeUnLike(true);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, DetailWorkInfo info, int direction) {
                //重置alpha颜色
                VoteAdapter.VodteAdapterViewHolder myHolder = (VoteAdapter.VodteAdapterViewHolder) viewHolder;
                float c_OminAlpha = 0.0f;
                // The swiped view can be rebound to another card, so its alpha and overlays are
                // reset before the vote is recorded.
                viewHolder.itemView.setAlpha(1.0f);
                myHolder.dislikeImg.setAlpha(c_OminAlpha);
                myHolder.likeImg.setAlpha(c_OminAlpha);
                myHolder.alphaColorView.setAlpha(c_OminAlpha);
                // addLike advances the progress bar and refreshes the header from the adapter's
                // new index-0 work.
                addLike(info, direction);
                // 允许点击
                enableClickLikeUnLike(true);
            }

            @Override
            public void onSwipedClear() {
                // On the callback's clear event the buttons stay disabled and the re-vote dialog
                // takes over. A reloaded list arriving in onVoteListAttached re-enables them.
                enableClickLikeUnLike(false);
                showReVoteDialog();
            }

        });

        // A reload builds a new callback, so the previous ItemTouchHelper is detached first.
        // Otherwise two helpers would keep handling touches on the same RecyclerView.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mVoteHelperCallback);
        mItemTouchHelper = itemTouchHelper;
        // The layout manager receives the helper before the helper is attached to the view.
        CardLayoutManager cardLayoutManager = new CardLayoutManager(mVoteRecyclerView, itemTouchHelper);
        mVoteRecyclerView.setLayoutManager(cardLayoutManager);
        itemTouchHelper.attachToRecyclerView(mVoteRecyclerView);

        // The header starts with the work at index 0, the top card.
        setHeadImgWithUserName(mVoteAdapter.getCurrentWorkInfo());
    }

    /**
     * Toggles both heart buttons together, to block taps while a card is being dragged or the
     * re-vote dialog is up.
     */
    public void enableClickLikeUnLike(boolean enable) {
        mHeartViewUnLike.setClickable(enable);
        mHeartViewLike.setClickable(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initControls() {
        // The progress bar id comes from the Facebook SDK's R class, not the app's own.
        this.mProgressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
        this.mVoteRecyclerView = (CardRecyclerView) findViewById(R.id.recyclerview);
        this.mVoteRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // top bar:
        mRootView = (RelativeLayout) findViewById(R.id.activity_vote);
        // Below API 21 (Lollipop) the top_line view is made visible; on newer versions it keeps
        // its layout visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View topLineView = findViewById(R.id.top_line);
            topLineView.setVisibility(View.VISIBLE);
        }
        TextView centerTv = (TextView) findViewById(R.id.tv_title_center);
        centerTv.setText(R.string.text_bct_vote);
        findViewById(R.id.iv_back).setOnClickListener(this);

        mIvHeadImg = (ImageView) findViewById(R.id.iv_vote_headimg);
        // Transform built once with the home_pager_head_circle color and a 1dp size, then reused
        // for every header avatar load.
        this.mGlideCircleTransform = new GlideCircleTransform(getApplicationContext(),
                getResources().getColor(R.color.home_pager_head_circle), UIUtils.dp2px(this, 1.0f));
        mTvUserName = (TextView) findViewById(R.id.tv_username);
        mHeartViewUnLike = (HeartView) findViewById(R.id.iv_unlike);
        mHeartViewLike = (HeartView) findViewById(R.id.iv_like);
        // 设置mode
        mHeartViewLike.setMode(1);
        mHeartViewUnLike.setMode(2);

        mIvHeadImg.setOnClickListener(this);
        mHeartViewLike.setOnClickListener(this);
        mHeartViewUnLike.setOnClickListener(this);

        mBoot = findViewById(R.id.boot_animation_include);
    }

    /**
     * Skips null or hidden dialogs and swallows any exception from dismiss, so callers can call it
     * unconditionally.
     */
    private void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onVoteListAttached(List<DetailWorkInfo> infos) {
        // Null is treated as a failed load: a network error toast is shown and the screen closes.
        // An empty list changes nothing, leaving the stack and buttons as they were. Otherwise the
        // stack is rebuilt and the bar restarts at 0 of the list size, e.g. 12 works gives 0/12.
        if (infos == null) {
            this.isSuccess = true;
            ToastUtil.showShortToast(this, R.string.common_network_error);
            this.finish();
        } else if (infos.size() != 0) {
            enableClickLikeUnLike(true);
            initVoteRecyclerView(infos);
            mProgressBar.setMax(infos.size());
            mProgressBar.setProgress(0);
        }
    }

    private void showFailedToast() {
        Toast.makeText(this, R.string.common_network_error, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ********** animation **********

    private void addLike(DetailWorkInfo infoVo, int direction) {
        // Progress is capped at the bar's max. With max 12 and progress 12, the next swipe
        // computes 13 and the bar stays at 12.
        int progress = mProgressBar.getProgress() + 1;
        mProgressBar.setProgress(((progress) > (mProgressBar.getMax()) ? (mProgressBar.getMax()) : progress));

        // The header is refreshed before the null check, so it follows the new top card even when
        // the swiped card carried no info.
        setHeadImgWithUserName(mVoteAdapter.getCurrentWorkInfo());
        if (infoVo == null) {
            return;
        }
        ApiManagerV2.TYPE type;
        // Direction 1 counts as an unlike and every other value as a like. Each branch plays its
        // heart's beat animation and logs a select no/yes event. The like branch also sends the
        // vote to the presenter with the ADDLIKE type value.
        if (direction == 1) {
            // unlike
            type = ApiManagerV2.TYPE.ADDUNLIKE;
            this.mHeartViewUnLike.startHeartBeat();
            // Onevent: unselect
            Map<String, String> map = new HashMap<String, String>();
            map.put("select", "no");
            OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_votepage_operate", map);
        } else {
            // like
            type = ApiManagerV2.TYPE.ADDLIKE;
            this.mHeartViewLike.startHeartBeat();
            // Onevent: select
            Map<String, String> map = new HashMap<String, String>();
            map.put("select", "yes");
            OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_votepage_operate", map);
            mPresenterImpl.addLike(mCampaignInfo, infoVo, type.getValue());
        }
    }

    @SuppressWarnings("unused")
    private synchronized void showReVoteDialog() {
        // Any previous dialog is dismissed first, so repeated calls do not stack dialogs.
        dismissDialog(mReVoteAlterDialog);
        mReVoteAlterDialog = NoticeDialog.showBctReVoteAlterDialog(this,
                R.string.text_bct_continue_vote, R.string.text_bct_submit, R.string.text_bct_vote_fillimit,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击Continue vote
                        VoteActivity.this.finishOnDismiss = false;
                        dismissDialog(mReVoteAlterDialog);
                        // Reloading ends in onVoteListAttached, which rebuilds the card stack and
                        // re-enables the buttons.
                        refreshVoteList();
                        // Challenge vote page : click Continue button
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("button_click", "continue_button");
                        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_continueVote_operate", map);

                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击+ Submit
                        VoteActivity.this.finishOnDismiss = false;
                        if (!CommonUtil.isNetworkAvailable(getApplicationContext())) {
                            ToastUtil.showShortToast(getApplicationContext(), R.string.common_network_error);
                        } else {
                            // Without a logged-in user the login route opens with request code 16,
                            // and its OK result continues to the photo picker in onActivityResult.
                            // Logged-in users go straight to the picker.
                            if (LoginManager.getIntance().getUserInfo(VoteActivity.this) == null) {
                                // Challenge vote page : challenge Page to Login Page
                                Router.getInstance().build("login")
                                        .putExtra("config", "login/a")
                                        .exec(VoteActivity.this, 16);
                                OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
                            } else {
                                jumpToGalleryToGetPhoto();
                            }

                            // Challenge vote page : click Submit button
                            Map<String, String> map2 = new HashMap<String, String>();
                            map2.put("button_click", "post_button");
                            OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_continueVote_operate", map2);
                        }
                    }
                }
        );
        // Set after creation, so closing the dialog any way other than through its buttons
        // finishes the activity.
        mReVoteAlterDialog.setOnDismissListener(dismissListener);
        // A failure to show is printed and otherwise ignored; the show event is logged either way.
        try {
            mReVoteAlterDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Challenge vote page : display Continue vote dialog
        Map<String, String> map = new HashMap<String, String>();
        map.put("show", "show");
        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_continueVote_operate", map);
    }

    private void jumpToGalleryToGetPhoto() {
        // Implicit action limited to this app's package, asking for a 3:4 crop. That is the same
        // width-to-height ratio as VoteAdapter's cards (0.75). The result comes back as request
        // code 257.
        Intent intent = new Intent();
        intent.setAction("com_cydelor_action_guideline_fixed_crop");
        intent.setPackage(getPackageName());
        intent.putExtra("aspectRatioX", 3);
        intent.putExtra("aspectRatioY", 4);
        startActivityForResult(intent, 257);
    }

    /**
     * Finishes the activity when the flag is set. When a button has cleared the flag, the activity
     * stays and the flag is restored to true, so the next dismissal finishes again.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (VoteActivity.this.finishOnDismiss) {
                VoteActivity.this.finish();
            }
            if (!VoteActivity.this.finishOnDismiss) {
                VoteActivity.this.finishOnDismiss = true;
            }
        }
    };

    /**
     * start() is called on the presenter before each list request, including reloads from the
     * re-vote dialog.
     */
    private void refreshVoteList() {
        this.mPresenterImpl.start();
        this.mPresenterImpl.getVoteWorkList(this.mCampaignInfo);
    }

    // ********** UI listeners **********

    private void showToast(int resId) {
        // Custom toast view: white 13dp centered text on the shape_toast_alpha_blackbg background,
        // 30dp tall with 10dp side padding.
        TextView tv = new TextView(this);
        tv.setText(resId);
        tv.setGravity(Gravity.CENTER);
        float c_height = 30.0f;
        tv.setHeight(DensityUtil.dip2px(getApplicationContext(), c_height));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.shape_toast_alpha_blackbg);
        float c_padding = 10.0f;
        int padding = DensityUtil.dip2px(getApplicationContext(), c_padding);
        tv.setPadding(padding, 0, padding, 0);

        Toast toast = new Toast(this);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The offset lifts the toast above the bottom bar by the bar's height plus 10dp, e.g. a
        // 150px bar at density 3 gives 150 + 30 = 180px. The bar must already be laid out, or its
        // height reads 0.
        int offset = findViewById(R.id.layout_bottom_bar).getHeight() + DensityUtil.dip2px(getApplicationContext(), c_padding);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
        toast.show();
    }

    @Override
    public void onClick(View view) {
        // Heart taps pass through ClickUtil to drop rapid repeats. They then ask the swipe
        // callback to move the top card left (unlike) or right (like), matching the directions
        // onSwiping handles for drags.
        switch (view.getId()) {
            case R.id.iv_back: {
                this.finish();
            }
            break;
            case R.id.iv_vote_headimg: {

                // The header avatar opens the profile of the top card's author. Nothing happens
                // before the list has loaded or while it is empty.
                if (mVoteAdapter != null) {
                    DetailWorkInfo info = mVoteAdapter.getCurrentWorkInfo();
                    if (info != null) {
                        openUserPage(info.getUserInfo());
                    }
                }
            }
            break;
            case R.id.iv_unlike: {
                if (!ClickUtil.isClickable()) {
                    return;
                }
                if (mVoteHelperCallback != null)
                    mVoteHelperCallback.handleCardSwipe(ItemTouchHelper.LEFT, 300L);
            }
            break;
            case R.id.iv_like: {
                if (!ClickUtil.isClickable()) {
                    return;
                }
                if (mVoteHelperCallback != null)
                    mVoteHelperCallback.handleCardSwipe(ItemTouchHelper.RIGHT, 300L);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues the submit chain. 16 (login) leads to the cropper; 257 and 258
        // (crop) open JoinActivity with the cropped image path under request 259; 259 sets
        // changeToPersonalWkList and closes the screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 16:
                    jumpToGalleryToGetPhoto();
                    break;
                case 257:
                case 258:
                    if (data != null) {
                        Intent intent = new Intent(this, JoinActivity.class);
                        if (this.mCampaignInfo != null) {
                            intent.putExtra("intent_key_campaigninfo", this.mCampaignInfo);
                        }
                        String imgPath = data.getStringExtra("crop_bitmap_key");
                        // An empty or missing crop path stops the chain without opening
                        // JoinActivity.
                        if (!TextUtils.isEmpty(imgPath)) {
                            intent.putExtra("img_path", imgPath);
                            intent.putExtra("img_type", "false");
                            startActivityForResult(intent, 259);
                        }
                    }
                    break;
                case 259:
                    mConfig.changeToPersonalWkList = true;
                    this.finish();
                    break;
            }
        }
    }

    private void initBootAnimation() {
        // First entry animation start
        boolean value = AppConfig.getInstance().getVoteAnimationValue();
        if (value) {
            new BootAnimation(getApplicationContext(), mBoot, null);
            AppConfig.getInstance().setPreferenceValue("vote_animation_new", false);
        }
        // First entry animation end
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.beautycontest.VoteActivity");
        super.onResume();
        // A begin/end pair on the same key, matched in onPause, times each visible stretch of the
        // page.
        OnEvent_2_30.onEventBegin("challengeActivity_vote_time");
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnEvent_2_30.onEventEnd(getApplicationContext(), "challengeActivity_vote_time");
    }

    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
    }

    public void setHeadImgWithUserName(DetailWorkInfo info) {
        // A null info leaves the previous avatar and name in place, e.g. when the adapter's list
        // is empty and getCurrentWorkInfo returns null.
        if (info != null) {
            Glide.with(this.getApplicationContext())
                    .load(info.getHeadImg())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_personal_nofill_headimg_default)
                            .transform(this.mGlideCircleTransform)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mIvHeadImg);
            mTvUserName.setText(info.getUserName());
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.beautycontest.VoteActivity");
        super.onStart();
    }
}
