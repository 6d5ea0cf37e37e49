/*
 * Shows the share page for one saved image and decides where the user goes next. onCreate reads
 * the image path and URI from the launching Intent and hands them, with a return Handler, to a
 * ShareOverlayView. It then builds the two bottom buttons from origin extras and Firebase Remote
 * Config values, and starts native and interstitial ads for non-VIP users. Most exits call
 * setResult and then finish: returnToActivity records a "from_type" preference and a "toback"
 * target, and mReturnHandler reports a return-type code. Analytics events are logged for button
 * presses.
 */
package com.melmemex.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.SweetSelfieProActivity;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.IAdCondition;
import com.melmemex.ads.NativeAdsFactory;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.onevent.OnEvent_2_17;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.onevent.OnEvent_2_21;
import com.melmemex.onevent.OnEvent_2_36;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.onevent.OnEvent_2_62;
import com.melmemex.util.Util;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.net.URLDecoder;

/**
 * Registered with the Router under the path "share". It is its own click listener for every button
 * and answers the ad layer through IAdCondition.
 */
@Activity(path = "share")
public class ShareActivity extends BaseActivity implements View.OnClickListener,IAdCondition {
    /**
     * Created in onCreate after the SDK is initialised. onActivityResult offers every result to it
     * first, and only results it does not consume reach the NEW_FUNC_REQUEST_CODE branch.
     */
    CallbackManager callbackManager;
    public static final String KEY_CALL_ACTIVITY = "shareActivityCallFrom";
    /**
     * Origin extras read in initControl and onClick. Each is compared with its matching FROM_
     * value and defaults to FROM_CAMERA_ACTIVITY when absent.
     */
    public static final String KEY_GALLERY_ACTIVITY = "shareActivityCallFromGallery";
    public static final String KEY_CAMERA_ACTIVITY = "cameratoshare";
    public static final String KEY_COLLAGE_ACTIVITY = "shareActivityCallFromCollage";
    public static final String KEY_BROWSE_ACTIVITY = "shareActivityCallFromBrowse";
    public static final String KEY_BROWSEIMAGE_ACTIVITY = "shareActivityCallFromBrowseimage";
    /**
     * Extra holding the file path of the image to share; onCreate copies it into the "path"
     * preference.
     */
    public static final String KEY_SHARE_IMAGE_PATH = "shareImagePath";
    public static final int REQUEST_CODE = 233;
    public static final int REQUEST_GALLER = 0xb;
    /**
     * Result extra under which mReturnHandler stores the RETURN_TYPE_ code it received.
     */
    public static final String KEY_RETURN_TYPE = "shareActivityReturnType";
    public static final String KEY_JUMP_TO_STICKER = "shareActivityJumpToSticker";

    public static final int FROM_EDITOR_ACTIVITY = 0;
    public static final int FROM_CAMERA_ACTIVITY = 1;
    public static final int FROM_GALLERY_ACTIVITY = 2;
    public static final int FROM_COLLAGE_ACTIVITY = 3;
    public static final int FROM_BROWSE_ACTIVITY = 4;
    public static final int FROM_BROWSEIMAGE_ACTIVITY = 5;

    /**
     * Codes passed to returnToActivity and saved under the "from_type" preference; -1 is the value
     * that skips the save.
     */
    public static final int TO_EMPTY_TYPE = -1;
    public static final int TO_EDITORACTIVITY = 0xc;
    public static final int TO_GALLERACTIVITY = 0xd;
    public static final int TO_COLLAGEACTIVITY = 0xe;
    public static final int TO_MAIN = 0xf;
    public static final int TO_EVENTACTIVITY = 0x10;
    public static final int TO_MAKEUP = 0x11;
    public static final int TO_BEAUTYCONTEST_POST = 0x12;
    public static final int TO_CAMERA = 19;
    /**
     * Message codes accepted by mReturnHandler. Code 7 is not among them, and 9 is used separately
     * to start the first-visit scroll.
     */
    public static final int RETURN_TYPE_NONE = 0;
    public static final int RETURN_TYPE_HOME = 1;
    public static final int RETURN_TYPE_CAMERA = 2;
    public static final int RETURN_TYPE_OPEN_STICKER = 3;
    public static final int RETURN_TYPE_OPEN_COLLAGE = 4;
    public static final int RETURN_TYPE_NEW_FILTER_SHOP = 5;
    public static final int RETURN_TYPE_COLLAGE = 6;
    public static final int RETURN_TYPE_FIRST = 8;
    public static final int SHARE_ITEM_COUNT = 0;
    /**
     * Request code whose "toback" result is forwarded up the chain in onActivityResult.
     */
    public static final int START_EDITORACTIVITY = 23;

