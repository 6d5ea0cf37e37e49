/*
 * Builds the camera screen's controls into the base view mode's layouts, then restores the last
 * filter and collage. One click listener serves all buttons and sends taps to CameraActivity
 * (capture, flash, camera switch) or to CameraConfig (timer delay, last collage index). The chosen
 * collage lives in CameraActivity's mCollage and mClgIndex; selectCollage updates those, saves its
 * index, and sets the preview ratio, indicator and overlays from the collage's first cell.
 */
package com.evvemex.facecam.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.viewmode.CaptureBaseViewMode;
import com.evvemex.facecam.viewmode.CollageRecyclerAdapter;
import com.melmemex.collage.Collage;
import com.melmemex.collage.CollageFactory;
import com.melmemex.collage.CollageListItemView;
import com.melmemex.filter.FilterView;
import com.melmemex.gallery.GalleryDataServer;
import com.melmemex.gallery.imgbrowse.BrowseImgActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;

import java.util.List;

/**
 * The camera screen's controls over the preview: the shutter, flash (off, on), self-timer
 * (off, 3, 5, 10 s), camera switch, collage list and the gallery thumbnail of the newest picture,
 * on top of the capture view mode's filter and beauty panels.
 */
public class CameraViewNewMode extends CaptureBaseViewMode {

    /**
     * The self-timer choices in the order the button cycles through them; 0 is no delay.
     */
    private static final int[] DELAY_SECONDS = {0, 3, 5, 10};
    /** CameraActivity's flash values, indexed by its mFlashModeIndex. */
    private static final String[] FLASH_VALUES = {Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_ON};

    protected CameraActivity mActivity;
    public RotateImageView mFlashBtn;
    protected RotateImageView mTimerBtn;
    protected RotateImageView mSwitchBtn;
    protected RotateImageView mCollageBtn;
    protected TextView mTimerText;
    protected ImageView mThumbView;
    /**
     * Set by setLastPictureThumb; null makes the thumbnail open the gallery instead.
     */
    protected Uri mLastPictureUri;
    /** Whether the preview shows a high (taller than 4:3) ratio, so the lists lie over it. */
    public boolean mLastHdRatio;
    /** A locked collage the user picked, applied once it is unlocked. */
    protected Collage pendingCollage;

    public CameraViewNewMode(CameraActivity cameraActivity, FilterView filterView) {
        super(cameraActivity, filterView, CameraActivity.CALLER_CAMERA_ACTIVITY);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mActivity = (CameraActivity) activity;
        // The top buttons go into the base's topButtonLayout and the collage list into
        // bottomListLayout, so rootView can find them right after.
        View.inflate(activity, R.layout.view_mode_camera_top, topButtonLayout);
        mFlashBtn = (RotateImageView) rootView.findViewById(R.id.camera_btn_flash);
        mTimerBtn = (RotateImageView) rootView.findViewById(R.id.camera_btn_timer);
        mTimerText = (TextView) rootView.findViewById(R.id.camera_timer_text);
        mSwitchBtn = (RotateImageView) rootView.findViewById(R.id.camera_btn_switch);
        mCollageBtn = (RotateImageView) rootView.findViewById(R.id.camera_btn_collage);
        View.inflate(activity, R.layout.view_mode_camera_collage, bottomListLayout);
        // Inflated with no parent, then added by hand to the bottom-left slot.
        mThumbView = (ImageView) View.inflate(activity, R.layout.view_mode_camera_thumb, null);
        bottomLeftButtonLayout.addView(mThumbView);

        // built here: the base constructor calls initViews before this class's fields are set
        mCameraClickListener = createClickListener();
        mFlashBtn.setOnClickListener(mCameraClickListener);
        mTimerBtn.setOnClickListener(mCameraClickListener);
        mSwitchBtn.setOnClickListener(mCameraClickListener);
        mCollageBtn.setOnClickListener(mCameraClickListener);
        mThumbView.setOnClickListener(mCameraClickListener);
        takePicView.setOnClickListener(mCameraClickListener);
        // initCollageList must run before initCameraViewModeControl: it finds the list and
        // indicator views that restoring the last collage then uses.
        refreshTimerIcon();
        initCollageList();
        initCameraViewModeControl();
    }

