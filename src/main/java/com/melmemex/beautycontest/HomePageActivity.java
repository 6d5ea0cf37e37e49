/*
 * Runs the contest home screen: a campaign banner and description, a two-column ranking grid of
 * entries, vote and join buttons at the bottom, and invite or share buttons for signed-in users.
 * HomePagePresenterImpl loads the data and hands it back through onCompaignInfoAttached,
 * onRankListAttached and onUserPhotoCountAttached, while a CampaignInfo cached in shared
 * preferences is drawn first so the page is not empty meanwhile. Joining is a chain of screens
 * linked by request codes: login (16), then the crop screen (257), then JoinActivity with the
 * cropped file. The person-centre button uses request code 8 so that it can repeat itself after
 * login. The presenter only starts once storage permission is known to be granted.
 */
package com.melmemex.beautycontest;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cam001.util.BitmapUtil;
import com.evvemex.facecam.BaseLoginActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.beautycontest.presenter.impl.HomePagePresenterImpl;
import com.melmemex.beautycontest.ui.view.PageViewInterface;
import com.melmemex.beautycontest.ui.widget.ExpandLayout;
import com.melmemex.beautycontest.ui.widget.TwoLabelBottomLayout;
import com.melmemex.beautycontest.v2model.infos.CampaignInfo;
import com.melmemex.beautycontest.v2model.infos.DetailWorkInfo;
import com.melmemex.beautycontest.voteview.BootAnimation;
import com.melmemex.event.ShareWebUtil;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEvent_2_22;
import com.melmemex.onevent.OnEvent_2_30;
import com.melmemex.onevent.OnEvent_2_50;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.FileUtil;
import com.melmemex.util.LocationManager;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.melmemex.util.SharedPreferencesUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Activity(path = "bcthomepage")
public class HomePageActivity extends BaseLoginActivity implements
        View.OnClickListener, OnItemClickListener, PageViewInterface.IHomePageView, TwoLabelBottomLayout.checkListener {

    /**
     * Extra key for passing the current CampaignInfo to VoteActivity; postPicture puts the same
     * literal key on the JoinActivity intent.
     */
    public static final String INTENT_KEY_CAMPAIGNINFO = "intent_key_campaigninfo";
    private HomePagePresenterImpl mBeautyHomePresenter = null;

    public static final String H5PATH = "http://cpi.contest.example/challgengeVote.html";

    private ExpandLayout mExpandLayout = null;
    private RecyclerView mRecyclerViewRankList = null;
    private TextView mTvRankHint = null;
    private TwoLabelBottomLayout mTwoLabelBottomLayout = null;
    private ImageView mIvNoRanks = null;
    private ImageView mIvBannerTop = null;
    private RankingsAdapter mRankAdapter = null;
    /**
     * Holds the entries shown in the grid; onItemClick indexes into this list by adapter position,
     * so it must match the adapter's items.
     */
    private ArrayList<DetailWorkInfo> mRankDetailWorksList = new ArrayList<>();
    /**
     * Mirrors CampaignInfo.getIsEnable() of the last campaign received; updateInviteLayoutUI reads
     * it to decide whether the invite area is shown at all.
     */
    private boolean mIsCompaignEnable = false;
    /**
     * True only while onCreate replays the cached campaign, so that a disabled cached campaign
     * hides the bottom layout at once instead of fading it.
     */
    private boolean mIsCompaignEnableFromCache = false;
    private TextView mTvBctUnLoginSubmit = null;
    private String[] mSharePackName = { ShareWebUtil.FACEBOOK, ShareWebUtil.WHATSAPP, ShareWebUtil.MORE };
    private ImageView mIvPersonCenter = null;
    private View mViewOnclick;//覆盖分享提示按钮

    //活动页信息
    private CampaignInfo mCampaignInfo = null;
    private ImageView mBackIm;
    private TextView mTvTicketBtn,mTvGetTicket;

    /**
     * Request code for JoinActivity; it is separate from 257, 258, 16 and 8, which are the codes
     * onActivityResult acts on.
     */
    public static final int REQUEST_UPLOAD = 259;

    /**
     * Data uri of the launching intent, used as the source image for one join flow;
     * jumpToGalleryToGetPhoto clears it after use so later joins open the picker without it.
     */
    private Uri mUri = null;

    /**
     * Screen height minus the title bar height, in pixels, worked out in initControls.
     */
    int contentHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.beautycontest.HomePageActivity");
        mBooleanAlwaysLTRLayout = true;
        super.onCreate(savedInstanceState);

        //可能是从外部分享链接跳转进来的
        mUri = this.getIntent().getData();
        // With no network the page cannot load anything, so it shows a toast and closes before any
        // view is inflated; onDestroy must therefore cope with a null presenter.
        if (!CommonUtil.isNetworkAvailable(this)) {
            ToastUtil.showShortToast(this, R.string.common_network_error);
            finish();
            return;
        } else if(CommonUtil.isSickNetWork(this) && mUri == null){
            NoticeDialog.showSickNetDialog(this);
            OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_2gNetwork_show");
        }

        setContentView(R.layout.activity_beautyct_homepage);

        mBeautyHomePresenter = new HomePagePresenterImpl(this);
        mBeautyHomePresenter.setActivity(this);

        initControls();

        // Shows the last saved campaign straight away; the flag is raised only for this
        // synchronous call, so later presenter callbacks take the animated path.
        mCampaignInfo = SharedPreferencesUtil.getObject(this, "CampaignInfoV2", CampaignInfo.class);
        if(mCampaignInfo != null){
            mIsCompaignEnableFromCache = true;
            onCompaignInfoAttached(mCampaignInfo);
            mIsCompaignEnableFromCache = false;
        }
        // The presenter starts here only if storage permission is already granted. Otherwise it
        // starts from the permission result with EXTERNAL_STORAGE_REQ_CODE.
        boolean isEnableStoragePermission = PermissionUtil.requestExternalStoragePermission(this);
        if(isEnableStoragePermission){
            mBeautyHomePresenter.start();
        }

        // Loads a bitmap that onDestroy releases again through destroyBitmap.
        BootAnimation.initBitmap(getApplicationContext());

        // Opened with an image uri: go straight into the join flow, which first asks for login if
        // no user is signed in.
        if (mUri != null) {
            jumpToJoinActivity();
        }

        // The location manager lives on the shared config and is created only once; location is
        // recorded only when the permission request reports it is already granted, otherwise the
        // permission result records it.
        if (mConfig.mLocationManager == null) {
            mConfig.mLocationManager = new LocationManager(this);
        }
        if(PermissionUtil.requestLocationPermission(this) && mConfig.mLocationManager != null) {
            // collect location and address info
            mConfig.mLocationManager.recordLocation(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when onCreate finished early for lack of network.
        if (mBeautyHomePresenter != null) {
            mBeautyHomePresenter.onDestroy();
        }
        BootAnimation.destroyBitmap();

        //collect location and address info
        if(null != mConfig.mLocationManager) {
            mConfig.mLocationManager.recordLocation(true);
        }
    }

    /**
     * Finds and sizes the views and wires up their listeners; it must run after setContentView and
     * before any presenter callback, because those callbacks touch the fields set here.
     */
    private void initControls() {
        int screenWidth = ScreenSizeUtil.getScreenWidth();

        // Below Lollipop a separate line view is made visible under the title bar.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(R.string.text_bct_ranklist_challenge);
        mIvBannerTop = (ImageView) this.findViewById(R.id.iv_banner_top);
        mBackIm = (ImageView) findViewById(R.id.iv_back);
        mBackIm.setOnClickListener(this);
        contentHeight = (int) (this.getWindowManager().getDefaultDisplay().getHeight() - this.getResources().getDimension(R.dimen.activity_titlebar_height));
        mIvNoRanks = (ImageView) findViewById(R.id.iv_no_rank);
        mTvRankHint = (TextView) findViewById(R.id.tv_rank_hint);
        mExpandLayout = (ExpandLayout) this.findViewById(R.id.expandlayout);
        mTwoLabelBottomLayout = (TwoLabelBottomLayout) this.findViewById(R.id.layout_two_label_bottom);
        mTwoLabelBottomLayout.setCheckListener(this);
        mRecyclerViewRankList = (RecyclerView) this.findViewById(R.id.recyclerview_ranklist);
        // The grid has two columns and cannot scroll by itself, so calculateHeightAndSet has to
        // give the list a height that fits all rows.
        DesignGridLayoutManager manager = new DesignGridLayoutManager(this, 2);
        mRecyclerViewRankList.setLayoutManager(manager);
        mRecyclerViewRankList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 6)));

        // Sets the banner's height from the default banner drawable's proportions fitted to the
        // screen, so the space is reserved before the remote banner loads.
        Rect defaultRect = BitmapUtil.getBitmapBounds(getResources(), R.drawable.ic_defualt_banner);
        RectF targetRect = BitmapUtil.caculateFitinSize(mConfig.screenWidth,
                mConfig.screenHeight, defaultRect.width(), defaultRect.height());
        if (mIvBannerTop.getLayoutParams() != null) {
            mIvBannerTop.getLayoutParams().height = (int) targetRect.height();
        }

        mTvTicketBtn = (TextView) this.findViewById(R.id.ticket_btn);
        mTvBctUnLoginSubmit = (TextView) this.findViewById(R.id.tv_bct_unlogin_submit);
        mTvTicketBtn.setOnClickListener(this);
        mTvGetTicket = (TextView) this.findViewById(R.id.tv_get_ticket);
        // The get-ticket button takes 66 percent of the screen width, with integer division; for
        // example a 1080 px screen gives 1080 * 66 / 100 = 712 px.
        int width = screenWidth * 66 / 100;
        ViewGroup.LayoutParams layoutParams = mTvGetTicket.getLayoutParams();
        layoutParams.width = width;
        mTvGetTicket.setLayoutParams(layoutParams);
        mTvGetTicket.setText(R.string.dialog_share_get_ticket_me);
        mTvGetTicket.setOnClickListener(this);


        mIvPersonCenter = (ImageView) this.findViewById(R.id.iv_login_btn);
        mIvPersonCenter.setVisibility(View.VISIBLE);
        mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEvent_2_50.onEventWithoutArgs(getApplicationContext(), "challenge_personal_head_btn_click");
                clickPersonCenter();
            }
        });
    }

    /**
     * Opens the signed-in user's own page; without a user it starts login with request code 8, and
     * onActivityResult calls this method again after a successful login.
     */
    private void clickPersonCenter() {
        // 未登录时先跳转登录页，登录成功后在 onActivityResult 中再次调用此方法
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        if (userInfo != null) {
            openUserPage(userInfo);
        } else {
            Router.getInstance()
                    .build("login")
                    .putExtra("config", "login/a")
                    .exec(this, 8);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
        }
    }

    @Override
    public void onTokenInvalid() {
        //登录认证失败，token失效
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only two request codes are handled; any other result is ignored here.
        switch (requestCode) {
            case PermissionUtil.LOCATION_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    // collect location and address info
                    if(null != mConfig.mLocationManager) {
                        mConfig.mLocationManager.recordLocation(true);
                    }
                }
                break;
            }
            case PermissionUtil.EXTERNAL_STORAGE_REQ_CODE: {
                // The presenter starts here whatever the grant result is, since this is the only
                // other place it is started when onCreate found storage not yet granted.
                mBeautyHomePresenter.start();
            }
        }
    }

    /**
     * Set once the fade-out of the bottom layout has begun, so repeated disabled-campaign
     * callbacks do not start a second animation.
     */
    boolean isBottomHideStarted = false;
    ObjectAnimator bottomLayoutAnimator = null;

    @Override
    public void onCompaignInfoAttached(final CampaignInfo ci) {

        if(ci == null) {
            mTvRankHint.setVisibility(View.GONE);
        } else {
            mCampaignInfo = ci;

            //保存当前的活动页信息
            SharedPreferencesUtil.putObject(this, "CampaignInfoV2", ci);

            //1.获胜，排名提示信息
            if(!TextUtils.isEmpty(ci.getRankHint())){
                mTvRankHint.setVisibility(View.VISIBLE);
                mTvRankHint.setText(ci.getRankHint());
            }
            //获胜介绍
            mExpandLayout.setText(ci.getWinning(), ExpandLayout.TYPE.WINNING);
            //参赛提示
            mExpandLayout.setText(ci.getTips(), ExpandLayout.TYPE.TIPS);
            //活动介绍
            mExpandLayout.setTitle(ci.getDescTitle());
            mExpandLayout.setDescription(ci.getDescription());
            mIsCompaignEnable = ci.getIsEnable();
            // Refreshed here because mIsCompaignEnable may have just changed; onResume refreshes
            // it again for login changes.
            updateInviteLayoutUI();
            if(mIsCompaignEnable){
                //取消隐藏动画，恢复bottomlayout可用状态
                if(bottomLayoutAnimator != null){
                    try {
                        bottomLayoutAnimator.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    bottomLayoutAnimator = null;
                }
                mTwoLabelBottomLayout.setAlpha(1f);
                mTwoLabelBottomLayout.setBtnEnable(true);
                mTwoLabelBottomLayout.setVisibility(View.VISIBLE);
            }else {
                //活动不可用，隐藏bottomlayout，button disable
                if(mIsCompaignEnableFromCache){//缓存的活动已过期，隐藏按钮
                    mTwoLabelBottomLayout.setAlpha(0f);
                    if(mTwoLabelBottomLayout != null){
                        mTwoLabelBottomLayout.setVisibility(View.GONE);
                    }
                    if (mRankAdapter != null) {
                        mHandler.post(new Runnable(){
                            public void run() {
                                calculateHeightAndSet();
                            }
                        });
                    }
                }else if(mTwoLabelBottomLayout.getVisibility() == View.VISIBLE && !isBottomHideStarted){
                    //此处判断是为了避免多次请求防重，避免执行动画
                    isBottomHideStarted = true;
                    mTwoLabelBottomLayout.setBtnEnable(false);
                    bottomLayoutAnimator = ObjectAnimator
                            .ofFloat(mTwoLabelBottomLayout, "alpha", 1f, 0f)
                            .setDuration(500);
                    bottomLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            // The final frame of the 1 to 0 alpha animation reports exactly 0, and
                            // only that frame removes the layout and resizes the grid.
                            if(value == 0f) {
                                if(mTwoLabelBottomLayout != null){
                                    mTwoLabelBottomLayout.setVisibility(View.GONE);
                                }
                                if (mRankAdapter != null) {
                                    mHandler.post(new Runnable(){
                                        public void run() {
                                            calculateHeightAndSet();
                                        }
                                    });
                                }
                            }
                        }
                    });
                    bottomLayoutAnimator.setStartDelay(200);
                    bottomLayoutAnimator.start();
                }
            }

            if(!TextUtils.isEmpty(ci.getBanner())) {
                String imgPath = ci.getBanner();

                if (!TextUtils.isEmpty(imgPath)) {
                    //调整加载图片尺寸。
                    String adjustUrl = BitmapServerUtil.getResizeBitmapUri(imgPath, getApplicationContext());
                    Glide.with(getApplicationContext()).load(adjustUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_defualt_banner))
                            .into(mIvBannerTop);
                }
            }
        }

    }

    @Override
    public void onRankListAttached(List<DetailWorkInfo> dwis) {
        //HAS RANKLIST?
        if(dwis == null || dwis.size() <= 0) {
            showNoRankOrPersonalWksAlter(false, true);
            return;
        }
        mRankDetailWorksList.clear();
        DetailWorkInfo dwi;
        mRankDetailWorksList.addAll(dwis);
        for(int i = 0; i < mRankDetailWorksList.size(); i++) {
            dwi = mRankDetailWorksList.get(i);
            dwi.setAcId(mCampaignInfo == null ? 1 : mCampaignInfo.getId());
        }

        // A new adapter is made on every callback, and this activity becomes its item-click
        // listener.
        mRankAdapter = new RankingsAdapter(this, dwis);
        mRecyclerViewRankList.setAdapter(mRankAdapter);
        mRankAdapter.setOnItemClickListener(this);
        showNoRankOrPersonalWksAlter(true, true);
    }

    @Override
    public void onUserPhotoCountAttached(int count) {
        // Reached from the share buttons through the presenter: sharing is offered only when the
        // user has at least one entry, otherwise a toast says there is none.
        if (count > 0) {
            showShareDialog();
        } else {
            ToastUtil.showShortToast(HomePageActivity.this, R.string.event_no_work);
        }
    }

    /**
     * Switches between the ranking grid and the no-ranking image; both calls in this class pass
     * show as true. For the image, its height is scaled to the usable width and the bottom
     * layout's height is added as bottom padding; for example a 600 x 300 drawable at a width of
     * 1000 px gets 300 * 1000 / 600 = 500 px, plus the 12 dp top padding and the bottom layout
     * height.
     */
    private void showNoRankOrPersonalWksAlter(boolean bHasRan, boolean show) {
        if(bHasRan) {
            mIvNoRanks.setVisibility(View.GONE);
            mRecyclerViewRankList.setVisibility(show ? View.VISIBLE : View.GONE);
            // Requires mRankAdapter to be set, which onRankListAttached does before calling here
            // with true.
            calculateHeightAndSet();
        } else {
            mRecyclerViewRankList.setVisibility(View.GONE);
            int marginBtm = DensityUtil.dip2px(this, 20);
            int btnTop = mTwoLabelBottomLayout.getHeight();
            if(show) {
                int startOrNextNoRankAlterMarginTop = DensityUtil.dip2px(this, 12);
                mIvNoRanks.setVisibility(View.VISIBLE);
                mIvNoRanks.setImageResource(R.drawable.ic_rank_norank_alter);
                ViewGroup.LayoutParams l = mIvNoRanks.getLayoutParams();
                int screenWidth = (int) (mConfig.screenWidth - 2 * getResources().getDimension(R.dimen.activity_horizontal_margin));
                Rect d = BitmapUtil.getBitmapBounds(getResources(), R.drawable.ic_rank_norank_alter);
                int alterHeight = d.height() * screenWidth / d.width();
                l.width = screenWidth;
                l.height = alterHeight + startOrNextNoRankAlterMarginTop + btnTop;
                mIvNoRanks.setLayoutParams(l);
                mIvNoRanks.setPadding(0, startOrNextNoRankAlterMarginTop, 0, btnTop);
            }
        }
    }

    /**
     * sizes the ranklist to show all rows and reserves room for the bottom layout when it is visible
     */
    private void calculateHeightAndSet() {
        ViewGroup.LayoutParams l = mRecyclerViewRankList.getLayoutParams();
        mRecyclerViewRankList.setVisibility(View.VISIBLE);
        int column = 2;
        // The row count is rounded up: 5 items give 5 / 2 + 5 % 2 = 2 + 1 = 3 rows, 4 items give 2
        // + 0 = 2 rows.
        int row = mRankAdapter.getItemCount() / column + (mRankAdapter.getItemCount() % column);
        int verticalCellSpacing = DensityUtil.dip2px(this, 4);
        int marginBtm = (int) getResources().getDimension(R.dimen.layout_two_label_bottom);

        // All item heights plus gaps, without the trailing gap: if items are 300 px tall and the 4
        // dp gap comes to 12 px, 3 rows give 3 * (300 + 12) - 12 = 924 px.
        l.height = (row) * (mRankAdapter.getItemSize().y + verticalCellSpacing) - verticalCellSpacing;

        // The bottom margin keeps the last row clear of the bottom buttons while they are visible
        // and drops to 0 once they are gone.
        if(l instanceof  ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) l).bottomMargin = (mTwoLabelBottomLayout.getVisibility() == View.VISIBLE ? marginBtm : 0);
        }
        mRecyclerViewRankList.setLayoutParams(l);
    }

    /**
     *  投票和快速报名的按钮回调, {@link #jumpToJoinActivity()}
     * @param id
     * @param checkedIndex
     */
    @Override
    public void onLabelLayoutChecked(int id,int checkedIndex) {
        switch (id) {
            case R.id.layout_two_label_bottom:
                // Index 0 is the vote button, which opens VoteActivity with the current campaign
                // if one is known; any other index is join, which first checks the network.
                if (checkedIndex == 0) {
                    OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_homepage_vote_click");
                    // 去投票页面
                    Intent intent = new Intent(HomePageActivity.this, VoteActivity.class);
                    if(mCampaignInfo != null) {
                        intent.putExtra(INTENT_KEY_CAMPAIGNINFO, mCampaignInfo);
                    }
                    startActivity(intent);
                } else {
                    if(!com.melmemex.util.CommonUtil.isNetworkAvailable(getApplicationContext())){
                        ToastUtil.showShortToast(getApplicationContext(), R.string.common_network_error);
                    }else {
                        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_homepage_join_click");
                        jumpToJoinActivity();
                    }
                }
                break;
        }
    }

    private void jumpToJoinActivity() {
        // 投稿必须要登录
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        // Without a signed-in user, login is opened with request code 16, and onActivityResult
        // continues to the photo picker once it succeeds.
        if (userInfo == null) {
            Router.getInstance()
                    .build("login")
                    .putExtra("config", "login/a")
                    .exec(HomePageActivity.this, 16);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
        } else {
            jumpToGalleryToGetPhoto();
        }
    }

    /**
     * Opens the crop screen with a 3:4 aspect, at most 1024 x 1024 px, as jpg at quality 100,
     * under request code 257. If the page was opened with an image uri, that image is passed as
     * the source and mUri is cleared so it is used only once.
     */
    private void jumpToGalleryToGetPhoto() {
        if (mUri != null) {
            Router.getInstance()
                    .build("guideline_fixed_crop_blur")
                    .setData(mUri)
                    .setType("image/*")
                    .putExtra("aspectRatioX", 3)
                    .putExtra("aspectRatioY", 4)
                    .putExtra("quality", 100)
                    .putExtra("maxWidth", 1024)
                    .putExtra("maxHeight", 1024)
                    .putExtra("compressFormat", "jpg")
                    .exec(HomePageActivity.this, 257);
            mUri = null;
        } else {
            Router.getInstance()
                    .build("guideline_fixed_crop_blur")
                    .putExtra("aspectRatioX", 3)
                    .putExtra("aspectRatioY", 4)
                    .putExtra("quality", 100)
                    .putExtra("maxWidth", 1024)
                    .putExtra("maxHeight", 1024)
                    .putExtra("compressFormat", "jpg")
                    .exec(HomePageActivity.this, 257);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Both share buttons first ask the presenter how many entries the user has; the answer
            // comes back in onUserPhotoCountAttached, which decides whether to open sharing.
            case R.id.ticket_btn:
            case R.id.tv_get_ticket:
                OnEvent_2_50.onEventWithoutArgs(getApplicationContext(), "challenge_share_btn_click");
                if (Util.isNetworkAvailable(this)) {
                    if (mBeautyHomePresenter != null) {
                        mBeautyHomePresenter.getUserPhotoCount(mCampaignInfo, LoginManager.getIntance().getUserInfo(this));
                    }
                } else {
                    ToastUtil.showShortToast(this, R.string.common_network_error);
                }
                break;
        }
    }

    /**
     * Opens the web share screen for the signed-in user's vote page and does nothing with no user.
     * The link carries the campaign id (or 1), the uid and the device language; for campaign 7,
     * uid u1 and English it ends in ?acId=7&uid=u1&language=en.
     */
    private void showShareDialog() {
        OnEvent_2_30.onEventWithoutArgs(this, "challengeActivity_share_click");
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        if (userInfo != null) {
            String uid = userInfo.uid;
            String webLink = H5PATH + "?" + "acId=" + (mCampaignInfo == null ? "1" : mCampaignInfo.getId() ) + "&" + "uid=" + uid + "&" + "language=" + language;
            String title = HomePageActivity.this.getResources().getString(R.string.dialog_share_get_ticket_title);
            Router.getInstance()
                    .build("web/share")
                    .putExtra("web_share_link", webLink)
                    .putExtra("web_share_title", title)
                    .exec(getApplicationContext());
        }
    }

    /**
     * Grid manager with vertical scrolling turned off, so the list does not scroll on its own and
     * its full height is set by calculateHeightAndSet.
     */
    static public class DesignGridLayoutManager extends GridLayoutManager {
        public DesignGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        if(o instanceof  Integer) {
            int id = (int) o;
            if(id == 0) {
                jumpToDetailActivity(mRankDetailWorksList, position);
            } else if(id == 2) {
                openUserPage(mRankDetailWorksList.get(position).getUserInfo());
            }
        }
    }

    private void jumpToDetailActivity(ArrayList<? extends Parcelable> detailWorks, int position) {

        // The whole list goes with the position, so the detail screen can page through all ranked
        // entries starting at the tapped one.
        final Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra("key_detailinfo", detailWorks);
        intent.putExtra("key_position", position);
        intent.putExtra("key_type", "value_type_home_pager");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which leaves the user back on this page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 257:
                case 258:
                    // Results from 257 or 258 carry the cropped file path, which is sent to
                    // JoinActivity; a missing data intent is skipped.
                    if(null != data) {
                        String path = data.getStringExtra("crop_bitmap_key");
                        postPicture(null, path);
                    }
                    break;
                // Login for joining succeeded, so the flow resumes with the photo picker.
                case 16:
                    jumpToGalleryToGetPhoto();
                    break;
                // Login for the person centre succeeded; calling clickPersonCenter again now finds
                // a user and opens the user page.
                case 8: {
                    clickPersonCenter();
                }
                break;
            }
        }
    }


    /**
     * Starts JoinActivity for one image, given either as a uri or as a file path; the uri is used
     * only when it is non-null, and otherwise filePath is used as is. On Android N and later, a
     * uri from the app's own images provider is turned into a path under external storage, for
     * example a remainder of /DCIM/a.jpg gives the storage root followed by /DCIM/a.jpg, and a
     * file whose bounds read as zero is dropped.
     */
    private void postPicture(Uri uri, String filePath) {
            String fileSourcePath = null;
            Intent intentUpload = new Intent(this, JoinActivity.class);

            if(mCampaignInfo != null) {
                intentUpload.putExtra("intent_key_campaigninfo", mCampaignInfo);
            }

            if (uri != null) {
            String path = com.ixtanex.hz.selfportrait.util.Util.getPath(this, uri);
            if (path == null) {
                path = FileUtil.getPath(this, uri);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String uriString = uri.toString();
                if (uriString.startsWith("content://com.evvemex.facecam.provider/images")) {
                    String photoPath = uriString.substring("content://com.evvemex.facecam.provider/images".length(), uriString.length());
                    if (!TextUtils.isEmpty(photoPath)) {
                        path = Environment.getExternalStorageDirectory().getAbsolutePath() + photoPath;
                    } else {
                        path = photoPath;
                    }
                }
                Rect size = BitmapUtil.getBitmapBounds(path);
                if (size.width() == 0 || size.height() == 0) {
                    path = null;
                }
            }
            fileSourcePath = path;
        }else{
                fileSourcePath = filePath;
        }

            // Nothing is started when no usable path is left; img_type is the string "true" when
            // no file path was given, that is when the image came from a uri.
            if (!TextUtils.isEmpty(fileSourcePath)) {
                intentUpload.putExtra("img_path", fileSourcePath);
                intentUpload.putExtra("img_type",filePath == null ? "true" : "false");
                startActivityForResult(intentUpload, REQUEST_UPLOAD);
            }
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.beautycontest.HomePageActivity");
        super.onResume();
        // 更新登录信息
        loadHeadImage(mIvPersonCenter);
        updateInviteLayoutUI();
        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_homepage_onresume");
        // Opens a timed event that onPause closes, so each visible period is measured once.
        OnEvent_2_30.onEventBegin("challengeActivity_home_time");
    }

    /**
     * The invite area shows only for an enabled campaign; within it, signed-in users get both
     * ticket buttons and signed-out users get only the submit prompt.
     */
    private void updateInviteLayoutUI() {
        if (mIsCompaignEnable) {
            this.findViewById(R.id.rl_invite_layout).setVisibility(View.VISIBLE);
            if(LoginManager.getIntance().getUserInfo(this) != null) {
                mTvGetTicket.setVisibility(View.VISIBLE);
                mTvTicketBtn.setVisibility(View.VISIBLE);
                mTvBctUnLoginSubmit.setVisibility(View.GONE);
            }else {
                mTvGetTicket.setVisibility(View.GONE);
                mTvTicketBtn.setVisibility(View.GONE);
                mTvBctUnLoginSubmit.setVisibility(View.VISIBLE);
            }
        }else {
            this.findViewById(R.id.rl_invite_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the timed event begun in onResume.
        OnEvent_2_30.onEventEnd(getApplicationContext(), "challengeActivity_home_time");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.beautycontest.HomePageActivity");
        super.onStart();
    }
}
