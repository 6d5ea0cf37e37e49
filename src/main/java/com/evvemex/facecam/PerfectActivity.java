/*
 * Home screen of the camera app. onCreate syncs purchases and ad settings, loads the cached
 * home-button list, and may jump straight to the gallery (shortcut launch) or the camera (home
 * page turned off). It then wires the camera, avatar and settings buttons and a pull-down gesture.
 * The drag state lives in mDragOffset, which the gesture detector, the background touch listener,
 * dragViewAction and dragAnimator all share; pulling far enough slides the content a full screen
 * height and opens CameraActivity. Billing and point callbacks set the VIP-ad flags, update the
 * point counter and call clearAdView. onActivityResult sends returns from share, shop, login and
 * event pages on to the next screen.
 */
package com.evvemex.facecam;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.editor.advance.EditorActivity;
import com.evvemex.facecam.home.MainButtonPage;
import com.evvemex.facecam.mainpage.MainpageBackgroundAction;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.setting.BillingPresenter;
import com.evvemex.facecam.setting.SettingActivity;
import com.evvemex.facecam.subscribe.SubscribeManager;
import com.evvemex.facecam.videoplayer.MPlayer;
import com.evvemex.facecam.videoplayer.MPlayerException;
import com.evvemex.facecam.videoplayer.MinimalDisplay;
import com.evvemex.facecam.widget.AutoVerticalTextView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.RetrofitAdConfigs;
import com.melmemex.ads.mainpage.BaseMainPageFlashAdController;
import com.melmemex.ads.mainpage.IMainAdCondition;
import com.melmemex.ads.mainpage.MainPageAds;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.ads.shop.ResourceDownloadAds;
import com.melmemex.base.ResourceInfo;
import com.melmemex.event.webfiles.FileDownloadThread;
import com.melmemex.login.LoginManager;
import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.onevent.OnEvent_2_15;
import com.melmemex.onevent.OnEvent_2_16;
import com.melmemex.onevent.OnEvent_2_19;
import com.melmemex.onevent.OnEvent_2_50;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.point.Impl.HomePointWksPagePresenterImpl;
import com.melmemex.point.Impl.MakePointPesenterImpl;
import com.melmemex.point.PointManager;
import com.melmemex.point.PointPageViewInterface;
import com.melmemex.point.presenter.PersonalPointWork;
import com.melmemex.point.presenter.PointUserInfo;
import com.melmemex.push.firebase.FirebaseAction;
import com.melmemex.share.ShareActivity;
import com.melmemex.util.CommonConfig;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.LogUtil;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.login.UserInfo;
import com.cydelor.service.BaseManager;
import com.cydelor.service.contestbutton.ContestButtonInfo;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.launch.LaunchServer;
import com.cydelor.service.update.CheckUpdateInfo;
import com.cydelor.service.update.CheckUpdateServer;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tags this activity with the path "main" through the route package's annotation, the same scheme
 * whose string paths ("gallery", "login", "bcthomepage") are passed to Router.build in this class.
 */
