/*
 * Drives the home screen's grid of six feature-button slots: the constructor binds the slot views,
 * fills five of them with defaults and starts a background check for new shop content.
 * setHomeBtnData then rebuilds the layout from server-sent HomeButtonInfo entries plus
 * remote-config entries. It places buttons into consecutive slots through each item's 1-based pos
 * field, hides the unused slots, binds text, icons and listeners in setItemBtn, and swaps in
 * downloaded thumbnails. Every click goes through doClickEvent, which maps OPEN_* codes to
 * activity launches and analytics events. The shop "new" tag is shared between a network callback
 * thread and the UI thread through mIsNewShopResource and stored preferences.
 */
package com.evvemex.facecam.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.GalleryCollageActivity;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.SweetSelfieProActivity;
import com.evvemex.facecam.events.ValentineEntry;
import com.evvemex.facecam.home.widget.HomeBtnItem;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.simple.MKCameraActivity;
import com.evvemex.facecam.widget.ValentineImageView;
import com.melmemex.event.EventActivity;
import com.melmemex.onevent.OnEvent_2_15;
import com.melmemex.onevent.OnEvent_2_17;
import com.melmemex.onevent.OnEvent_2_32;
import com.melmemex.onevent.OnEvent_2_36;
import com.melmemex.onevent.OnEvent_2_42;
import com.melmemex.onevent.OnEvent_2_43;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.shop.ShopActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.Util;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no layout of its own; every view it touches is looked up from the PerfectActivity passed
 * to the constructor.
 */
public class MainButtonPage {

    private PerfectActivity mActivity = null;
    private View mViewPager = null;
    /**
     * Set by setHomeBtnData and read again by setHomeBitmapFromNet, which is only reached after
     * this has been assigned a non-empty list.
     */
    private List<HomeButtonInfo> mHomeBtnInfos = null;

    /**
     * Slot containers and the HomeBtnItem inside each one, filled together in initControl so that
     * index i of both arrays refers to the same grid slot.
     */
    private RelativeLayout[] mSixLayout = new RelativeLayout[6];
    private HomeBtnItem[] mSixItem = new HomeBtnItem[6];
    /**
     * Parallel to mItemIDS: entry i of each is looked up in the same loop iteration, so their
     * order defines the slot order and both need exactly six entries to match the array sizes.
     */
    private int[] mLayoutIDS = {R.id.item_one_line_one_rl, R.id.item_one_line_two_rl, R.id.item_one_line_three_rl,
            R.id.item_two_line_one_rl, R.id.item_two_line_two_rl, R.id.item_two_line_three_rl};
    private int[] mItemIDS = {R.id.item_one_line_one, R.id.item_one_line_two, R.id.item_one_line_three,
            R.id.item_two_line_one, R.id.item_two_line_two, R.id.item_two_line_three};

    //button方式显示，新加模块需要的变量
    public HomeBtnItem mEditorBtn;
    /**
     * Each button reference is either null (not shown) or one of mSixItem; its pos is the 1-based
     * slot number, which is also the index of the next free slot, so mSixItem[btn.pos] is the slot
     * after btn.
     */
    public HomeBtnItem mCollageBtn;
    public HomeBtnItem mChallengeBtn;
    public HomeBtnItem mSocialBtn;
    public HomeBtnItem mShopBtn;
    public HomeBtnItem mRecommendBtn;
    public HomeBtnItem mMakeUpBtn;

    //recommand模块需要的变量
    private String mRecommendName = "";
    /**
     * Destination URL of the recommend entry; reset to null on every "995" entry and set only when
     * that entry carries a non-empty mDestUrl.
     */
    private String mRecommendPath;
    /**
     * Package id cut out of a market URL in setHomeBtnData; compared against installed apps when
     * the recommend button is drawn and clicked.
     */
    private String mRecommendPackageName;
    private String mRecommendThumb;
    /**
     * Shown and wired only when a "989" entry with mType "1" arrives; nothing in this class hides
     * it again.
     */
    private ValentineImageView mValentineImageView = null;
    private ValentineEntry mValentineEntry = null;

    private String mChallengeName;
    private String mChallengeThumb;

    private String mSocialName;
    private String mSocialThumb;

    private String mShopThumb;
    private String mShopName;
    /**
     * Number of slots made invisible in the last layout pass; cleanBtnItem resets it to zero
     * before each pass.
     */
    private int mNullBtnCount = 0;

    //shop是否有新的资源
    private boolean mIsNewShopResource = false;