    /** Puts back the filter and collage of the last session. */
    public void initCameraViewModeControl() {
        setFilter(cameraConfig.getLastFilterIndex(), 1);
        restoreLastCollage();
    }

    /**
     * Built in initViews and shared by all six clickable views, which it tells apart by identity
     * for the shutter and by id for the rest.
     */
    private View.OnClickListener mCameraClickListener;

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the base marks the buttons disabled, only the shutter still reacts.
                if (buttonsDisabled && v != takePicView) {
                    return;
                }
                int id = v.getId();
                if (v == takePicView) {
                    // The shutter disables itself first, so a second tap cannot start another
                    // capture before setTakePhotoButtonStatus(true) enables it again.
                    setTakePhotoButtonStatus(false);
                    mActivity.focusAndCapture();
                } else if (id == R.id.camera_btn_flash) {
                    // Cycles through FLASH_VALUES: 0 goes to 1 and 1 back to 0; the icon is
                    // refreshed before the camera gets the new mode.
                    mActivity.mFlashModeIndex = (mActivity.mFlashModeIndex + 1) % FLASH_VALUES.length;
                    refreshFlashIcon();
                    mActivity.setFlashMode(FLASH_VALUES[mActivity.mFlashModeIndex]);
                    StatApi.onEvent(appConfig.appContext, "camera_click_flash");
                } else if (id == R.id.camera_btn_timer) {
                    // Finds the current delay in DELAY_SECONDS and takes the next, wrapping: 5
                    // gives 10, 10 gives 0; a stored value not in the table resets to 0.
                    int current = cameraConfig.getDelayCaptureTimer();
                    int next = DELAY_SECONDS[0];
                    for (int i = 0; i < DELAY_SECONDS.length; i++) {
                        if (DELAY_SECONDS[i] == current) {
                            next = DELAY_SECONDS[(i + 1) % DELAY_SECONDS.length];
                        }
                    }
                    cameraConfig.setDelayCaptureTimer(next);
                    refreshTimerIcon();
                    StatApi.onEvent(appConfig.appContext, "camera_click_timer");
                } else if (id == R.id.camera_btn_switch) {
                    // A tap while a switch is in progress is ignored.
                    if (!mActivity.isSwitchingCamera()) {
                        mActivity.doSwitchCamera();
                    }
                } else if (id == R.id.camera_btn_collage) {
                    // Toggles: with the collage list showing, showAboveBottomView(0) closes the
                    // panels; otherwise it opens the list.
                    if (mCollageRecyclerView != null && mCollageRecyclerView.getVisibility() == View.VISIBLE) {
                        showAboveBottomView(0);
                    } else {
                        showAboveBottomView(SHOW_COLLAGE_LIST);
                    }
                } else if (id == R.id.camera_gallery_thumb) {
                    openLastPicture();
                }
            }
        };
    }

    /** The flash button shows the activity's flash mode (off or on). */
    public void refreshFlashIcon() {
        // Index 1 is FLASH_MODE_ON in FLASH_VALUES; every other index shows the off icon.
        boolean on = mActivity.mFlashModeIndex == 1;
        mFlashBtn.setImageResource(on ? R.drawable.camera_flash_on : R.drawable.camera_flash_off);
        mFlashBtn.setSelected(on);
    }

    private void refreshTimerIcon() {
        int seconds = cameraConfig.getDelayCaptureTimer();
        // A delay of 0 deselects the button and clears the label; 3 shows "3s".
        mTimerBtn.setSelected(seconds > 0);
        mTimerText.setText(seconds > 0 ? seconds + "s" : "");
    }

    public void setTakePhotoButtonStatus(boolean enable) {
        takePicView.setEnabled(enable);
    }

    /** Shows the newest picture in the thumbnail; null for none. */
    public void setLastPictureThumb(Uri uri, Bitmap bitmap) {
        // The uri is kept even when the bitmap is null, so the thumbnail still opens the browser
        // for it.
        mLastPictureUri = uri;
        if (bitmap != null) {
            mThumbView.setImageBitmap(bitmap);
        } else {
            mThumbView.setImageResource(R.drawable.camera_gallery_thumb_empty);
        }
    }

    /**
     * The thumbnail opens the photo browser at the newest picture (the first of all photos); with
     * no picture it opens the gallery.
     */
    protected void openLastPicture() {
        if (mLastPictureUri == null) {
            gotoGallery();
            return;
        }
        Intent intent = new Intent(activity, BrowseImgActivity.class);
        intent.putExtra(BrowseImgActivity.KEY_IMG_LIST, GalleryDataServer.ALL_PHOTO_BUCKET_ID);
        intent.putExtra("index", 0);
        intent.putExtra("isFromCamera", true);
        activity.startActivity(intent);
    }

    public void gotoGallery() {
        Router.getInstance().build("gallery").exec(activity);
    }

    /** Keeps the buttons upright as the device turns. */
    public void updateRotationUI(int orientation) {
        // Null entries, such as buttons the base class did not create, are skipped.
        RotateImageView[] buttons = {mFlashBtn, mTimerBtn, mSwitchBtn, mCollageBtn, mFilterBtn,
                mBeautifyLevelBtn, mShuffleBtn};
        for (RotateImageView button : buttons) {
            if (button != null) {
                // Rotating by the negative device orientation undoes the turn: at 90 degrees each
                // icon turns by -90.
                button.setOrientation(-orientation);
            }
        }
        if (mThumbView != null) {
            mThumbView.setRotation(-orientation);
        }
    }

    /** Hides every panel, leaving only the shuffle button. */
    public void hideAllMenusExceptShuffle() {
        showAboveBottomView(0);
    }

    @Override
    public void showProgressText(String text, int which) {
        super.showProgressText(text, which);
    }

    /** The bottom bar fills the space under the preview. */
    public void setBottomLayoutHeight(int bottomHeight, int previewHeight, int screenHeight) {
        View bottom = rootView.findViewById(R.id.bottom_btn_rl);
        if (bottom == null || bottomHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = bottom.getLayoutParams();
        // A positive height from the layout is capped by the space below the preview, and
        // bottomHeight is the floor; a match_parent or wrap_content height counts as 0. Example:
        // bottomHeight 300, layout height 400, screen 1920 and preview 1440 give min(400, 480) =
        // 400, so the bar gets 400.
        lp.height = Math.max(bottomHeight, lp.height > 0 ? Math.min(lp.height, screenHeight - previewHeight) : 0);
        bottom.setLayoutParams(lp);
        // A bar under a fifth of the screen marks a tall preview: on a 1920 screen the limit is
        // 384, so 300 sets mLastHdRatio.
        mLastHdRatio = bottomHeight < screenHeight / 5;
    }

    /** With the preview at the screen's top the top bar lies over it, so it gets no background. */
    public void lowDpiUi(boolean isLowSubFlag) {
        topCameraLayout.setBackgroundColor(isLowSubFlag ? 0x00000000 : 0xFF000000);
    }

    /** The preview's width to height ratio for the collage cell being taken. */
    public void ensureAspectRatio(double aspectRatio) {
        // The limit 0.749 sits just below 3:4, so 0.75 or a rounded 0.7499 still counts as 4:3,
        // while 9:16 (0.5625) counts as high.
        mLastHdRatio = aspectRatio < 0.75 - 0.001;
        // Only a preview that is not high gives the list a semi-transparent white background; a
        // high one leaves the background as it was.
        if (mCollageRecyclerView != null && !mLastHdRatio) {
            mCollageRecyclerView.setBackgroundColor(0xB3FFFFFF);
        }
    }

    /** Opens the collage list with the current collage in view. */
    public void jumpToCollage2() {
        showAboveBottomView(SHOW_COLLAGE_LIST);
        if (mCollageRecyclerView != null && collageAdapter != null) {
            // Falls back to position 0 when no collage is chosen or it is not in the list; with
            // several matches the last one wins.
            int index = 0;
            List<Collage> collages = CollageFactory.getInstance(appConfig.appContext).getCollages();
            for (int i = 0; i < collages.size(); i++) {
                // Collages are compared by path, not by object identity.
                if (mActivity.mCollage != null && collages.get(i).getPath().equals(mActivity.mCollage.getPath())) {
                    index = i;
                }
            }
            mCollageRecyclerView.scrollToPosition(index);
        }
    }

    protected void initCollageList() {
        // Each build of the list starts at the first cell of the collage.
        mActivity.mClgIndex = 0;
        mCollageRecyclerView = (RecyclerView) rootView.findViewById(R.id.collage_recyclerView_view);
        collageIndicator = (ImageView) rootView.findViewById(R.id.camera_collage_indicator);
        List<Collage> collages = CollageFactory.getInstance(appConfig.appContext).getCollages();
        // With no collages, collageAdapter stays as it was and the list gets no adapter;
        // jumpToCollage2 checks for that.
        if (collages.size() == 0) {
            return;
        }
        int index = 0;
        if (mActivity.mCollage != null) {
            for (int i = 0; i < collages.size(); i++) {
                if (collages.get(i).getPath().equals(mActivity.mCollage.getPath())) {
                    index = i;
                    break;
                }
            }
        }
        // The current collage is kept if it is in the list, otherwise the first one becomes
        // current.
        mActivity.mCollage = collages.get(index);
        // Copied into a final local for the anonymous listener, which passes it to the unlock
        // dialog.
        final int selected = index;
        collageAdapter = new CollageRecyclerAdapter(mActivity, collages, index, new CollageListItemView.OnCollageClickListener() {
            @Override
            public void onNormalClick(Collage clg) {
                // A normal pick starts at the first cell, clears the replace flag and closes the
                // panel, since byUser is true.
                mActivity.mClgIndex = 0;
                mActivity.mClgReplace = false;
                selectCollage(clg, true);
            }

            @Override
            public void onLockClick(Collage clg) {
                pendingCollage = clg;
                // Only lock type 1 opens the share-to-unlock dialog; other types just record the
                // pending collage.
                if (clg.getLockType() == 1) {
                    showUnlockDialog(mActivity, R.string.share_to_unlock_collage_hint, selected);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // In right-to-left languages the horizontal list runs from the right.
        layoutManager.setReverseLayout(CommonUtil.isRtlLanguage());
        mCollageRecyclerView.setLayoutManager(layoutManager);
        mCollageRecyclerView.setAdapter(collageAdapter);
        mCollageRecyclerView.scrollToPosition(selected);
    }

    /** Takes the collage of the last session, kept in CameraConfig. */
    protected void restoreLastCollage() {
        List<Collage> collages = CollageFactory.getInstance(appConfig.appContext).getCollages();
        int index = cameraConfig.getLastCollageIndex();
        // An index out of range, such as -1 or one past a shrunken list, is ignored and
        // initCollageList's choice stays.
        if (index >= 0 && index < collages.size()) {
            // byUser false leaves the panels as they are.
            selectCollage(collages.get(index), false);
        }
    }

    /** Makes clg the collage being taken: its first cell's ratio, indicator and overlays. */
    protected void selectCollage(Collage clg, boolean byUser) {
        mActivity.mCollage = clg;
        mActivity.mClgIndex = 0;
        List<Collage> collages = CollageFactory.getInstance(appConfig.appContext).getCollages();
        // indexOf uses equals; a collage not in the list gives -1 and the saved index keeps its
        // old value.
        int index = collages.indexOf(clg);
        if (index >= 0) {
            cameraConfig.setLastCollageIndex(index);
        }
        if (collageIndicator != null) {
            // Cell 0 is used because mClgIndex was just reset; ensureAspectRatio then updates
            // mLastHdRatio and the list background for that cell.
            setCollageIndicator(clg.createCellThumb(0));
        }
        ensureAspectRatio(clg.getAspectRatio(0));
        // The overlays are set only when the activity has its isometric view.
        if (mActivity.mIsometricView != null) {
            mActivity.mIsometricView.setEmoji(clg.createCellEmoji(0));
            mActivity.mIsometricView.setCover(clg.createCellCover(0));
        }
        if (byUser) {
            showAboveBottomView(0);
        }
    }
}