@Activity(path = "main")
public class PerfectActivity
        extends BaseLoginActivity
        implements IMainAdCondition, PointPageViewInterface.IPersonalPointWork,
        PointPageViewInterface.MakePointResponse, BaseManager.NewDataUpdateListeren {

//#region Static fields
    private static final String JS_PRO_PACKAGE = "com.cydelor.justshot";
  /**
   * Log tag used by the share-return branches in onActivityResult.
   */
  private static final String TAG = "PerfectActivity";
  private static final String URL_BACK_RECOMMENDJSPATH = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dsweetpopup";
  // Request Code
  public static final int OPEN_GALLER = 41;
  /**
   * Request code for EditorActivity when an event page hands control back with type 12.
   */
  public static final int OPEN_EDITOR = 51;
  /**
   * Request code for GalleryCollageActivity when an event page hands control back with type 14.
   */
  public static final int OPEN_COLLAGE = 61;
  /**
   * Request code for CameraActivity opened with the shopNewFilterEn extra; the shop-return branch
   * for filter packages reuses it.
   */
  public static final int OPEN_CAMERAFILTER = 4211;
  /**
   * Request code for CameraActivity opened in collage mode after the share page asks for a
   * collage.
   */
  public static final int OPEN_CAMERACOLLAGE = 4210;
  /**
   * Request code for the "bcthomepage" route opened for event type 18.
   */
  public static final int OPEN_BEAUTYCONTEST = 4212;
  /**
   * Handler message code, not a request code. onBackPressed sends it with a 2000 ms delay and
   * handleMessage clears mIsExit when it arrives, which closes the double-press exit window.
   */
  public static final int SP_SET_EXIT_FLAG = 17685;
  /**
   * Request code for the gallery opened from a launcher shortcut. A RESULT_OK return with no data
   * finishes this activity, so the user goes back out rather than landing on the home page.
   */
  public static final int KEY_SHORT_CUT_TO_GALLERY = 1655;
  public static final String SHORT_CUT_EXTRA = "short_cut";

  /**
   * Presenter that fetches the user's point work. Its answer arrives in onPointWork; getPointData
   * calls it at most once per instance.
   */
  public HomePointWksPagePresenterImpl mGetPersonalPointImpl;
//#endregion

//#region Member fields
  private String mEventName;
  /**
   * Set once the like-app dialog has been shown, so estimateLikeAppLogic shows it at most once per
   * activity instance.
   */
  public boolean mIslikedialogshown = false;
  /**
   * Read once, when the activity object is constructed; onDestroy uses it to limit the destroy
   * event to that country setting.
   */
  public boolean mIsCountryTR = AppConfig.getInstance()
      .isTRCountry();
  private ImageView mMainBgImage;
  private ImageView mCameraImage;

  private ImageView mIvPersonCenter = null;
  private ImageView mIvGuidePersonal;
  private TextView mTvLogoPoint;
  private TextView mTvGuideLogoPoint;

  private View mViewSettingDot = null;

  private List<HomeButtonInfo> mHomeBtnInfos = null;

  private LinearLayout mLlLayout = null;

  private GestureDetector mGestureDetector = null;

  public ImageView mIvCameraLogo = null;
  public ImageView mIvDragAlter = null;
  /**
   * Full side length in pixels (40 dp) the camera logo grows to while the page is pulled down; set
   * in initControls.
   */
  private float mViewW = 0;

  private RelativeLayout mPart_ProView;
  private MPlayer mProHelpPlayer;

  /**
   * Current pull distance in pixels. It is kept between -screenHeight and 0, where a negative
   * value means the content is pulled down. Written by the gesture detector, the background touch
   * listener, dragViewAction and the settle animation.
   */
  int mDragOffset = 0;
  /**
   * True while the pull-through animation runs, so onTouchEvent and dragAnimator ignore further
   * input. Only onAnimationStart sets it and only onResume clears it.
   */
  private boolean mIsAnimatorRunning = false;
  /**
   * Set when the activity starts from the shortcut; it keeps estimateLikeAppLogic from showing the
   * rating dialog on that session's exit.
   */
  private boolean mIsFromShortCutEmpty = false;

  private MainButtonPage mButtonPage; // 首页入口管理类

  private HomeButtonManager mHomeButtonManager = null; // 首页管理类

  private MakePointPesenterImpl mMakePointImpl;

  private UserInfo mUserInfo;
  private InAppBillingManager mInAppBillingManager;
  private BillingPresenter mBillingPresenter;
  /**
   * Created together with the activity, so lifecycle methods can call it without a null check.
   */
  private final MainPageAds mMainPageAds = new MainPageAds(this);

	/**
	 * Last value passed to setIntegralNum, so the rolling text animation runs only when the number
	 * changes.
	 */
	private int mLastPointNum;
  private View mPointGudeView;

  private PointUserInfo mPointUserInfo;
  /**
   * Copy of the latest point info. getPointData walks its pending order ids and re-sends each one.
   */
  private PointUserInfo mSavePointUserInfo;
  /**
   * Points credited this session by successful makePoint results, 20 per order. They are added on
   * top of mBaseIntegralNum so a server refresh doesn't drop them.
   */
  private int mFailOrderIntegralNum;
  private BaseMainPageFlashAdController mBaseMainPageFlashAdController = null;

  /**
   * Set by every user tap on the page. canLoadAd(248) reads it and resets it, allowing one load of
   * that ad per tap.
   */
  public boolean mClicked = false;

  private boolean mIsShowPointGuide = false;

  /**
   * Point total last reported by the server in onPointWork.
   */
  private int mBaseIntegralNum;

  private AutoVerticalTextView mTvGuidePoint;
  private AutoVerticalTextView mTvPoint;
  private FileDownloadThread fileDownloadThread;

  /**
   * Repeating hint animation on mIvDragAlter. It is null whenever the hint is stopped, so the next
   * start rebuilds it and shows the view again.
   */
  ObjectAnimator mDragHelpAnimator = null;

  /**
   * True during the 2-second window after the first back press; a second press inside the window
   * exits.
   */
  private boolean mIsExit = false;
  /**
   * Tracks the pause state; only the log line in getHomeBtnData reads it.
   */
  private boolean isPause = false;

  /**
   * Ensures the personal point report is sent once per activity instance, although getPointData
   * runs on every resume.
   */
  private boolean mIsReportPoint;

  // 表明是否全部下载完了首页数据
  public boolean mHasDownloadedAllBmp = true;

   private Dialog mDlgCheckUpdate = null;
//#endregion

  @Override
  protected void onDestroy() {
    // The event fires only for the TR country setting and only when no navigation event was
    // recorded.
    if (mIsCountryTR && mEventName == null) {
      OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext,
          "home_ondestroy");
    }
    if (mConfig.getSettingHomeOpenValue()) {
    }
    // The flash controller and billing manager are created only on some paths in onCreate, hence
    // the null checks before releasing them.
    if (mBaseMainPageFlashAdController != null) {
      mBaseMainPageFlashAdController.destroy();
    }
    if (mHomeButtonManager != null) {
      mHomeButtonManager.onDestroy();
    }
    if (mButtonPage != null) {
      mButtonPage.onDestroy();
    }
    mMainPageAds.onDestroy();
    ShareAds.getInstance(this)
        .destoryInterstitalAd();
    ResourceDownloadAds.onDestroy();
    if (mInAppBillingManager != null) {
      mInAppBillingManager.destroy();
    }
    super.onDestroy();
  }

  /**
   * Used when the home page is turned off in settings. Unlike doCameraBtnClick, it marks the home
   * activity as not alive, so the camera acts as the root screen.
   */
  private void jumpToCameraWithoutAnim() {
    mConfig.isMainActivtyAlive = false;

    Intent intent = new Intent();
    intent.setClass(this, CameraActivity.class);
    // 代表Activity为照相的起始Activity
    intent.setAction(Intent.ACTION_MAIN);
    startActivityWithoutAnim(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Recorded before super.onCreate so the startup trace covers the whole method.
    AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.PerfectActivity");

    super.onCreate(savedInstanceState);

    // syncSubscribeInfo runs before the ad setup below. Its inventory callback can set the VIP
    // flag and clear ads once purchases are known.
    TrendEnterAdUtil.checkShowAble(this);
    syncSubscribeInfo();
    // When the watermark preference has been switched off (it defaults to on), the selected
    // watermark index is reset to 0.
    if (!mConfig.getPreferenceBooleanValue("set_watermark", true)) {
      mConfig.setWaterMarkIndex(0);
    }

    RetrofitAdConfigs.getInstance()
        .init();

    initAdSdk();
    Intent intent = getIntent();

    // A shortcut launch opens the gallery with KEY_SHORT_CUT_TO_GALLERY; otherwise, when the home
    // page setting is off, the camera opens at once. In both cases the rest of onCreate still
    // builds the layout underneath.
    if (intent.getBooleanExtra("is_from_shortcut", false)) {

      mIsFromShortCutEmpty = true;

      doGalleryBtnClickWithRequestCode();
    }
    else {
      if(!mConfig.getSettingHomeOpenValue()) {
        // 不显示首页
        jumpToCameraWithoutAnim();
      }
    }

    OnEvent_2_15.onEventMainAct(getApplicationContext(), "home_oncreate");

    // Screen width is stored before initControls, which reads it to shrink the camera button on
    // screens 480 px wide or narrower.
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    CommonConfig.getInstance(this).mScreenW = dm.widthPixels;
    setContentView(R.layout.activity_main);

    getWindow().setBackgroundDrawable(null);

    // The cached home-button list must be loaded before MainButtonPage is created and before
    // doHomeOtherBtnView uses it at the end of onCreate.
    initButtonsAndContestButtonServer();
    mButtonPage = new MainButtonPage(this);

    CommonUtil.clearShareCount();

    Util.initPraiseVariable(this);
    Util.initLaunchCount(getApplicationContext());

    initControls();
    // Stays false until the camera button sets it; only a visible home page counts as alive.
    mConfig.isMainActivtyAlive = false;

    // 初始化Firebase推送通道功能
    FirebaseAction.initFirebaseNotification(this, getIntent());
    // 打开出道页面
    SelfieUtil.getBeautyContestPostOpened(this);
    mMainPageAds.onCreate(this);
    initAdsFlashOrOthers();

    LaunchServer.init(getApplicationContext());

    // The logical launch count goes up by one on every onCreate. The billing presenter is made
    // only when the new count is exactly 8: a stored 7 becomes 8 and it is created, while on
    // launch 9 or later it stays null, a case onBackPressed checks for.
    int logicInAppTime = mConfig.getLogicInAppTime();
    mConfig.setLogicInAppTime(++logicInAppTime);
    if (logicInAppTime == 8) {
      initBillingPresenter();
    }

    initSettingDot(false);

    // The guide view is looked up whether or not the guide shows, because onBackPressed reads its
    // visibility.
    mIsShowPointGuide = mConfig.getPreferenceBooleanValue(
        "sp_key_home_pager_point_guide");
    mPointGudeView = findViewById(R.id.home_point_guide_rl);
    // 积分引导页当前不显示
    if (false && mIsShowPointGuide) {
      mPointGudeView.setVisibility(View.VISIBLE);
      mConfig.setPreferenceBooleanValue("sp_key_home_pager_point_guide", false);
      mPointGudeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          closePointGuideView();
        }
      });
    }

    // The login row and the avatar share the same handler, so either one opens login or the user
    // page.
    findViewById(R.id.point_login_rl).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mClicked = true;
        OnEvent_2_50.onEventWithoutArgs(getApplicationContext(),
           "home_personal_head_btn_click");
        clickPersonCenter();
      }
    });

    // Both point counters start at "0", matching mLastPointNum's initial 0; a later
    // setIntegralNum(0) therefore doesn't run the roll animation.
    mIvGuidePersonal = (ImageView) findViewById(R.id.iv_mainact_personalcenter);
    mTvGuideLogoPoint = (TextView) findViewById(R.id.guide_tv_point_show_logo_txt);
    mTvGuideLogoPoint.setTextSize(12.0F);
    mTvGuidePoint = (AutoVerticalTextView) findViewById(R.id.guide_tv_point_show);
    mTvGuidePoint.setText("0");
    mTvPoint = (AutoVerticalTextView) findViewById(R.id.tv_point_show);
    mTvPoint.setText("0");
    mTvLogoPoint = (TextView) findViewById(R.id.tv_point_show_logo_txt);
    mTvLogoPoint.setTextSize(12.0F);

    // Both presenters take this activity as their callback: point work returns in onPointWork and
    // each order result in onResult.
    mGetPersonalPointImpl = new HomePointWksPagePresenterImpl(this);
    mMakePointImpl = new MakePointPesenterImpl(this);

    // Must run after mButtonPage and the views exist, since it applies the button data and
    // background images to them.
    doHomeOtherBtnView();
  }

  //#region Billing helper functions
  public void initBillingPresenter() {
    mBillingPresenter = new BillingPresenter(this);
  }
  //#endregion

  private void initSettingDot(boolean delete) {
  }

  /**
   * VIP users skip all of this. The flash ad controller is built only when canShowTodayMainFlashAd
   * returns false, the launch action is ACTION_MAIN, a network is available and the launch status
   * flag is set. Otherwise it stays null, which onStart treats as permission to start the main
   * page ads.
   */
  private void initAdsFlashOrOthers() {
    if (!mConfig.isVipAds()) {

      ShareAds.getInstance(this)
          .loadInterstitialAd(this);
      boolean canShowAd = BaseMainPageFlashAdController.canShowTodayMainFlashAd();
      Intent intent = this.getIntent();
      String action = intent.getAction();

      if (!canShowAd
          && !TextUtils.isEmpty(action)
          && action.equals(Intent.ACTION_MAIN)
          && NetworkUtil.isNetworkAvailable(getApplicationContext())
          && CommonConfig.getInstance(getApplicationContext())
          .getLaunchStatus()) {
        mBaseMainPageFlashAdController = new BaseMainPageFlashAdController.Builder().addContext(
            this)
            .addHandler(mHandler)
            .builder();
      }
      // Page-view event that records whether the network was "on" or "off" at creation.
      OnEventChangedOnCreate2OnResume.onEvent("ad_homepage_pv",
          "ad_network_state",
          NetworkUtil.isNetworkAvailable(getApplicationContext()) ? "on"
              : "off");
    }
  }

  /**
   * The listener is registered before the cached JSON is read, so later server updates reach
   * updateHomeBtnData and getHomeBtnData. checkUpdate may then show the update dialog.
   */
  private void initButtonsAndContestButtonServer() {
    mHomeButtonManager = new HomeButtonManager();
    mHomeButtonManager.setNewDataUpdateListener(this);
    mHomeBtnInfos = mHomeButtonManager
        .getHomeButtonInfoJson(mConfig.appContext);

    // 检查更新
    checkUpdate();
  }

  private void initControls() {

    mMainBgImage = (ImageView) findViewById(R.id.iv_mainact_mainbg);
    mCameraImage = (ImageView) findViewById(R.id.main_btn_camera);
    final ImageView cameraPressedView = (ImageView) findViewById(
        R.id.main_btn_camera_pressed);
    // On screens 480 px wide or narrower, the camera button and its pressed overlay both become
    // fixed 83 dp squares.
    if (CommonConfig.getInstance(this).mScreenW <= 480) {
      int w = DensityUtil.dip2px(this, 83);
      RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, w);
      mCameraImage.setLayoutParams(lp1);
      cameraPressedView.setLayoutParams(new RelativeLayout.LayoutParams(w, w));
    }
    // Press feedback is done by hand: the overlay shows on DOWN and hides on UP or CANCEL, and
    // only UP counts as a click. Returning true consumes every event, so no separate click
    // listener would fire.
    mCameraImage.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int iAction = event.getAction();
        if (iAction == MotionEvent.ACTION_DOWN) {
          cameraPressedView.setVisibility(View.VISIBLE);
        } else if (iAction == MotionEvent.ACTION_CANCEL
            || iAction == MotionEvent.ACTION_UP) {
          cameraPressedView.setVisibility(View.GONE);
          if (iAction == MotionEvent.ACTION_UP) {
            doCameraBtnClick();
          }
        }
        return true;
      }
    });

    View ivSet = findViewById(R.id.iv_mainact_setting);
    mIvPersonCenter = (ImageView) findViewById(
        R.id.iv_mainact_personalcenter);
    // The returned user is discarded here; clickPersonCenter and onResume fetch it again when they
    // need it.
    LoginManager.getIntance()
        .getUserInfo(this);

    mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mClicked = true;
        OnEvent_2_50.onEventWithoutArgs(getApplicationContext(),
        "home_personal_head_btn_click");
        clickPersonCenter();
      }
    });
    ivSet.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        initSettingDot(true);
        mClicked = true;
        Intent intent = new Intent(PerfectActivity.this,
            SettingActivity.class);
        startActivity(intent);
        mEventName = "home_setting_click";
        if (mEventName != null) {
          OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext,
              mEventName);
        }

      }
    });

    // Ripple backgrounds exist only from API 21, so older devices keep the layout's own
    // background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      findViewById(R.id.iv_mainact_setting).setBackgroundResource(R.drawable.mainact_ripple_round_bg);
    }

    // 40 dp in pixels is the logo's full size; dragViewAction scales it from 0 up to this value.
    mViewW = DensityUtil.dip2px(getApplicationContext(), 40);
    mLlLayout = (LinearLayout) findViewById(R.id.ll_layout);
    mIvCameraLogo = (ImageView) findViewById(R.id.iv_mainact_camera_logo);
    mIvDragAlter = (ImageView) findViewById(R.id.iv_drag_alter);
    // distanceY is the previous Y minus the current Y, so pulling down gives negative values. For
    // example, from 0 a 30 px pull gives distanceY -30 and an offset of -30. Moving back above the
    // start clamps the offset at 0, and a pull past screenHeight clamps it at -screenHeight. The
    // int += float narrows toward zero: -30 plus -2.7 becomes -32.
    mGestureDetector = new GestureDetector(
        new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onScroll(MotionEvent e1, MotionEvent e2,
              float distanceX, float distanceY) {

            mDragOffset += distanceY;
            if (mDragOffset > 0) {
              mDragOffset = 0;
            }
            if (Math.abs(mDragOffset) > mConfig.screenHeight) {
              mDragOffset = -mConfig.screenHeight;
            }
            startDragHelpAnimator(false);
            dragViewAction(mDragOffset);
            return super.onScroll(e1, e2, distanceX, distanceY);
          }
        });
    // 添加特效粒子引导
    boolean switchPermission = getPermissionSwitch();
    if (!switchPermission) {
      if (mConfig.getPreferenceBooleanValue("sp_key_home_pager_particle_guide", true)) {
        initParticle_ProView();
      }
    }
  }

  /**
   * 初始化特效粒子引导框
   */
  private void initParticle_ProView() {
    // An empty click listener makes the overlay clickable, so taps on it don't reach the views
    // beneath.
    mPart_ProView = (RelativeLayout) findViewById(R.id.home_particle_guide_rl);
    mPart_ProView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    SurfaceView surfaceView =
        (SurfaceView) mPart_ProView.findViewById(R.id.par_help_surfaceView);
    // The player is 30 dp narrower than the screen on each side, with height = width / 1.1875. For
    // example, 1080 px at 3x density gives 900 px wide and 757 px tall.
    int width = getWindowManager().getDefaultDisplay().getWidth();
    width = width - 2 * UIUtils.dp2px(this, 30);
    int height = (int) (width / 1.1875F);
    surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    mProHelpPlayer = new MPlayer(this);
    mProHelpPlayer.setDisplay(new MinimalDisplay(surfaceView));
    // If the source can't be set, mPart_ProView is nulled, so showJS_ProDialog, onPause, onResume,
    // onBackPressed and uninitProHelpPlayer all skip the guide.
    try {
      mProHelpPlayer.setSource("");
    } catch (MPlayerException e) {
      e.printStackTrace();
      mPart_ProView = null;
      return;
    }
    // Try
    mPart_ProView.findViewById(R.id.particle_try_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uninitProHelpPlayer();
        OnEvent_2_70.onEventWithArgs(PerfectActivity.this,
            "home_particleguide_dlg", "action", "use");
        doGalleryBtnClick();
      }
    });
    // Close
    mPart_ProView.findViewById(R.id.particle_page_iv_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uninitProHelpPlayer();
        OnEvent_2_70.onEventWithArgs(PerfectActivity.this,
            "home_particleguide_dlg", "action", "cancel");
      }
    });
  }

  /**
   * isFromHome is set before routing so the gallery knows it was entered from the home page; the
   * result comes back under OPEN_GALLER.
   */
  private void doGalleryBtnClick() {
    mConfig.isFromHome = true;
    Router.getInstance().build("gallery").putExtra("extra_switch_mode", 23).exec(this, OPEN_GALLER);
    OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext,
        "home_edit_click");
  }

  /**
   * Called on every onResume while the permission prompt isn't pending. It only shows the guide
   * while mPart_ProView is still set up. A play failure is logged, but the view is still shown.
   */
  private void showJS_ProDialog() {
    if (mPart_ProView != null) {
      try {
        mProHelpPlayer.play();
      } catch (MPlayerException e) {
        e.printStackTrace();
      }
      mPart_ProView.setVisibility(View.VISIBLE);
      OnEvent_2_70.onEventWithArgs(this,
                  "home_particleguide_dlg", "action", "show");
    }
  }

  /**
   * Hides the guide, releases the player and nulls the view so every later check skips it. It also
   * stores the preference as false, so initControls never builds the guide on later launches.
   */
  private void uninitProHelpPlayer() {
    if (mPart_ProView != null && mProHelpPlayer != null) {
      mPart_ProView.setVisibility(View.GONE);
      mProHelpPlayer.onDestroy();
      mPart_ProView = null;
      mConfig.setPreferenceBooleanValue("sp_key_home_pager_particle_guide", false);
    }
  }

  /**
   * 关闭积分引导开
   */
  private void closePointGuideView() {
    // Also stores the preference as false, so the point guide doesn't come back on the next
    // launch.
    mIsShowPointGuide = false;
    mPointGudeView.setVisibility(View.GONE);
    mConfig.setPreferenceBooleanValue("sp_key_home_pager_point_guide",
        false);
  }

  /**
   * With no logged-in user it routes to login with request code 8; onActivityResult calls this
   * method again on RESULT_OK, which then takes the logged-in branch. The second argument tells
   * openUserPage whether a social button exists on the page.
   */
  private void clickPersonCenter() {
    UserInfo userInfo = LoginManager.getIntance().getUserInfo(PerfectActivity.this);
    if (userInfo == null) {
      Router.getInstance().build("login").putExtra("config", "login/a").exec(PerfectActivity.this, 8);
      OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "homepage");
    } else {
      openUserPage(userInfo, mButtonPage.mSocialBtn != null);
    }
  }

  /*
   * 消息处理函数
   */
  @Override
  protected void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Only SP_SET_EXIT_FLAG is handled here; all other messages are left to the base class.
    switch (msg.what) {
      case SP_SET_EXIT_FLAG:
        mIsExit = false;
        break;
      default:
        break;
    }
  }

  /**
   * Marks the home page alive before starting the camera with ACTION_MAIN and the
   * from_home_to_camera extra, then sends the click and "clickbtn" entry events.
   */
  private void doCameraBtnClick() {
    mClicked = true;
    // 标记首页活动页面还存活
    mConfig.isMainActivtyAlive = true;
    Intent intent = new Intent();
    intent.setClass(this, CameraActivity.class);
    // 代表Activity为照相的起始Activity
    intent.setAction(Intent.ACTION_MAIN);
    intent.putExtra("from_home_to_camera", true);
    startActivityWithoutAnim(intent);

    mEventName = "home_camera_click";
    OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext,
        "home_camera_click");
    OnEvent_2_70.onEventWithArgs(AppConfig.getInstance().appContext, "home_enter_camera", "type", "clickbtn");
  }

  /**
   * Shortcut version of the gallery entry. It uses KEY_SHORT_CUT_TO_GALLERY so onActivityResult
   * can finish this activity when the gallery returns without data.
   */
  private void doGalleryBtnClickWithRequestCode() {
    mConfig.isFromHome = true;
    Router.getInstance().build("gallery").exec(this, KEY_SHORT_CUT_TO_GALLERY);
    mEventName = "home_edit_click";
    if (mEventName != null) {
      OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext,
          "home_edit_click");
    }
  }

  /**
   * start=true builds the hint once: translationY 0 to 30 px over 400 ms, repeating forever in
   * reverse. start=false cancels it; the cancel listener hides the view. The field is then nulled
   * so the next start makes the view visible again. dragViewAction calls start(true) each time the
   * offset returns to 0.
   */
  private void startDragHelpAnimator(boolean start) {
    if (start) {
      if (mDragHelpAnimator == null) {
        mIvDragAlter.setVisibility(View.VISIBLE);
        mDragHelpAnimator = ObjectAnimator.ofFloat(mIvDragAlter, "translationY", 0, 30);
        mDragHelpAnimator.addListener(new ObjectAnimator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
          }

          @Override
          public void onAnimationEnd(Animator animation) {
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            mIvDragAlter.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
          }
        });
        mDragHelpAnimator.setDuration(400);
        mDragHelpAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mDragHelpAnimator.setRepeatMode(ObjectAnimator.REVERSE);
      }
      mDragHelpAnimator.start();
    } else {
      if (mDragHelpAnimator != null) {
        mDragHelpAnimator.cancel();
        mDragHelpAnimator = null;
      }
    }
  }

  /**
   * Stops the drag hint and pauses the guide video only while the guide is visible; onResume
   * resumes it under the same condition.
   */
  @Override
  protected void onPause() {
    if (mBaseMainPageFlashAdController != null) {
      mBaseMainPageFlashAdController.onPause();
    }

    isPause = true;
    startDragHelpAnimator(false);
    // 粒子引导框也要同步 位置 停止时要停止播放；
    if (mPart_ProView != null && mPart_ProView.getVisibility() == View.VISIBLE) {
      mProHelpPlayer.onPause();
    }
    super.onPause();
  }

  /**
   * Back is handled in priority order: close the particle guide, then the point guide, then a
   * first press that shows a toast and opens a 2 s window. A press inside that window may be
   * consumed by the billing presenter. Otherwise, because && binds tighter than ||, the activity
   * exits when the presenter has already been shown, or else when estimateLikeAppLogic shows no
   * dialog. That method is evaluated only when the first operand is false.
   */
  @Override
  public void onBackPressed() {
    // 如果粒子引导弹出框打开，则在点击返回时卸载弹框并关闭
    if (mPart_ProView != null && mPart_ProView.getVisibility() == View.VISIBLE) {
      uninitProHelpPlayer();
      OnEvent_2_70.onEventWithArgs(this,
                  "home_particleguide_dlg", "action", "cancel");
    } else if(mPointGudeView.getVisibility() == View.VISIBLE) {
      closePointGuideView();
    } else if (!mIsExit) {
      mIsExit = true;
      ToastUtil.showShortToast(this, R.string.home_exit_again);

      mHandler.sendEmptyMessageDelayed(SP_SET_EXIT_FLAG, 2000);
    } else {
      if(mBillingPresenter != null && mBillingPresenter.onBackPressed() ) {

      } else if (mBillingPresenter != null && mBillingPresenter.mIsShowed || !estimateLikeAppLogic()) {
        super.onBackPressed();
      }
    }
  }

  private void syncSubscribeInfo() {
    // The public key from SubscribeManager is handed to the billing manager, which reports back
    // through the listener below.
    String sBase64Key = SubscribeManager.getInstance().getBase64EncodedPublicKey(this);

    mInAppBillingManager = new InAppBillingManager(getApplicationContext(), sBase64Key,
        new InAppBillingManager.OnAppBillingListener() {
          @Override
          public void onInitFinished(boolean bSuccess) {

          }

          // The sync time is saved even when the query fails. On success, a purchased "1000d" item
          // alone makes the user VIP; otherwise any purchased monthly, 3-month or 12-month
          // subscription does. A failed query leaves the VIP flag unchanged. Ads are cleared
          // whenever the flag ends up true.
          @Override
          public void onQueryInventoryFinished(boolean success, Inventory inventory) {
            SubscribeManager.getInstance().saveSyncTime(PerfectActivity.this);
            if (success) {
              SubscribeManager.getInstance().sync(inventory);
              // 保存所有订阅信息
              SelfieUtil.saveInventory(getApplicationContext(), inventory);
              Purchase purchaseBCPkg = inventory.getPurchase("1000d");
              boolean isVip;
              if (!(purchaseBCPkg != null && purchaseBCPkg.hasPurchased())) {
                Purchase purchaseMonth = inventory.getPurchase("vip_month");
                Purchase purchaseMonth3 = inventory.getPurchase("vip_month_3");
                Purchase purchaseMonth12 = inventory.getPurchase("vip_month_12");
                isVip = (purchaseMonth != null && purchaseMonth.hasPurchased()) ||
                    (purchaseMonth3 != null && purchaseMonth3.hasPurchased()) ||
                    (purchaseMonth12 != null && purchaseMonth12.hasPurchased());
                mConfig.setVipAds(isVip);
              }
              else {
                mConfig.setVipAds(true);
              }

              if (mConfig.isVipAds())
                clearAdView();
            }
          }

          @Override
          public void onPurchaseFinished(boolean bSuccess, Purchase purchase) {

          }

          @Override
          public void onConsumeAsyncFinished(boolean b, Purchase purchase) {

          }
        });
  }

  @Override
  public void clearAdView() {
    // Glide's main-thread check decides between clearing at once and posting to the UI thread, so
    // callers such as billing and point callbacks can call this from either thread.
    if (com.bumptech.glide.util.Util.isOnMainThread()) {
      if (mMainPageAds != null) {
        // 关闭推广小应用
        mMainPageAds.clearAdView();
      }
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mMainPageAds != null) {
            // 关闭推广小应用
            mMainPageAds.clearAdView();
          }
        }
      });
    }
  }

  /**
   * return true is should show like page
   */
  private boolean estimateLikeAppLogic() {
    boolean result = false;
    CommonConfig commonConfig = CommonConfig.getInstance(getApplicationContext());
    HashSet<String> hashSet = commonConfig.getCountryCodeSet();
    String country = commonConfig.getCountryCode();
    Log.d("countrygc", hashSet.contains(country)+"");

    if (!mIsFromShortCutEmpty && !mIslikedialogshown
        && !Locale.getDefault().getCountry()
            .equalsIgnoreCase("ID") && !hashSet.contains(country)) {
      Log.d("countrygc",hashSet.contains(country)+"ttttttt");
      SharedPreferences prefs = getSharedPreferences("likeapp20151130",
          0);

      if (mConfig.isFirstLoadAfterUpdateLikeApp("likeapp20151130")) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
      }

      int daycount = prefs.getInt("launchCountIn7days", 1);
      // The stored share count plus this session's count; the sum is written back only when the
      // session count is non-zero.
      int sharecount = prefs.getInt("shareCount", 0) + CommonUtil.getShareCount();
      int ratecount = prefs.getInt("ratecount", 1);
      if (ratecount > 2) {
        result = false;
      } else {
        SharedPreferences.Editor editor = prefs.edit();

        if (CommonUtil.getShareCount() != 0) {
          editor.putInt("shareCount",sharecount);
          editor.apply();
        }
        // 启动次数或分享次数有一项达到就弹
        Log.d("countrygc", "estimate count="+daycount+", shareCount="+sharecount);
        if (daycount >= ratecount * 12 || sharecount >= ratecount * 4) {
          // The dialog also needs a network and no earlier "likeappOk". After it shows, ratecount
          // goes to 1 and the launch and share counters go to 0, so the thresholds start over.
          if (CommonUtil.isNetworkAvailable(this) && !prefs.getBoolean("likeappOk", false) && !mIslikedialogshown) {
            Util.setTodayJumpStateTrue(prefs);
            SelfieUtil.showLikeAppDialog(this, false);
            mIslikedialogshown = true;
            // 弹窗之后次数要归零
            editor.putInt("ratecount", 1);
            editor.putInt("shareCount", 0);
            editor.putInt("launchCountIn7days", 0);
            editor.apply();
            result = true;
          }
        }
      }
    }

    return result;
  }

  @Override
  protected void onResume() {
    // Recorded before super.onResume, matching the onCreate and onStart trace points.
    AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.PerfectActivity");
    super.onResume();
    // While the permission switch is on, the load tag is cleared and the permission dialog is
    // shown, and any exception from it is swallowed. Otherwise the particle guide gets its chance
    // to appear.
    boolean switchPermission = getPermissionSwitch();
    if (switchPermission) {
      CommonConfig.getInstance(this).setLoadPermissionTag(false);
      try {
        showPermissionDialog();
      } catch (Exception e) {
      }
    } else {
      showJS_ProDialog();
    }

    OnEvent_2_19.onEvent(getApplicationContext(), "home_display");
    isPause = false;
    // Resets the pull state after returning from the camera: the content scrolls back to 0, the
    // logo shrinks, the hint restarts and the animation flag is cleared so touches work again.
    dragViewAction(0);
    mIsAnimatorRunning = false;
    // 获取显示自定义头像
    loadHeadImage(mIvPersonCenter);
    if(mIsShowPointGuide) {
      loadHeadImage(mIvGuidePersonal);
    }
    // The user is fetched again on each resume: logged out shows 0 points, logged in loads cached
    // points and reports to the server.
    mUserInfo = LoginManager.getIntance().getUserInfo(this);
    if(mUserInfo == null) {
      setIntegralNum(0);
    } else {
      getPointData();
    }

    if (mPart_ProView != null && mPart_ProView.getVisibility() == View.VISIBLE) {
      mProHelpPlayer.onResume();
    }
  }
  /**
   * 获取「应用权限」总开关状态
   */
  private boolean getPermissionSwitch() {
    return (PermissionUtil.isOpenTotalPermission(this)
        && CommonConfig.getInstance(this).loadTotalPermission()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Values above 9999 show as "9999+". Other values roll and update the text only when they differ
   * from the last value, so a repeated 50 does nothing. The last value is stored in every case.
   */
  private void setIntegralNum(int integralNum) {
    if(integralNum > 9999) {
      mTvPoint.setText("9999+");
    } else {
      if(mLastPointNum != integralNum) {
        mTvPoint.next();
        mTvPoint.setText(integralNum + "");
      }
    }
    mLastPointNum = integralNum;
  }

  private void getPointData() {
    // Cached points from PointManager are shown at once; the server answer later corrects them
    // through onPointWork.
    mPointUserInfo = PointManager.getInstance().getPointUserInfo(this, mUserInfo);
    if(mPointUserInfo != null) {
      mSavePointUserInfo = mPointUserInfo;
      setIntegralNum(mPointUserInfo.integralNum);
    }
    if (mUserInfo != null) {
      // 上传vip状态 为了获取积分和vip时长
      //我的积分整合接口
      if (!mIsReportPoint){
          mIsReportPoint = true;
          mGetPersonalPointImpl.reportPersonalPointWork(mUserInfo.uid, mUserInfo.token);
      }

      // 上报订单id
      if (mSavePointUserInfo != null && mSavePointUserInfo.orderIds.size() > 0) {
        for (int i = 0; i < mSavePointUserInfo.orderIds.size(); i++) {
          String orderId = mSavePointUserInfo.orderIds.get(i);
          mMakePointImpl.makePoint(orderId, mUserInfo.uid, mUserInfo.token);
        }
      }
    }
    // 判断积分vip广告
    if (mConfig.isPointVipAds())
      clearAdView();
  }

  @Override
  protected void onStart() {
    // Recorded before super.onStart, matching the other startup trace points.
    AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.PerfectActivity");
    super.onStart();
    // Main page ads start only when no flash ad controller exists or its launch screen has already
    // closed, so the two don't show at the same time.
    if (mBaseMainPageFlashAdController == null || mBaseMainPageFlashAdController.isLaunchClose()
    ) {
      mMainPageAds.onStart(this);
    }
  }

  @Override
  protected void onStop() {
    // Stops the main page ads first, then the flash ad controller if one was built.
    if (mMainPageAds != null) {
      mMainPageAds.onStop(this);
    }
    if (mBaseMainPageFlashAdController != null) {
      mBaseMainPageFlashAdController.onStop();
    }
    super.onStop();
  }

  // 设置首页其他按钮图标
  private void doHomeOtherBtnView() {
    // 更新首页图标
    LogUtil.startLogTime("doHomeOtherBtnView");
    // Backgrounds and sale buttons are applied only when the cached list has entries; the new-icon
    // markers update either way.
    if (mHomeBtnInfos != null && mHomeBtnInfos.size() > 0) {
      setHomeBitmapFromNet();
      // 首页其他售卖按钮
      mButtonPage.setHomeBtnData(mHomeBtnInfos);
    }
    mButtonPage.updateNewIcon();
    LogUtil.stopLogTime("doHomeOtherBtnView");
  }

  /**
   * 设置首页上的几个 图片资源
   */
  private void setHomeBitmapFromNet() {
    // 状态为991的按钮类型是否为1
    boolean hasUrl = false;
    for (int i = 0; i < mHomeBtnInfos.size(); i++) {
      HomeButtonInfo info = mHomeBtnInfos.get(i);
      if (info.mHomeStatus.equals("991")) {
        hasUrl = "1".equals(info.mType);
        break;
      }
    }
    // 设置主页大背景
    for (int i = 0; i < mHomeBtnInfos.size(); i++) {
      HomeButtonInfo info = mHomeBtnInfos.get(i);
      switch (info.mHomeStatus) {
        case "992": // 主页大背景
          mMainBgImage.setImageResource(R.drawable.ic_mainact_mainbg);
          if (hasUrl) {
            if (info.mDestUrl != null && !TextUtils.isEmpty(info.mDestUrl)
                && info.mDestUrl
                .equals("com.melmemex.beautycontest.HomePageActivity")) {
              continue;
            }
            ThumbCacher.getInstance()
                .getBitmap(this, info.mThumbUrl,
                    getThumbCacheListener(mMainBgImage, R.drawable.ic_mainact_mainbg, info.mDestUrl));
          }
          else {
            if (info.mDestUrl != null && !TextUtils.isEmpty(info.mDestUrl)
                && info.mDestUrl
                .startsWith("router@")) {
              continue;
            }
            ThumbCacher.getInstance()
                .getBitmap(this, info.mThumbUrl,
                    getThumbCacheListener(mMainBgImage, R.drawable.ic_mainact_mainbg,  info.mDestUrl));
          }
          break;
        default:
          break;
      }
    }
    // 远程配置首页相机按钮图片
    String cameraUrl = FirebaseRemoteConfigUtil.getInstance()
        .getConfig("ss_camera_btn_thumb");
    if (!TextUtils.isEmpty(cameraUrl) && mHasDownloadedAllBmp) {
      mCameraImage.setImageResource(R.drawable.ic_mainact_camera_normal);
      ThumbCacher.getInstance()
          .getBitmap(this, cameraUrl,
              getThumbCacheListener(mCameraImage,R.drawable.ic_mainact_camera_normal, null));
    }
  }

  /**
   * A null bitmap puts back the placeholder. When the placeholder is the main background, a loaded
   * bitmap also logs a show event and installs a touch listener on the background. That listener
   * both drags the page and detects taps. Its tap destination is the destUrl of the last "992"
   * entry in the list, found by the overwrite loop below.
   */
  private ThumbCacher.OnLoadResThumbListener getThumbCacheListener(final ImageView imageView, final int placeRes, final String destUrl) {
    return new ThumbCacher.OnLoadResThumbListener() {

      @Override
      @SuppressLint("ClickableViewAccessibility")
      public void onLoadResThumb(Bitmap bmp) {
        if (bmp != null) {
          imageView.setImageBitmap(bmp);
           if(placeRes == R.drawable.ic_mainact_mainbg) {
             OnEvent_2_61.onEventWithArgs(PerfectActivity.this,
                 "home_bk_activity_ex_show", "link",
                 destUrl);

             String mDestUrl = null;
             //找到背景图的destUrl
             for (int i = 0; i < mHomeBtnInfos.size(); i++) {
               mDestUrl = (mHomeBtnInfos.get(i).mHomeStatus.equals("992")) ? mHomeBtnInfos.get(i).mDestUrl : mDestUrl;
             }

             final String destUrlCopy = mDestUrl;
             mMainBgImage.setOnTouchListener(new View.OnTouchListener() {
              //保存上次触摸的Y坐标
              float recordY = 0f;
              //保存按下的时间
               long downTime = 0;
              @Override
              public boolean onTouch(View v, MotionEvent event) {
              // recordY of 0 means there is no previous event, so the first event only records its
              // position. After that the offset changes by previous minus current raw Y, the same
              // sign rule as onScroll: moving the finger 20 px down subtracts 20. The same clamps
              // to [-screenHeight, 0] apply.
              if(recordY != 0f){
               mDragOffset += recordY - event.getRawY();
               if (mDragOffset > 0) {
                 mDragOffset = 0;
               }
               if (Math.abs(mDragOffset) > mConfig.screenHeight) {
                 mDragOffset = -mConfig.screenHeight;
               }
               startDragHelpAnimator(false);
               dragViewAction(mDragOffset);
              }
              recordY = event.getRawY();

                if (event.getAction() == MotionEvent.ACTION_DOWN){
                  downTime = System.currentTimeMillis();
                }

              // A release under 300 ms after DOWN with |mDragOffset| below 10 counts as a tap and
              // runs the background action. The offset is the total pull, not the movement of this
              // gesture. Every release then settles the drag and clears recordY for the next
              // gesture.
              if (event.getAction() == MotionEvent.ACTION_UP){
                // 短按且几乎没有拖动时视为点击
                if (System.currentTimeMillis() - downTime < 300 && Math.abs(mDragOffset) < 10){
                  mClicked = true;
                  //启动背景图逻辑
                  MainpageBackgroundAction.setAction(PerfectActivity.this, mMainBgImage,
                          destUrlCopy);
                }
                dragAnimator();
                recordY = 0f;
              }
               return true;
              }
              });
           }
        }
        else {
          imageView.setImageResource(placeRes);
        }
      }
    };
  }

  private void showPermissionDialog() throws Exception {
    Resources res = getResources();
    // The dialog can't be cancelled by back or outside taps, so the OK button, which requests the
    // total permission and then dismisses, is the only way out. Exceptions propagate to onResume,
    // which swallows them.
    final Dialog dialog =
        NoticeDialog.showNormalAlterDialog(this, R.style.Theme_dialog,
            res.getString(R.string.request_permission_show_title),
            res.getString(R.string.request_permission_show_tips),
            res.getString(R.string.request_permission_show_btn_ok), null, null, null);
    dialog.setCancelable(false);
    TextView tvOk = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
    tvOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PermissionUtil.requestTotalPermission(PerfectActivity.this);
        dialog.dismiss();
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touches that reach the activity feed the gesture detector unless the pull-through animation
    // is running; each release settles the drag.
    if (!mIsAnimatorRunning) {
      mGestureDetector.onTouchEvent(event);
      if (event.getAction() == MotionEvent.ACTION_UP) {
        dragAnimator();
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * The logo scale is |offset| / mViewW, capped at 1. Once at full size, topMargin = (|offset| -
   * mViewW) / 2 keeps it centred in the revealed gap. With mViewW 120 px: an offset of -60 gives a
   * 60 px logo with margin 0, and -300 gives 120 px with margin 90. A negative scrollTo value
   * moves the content down.
   */
  private void dragViewAction(int dragOffset) {
    mDragOffset = dragOffset;
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) mIvCameraLogo.getLayoutParams();
    float scale = Math.abs(dragOffset) / mViewW;
    if (scale > 1) {
      scale = 1;
    }
    int top = 0;
    if (scale == 1) {
      top = (int) ((Math.abs(dragOffset) - mViewW) / 2);
    }
    layoutParams.width = (int) (mViewW * scale);
    layoutParams.height = (int) (mViewW * scale);
    layoutParams.topMargin = top;

    mIvCameraLogo.setLayoutParams(layoutParams);

    mLlLayout.scrollTo(0, dragOffset);


    if (mDragOffset == 0) {
      startDragHelpAnimator(true);
    }
  }
  /**
   * An offset of exactly screenHeight opens the camera at once. Otherwise a pull of more than a
   * third of the screen (|offset×3| > height) animates to -height and opens the camera; anything
   * less springs back to 0. With height 1920: -700 gives 2100 > 1920, so the camera opens, while
   * -600 gives 1800 and springs back. Both animations take 200 ms and push every int frame through
   * dragViewAction.
   */
  private void dragAnimator() {
    if (!mIsAnimatorRunning) {
      int offsetTarget = mConfig.screenHeight;
      if (Math.abs(mDragOffset) == offsetTarget) {
        // 直接调起相机
        Intent intent = new Intent(PerfectActivity.this, CameraActivity.class);
        intent.putExtra("from_home_to_camera", true);
        startActivityWithoutAnim(intent);
      } else {
        ValueAnimator objectAnimator = null;
        if (Math.abs(mDragOffset * 3) > offsetTarget) {
          objectAnimator = ObjectAnimator.ofInt(mDragOffset, -offsetTarget);
          objectAnimator.setInterpolator(new AccelerateInterpolator());
          objectAnimator.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
              mIsAnimatorRunning = true;
            }

            // The camera opens only once the animation has ended. The offset is zeroed, but the
            // content stays scrolled until onResume calls dragViewAction(0).
            @Override
            public void onAnimationEnd(Animator animation) {
              Intent intent =
                  new Intent(PerfectActivity.this, CameraActivity.class);
              intent.putExtra("from_home_to_camera", true);
              startActivityWithoutAnim(intent);

              mDragOffset = 0;
              mEventName = "home_pulldown_click";
              OnEvent_2_16.onEventMainAct(AppConfig.getInstance().appContext,
                  mEventName);
              OnEvent_2_70.onEventWithArgs(AppConfig.getInstance().appContext, "home_enter_camera", "type", "draginto");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
          });
        } else {
          objectAnimator = ObjectAnimator.ofInt(mDragOffset, 0);
          objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (objectAnimator != null) {
          objectAnimator.setDuration(200);
          objectAnimator.addUpdateListener(new ObjectAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              int currentValue = (int) animation.getAnimatedValue();
              dragViewAction(currentValue);
            }
          });
          objectAnimator.start();
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The billing manager gets the first chance at every result; super runs here only when it
    // declines.
    if (!mInAppBillingManager.onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
    // Returning from the shortcut gallery with RESULT_OK and no data means nothing was chosen to
    // continue with, so the activity closes.
    if (resultCode == RESULT_OK && KEY_SHORT_CUT_TO_GALLERY == requestCode && data == null) {
      finish();
    }
    // The return type set by the share page is checked first. Because the chain is else-if,
    // request codes 4 and 71 are looked at only when that type matches none of the share cases.
    if (data != null) {
      int from = data.getIntExtra(
          ShareActivity.KEY_RETURN_TYPE,
          0);

      // 从分享页面 打开拼图页面
      if (from == ShareActivity.RETURN_TYPE_OPEN_COLLAGE) {
        Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra(
            ShareActivity.KEY_RETURN_TYPE,
            ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
        // CLEAR_TOP makes an existing camera instance come to the front instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, PerfectActivity.OPEN_CAMERACOLLAGE);

      }
      // 从分享页面 打开滤镜商店滤镜
      else if (from == ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP) {
        Log.v(TAG, "RETURN_TYPE_NEW_FILTER_SHOP");
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("shopNewFilterEn", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, PerfectActivity.OPEN_CAMERAFILTER);
      }
      else if (from == 2) {
        mConfig.isMainActivtyAlive = true;
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from_home_to_camera", true);
        startActivityWithoutAnim(intent);
      }
      else if (requestCode == 4){
        if (resultCode == RESULT_OK) {
          Intent intent = new Intent(this, CameraActivity.class);
          intent.putExtra("shopNewFilterEn", true);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivityForResult(intent, PerfectActivity.OPEN_CAMERAFILTER);
        }
      }
      else if (requestCode == 71
              && resultCode == RESULT_OK && data.hasExtra("packageCategoryId")) {
        Intent mIntent = new Intent();
        mIntent.setComponent(data.getComponent());
        mIntent.putExtras(data);
        int givePackageCategoryId = data.getIntExtra("packageCategoryId", -1);
        int requestId = 0;

        if (givePackageCategoryId == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
          requestId = PerfectActivity.OPEN_CAMERAFILTER;
        } else if (givePackageCategoryId == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
          requestId = 4098;
        } else if (givePackageCategoryId == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
          requestId = 4099;
        } else if (givePackageCategoryId == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
          requestId = 4100;
        }
        try {
          startActivityForResult(mIntent,  requestId);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }

    }

    // Login launched from clickPersonCenter uses code 8; on success the avatar action is retried
    // with the now logged-in user.
    if( requestCode == 8){
      if (resultCode == RESULT_OK) {
        clickPersonCenter();
      }
    }

    // data里带了toback说明是从活动页面回来的
    if (data != null && data.hasExtra("toback")) {
      String toBack = data.getStringExtra("toback");
      if (getClass().getCanonicalName().equals(toBack)) {
        switch (mConfig.getType()) {
          case 19:
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("from_home_to_camera", true);
            startActivityWithoutAnim(intent);
            break;
          case 16:
            // With "don't keep activities" on (API 17 and later), this returns early unless the
            // share-to-event flag is set, and the flag is cleared when it is used. The early
            // return skips the from_type reset and the final super call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
              //判断开发者选项中的“不保留活动”是否开启
              if (Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
                //判断分享之后有没有回到活动，没回来就退出，回来了就正常执行下面的代码
                if (!CommonConfig.getInstance(getApplicationContext()).getShareToEvent()) {
                  return;
                } else {
                  CommonConfig.getInstance(getApplicationContext()).setShareToEvent(false);
                }
              }
            }
            mButtonPage.doEventAction();
            break;
          case 13:
            mConfig.isFromHome = true;
            Router.getInstance().build("gallery").exec(this, PerfectActivity.OPEN_GALLER);
            break;
          case 12:
            Intent intent1 = new Intent(PerfectActivity.this, EditorActivity.class);
            // Editor input is a file URI built from the stored path, and only when a path exists.
            if (mConfig.getPath() != null) {
              intent1.setData(Uri.fromFile(new File(mConfig.getPath())));
            }
            startActivityForResult(intent1, PerfectActivity.OPEN_EDITOR);
            break;
          case 14:
            Intent intent2 = new Intent(PerfectActivity.this, GalleryCollageActivity.class);
            startActivityForResult(intent2, OPEN_COLLAGE);
            break;
          case 17:
            if (null != mButtonPage) {
              mButtonPage.doMakeUpBtnClick();
            }
            break;
          case 18:
            // The contest page is opened only when a non-empty path is stored, with that file as
            // its data URI.
            if (!TextUtils.isEmpty(mConfig.getPath())) {
              // 直接进入大赛活动页
              Router.getInstance().build("bcthomepage").setData(Uri.fromFile(new File(mConfig.getPath()))).exec(this, OPEN_BEAUTYCONTEST);
            }
            break;
        }
        mConfig.setPreferenceValue("from_type", -1);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  // 首页数据更新回调接口
  @Override
  public void updateHomeBtnData(final List<HomeButtonInfo> list) {
    // The work is posted to mHandler. Each entry with a non-empty thumbnail URL is prefetched into
    // the thumbnail cache so later loads find it; null entries are skipped.
    if(list != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          for(int i = 0; i < list.size(); i ++) {
            HomeButtonInfo info = list.get(i);
            if(info == null || info.mThumbUrl == null || TextUtils.isEmpty(info.mThumbUrl)) {
              continue;
            }
            if(info.mHomeStatus.equalsIgnoreCase("992")) {
              ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), info.mThumbUrl);
            } else {
              ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), info.mThumbUrl);
            }
          }

        }
      });
    }
  }

  // 大赛数据更新回调接口
  @Override
  public void updateContestBtnData(final List<ContestButtonInfo> list) {
    // Same prefetch as updateHomeBtnData, applied to contest entries.
    if(list != null) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          for(int i = 0; i < list.size(); i ++) {
            ContestButtonInfo info = list.get(i);
            if(info == null || info.mThumbUrl == null || TextUtils.isEmpty(info.mThumbUrl)) {
              continue;
            }
            if(info.mHomeStatus.equalsIgnoreCase("992")) {
              ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), info.mThumbUrl);
            } else {
              ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), info.mThumbUrl);
            }
          }

        }
      });
    }
  }

  @Override
  public void getContestBtnData(List<ContestButtonInfo> list) {

  }

  @Override
  public void getHomeBtnData(List<HomeButtonInfo> info, boolean hasDownloadedAllBmp) {
    Log.e("homebtn", "isPause " + isPause + ", hasDownloadedAllBmp=" + hasDownloadedAllBmp);
    if (info != null) {
      mHomeBtnInfos = info;
    }
    if (mHasDownloadedAllBmp) {
      mHasDownloadedAllBmp = hasDownloadedAllBmp;
    }
  }

  @Override
  public boolean hasDownloadedBmp(String thumbUrl) {
    // The cache state is read before a load is started with an empty listener, so the return value
    // reflects the state before this call.
    boolean has = ThumbCacher.getInstance().hasDownloadedBmp(getApplicationContext(), thumbUrl);

    ThumbCacher.getInstance().getBitmap(getApplicationContext(), thumbUrl, new ThumbCacher.OnLoadResThumbListener() {
      @Override
      public void onLoadResThumb(Bitmap bmp) {

      }
    });

    return has;
  }

  @Override
  public boolean canClearConfigFile(String key) {
    // A key's config file may be cleared only when its stored preference value is 0.
    return mConfig.getPreference(key) == 0;
  }

  /**
   * 下载配置的 图片
   */
  public void webFileDownload() {
      // Every call starts a new named download thread; the field keeps only the most recent one.
      fileDownloadThread = new FileDownloadThread(getApplicationContext());
      fileDownloadThread.setName("FileDownloadThread");
      fileDownloadThread.start();
  }

  /**
   * 首页 检查更新
   */
  public void checkUpdate() {
    // The dialog appears only when the server has update info and allows it for this version.
    // clickData starts as "cancel" and becomes "install" only when the store button is used. The
    // dismiss listener marks this version as handled and logs the choice, so every dismissal,
    // whatever its cause, counts.
    final CheckUpdateServer server = new CheckUpdateServer(getApplicationContext());

    final CheckUpdateInfo checkUpdateInfo = server.getCheckUpdateInfo();
    if (checkUpdateInfo != null) {
      if (server.canShowCheckUpdateThisVersion(checkUpdateInfo)) {
        final Map<String, String> clickData = new HashMap<>();
        clickData.put("click_button", "cancel");
        mDlgCheckUpdate = SelfieUtil.showCheckUpdateDialog(this, checkUpdateInfo,
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                try {
                  // Opens the store page for this app's own package through a market URI; devices
                  // without a store app get a toast instead.
                  Uri uri = Uri.parse("market://details?id=" + getPackageName());
                  startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (ActivityNotFoundException e) {
                  Toast.makeText(PerfectActivity.this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                }
                clickData.put("click_button", "install");
                mDlgCheckUpdate.dismiss();
              }
            }, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                clickData.put("click_button", "cancel");
                mDlgCheckUpdate.dismiss();
              }
            });
        mDlgCheckUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog) {
            server.setDisableCheckUpdateThisVersion(checkUpdateInfo);
            OnEvent_2_19.onEventWithArgs(getApplicationContext(), "checkupdate_dialog", clickData);
          }
        });

        // 顶部图
        String imgUrl = checkUpdateInfo.getImgUrl();
        // The top image is loaded with Glide only when a URL is given; the placeholder stays while
        // it loads, and centerCrop and dontAnimate are applied.
        if (!TextUtils.isEmpty(imgUrl)) {
          ImageView imageView = (ImageView) mDlgCheckUpdate.findViewById(R.id.iv_checkupdate_top);
          Glide.with(getApplicationContext())
              .load(imgUrl)
              .apply(new RequestOptions()
                  .placeholder(R.drawable.ic_checkupdate_top)
                  .centerCrop()
                  .dontAnimate())
              .into(imageView);
        }

        mDlgCheckUpdate.show();

        Map<String, String> info = new HashMap<>();
        info.put("show", "yes");
        OnEvent_2_19.onEventWithArgs(getApplicationContext(), "checkupdate_dialog", info);
      }
    }
  }

  private void initAdSdk() {
    // 在闪屏没有初始化的情况下在此初始化
    if (!mConfig.mBoolAlreadyInitSdk) {
      mConfig.initAdSdk(this, false);
      mConfig.mBoolAlreadyInitSdk = true;
    }
  }

  @Override
  public boolean canLoadAd() {
    // Ads may load only while the purchase-based VIP flag is off.
    return !mConfig.isVipAds();
  }

  @Override
  public boolean canShowAd() {
    // The home page never allows this ad condition to show an ad.
    return false;
  }

  @Override
  public boolean canLoadAd(int adId) {
    boolean result = false;
    // Only ad 248 can load, and only once per tap: after a camera tap, the first check returns
    // true and resets mClicked, so a second check returns false.
    if (adId == 248) {// 首页推广Id增加限制条件
      result = mClicked;
      mClicked = false;
    } else {
      result = false;
    }
    return result;
  }

  @Override
  public void onPointWork(PersonalPointWork work) {
    // The point info is created if no cached copy exists, so the assignments below always have a
    // target.
    if(mPointUserInfo == null) {
      mPointUserInfo = new PointUserInfo();
    }
    if(work != null) {
      boolean isPointVip = false;
      // Any remaining ad-free hours make the user a point VIP and clear ads at once.
      if(work.adRemainHour > 0) {
        isPointVip = true;
      }
      mConfig.setPointVipAds(isPointVip);

      if (isPointVip)
        clearAdView();
      mBaseIntegralNum = work.integralNum;
      // Shown total = server total + this session's order credits. For example, 100 from the
      // server and two successful orders give 140.
      mPointUserInfo.integralNum = mBaseIntegralNum + mFailOrderIntegralNum;
      PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
      Log.e("PointManager", "integralNum:" + mPointUserInfo.integralNum);
      Log.e("PointManager", "adRemainHour:" + work.adRemainHour);
    }
    // The snapshot and the counter are updated even when work is null, using the existing or newly
    // created info.
    mSavePointUserInfo = mPointUserInfo;
    setIntegralNum(mPointUserInfo.integralNum);
  }

  @Override
  public void onTokenInvalid() {

  }

  @Override
  public void onResult(boolean result, String orderId, int integralNum) {
    // A successful order is removed from the pending list and credits 20 points: a base of 100
    // then shows 120. The info is saved either way, and the counter updates from the saved copy on
    // the next resume.
    if(result) {
      if(mPointUserInfo != null) {
        mPointUserInfo.orderIds.remove(orderId);
      }
      mFailOrderIntegralNum += 20;
      mPointUserInfo.integralNum = mBaseIntegralNum + mFailOrderIntegralNum;
    }
    PointManager.getInstance().savePointUserInfo(this, mPointUserInfo, mUserInfo);
  }
}