    /**
     * Must be created after the activity's content view is set, because initControl resolves every
     * slot through findViewById and initDefaultBtns immediately calls methods on the results.
     */
    public MainButtonPage(PerfectActivity context) {
        mActivity = context;
        initControl();
    }

    /**
     * The slot arrays are filled first because initDefaultBtns indexes them directly. The shop
     * check starts after the default buttons are bound, so that first setItemBtn pass sees
     * mIsNewShopResource as false and the tag only appears after a later rebind or the network
     * callback.
     */
    private void initControl() {
        mViewPager = mActivity.findViewById(R.id.view_page);

        for (int i = 0; i < mItemIDS.length; i++) {
            mSixLayout[i] = (RelativeLayout) mActivity.findViewById(mLayoutIDS[i]);
            mSixItem[i] = (HomeBtnItem) mActivity.findViewById(mItemIDS[i]);
        }
        initDefaultBtns();
        preloadShopNewResourceId();

        mValentineImageView = (ValentineImageView) mActivity.findViewById(R.id.iv_valentine_entry);
        mValentineEntry = new ValentineEntry();
    }

    /**
     * Used both as the type argument of doClickEvent and, for gallery, makeup, collage and shop,
     * as the request code of the launched activity.
     */
    public static final int OPEN_GALLER = 41;
    public static final int OPEN_MAKEUP = 4212;
    public static final int OPEN_COLLAGE = 61;
    public static final int OPEN_SHOP = 71;
    public static final int OPEN_RECOMMEND = 81;
    public static final int OPEN_CHALLENGE = 4244;
    public static final int OPEN_SOCIAL = 4245;

    /**
     * Default layout: editor, makeup, collage, challenge and shop fill slots 0 to 4 with pos 1 to
     * 5. Social and recommend stay null after cleanBtnItem, so setItemBtn skips them.
     */
    private void initDefaultBtns() {

        cleanBtnItem();
        mEditorBtn = mSixItem[0];
        mEditorBtn.pos = 1;
        mMakeUpBtn = mSixItem[1];
        mMakeUpBtn.pos = 2;
        mCollageBtn = mSixItem[2];
        mCollageBtn.pos = 3;
        mChallengeBtn = mSixItem[3];
        mChallengeBtn.pos = 4;
        mShopBtn = mSixItem[4];
        mShopBtn.pos = 5;

        // Only the sixth slot is hidden here and mNullBtnCount is not counted, so the other slots
        // keep their inflated visibility.
        mSixLayout[5].setVisibility(View.INVISIBLE);
        setItemBtn();
    }

    /**
     * Clearing the references lets setItemBtn treat null as "not shown" for any button that the
     * following layout pass does not place.
     */
    private void cleanBtnItem() {
        mEditorBtn = null;
        mMakeUpBtn = null;
        mCollageBtn = null;
        mChallengeBtn = null;
        mShopBtn = null;
        mSocialBtn = null;
        mRecommendBtn = null;
        mNullBtnCount = 0;
    }

    /**
     * A null or empty list returns at once, so whatever layout is on screen, the defaults
     * included, stays as it is.
     */
    public void setHomeBtnData(List<HomeButtonInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        //获取到了数据进行界面的刷新
        mHomeBtnInfos = infos;
        //添加firebase的infos
        mHomeBtnInfos.addAll(FirebaseRemoteConfigUtil.getInstance().firebaseBtnInfos);
        // Filled by the loop below; when several entries share a status, the last one decides,
        // because each case overwrites the flag and the stored strings.
        boolean challengeOpen = false;
        boolean socialOpen = false;
        boolean recommendOpen = false;
        // Button references, mSocialBtn included, are cleared before the loop; only the
        // challenge-or-social branch below reassigns mSocialBtn.
        cleanBtnItem();
        for (int i = 0; i < mHomeBtnInfos.size(); i++) {
            HomeButtonInfo info = mHomeBtnInfos.get(i);
            // A switch on a String throws NullPointerException for a null mHomeStatus, so every
            // entry needs a status.
            switch (info.mHomeStatus) {
                case "989":  // 情人节图标
                    if ("1".equals(info.mType)) {
                        // The show event fires only on the change from not visible to visible, so
                        // repeated data refreshes do not log it again.
                        if (mValentineImageView.getVisibility() != View.VISIBLE) {
                            OnEvent_2_60.onEventWithoutArgs(this.mActivity.getApplicationContext(), "home_valentineday_show");
                        }
                        mValentineImageView.setVisibility(View.VISIBLE);
                        mValentineImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The stored key has CommonUtil.getDate() appended, so this click
                                // flag is kept under a separate key for each value that call
                                // returns.
                                AppConfig.getInstance().setPreferenceBooleanValue("sp_key_valentinecamerapageentry" + CommonUtil.getDate(), true);
                                mValentineEntry.doClickValentineEntry(mActivity, 1);
                            }
                        });
                    }
                    break;

