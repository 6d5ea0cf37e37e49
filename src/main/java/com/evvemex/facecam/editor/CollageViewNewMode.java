/*
 * Builds the collage editor's controls on top of a base view mode and sends every button click
 * through one shared listener. That listener ignores clicks while isSaving is set and hands saving
 * to the owning CollageActivity. It reports a stat event for most clicks. Border width cycles
 * through four states that set both the button icon and the collage border. Watermark support is
 * wired up only when a stored watermark index is above zero: the collage's layout callback caches
 * its cell width and aspect ratio, and later list selections reuse those cached values to place
 * the watermark view.
 */
package com.evvemex.facecam.editor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.RotateImageView;
import com.evvemex.facecam.viewmode.BaseViewMode;
import com.melmemex.collage.CollageView;
import com.melmemex.share.ShareActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.NewUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkRecyclerAdapter;
import com.cydelor.watermark.WatermarkUtil;

import java.util.HashMap;

public class CollageViewNewMode extends BaseViewMode {

    /**
     * Set once in the constructor; decides which buttons are shown and whether the capture button
     * saves directly or opens sharing.
     */
    private boolean isStartFromOtherApp = false;
    /**
     * While true, the click listener drops every click. The share paths clear it as soon as
     * ShowSharePopup returns, but the save paths clear it only inside the save callback.
     */
    private boolean isSaving = false;
    private RotateImageView mBorderBtn; // 调整边框宽度的按钮
    /**
     * Position in this array is also the border index passed to enableBorder, so index 0 is the
     * no-border state and 3 the largest.
     */
    private int []mImageId = new int[] {R.drawable.ic_camera_collage_nobound_selector,
            R.drawable.ic_camera_collage_bound_small_selector,
            R.drawable.ic_camera_collage_bound_middle_selector,
            R.drawable.ic_camera_collage_bound_large_selector};
    /**
     * Starts at 1 so the collage opens with the small border; initControl applies it through
     * enableBorder.
     */
    private int mCurrIndex = 1;
    private RelativeLayout mBottomBtnLayout;

    private ImageView mShareBtn;

    private ImageView mSaveBtn;

    private ImageView mBackBtn;

    /**
     * Time of the last accepted share_image click, compared against the double-tap timeout to drop
     * a quick second click.
     */
    public long mLastTimeClickSave = 0;

    private RelativeLayout mSaveTips; // 保存图像的提示
    /**
     * Created in initSaveTips and posted by showSaveTips to hide the tip 2000 ms later.
     */
    private Runnable mHideSaveTipsRunnable;

    /**
     * Cell width and aspect ratio are cached from the collage layout callback; they stay zero
     * until that callback runs, and refreshWatermarkImageLayout relies on them.
     */
    private int mCollageCellWidth;
    private float mCollageAspectRatio;