    ImageView cameraImage;
    ImageView backImage;
    ShareOverlayView shareOverlay;
    private String mPath;
    private Uri mUri;
    /**
     * Read from the KEY_COLLAGE_ACTIVITY extra, so it equals FROM_COLLAGE_ACTIVITY only for the
     * collage origin. It is passed to the overlay and tested in onClick.
     */
    private int mFromActivity;
    private LinearLayout mBtnsGoLayoutRoot;
    private LinearLayout mBtnsGoLeftLayout = null;
    private LinearLayout mBtnsGoRightLayout = null;
    private ImageView mIvGoRight = null;
    private TextView mTvGoLeft = null;
    private TextView mTvGoRight = null;
    /**
     * Refreshed in onResume from the system ALWAYS_FINISH_ACTIVITIES setting, or 0 when that
     * setting is missing.
     */
    private int alwaysFinish = 0;
    /**
     * Cleared for the browse-image origin. In that case onStart runs the first-visit scroll
     * itself; otherwise only message 9 on mReturnHandler starts it.
     */
    boolean animEnabled = true;

    /**
     * Origin tag sent as the share_channel argument when the left button is pressed with mKeyFrom
     * == 6. It stays "from_camera" if no origin extra matched.
     */
    private String mFromActivityUmengEvent = "from_camera";
    private static final String PACKAGENAME_JS = "com.cydelor.justshot";
    /**
     * Store URI handed to the fallback activity when the PACKAGENAME_JS app cannot be launched.
     */
    private static final String URL_SHRAE_RECOMMENDJSPATH = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dintrosaveicon";
    /**
     * Read from the "share_from_activity" extra; the value 6 changes the left label and makes the
     * left button return TO_MAKEUP.
     */
    private int mKeyFrom = FROM_CAMERA_ACTIVITY;
    /**
     * Remote Config link for the right button; when it is null or empty, the button keeps its
     * layout defaults.
     */
    private String recommednLink = null;
    private String mRecommendPackageName = null;

    private TextView mTvPercentOff = null;
    private TextView mTvLowestPrice = null;
    public static final int NEW_FUNC_REQUEST_CODE = 4931;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(ShareActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The SDK is initialised before its CallbackManager is created, and the layout is set
        // before initControl looks up its views.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_share);
        mUri = getIntent().getData();
        mPath = getIntent().getStringExtra(KEY_SHARE_IMAGE_PATH);
        mConfig.setPreferenceValue("path",mPath);
        mFromActivity = getIntent().getIntExtra(KEY_COLLAGE_ACTIVITY, FROM_CAMERA_ACTIVITY);
        initControl();
        // Ads are requested after initControl because initSharePageAds uses the overlay view found
        // there.
        initSharePageAds();
    }

    /**
     * Leaves the page with code 15, the same value as TO_MAIN, through the usual returnToActivity
     * path.
     */
    @Override public void clearAdView() {
        returnToActivity(15, "com.evvemex.facecam.PerfectActivity");
    }