                case "995": //Recommend按钮,添加广告
                    // The recommend button is enabled purely by a non-empty destination URL; mType
                    // is not consulted for this status.
                    recommendOpen = !TextUtils.isEmpty(info.mDestUrl);
                    mRecommendPath = null;
                    if (recommendOpen) { //如果Recommend是打开的
                        // 获取原广告地址
                        mRecommendPath = info.mDestUrl;
                        if (mRecommendPath.contains("market://details?id=")) {
                            int idIndex = mRecommendPath.indexOf("id=");
                            int paramterIndex = mRecommendPath.indexOf("&");
                            if (paramterIndex > 0) {
                                mRecommendPackageName =
                                        mRecommendPath.substring(idIndex + 3, paramterIndex);
                            } else {
                                mRecommendPackageName =
                                        mRecommendPath.substring(idIndex + 3, mRecommendPath.length());
                            }
                        }
                        // An empty server text falls back to the localized default label.
                        if (TextUtils.isEmpty(info.mText)) {
                            mRecommendName = mActivity.getString(R.string.mainact_str_recommend);
                        } else {
                            mRecommendName = info.mText;
                        }
                        mRecommendThumb = info.mThumbUrl;

                        // Logs the package currently held in mRecommendPackageName, which is only
                        // updated here when the URL is a market link.
                        OnEvent_2_70.onEventWithArgs(mActivity, "home_btn_recommend_switch", "package", mRecommendPackageName);
                    }
                    break;

                case "999": //挑战按钮
                    challengeOpen = "1".equals(info.mType);
                    mChallengeName = info.mText;
                    mChallengeThumb = info.mThumbUrl;
                    // Publishes the challenge switch through SelfieUtil before the layout is
                    // built.
                    SelfieUtil.setChallengeOpen(challengeOpen);
                    break;

                case "991":
                    socialOpen = "1".equals(info.mType);
                    mSocialName = info.mText;
                    mSocialThumb = info.mThumbUrl;
                    break;

                // Shop has no on/off switch; this entry only supplies its label and thumbnail, and
                // the shop button is placed in every layout.
                case "996": //shop
                    mShopThumb = info.mThumbUrl;
                    mShopName = info.mText;
                    break;