    /**
     * The flag is stored before initControl because initControl reads it to choose layouts and
     * icons.
     */
    public CollageViewNewMode(CollageActivity activity,boolean isStartFromOtherApp) {
        super(activity);
        this.activity = activity;
        this.isStartFromOtherApp = isStartFromOtherApp;

        initControl();
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click during a save or share is dropped and sends no stat event.
            if(isSaving) {
                return;
            }
            String event = null;
            new HashMap<String, String>();
            switch (v.getId()) {
                case R.id.paddingButton:
                    // Pre-increment then modulo wraps the cycle: from 1 it becomes 2; from 3 it
                    // becomes 4, and 4 % 4 gives 0, the no-border state.
                    mCurrIndex = ++mCurrIndex%mImageId.length;
                    mBorderBtn.setImageResource(mImageId[mCurrIndex]);
                    // 设置边框
                    enableBorder(mCurrIndex);
                    event = "collage_click_border";
                    break;

                case R.id.share_image:
                    // For example, with a 300 ms timeout, a second tap 200 ms after the first is
                    // ignored and leaves event null.
                    if(System.currentTimeMillis() - mLastTimeClickSave > ViewConfiguration.getDoubleTapTimeout()) {
                        mLastTimeClickSave = System.currentTimeMillis();
                        isSaving = true;
                        ShowSharePopup();
                        isSaving = false;
                        event = "collage_click_share";
                    }
                    break;

                // Unlike share_image, this confirm button has no double-click check.
                case R.id.iv_sure:
                    isSaving = true;
                    ShowSharePopup();
                    isSaving = false;
                    event = "collage_click_share";
                    break;

                case R.id.takePic:
                    // From another app the capture button saves and shows a toast; event stays
                    // null, so nothing is reported.
                    if (isStartFromOtherApp) {
                        isSaving = true;
                        ((CollageActivity) activity).saveCollage(new CollageActivity.onSaveDoneCallback() {

                            @Override
                            public void onSaveDone(String path, Uri uri) {
                                ((CollageActivity) activity).showSaveToast();
                                isSaving = false;
                            }
                        });
                    } else {
                        // The pressed icon is swapped back to share_normal in ShowSharePopup's
                        // save callback.
                        takePicView.setImageResource(R.drawable.share_pressed);
                        ShowSharePopup();
                        event = "collage_click_share";
                    }
                    break;
                // 返回按钮点击事件
                case R.id.back_image:
                    activity.finish();
                    event = "collage_click_back";
                    break;
                // 保存按钮点击事件
                case R.id.iv_save_img:
                    isSaving = true;
                    ((CollageActivity) activity).saveCollage(new CollageActivity.onSaveDoneCallback() {

                        @Override
                        public void onSaveDone(String path, Uri uri) {
                            showSaveTips();
                            isSaving = false;
                        }
                    });

                    event = "collage_click_save";
                    // The returned watermark index is not used here.
                    appConfig.getWaterMarkIndex();
                    break;
            }
            // Event is null for an ignored quick share tap and for the other-app capture path.
            if (null != event) {
                StatApi.onEvent(appConfig.appContext, event);
            }
        }
    };

    /**
     * Inflates the top, right and bottom-list layouts into the base mode's containers, then looks
     * buttons up inside them. Outside the other-app case, the bottom bar is rebuilt and mBorderBtn
     * is reassigned to the button in that new layout. Save tips are set up before the watermark
     * because save callbacks may call showSaveTips.
     */
    private void initControl() {
        View.inflate(activity, R.layout.view_mode_normal_top, topButtonLayout);
        View.inflate(activity, R.layout.view_mode_collage_right_btn, bottomRightButtonLayout);
        View.inflate(activity, R.layout.view_mode_capture_bottom_list, bottomListLayout);

        // From Lollipop on, the top bar gets a white background and a 4 dp elevation so it casts a
        // shadow.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topCameraLayout.setBackgroundColor(0xffffffff);
            topCameraLayout.setElevation(DensityUtil.dip2px(activity, 4));
        }

        bottomListLayout.findViewById(R.id.ctshuffle).setVisibility(View.GONE);
        if (!isStartFromOtherApp) {
            takePicView.setImageResource(R.drawable.share_normal);
        } else {
            takePicView.setImageResource(R.drawable.pre_editor_done_selector);
        }
        takePicView.setOnClickListener(listener);

        // 初始化边框按钮
        mBorderBtn = (RotateImageView)bottomRightButtonLayout.findViewById(R.id.paddingButton);
        enableBorder(mCurrIndex);
        // 设置点击事件
        mBorderBtn.setOnClickListener(listener);

        mShareBtn = (ImageView) topButtonLayout.findViewById(R.id.share_image);
        mShareBtn.setOnClickListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mShareBtn.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        mBackBtn = (ImageView) topButtonLayout.findViewById(R.id.back_image);
        mBackBtn.setOnClickListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBackBtn.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        mSaveBtn = (ImageView) topButtonLayout.findViewById(R.id.iv_save_img);
        mSaveBtn.setOnClickListener(listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSaveBtn.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        // When launched by another app, only back and the capture button (which now saves) stay
        // usable; share, save and ads are hidden.
        if (isStartFromOtherApp) {
            mShareBtn.setVisibility(View.INVISIBLE);
            mSaveBtn.setVisibility(View.INVISIBLE);

            hideAdViews();
        }
        // Raises the bottom bar above its siblings so overlapping views do not cover it.
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        if (!isStartFromOtherApp) {
            mBottomBtnLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_btn_rl);
            // Old children are cleared before the collage bottom layout is inflated, so the border
            // button found next replaces the one from the right-side layout.
            mBottomBtnLayout.removeAllViews();
            View.inflate(activity, R.layout.view_mode_collage_bottom_btn, mBottomBtnLayout);
            mBorderBtn = (RotateImageView) mBottomBtnLayout.findViewById(R.id.paddingButton);
            mBorderBtn.setOnClickListener(listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBorderBtn.setBackgroundResource(R.drawable.ripple_round_bg);
            }

            View saveBtn = mBottomBtnLayout.findViewById(R.id.iv_sure);
            saveBtn.setOnClickListener(listener);

            if (NewUtil.isFeatureNew(activity.getApplicationContext(), "sFUstampKe")) {
            }

            // Applies the current border again once the bottom bar is rebuilt.
            enableBorder(mCurrIndex);
        }

        initSaveTips();
        initWatermark();
        if (!isStartFromOtherApp) {
            loadGiftBox(true);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private void initSaveTips() {
        // mSaveTips must be set here before any save callback reaches showSaveTips.
        mSaveTips = (RelativeLayout)bottomListLayout.findViewById(R.id.rl_save_tips);
        mHideSaveTipsRunnable = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    protected Animation showSaveTipsAnimation = null;
    protected Animation hideSaveTipsAnimation = null;

    /**
     * Runs only when the tip is hidden, so showing it again while it is visible does nothing. The
     * push_in animation is loaded once and reused. Old hide callbacks are removed before a new
     * 2000 ms hide is posted; if the root view is not attached, it has no handler and no hide is
     * scheduled.
     */
    protected void showSaveTips() {
        if(mSaveTips.getVisibility() != View.VISIBLE) {
            mSaveTips.setVisibility(View.VISIBLE);
            if (showSaveTipsAnimation == null) {
                showSaveTipsAnimation = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_in);
            }
            mSaveTips.startAnimation(showSaveTipsAnimation);

            Handler handler = rootView.getHandler();
            if(handler != null) {
                handler.removeCallbacks(mHideSaveTipsRunnable);
                handler.postDelayed(mHideSaveTipsRunnable, 2000);
            }
        }
    }

    /**
     * Sets the tip to GONE first, then plays push_out, which is loaded once and kept.
     */
    private void hideSaveTips() {
        if(mSaveTips.getVisibility() == View.VISIBLE) {
            mSaveTips.setVisibility(View.GONE);
            if (hideSaveTipsAnimation == null) {
                hideSaveTipsAnimation = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_out);
            }
            mSaveTips.startAnimation(hideSaveTipsAnimation);
        }
    }

    /**
     * A NullPointerException from the activity's collage view is caught and ignored, so the call
     * then does nothing.
     */
    public void enableBorder(int index) {
        try {
            ((CollageActivity)activity).mCollageView.enableBorder(index);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Resets the collage to border index 0 before hiding the button. The separator exists only in
     * the collage bottom layout, which is inflated only when not launched from another app.
     */
    public void hideBorderBtn() {
        try {
            ((CollageActivity)activity).mCollageView.enableBorder(0);
        } catch (NullPointerException e) {

        }
        mBorderBtn.setVisibility(View.GONE);
        if (!isStartFromOtherApp) {
            mBottomBtnLayout.findViewById(R.id.collage_button_seperator).setVisibility(View.GONE);
        }
    }

    /**
     * Saves the collage, then in the callback opens ShareActivity with the saved image's uri as
     * data and its path as an extra, and restores the capture icon.
     */
    private void ShowSharePopup() {
        ((CollageActivity) activity).saveCollage(new CollageActivity.onSaveDoneCallback() {

            @Override
            public void onSaveDone(String path, Uri uri) {
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.setData(uri);
                intent.putExtra("shareImagePath", path);
                activity.startActivityForResult(intent, ShareActivity.REQUEST_CODE);

                takePicView.setImageResource(R.drawable.share_normal);
            }
        });
    }

    /**
     * setLayoutDirection needs API 17, which is why this method is marked for that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initWatermark() {
        watermarkListView = (WatermarkListView) rootView.findViewById(R.id.watermark_list);
        watermarkListView.setLayoutDirection(CommonUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        int index = appConfig.getWaterMarkIndex();
        // All watermark wiring depends on this check; with index 0, no layout listener and no list
        // listeners are registered.
        if (index > 0) {
            // Both animations are loaded here because hideWatermarkList also uses
            // hideSaveTipsAnimation.
            showSaveTipsAnimation = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_in);
            hideSaveTipsAnimation = AnimationUtils.loadAnimation(appConfig.appContext, R.anim.push_out);
            ((CollageActivity) activity).mCollageView.setOnLayoutParamsDoneListener(new CollageView.OnLayoutParamsDoneListener() {
                @Override
                public void OnLayoutParamsDoneListener(int collageCellWidth, float collageAspectRatio) {
                    mCollageCellWidth = collageCellWidth;
                    mCollageAspectRatio = collageAspectRatio;

                    // The factory list is indexed by the stored index; index 0 means no watermark,
                    // so the collage receives null.
                    Watermark watermark = WatermarkFactory.createWatermarkList().get(appConfig.getWaterMarkIndex());
                    ((CollageActivity) activity).mCollageView.initWaterMark(appConfig.getWaterMarkIndex() == 0 ? null : watermark);

                    // The bounds come from the collage view's edges within its parent.
                    RectF mCollageMaxBounds = new RectF(((CollageActivity) activity).mCollageView.getLeft(), ((CollageActivity) activity).mCollageView.getTop()
                            , ((CollageActivity) activity).mCollageView.getRight(), ((CollageActivity) activity).mCollageView.getBottom());
                    RectF coll = WatermarkUtil.getCollageWatermarkPositionForModeView(mCollageCellWidth, mCollageAspectRatio, watermark, activity.getResources(), mCollageMaxBounds);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
                    // The computed rect's float edges are truncated to whole pixels for margins
                    // and size.
                    layoutParams.leftMargin = (int)coll.left;
                    layoutParams.topMargin = (int)coll.top;
                    layoutParams.width = (int)coll.width();
                    layoutParams.height = (int)coll.height();

                    watermarkView.setVisibility(View.VISIBLE);
                    // With index 0 the view stays VISIBLE but fully transparent.
                    if (appConfig.getWaterMarkIndex() == 0) {
                        watermarkView.setAlpha(0);
                    }
                }
            });

            watermarkListView.setCurrentIndex(appConfig.getWaterMarkIndex());

            watermarkListView.setDownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWatermarkList();
                }
            });

            watermarkListView.setOnWaterSelectedListener(new WatermarkRecyclerAdapter.OnWatermarkSelectedListener() {
                @Override
                public void onWatermarkSelected(Watermark watermark, int index) {
                    // Selecting entry 0 removes the watermark from the collage and hides the view
                    // by alpha.
                    if (index == 0) {
                        ((CollageActivity) activity).mCollageView.setWaterMark(null);
                        watermarkView.setAlpha(0);
                    } else {
                        watermarkView.setAlpha(255);
                        refreshWatermarkImageLayout(watermark);
                    }

                    // The saved index comes from looking the watermark up in a new factory list,
                    // not from the adapter's index argument.
                    appConfig.setWaterMarkIndex(WatermarkFactory.createWatermarkList().indexOf(watermark));
                }
            });
        }
    }

    /**
     * Places the watermark view using the cell width and aspect ratio cached by the layout
     * callback, then applies the watermark to the collage.
     */
    private void refreshWatermarkImageLayout(Watermark watermark) {
        CollageView collageView = ((CollageActivity) activity).mCollageView;
        RectF mCollageMaxBounds = new RectF(collageView.getLeft(), collageView.getTop()
                , collageView.getRight(), collageView.getBottom());
        RectF coll = WatermarkUtil.getCollageWatermarkPositionForModeView(mCollageCellWidth, mCollageAspectRatio, watermark, activity.getResources(), mCollageMaxBounds);
        RelativeLayout.LayoutParams watermarkLayoutParams = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        watermarkLayoutParams.leftMargin = (int)coll.left;
        watermarkLayoutParams.topMargin = (int)coll.top;
        watermarkLayoutParams.width = (int)coll.width();
        watermarkLayoutParams.height = (int)coll.height();
        watermarkView.setLayoutParams(watermarkLayoutParams);

        watermarkView.setVisibility(View.VISIBLE);

        collageView.setWaterMark(watermark);
    }

    /**
     * Does nothing unless the list is showing; otherwise hides it with the push_out animation.
     */
    public void hideWatermarkList() {
        if (watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE) {
            watermarkListView.setVisibility(View.GONE);
            watermarkListView.startAnimation(hideSaveTipsAnimation);
        }
    }

    @Override
    public boolean onBackClick() {
        boolean consumed;

        if (watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE) {
            Log.i("gchao", "null");
            watermarkListView.setVisibility(View.GONE);
            consumed = true;
        } else {
            consumed = super.onBackClick();
        }

        return consumed;
    }
}