    /**
     * Binds the views and wires the overlay, then sets the left label and the right recommendation
     * button. Later origin checks overwrite earlier labels, so mKeyFrom == 6 wins over every other
     * origin.
     */
    private void initControl() {
        backImage = (ImageView) findViewById(R.id.share_back_image);
        cameraImage = (ImageView) findViewById(R.id.share_camera_image);

        shareOverlay = (ShareOverlayView) findViewById(R.id.share_overlay_view);
        shareOverlay.setFromActivity(mFromActivity);
        shareOverlay.setReturnHandler(mReturnHandler);
        shareOverlay.setShareInfo(mPath, mUri);
        mBtnsGoLayoutRoot = (LinearLayout) shareOverlay.findViewById(R.id.button_layout);

        final View subscribe = findViewById(R.id.rl_subscribe);
        subscribe.setOnClickListener(this);
        // VIP users never see the subscribe entry.
        if (!canLoadAd()) {
            subscribe.setVisibility(View.GONE);
        }

        // The two-button layout is inflated into the overlay's button container, so the left and
        // right views must be looked up there rather than in the activity root.
        View.inflate(this, R.layout.have_two_button, mBtnsGoLayoutRoot);

        mBtnsGoLeftLayout = (LinearLayout) mBtnsGoLayoutRoot.findViewById(R.id.ll_left);
        mBtnsGoRightLayout = (LinearLayout) mBtnsGoLayoutRoot.findViewById(R.id.ll_right);
        mIvGoRight = (ImageView) mBtnsGoLayoutRoot.findViewById(R.id.iv_right);
        mTvGoLeft = (TextView) mBtnsGoLayoutRoot.findViewById(R.id.tv_left);
        mTvGoRight = (TextView) mBtnsGoLayoutRoot.findViewById(R.id.tv_right);

		//添加水波纹效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            cameraImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }       
        
        mKeyFrom = getIntent().getIntExtra("share_from_activity", FROM_CAMERA_ACTIVITY);
        int nLeftTextResId = -1;
        // Gallery and browse-image origins hide the right button here, but a non-empty remote link
        // later in this method makes it visible again.
        if (getIntent().getIntExtra(KEY_GALLERY_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_GALLERY_ACTIVITY) {
            mBtnsGoRightLayout.setVisibility(View.INVISIBLE);
            nLeftTextResId = R.string.from_share_toto_galler;
            mFromActivityUmengEvent = "from_gallery";
        }
        if(getIntent().getIntExtra(KEY_BROWSEIMAGE_ACTIVITY,FROM_CAMERA_ACTIVITY) == FROM_BROWSEIMAGE_ACTIVITY){
            mBtnsGoRightLayout.setVisibility(View.INVISIBLE);
            nLeftTextResId = R.string.from_share_to_galler;
            animEnabled = false;
            mFromActivityUmengEvent = "from_browse";
        }
        if (getIntent().getIntExtra(KEY_COLLAGE_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_COLLAGE_ACTIVITY) {
            nLeftTextResId = R.string.from_share_toto_collage;
            mFromActivityUmengEvent = "from_gallerycollage";
        }
        if (mKeyFrom == 6) {
            nLeftTextResId = R.string.simple_name;
        }
        // -1 means no origin matched, so the layout's default left text stays.
        if (nLeftTextResId != -1) {
            mTvGoLeft.setText(nLeftTextResId);
        }

        mBtnsGoLeftLayout.setOnClickListener(this);
        mBtnsGoRightLayout.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        backImage.setOnClickListener(this);


        mTvPercentOff = (TextView) findViewById(R.id.tv_percentoff);
        mTvLowestPrice = (TextView) findViewById(R.id.tv_lowestprice);
        this.setPercentOff();
        this.setLowestPrice();
        shareOverlay.saveAnim(animEnabled);

        recommednLink = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_link");
        boolean enable = !TextUtils.isEmpty(recommednLink);
        if (enable) {
            if (recommednLink.contains("market://details?id=")) {
                int index = recommednLink.indexOf("id=");
                int index2 = recommednLink.indexOf("&");
                if (index2 > 0) {
                    mRecommendPackageName = recommednLink.substring(index + 3, index2);
                } else {
                    mRecommendPackageName = recommednLink.substring(index + 3, recommednLink.length());
                }

                // For the PACKAGENAME_JS target, the icon is an AnimationDrawable that must be
                // started explicitly, and the show event is logged at once.
                if (mRecommendPackageName != null && mRecommendPackageName.equals(PACKAGENAME_JS)) {
                    mTvGoRight.setText(R.string.mainact_str_recommend_justshot);
                    mIvGoRight.setImageResource(R.drawable.anim_sharepage_recommendjs);
                    AnimationDrawable animationDrawable = (AnimationDrawable) mIvGoRight.getDrawable();
                    if (animationDrawable != null) {
                        animationDrawable.start();
                    }
                    OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "share_introduce_probtn_show");
                }
            }

            mBtnsGoRightLayout.setVisibility(View.VISIBLE);
            String btn_recommend_thumb = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_thumb");
            String btn_recommend_name = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_name");
            // A remote name replaces the label, including the one just set for PACKAGENAME_JS.
            if (!TextUtils.isEmpty(btn_recommend_name)) {
                mTvGoRight.setText(btn_recommend_name);
            }
            // Other targets get a remote thumbnail instead. The show event is logged only when a
            // non-null bitmap arrives, so a failed load keeps the layout icon and logs nothing.
            if (mRecommendPackageName == null || !mRecommendPackageName.equals(PACKAGENAME_JS)) {
                if (!TextUtils.isEmpty(btn_recommend_thumb)) {
                    ThumbCacher.getInstance().getBitmap(this, btn_recommend_thumb, new ThumbCacher.OnLoadResThumbListener() {
                        @Override
                        public void onLoadResThumb(Bitmap bitmap) {
                            if (bitmap != null) {
                                mIvGoRight.clearAnimation();
                                mIvGoRight.setImageBitmap(bitmap);
                                OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "share_introduce_probtn_show");
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Styles the number part of the percent-off text: the number is treated as a prefix if the
     * full text starts with it, otherwise as a suffix. Example: full "50% OFF" with number "50%"
     * puts the large span on [0,3) and the small span on [3,7); full "OFF 50%" gives small [0,4)
     * and large [4,7).
     */
    private void setPercentOff() {
        final String textStyle2 = getResources().getString(R.string.str_shop_resaddlg_precentoff);
        try {
            String textStyle1 = getResources().getString(R.string.str_shop_resaddlg_precentoff_numb);
            SpannableStringBuilder style = new SpannableStringBuilder(textStyle2);
            boolean isStartsWithStyle1 = textStyle2.startsWith(textStyle1);
            style.setSpan(new TextAppearanceSpan(this, R.style.style_shopaddlg_small_percentoff), isStartsWithStyle1 ? textStyle1.length() : 0, isStartsWithStyle1 ? textStyle2.length() : textStyle2.length() - textStyle1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new TextAppearanceSpan(this, R.style.style_shopaddlg_large_percentoff), isStartsWithStyle1 ? 0 : textStyle2.length() - textStyle1.length(), isStartsWithStyle1 ? textStyle1.length() : textStyle2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvPercentOff.setText(style);
        } catch (Exception e) {
            mTvPercentOff.setText(textStyle2);
        }
    }

    /**
     * Uses the same prefix-or-suffix split as setPercentOff, with the normal style on the rest of
     * the text and the yellow style on the number part.
     */
    private void setLowestPrice() {
        final String textStyle2 = getResources().getString(R.string.str_shop_resaddlg_lowprice);
        try {
            String textStyle1 = getResources().getString(R.string.str_shop_resaddlg_lowprice_numb);
            SpannableStringBuilder style = new SpannableStringBuilder(textStyle2);
            boolean isStartsWithStyle1 = textStyle2.startsWith(textStyle1);
            style.setSpan(new TextAppearanceSpan(this, R.style.style_shopaddlg_normal_lowestprice), isStartsWithStyle1 ? textStyle1.length() : 0, isStartsWithStyle1 ? textStyle2.length() : textStyle2.length() - textStyle1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new TextAppearanceSpan(this, R.style.style_shopaddlg_yellow_lowestprice), isStartsWithStyle1 ? 0 : textStyle2.length() - textStyle1.length(), isStartsWithStyle1 ? textStyle1.length() : textStyle2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvLowestPrice.setText(style);
        } catch (Exception e) {
            mTvLowestPrice.setText(textStyle2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_left: {
                // Branch order matters: an Intent carrying both the gallery and collage markers is
                // handled as gallery.
                String fromTip = "";
                if (getIntent().getIntExtra(KEY_GALLERY_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_GALLERY_ACTIVITY) {
                    returnToActivity(TO_GALLERACTIVITY, "com.evvemex.facecam.PerfectActivity");
                    OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_continue_edit_click");
                    fromTip = "togalleryedit";
                } else if (mFromActivity == FROM_COLLAGE_ACTIVITY) {
                    returnToActivity(TO_COLLAGEACTIVITY, "com.evvemex.facecam.PerfectActivity");
                    OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_continue_collage_click");
                    fromTip = "tocollage";
                } else if (getIntent().getIntExtra(KEY_BROWSEIMAGE_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_BROWSEIMAGE_ACTIVITY) {
                    OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_edit_click");
                    returnToActivity(TO_EDITORACTIVITY, "com.evvemex.facecam.PerfectActivity");
                    fromTip = "toeditor";
                } else if (mKeyFrom == 6) {
                    // 带上分享的渠道
                    OnEvent_2_36.onEventWithArgs(getApplicationContext(), "share_photobooth_click", "share_channel", mFromActivityUmengEvent);
                    returnToActivity(TO_MAKEUP, "com.evvemex.facecam.PerfectActivity");
                    // This branch breaks early, so the nextitem event below is not logged for it;
                    // its channel is sent in share_photobooth_click instead.
                    break;
                } else {
                    OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_simple_click");
                    returnToActivity(TO_CAMERA, "com.evvemex.facecam.PerfectActivity");
                    fromTip = "tocamera";
                }

                if (!TextUtils.isEmpty(fromTip)) {
                    OnEvent_2_62.onEventWithArgs(getApplicationContext(), "sharepage_nextitem_click", "continue", fromTip);
                }
                break;
            }
            case R.id.ll_right: {
                recommendJustShotShortNameJs(this);
                break;
            }
            case R.id.share_back_image: {
                if (mFromActivity == FROM_COLLAGE_ACTIVITY) {
                    OnEvent_2_17.onEvent(getApplicationContext(), "collage_sharepage_back_click");
                }
                OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "sharepage_backbtn_click");
                finish();
                break;
            }
            case R.id.share_camera_image: {
                returnToActivity(TO_MAIN, "com.evvemex.facecam.PerfectActivity");
                break;
            }
            case R.id.rl_subscribe: {
                // open subsribe act
                Router.getInstance().build("subsribeact").putExtra("from","share").exec(this);
                OnEvent_2_62.onEventWithoutArgs(getApplicationContext(), "sharepage_subscribe_click");
            } break;
        }

    }

    /**
     * If the parsed package is PACKAGENAME_JS, launches that app when it is installed and has a
     * launch intent, then returns right after its own click event. Otherwise it opens
     * SweetSelfieProActivity with the fixed store URI. Any other non-empty link goes to
     * jumpAppStore. Both fallbacks log the "Market" click event at the end.
     */
    private void recommendJustShotShortNameJs(@NonNull android.app.Activity activity) {
        if (mRecommendPackageName != null && mRecommendPackageName.equals(PACKAGENAME_JS)) {
            boolean install = Util.isAppInstalled(activity, PACKAGENAME_JS);
            if (install) {
                Intent intentJS = activity.getPackageManager().getLaunchIntentForPackage(PACKAGENAME_JS);
                if (intentJS != null) {
                    intentJS.setAction(Intent.ACTION_MAIN);
                    intentJS.addCategory(Intent.CATEGORY_LAUNCHER);
                    // These flags make the launch behave like a launcher start, in its own task
                    // and reset if needed.
                    intentJS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    activity.startActivity(intentJS);
                    OnEvent_2_61.onEventWithArgs(ShareActivity.this, "share_introduce_probtn_click", "open", "SweetSelfiePro");
                    return;
                }
            }
            Intent toJSIntent = new Intent();
            toJSIntent.setClass(ShareActivity.this, SweetSelfieProActivity.class);
            toJSIntent.putExtra("uri", URL_SHRAE_RECOMMENDJSPATH);
            toJSIntent.putExtra("from", "sharepage");
            startActivity(toJSIntent);

        } else {
            if (!TextUtils.isEmpty(recommednLink)) {
                jumpAppStore();
            }
        }
        OnEvent_2_61.onEventWithArgs(ShareActivity.this, "share_introduce_probtn_click", "open", "Market");
    }

    private void jumpAppStore() {
        // The link is URL-decoded first, so a percent-escaped remote value becomes a parseable
        // URI. If no app handles ACTION_VIEW, the exception is only printed and the page stays
        // open.
        Uri uri = Uri.parse(URLDecoder.decode(recommednLink));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves toFlag under "from_type" unless it is -1, then finishes with RESULT_OK and the target
     * class name under "toback". Every call in this class passes the same PerfectActivity target.
     */
    protected void returnToActivity(int toFlag, String target) {
        if (toFlag != -1) {
            mConfig.setPreferenceValue("from_type",toFlag);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("toback", target);
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Receives messages from the overlay (set in initControl) and from onActivityResult. A
     * RETURN_TYPE_ code ends the page with that code under KEY_RETURN_TYPE, and 9 starts the
     * first-visit scroll. Any other code, including 7, goes to the base Handler, which does
     * nothing.
     */
    private Handler mReturnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent retutnIntent = new Intent();
            switch (msg.what) {
                case RETURN_TYPE_HOME:
                case RETURN_TYPE_CAMERA:
                case RETURN_TYPE_OPEN_STICKER:
                case RETURN_TYPE_OPEN_COLLAGE:
                case RETURN_TYPE_NEW_FILTER_SHOP:
                case RETURN_TYPE_COLLAGE:
                case RETURN_TYPE_FIRST:
                case RETURN_TYPE_NONE: {
                    retutnIntent.putExtra(KEY_RETURN_TYPE, msg.what);
                    ShareActivity.this.setResult(RESULT_OK, retutnIntent);
                    ShareActivity.this.finish();
                    break;
                }
                case 9: {
                    shareItemsAnimatorFirstTimeIn();
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }

            }
        }
    };

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(ShareActivity.class.getName());
        super.onStart();
        // For the browse-image origin, the first-visit scroll is started here each time the page
        // starts, rather than through message 9.
        if (!animEnabled) {
            shareItemsAnimatorFirstTimeIn();
        }
    }

    private void shareItemsAnimatorFirstTimeIn() {
        // Scrolls the list only if the "isScroll" flag in the private "share_scroll" preferences
        // is still 0.
        SharedPreferences preferences = getSharedPreferences("share_scroll",MODE_PRIVATE);
        int isScroll = preferences.getInt("isScroll",0);
        if (isScroll == 0) {
            handleCollageListViewPosition();
        }
        // The flag is written on every call, so the scroll runs only on the first visit after the
        // app's data is created.
        preferences.edit().putInt("isScroll",1).apply();
    }

    private void handleCollageListViewPosition() {
        // 第一次进入分享页才滑动滚动
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareOverlay.mRecyclerViewShareItems.smoothScrollToPosition(shareOverlay.shareRecyclerItemAdater.getItemCount());
            }
        }, 800);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareOverlay.mRecyclerViewShareItems.smoothScrollToPosition(0);
            }
        }, 1500);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(ShareActivity.class.getName());
        super.onResume();
        try {
            // Settings.Global is guarded by both a version check and a NoClassDefFoundError catch;
            // if either fails, the previous value is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                alwaysFinish = Settings.Global.getInt(this.getContentResolver(),
                        Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "share_onresume");
    }

    @Override
    protected void onDestroy() {
        // The animated right icon is cleared before teardown, and the overlay and shared ad state
        // are released after super.onDestroy.
        if (mIvGoRight != null) {
            mIvGoRight.clearAnimation();
        }
        super.onDestroy();
        shareOverlay.onDestroy();
        ShareAds.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent payload) {
        super.onActivityResult(requestCode, resultCode, payload);
        // A START_EDITORACTIVITY result whose "toback" names a different class makes this page
        // finish with the same target, so finishing unwinds until the named activity.
        switch (requestCode) {
            case START_EDITORACTIVITY: {
                if (payload != null && payload.hasExtra("toback")) {
                    if (!this.getClass().getCanonicalName()
                            .equals(payload.getStringExtra("toback"))) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("toback",
                                payload.getStringExtra("toback"));
                        this.setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
                break;
            }
        }
        // Each result is then offered to the Facebook callback manager; only results it does not
        // consume can reach NEW_FUNC_REQUEST_CODE.
        if (callbackManager.onActivityResult(requestCode, resultCode, payload)) {
            Log.v("ShareActivity", "onActivityResult:" + requestCode + "@" + resultCode
                    + "@");
        } else {
            switch (requestCode) {
                case NEW_FUNC_REQUEST_CODE: {
                    if (payload != null) {
                        // Posting RETURN_TYPE_NEW_FILTER_SHOP reuses the handler's exit path, so
                        // the page finishes with that code once the message is handled.
                        Message message = new Message();
                        message.what = RETURN_TYPE_NEW_FILTER_SHOP;
                        mReturnHandler.sendMessage(message);
                    }
                    return;
                }
            }

        }
    }
    /**
     * Skipped for VIP users. When the native ad renders, its container is shown and the divider
     * hidden; the interstitial is requested at the same time.
     */
    private void initSharePageAds() {
        if (!AppConfig.getInstance().isVipAds()) {
            ShareAds.loadAd(this, shareOverlay.getAdRootView(), new NativeAdsFactory.AdsListener() {
                @Override public void render() {
                    shareOverlay.getAdRootView().setVisibility(View.VISIBLE);
                    findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
                }

                @Override public void onClicked() {
                }
            });
            ShareAds.getInstance(this).loadInterstitialAd(this);
        }
    }

    /**
     * Read by the ad layer, and by initControl to hide the subscribe entry. It takes the VIP flag
     * from mConfig, while initSharePageAds reads it from AppConfig.
     */
    @Override public boolean canLoadAd() {
        return !mConfig.isVipAds();
    }

    /**
     * Returns true in every state, leaving the VIP check to canLoadAd.
     */
    @Override public boolean canShowAd() {
        return true;
    }
}