                default:
                    break;
            }
        }

        // Chains slots through pos: editor takes slot 0 (pos 1), makeup takes mSixItem[1] (pos 2),
        // collage takes mSixItem[2] (pos 3). Each later button takes the slot indexed by the
        // previous button's pos.
        mEditorBtn = mSixItem[0];
        mEditorBtn.pos = 1;
        mMakeUpBtn = mSixItem[mEditorBtn.pos];
        mMakeUpBtn.pos = mEditorBtn.pos + 1;
        mCollageBtn = mSixItem[mMakeUpBtn.pos];
        mCollageBtn.pos = mMakeUpBtn.pos + 1;

        // Trace: with social open, social takes slot 3 (pos 4) and shop takes slot 4 (pos 5). With
        // only challenge open, challenge takes slot 3 instead. With neither open, shop takes slot
        // 3 (pos 4). If both are open, social wins.
        if (challengeOpen || socialOpen) {
            int shopPos = -1;
            // The social switch preference is written only when challenge or social is open;
            // otherwise the stored value is left untouched.
            AppConfig.getInstance().setPreferenceBooleanValue("sp_key_social_switch", socialOpen);
            if (socialOpen) {
                mSocialBtn = mSixItem[mCollageBtn.pos];
                mSocialBtn.pos = mCollageBtn.pos + 1;
                shopPos = mSocialBtn.pos;
                // Challenge and social share one slot, so the challenge button stays unplaced and
                // setItemBtn skips it.
                mChallengeBtn = null; //挑战和社交只能开一个
            } else if (challengeOpen) {
                mChallengeBtn = mSixItem[mCollageBtn.pos];
                mChallengeBtn.pos = mCollageBtn.pos + 1;
                shopPos = mChallengeBtn.pos;
                mSocialBtn = null;
            }
            mShopBtn = mSixItem[shopPos];
            mShopBtn.pos = shopPos + 1;
        } else {
            mShopBtn = mSixItem[mCollageBtn.pos];
            mShopBtn.pos = mCollageBtn.pos + 1;
        }

        // Recommend goes right after shop. Trace: social and recommend open gives recommend pos 6,
        // all six slots visible and a count of 0. Neither switch and no recommend gives shop pos
        // 4, slots 0 to 3 visible, 4 and 5 hidden and a count of 2.
        if (recommendOpen) {
            mRecommendBtn = mSixItem[mShopBtn.pos];
            mRecommendBtn.pos = mShopBtn.pos + 1;

            int itemCount = mRecommendBtn.pos;
            for (int i = 0; i < itemCount; i++) {
                // Slots whose index is below the last button's pos are shown; the rest are hidden
                // and counted. Hidden slots keep their earlier image and listener.
                mSixLayout[i].setVisibility(View.VISIBLE);
            }
            for (int i = itemCount; i < mSixLayout.length; i++) {
                mSixLayout[i].setVisibility(View.INVISIBLE);
                mNullBtnCount++;
            }
        } else {
            for (int i = 0; i < mShopBtn.pos; i++) {
                mSixLayout[i].setVisibility(View.VISIBLE);
            }
            for (int i = mShopBtn.pos; i < mSixLayout.length; i++) {
                mSixLayout[i].setVisibility(View.INVISIBLE);
                mNullBtnCount++;
            }
        }

        if (mNullBtnCount == 3) {
            // The row container is found under mViewPager, so R.id.view_page must exist in the
            // activity layout.
            mViewPager.findViewById(R.id.line_two_ll).setVisibility(View.GONE);
        }

        // Texts, default icons and listeners are bound first; thumbnails then replace the icons
        // asynchronously once their loads return.
        setItemBtn();
        setHomeBitmapFromNet();
    }

    public void updateNewIcon() {

    }

    /**
     * Binds every placed button; null references are skipped, so only the buttons chosen by the
     * last layout pass get text and listeners.
     */
    private void setItemBtn() {

        //图片
        if (mEditorBtn != null) {
            // The "new" tag stays visible until the first click stores sp_key_editor_switchNew as
            // true.
            if (!AppConfig.getInstance().getPreferenceBooleanValue("sp_key_editor_switchNew", false)) {
                mEditorBtn.getmNewImage().setImageResource(R.drawable.tag_new);
                mEditorBtn.getmNewImage().setVisibility(View.VISIBLE);
            }

            mEditorBtn.setImage(R.drawable.ic_mainact_gallery_normal);
            mEditorBtn.setText(R.string.mainact_str_edit);
            mEditorBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {
                    if (!AppConfig.getInstance().getPreferenceBooleanValue("sp_key_editor_switchNew", false)) {
                        AppConfig.getInstance().setPreferenceBooleanValue("sp_key_editor_switchNew", true);
                        mEditorBtn.getmNewImage().setVisibility(View.GONE);
                    }

                    doClickEvent(OPEN_GALLER);
                }
            });
        }
        if (mMakeUpBtn != null) {
            mMakeUpBtn.setImage(R.drawable.main_btn_simple);
            mMakeUpBtn.setText(R.string.simple_name);
            mMakeUpBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {
                    doClickEvent(OPEN_MAKEUP);
                }
            });
        }
        if (mCollageBtn != null) {
            mCollageBtn.setImage(R.drawable.ic_mainact_collage_normal);
            mCollageBtn.setText(R.string.home_btn_collage);
            mCollageBtn.getmNewImage().setVisibility(View.GONE);
            mCollageBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {
                    doClickEvent(OPEN_COLLAGE);
                }
            });
        }

        // The challenge show event is logged each time the buttons are bound with challenge
        // placed.
        if (mChallengeBtn != null) {
            mChallengeBtn.setImage(R.drawable.ic_mainact_challenge_normal);
            if (!TextUtils.isEmpty(mChallengeName)) {
                mChallengeBtn.setText(mChallengeName);
            } else {
                mChallengeBtn.setText(R.string.mainact_str_challenge);
            }
            StatApi.onEvent(mActivity, "home_challenge_button_show");
            mChallengeBtn.getmNewImage().setVisibility(View.GONE);
            mChallengeBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {

                    if (mChallengeBtn.getmNewImage().getVisibility() == View.VISIBLE) {
                        mChallengeBtn.getmNewImage().setVisibility(View.GONE);
                    }
                    // When mConfig.getUser reports the key as set, the first click is logged as
                    // "new" and the key is cleared, so every later click is logged as "old".
                    if (mActivity.mConfig.getUser("key_challenge_user")) {
                        OnEvent_2_36.onEventWithArgs(mActivity.getApplicationContext(), "home_challenge_button_click", "new_old_user", "new");
                        mActivity.mConfig.setPreferenceValue("key_challenge_user", false);
                    } else {
                        OnEvent_2_36.onEventWithArgs(mActivity.getApplicationContext(), "home_challenge_button_click", "new_old_user", "old");
                    }
                    doClickEvent(OPEN_CHALLENGE);
                }
            });
        }

        if (mSocialBtn != null) {
            mSocialBtn.setImage(R.drawable.ic_mainact_social_normal);
            if (!TextUtils.isEmpty(mSocialName)) {
                mSocialBtn.setText(mSocialName);
            } else {
                mSocialBtn.setText(R.string.mainact_str_social);
            }
            StatApi.onEvent(mActivity, "home_social_button_show");

            // The "new" tag shows until the first click records sp_key_social_switchNew, the same
            // pattern as the editor button.
            if (!AppConfig.getInstance().getPreferenceBooleanValue("sp_key_social_switchNew", false)) {
                mSocialBtn.getmNewImage().setImageResource(R.drawable.tag_new);
                mSocialBtn.getmNewImage().setVisibility(View.VISIBLE);
            }
            mSocialBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {
                    if (!AppConfig.getInstance().getPreferenceBooleanValue("sp_key_social_switchNew", false)) {
                        AppConfig.getInstance().setPreferenceBooleanValue("sp_key_social_switchNew", true);
                        mSocialBtn.getmNewImage().setVisibility(View.GONE);
                    }
                    doClickEvent(OPEN_SOCIAL);
                }
            });
        }

        if (mShopBtn != null) {
            mShopBtn.setImage(R.drawable.ic_mainact_shop_normal);
            // Here the show event is logged only for a server label with no thumbnail; with a
            // thumbnail, the loader callback logs it after a successful download.
            if (!TextUtils.isEmpty(mShopName)) {
                mShopBtn.setText(mShopName);
                if (TextUtils.isEmpty(mShopThumb)) {
                    StatApi.onEvent(mActivity, "home_shopButton_show");
                }
            } else {
                mShopBtn.setText(R.string.mainact_str_shop);
            }
            // Reflects the flag's value at bind time; later changes reach the button through
            // runOnUiThreadAboutShopNewTag.
            if (mIsNewShopResource) {
                mShopBtn.setNewImage(R.drawable.tag_new);
            } else {
                mShopBtn.getmNewImage().setVisibility(View.GONE);
            }

            mShopBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {
                    doClickEvent(OPEN_SHOP);
                }
            });
        }

        if (mRecommendBtn != null) {
            boolean justShot = false;

            // That package gets a static logo when installed and an animated one when not.
            // Otherwise the generic recommend icon is used, and setHomeBitmapFromNet may later
            // replace it with a thumbnail.
            if (!TextUtils.isEmpty(mRecommendPackageName) && mRecommendPackageName.equals("com.cydelor.justshot")) {
                justShot = true;
                if (Util.isAppInstalled(mActivity, mRecommendPackageName)) {
                    mRecommendBtn.setImage(R.drawable.justshot_uninstall_logo1);
                } else {
                    mRecommendBtn.setImage(R.drawable.recommend_justshot_btn);
                    ((AnimationDrawable) mRecommendBtn.mImage.getDrawable()).start(); //帧动画
                }
                OnEvent_2_43.onEventWithArgs(mActivity.getApplicationContext(), "home_recommend_button_show", "recommendName", mRecommendPath);
            } else {
                mRecommendBtn.setImage(R.drawable.ic_mainact_recommend_normal);
            }
            mRecommendBtn.setText(mRecommendName);

            // Logs the show event for a non-special recommend with no thumbnail; with a thumbnail,
            // the loader callback logs it after a successful download.
            if (!justShot && TextUtils.isEmpty(mRecommendThumb)) {
                OnEvent_2_43.onEventWithArgs(mActivity.getApplicationContext(), "home_recommend_button_show", "recommendName", mRecommendPath);
            }
            mRecommendBtn.setClickListeren(new HomeBtnItem.HomeButonItemListeren() {
                @Override
                public void onClickListeren() {
                    doClickEvent(OPEN_RECOMMEND);
                }
            });
        }
    }

    /**
     * Sets the activity's mClicked flag before dispatching, even for a type that matches no case.
     */
    public void doClickEvent(int type) {
        if (mActivity != null) {
            mActivity.mClicked = true;
        }
        switch (type) {
            case OPEN_GALLER:
                doGalleryBtnClick();
                break;

            case OPEN_MAKEUP:
                doMakeUpBtnClick();
                break;

            case OPEN_COLLAGE:
                doCollageBtnClick();
                break;

            case OPEN_SHOP:
                doShopBtnClick();
                break;

            case OPEN_RECOMMEND:
                doRecommendBtnClick();
                break;

            case OPEN_CHALLENGE:
                // The challenge screen is started by class name in a new task; if it cannot be
                // resolved, the ActivityNotFoundException is caught and only printed.
                if (!mActivity.isFinishing()) {
                    Intent intent = new Intent();
                    intent.setClassName(mActivity, "com.melmemex.beautycontest.HomePageActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case OPEN_SOCIAL:
                jumpToSocialActivity();
                break;
        }

    }

    private void jumpToSocialActivity() {
        OnEvent_2_60.onEventWithoutArgs(mActivity, "home_social_button_click");
        // Social opens through the app router's "challenge/vote/homepage" route rather than a
        // direct Intent.
        Router.getInstance().build("challenge/vote/homepage").exec(mActivity);
    }

    /**
     * Trace: an installed market package is launched directly. A special package that is not
     * installed opens SweetSelfieProActivity with the URI. Any other market link, or one with no
     * parsed package, goes to jumpAppStore. A non-market URL also goes there, with no "open" entry
     * in the event map.
     */
    private void doRecommendBtnClick() {
        if (!TextUtils.isEmpty(mRecommendPath)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("recommendName", mRecommendPath);
            if (mRecommendPath.contains("market://details?id=")) {
                if (!TextUtils.isEmpty(mRecommendPackageName)) {
                    // The launch intent is rebuilt as a MAIN/LAUNCHER intent in a new task, so the
                    // recommended app comes up as if started from the launcher.
                    if (Util.isAppInstalled(mActivity, mRecommendPackageName)) {
                        map.put("open", "SweetSelfiePro");
                        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mRecommendPackageName);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        mActivity.startActivity(intent);
                    } else {
                        map.put("open", "Market");
                        if (mRecommendPackageName.equals("com.cydelor.justshot")) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, SweetSelfieProActivity.class);
                            intent.putExtra("uri", mRecommendPath);
                            intent.putExtra("from", "homepage");
                            mActivity.startActivity(intent);
                        } else {
                            map.put("open", "Market");
                            jumpAppStore();
                        }
                    }
                } else {
                    map.put("open", "Market");
                    jumpAppStore();
                }
            } else {
                jumpAppStore();
            }
            // Logged once per click with a non-empty path, whichever branch was taken.
            OnEvent_2_43.onEventWithArgs(mActivity.getApplicationContext(), "home_recommend_button_click", map);
        }
    }

    //跳转到应用商店
    private void jumpAppStore() {
        Uri uri = Uri.parse(URLDecoder.decode(mRecommendPath));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mActivity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the shop clears the tag and records sp_key_shop_new_res_tag_hasshow, so the next
     * preloadShopNewResourceId only shows it again if the server returns a different resource id.
     */
    private void doShopBtnClick() {
        Intent intent = new Intent(mActivity, ShopActivity.class);
        mActivity.startActivityForResult(intent, OPEN_SHOP);
        OnEvent_2_42.onEventWithoutArgs(mActivity, "home_shopButton_click");
        if (mIsNewShopResource) {
            mIsNewShopResource = false;
            AppConfig.getInstance().setPreferenceBooleanValue("sp_key_shop_new_res_tag_hasshow", true);
            runOnUiThreadAboutShopNewTag();
        }
    }

    public void doEventAction() {//活动点击
        Intent intent = new Intent(mActivity, EventActivity.class);
        // Launched for result with its own fixed request code, separate from the OPEN_* constants.
        mActivity.startActivityForResult(intent, 233);
    }

    private void doCollageBtnClick() {
        Intent intent = new Intent();
        intent.setClass(mActivity, GalleryCollageActivity.class);
        mActivity.startActivityForResult(intent, OPEN_COLLAGE);
        OnEvent_2_17.onEventMainAct(AppConfig.getInstance().appContext, "home_collage_click");
    }

    public void doMakeUpBtnClick() {
        Intent intent = new Intent(mActivity, MKCameraActivity.class);
        mActivity.startActivityForResult(intent, OPEN_MAKEUP);
        OnEvent_2_32.onEventWithArgs(mActivity.getApplicationContext(),
                "home_simple_click",
                "is_enter_simple",
                "enter");
    }

    private void doGalleryBtnClick() {
        // isFromHome is set before routing so that the gallery opened next can read it.
        mActivity.mConfig.isFromHome = true;
        Router.getInstance().build("gallery").exec(mActivity, OPEN_GALLER);
        OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_edit_click");
    }

    /**
     * Does nothing until the activity reports all bitmaps downloaded. Each matched status first
     * resets its button to the bundled icon and then asks ThumbCacher for the server thumbnail.
     * Editor, makeup, collage and shop are dereferenced without null checks, which holds because
     * setHomeBtnData always assigns them before calling this.
     */
    private void setHomeBitmapFromNet() {

        if (!mActivity.mHasDownloadedAllBmp) {
            return;
        }
        for (int i = 0; i < mHomeBtnInfos.size(); i++) {
            HomeButtonInfo info = mHomeBtnInfos.get(i);
            switch (info.mHomeStatus) {
                case "7":  //Editor按钮
                    mEditorBtn.setImage(R.drawable.ic_mainact_gallery_normal);
                    ThumbCacher.getInstance().getBitmap(mActivity, info.mThumbUrl, getThumbCacheListener("7",
                            mEditorBtn.getImage(), R.drawable.ic_mainact_gallery_normal));
                    break;

                case "6": //Collage按钮
                    mCollageBtn.setImage(R.drawable.ic_mainact_collage_normal);
                    ThumbCacher.getInstance().getBitmap(mActivity, info.mThumbUrl, getThumbCacheListener("6",
                            mCollageBtn.getImage(), R.drawable.ic_mainact_collage_normal));
                    break;

                case "995": //Recommend按钮
                    //如果Recommend是打开的
                    if (!TextUtils.isEmpty(info.mDestUrl)) {
                        // The thumbnail applies only while recommend is placed and is not the
                        // special package, which keeps its own logo or animation.
                        if (mRecommendBtn != null) {
                            boolean justShotRecommend = !TextUtils.isEmpty(mRecommendPackageName)
                                    && mRecommendPackageName.equals("com.cydelor.justshot");
                            if (!justShotRecommend) {
                                mRecommendBtn.setImage(R.drawable.ic_mainact_recommend_normal);
                                ThumbCacher.getInstance().getBitmap(mActivity, info.mThumbUrl,
                                        getThumbCacheListener("995", mRecommendBtn.getImage(),
                                                R.drawable.ic_mainact_recommend_normal));
                            }
                        }
                    }
                    break;

                case "999": //挑战按钮
                    // Challenge and social thumbnails are loaded only for a placed button and a
                    // non-empty URL; otherwise the bundled icon set in setItemBtn stays.
                    if (!TextUtils.isEmpty(info.mThumbUrl) && mChallengeBtn != null) {
                        mChallengeBtn.setImage(R.drawable.ic_mainact_challenge_normal);
                        ThumbCacher.getInstance().getBitmap(mActivity, info.mThumbUrl, getThumbCacheListener("999",
                                mChallengeBtn.getImage(), R.drawable.ic_mainact_challenge_normal));
                    }
                    break;

                case "991": // 秀一秀按钮
                    if (!TextUtils.isEmpty(info.mThumbUrl) && mSocialBtn != null) {
                        mSocialBtn.setImage(R.drawable.ic_mainact_social_normal);
                        ThumbCacher.getInstance().getBitmap(mActivity, info.mThumbUrl, getThumbCacheListener("991",
                                mSocialBtn.getImage(), R.drawable.ic_mainact_social_normal));
                    }
                    break;

                case "996":
                    mShopBtn.setImage(R.drawable.ic_mainact_shop_normal);
                    ThumbCacher.getInstance().getBitmap(mActivity, info.mThumbUrl, getThumbCacheListener("996",
                            mShopBtn.getImage(), R.drawable.ic_mainact_shop_normal));
                    break;


                case "90":
                    // Unlike the other cases, the show event is logged before loading and the
                    // current image is not reset first.
                    OnEvent_2_32.onEventWithoutArgs(this.mActivity.getApplicationContext(), "home_simple_button_show");
                    ThumbCacher.getInstance()
                            .getBitmap(mActivity,
                                    info.mThumbUrl,
                                    getThumbCacheListener("90",
                                            mMakeUpBtn.getImage(),
                                            R.drawable.main_btn_simple));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows the downloaded bitmap when one arrives, and for shop and recommend logs their deferred
     * show event then. A null bitmap restores defRes, so a failed load still leaves a bundled
     * icon.
     */
    private ThumbCacher.OnLoadResThumbListener getThumbCacheListener(final String status, final ImageView image, final int defRes) {
        return new ThumbCacher.OnLoadResThumbListener() {
            @Override
            public void onLoadResThumb(Bitmap bmp) {
                if (bmp != null) {
                    image.setImageBitmap(bmp);
                    switch (status) {
                        case "996":
                            StatApi.onEvent(mActivity, "home_shopButton_show");
                            break;

                        case "995":
                            OnEvent_2_43.onEventWithArgs(mActivity.getApplicationContext(),
                                    "home_recommend_button_show",
                                    "recommendName",
                                    mRecommendPath);
                            break;
                    }
                } else {
                    image.setImageResource(defRes);
                }
            }
        };
    }

    /**
     * 预加载 ShopNewResourceId 相关接口
     */
    public void preloadShopNewResourceId() {
        final AppConfig appConfig = AppConfig.getInstance();
        // -1 means no shop resource id has been stored yet. A stored id whose tag was never
        // dismissed turns the flag on synchronously.
        final int savedShopResId = appConfig.getPreferenceValue("sp_key_shop_new_res_tag_mainact", -1);
        if (savedShopResId != -1) {
            if (!appConfig.getPreferenceBooleanValue("sp_key_shop_new_res_tag_hasshow", false)) {
                mIsNewShopResource = true;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because canRequestShopNewHintService reads and writes
                // preferences.
                boolean needPreloadShopResource = canRequestShopNewHintService(mActivity);
                // The server is asked at most once per calendar day, or whenever no id is stored
                // yet.
                if (needPreloadShopResource || savedShopResId == -1) {
                    ApiManager apiManager = ApiManager.getInstance();
                    if (apiManager != null) {
                        apiManager.getShopResourceNewHint(new Callback<ShopResourceNewHintResponse>() {
                            @Override
                            public void onResponse(Call<ShopResourceNewHintResponse> call, Response<ShopResourceNewHintResponse> response) {
                                if (response != null && response.body() != null && response.body().isConnectSuccessful()) {
                                    int responseShopResId = response.body().getData().getId();
                                    // Only a changed id resets the dismissed flag, stores the new
                                    // id and posts a tag update; the same id, a failed response or
                                    // onFailure leaves everything as it is.
                                    if (savedShopResId != responseShopResId) {
                                        appConfig.setPreferenceBooleanValue("sp_key_shop_new_res_tag_hasshow", false);
                                        appConfig.setPreferenceValue("sp_key_shop_new_res_tag_mainact", responseShopResId);
                                        mIsNewShopResource = true;
                                        runOnUiThreadAboutShopNewTag();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<ShopResourceNewHintResponse> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        }, "preloadShopNewResourceIdThread").start();
    }

    /**
     * Posts the tag update to the UI thread because the caller may be the Retrofit callback. On
     * API 17 and above, where Activity.isDestroyed exists, nothing is posted for a destroyed
     * activity; both branches run the same update.
     */
    private void runOnUiThreadAboutShopNewTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mActivity != null && !mActivity.isDestroyed()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mShopBtn at run time, so the update lands on whichever slot holds
                        // the shop button when the Runnable executes.
                        if (mShopBtn != null) {
                            if (mIsNewShopResource) {
                                mShopBtn.setNewImage(R.drawable.tag_new);
                            } else {
                                mShopBtn.getmNewImage().setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mShopBtn != null) {
                            if (mIsNewShopResource) {
                                mShopBtn.setNewImage(R.drawable.tag_new);
                            } else {
                                mShopBtn.getmNewImage().setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the day of the month ("dd") is compared. Example: stored 5 and today 6 stores 6 and
     * returns true, and a second call on the same day returns false. The initial -1 never matches
     * a day from 1 to 31, so the first call returns true.
     */
    public boolean canRequestShopNewHintService(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        boolean result = false;
        //获取当前的时间 格式是日
        int cureentTime = Integer.valueOf(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
        //获取上一次请求接口时候记录的时间
        int lastRequestTime = sharedPreferences.getInt("sp_key_shop_new_res_tag_requesttime", -1);
        //如果两个的日期不相等的话,返回
        if (cureentTime != lastRequestTime) {
            edit.putInt("sp_key_shop_new_res_tag_requesttime", cureentTime);
            edit.apply();
            result = true;
        }
        return result;
    }

    /**
     * Forwards teardown to the valentine entry, the only helper this class creates that has a
     * destroy method.
     */
    public void onDestroy() {
        if (mValentineEntry != null) {
            mValentineEntry.destroy();
        }
    }

}
