package com.melmemex.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvemex.facecam.dialog.NoticeDialog;
import com.melmemex.gallery.adapter.LayoutAdapter;
import com.melmemex.gallery.adapter.PhotoFolderAdapter;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.util.DensityUtil;
import com.cydelor.gallery.R;

import java.util.List;
import java.util.Locale;

/**
 * Layout showing the photo list grouped by date, a folder list sliding over it and a
 * delete button.
 */
public class GalleryLayout extends FrameLayout {
    public static final String TAG = GalleryLayout.class.getName();
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_PHOTO_FOLDER = 2;
    /**
     * Static, so every GalleryLayout shares the column count and the item width derived from it.
     */
    public static int mPhotoColumn = 4;
    public static int mPhotoItemWidth;

    private Context mContext = null;
    private RecyclerView mRecyclerViewPhotoFolder = null;
    private RecyclerView mRecyclerViewPhoto = null;
    private LayoutAdapter mPhotoAdapter = null;
    private PhotoFolderAdapter mPhotoFolderAdapter = null;
    private Animation mAnimIn = null;
    private Animation mAnimOut = null;
    private ImageView mIvDelete = null;
    private MetaData mMetaData = null;
    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;
    private boolean mEnableCameraView = false;
    private boolean mEnableAds = false;
    private Dialog mDeleteAlterDialog = null;

    public GalleryLayout(Context context) {
        super(context);
        mContext = context;
        initControls();
    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initControls();
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize all UI components, such as RecyclerView, ImageView, etc.
     */
    private void initControls() {
        // Integer division of the screen width; for example 1080 px over 4 columns gives 270 px
        // per item.
        mPhotoItemWidth = this.getResources().getDisplayMetrics().widthPixels / mPhotoColumn;

        mRecyclerViewPhoto = new RecyclerView(mContext);
        LinearLayoutManager lm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewPhoto.setLayoutManager(lm);
        mRecyclerViewPhoto.setLongClickable(true);
        mRecyclerViewPhoto.setBackgroundColor(Color.WHITE);

        mRecyclerViewPhotoFolder = new RecyclerView(mContext);
        lm = new LinearLayoutManager(mContext);
        mRecyclerViewPhotoFolder.setLayoutManager(lm);
        mRecyclerViewPhotoFolder.setBackgroundColor(Color.WHITE);

        addView(mRecyclerViewPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the photo list so the folder list draws on top of it when visible.
        this.addView(mRecyclerViewPhotoFolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerViewPhoto.setVisibility(View.VISIBLE);
        mRecyclerViewPhotoFolder.setVisibility(View.GONE);

        mIvDelete = new ImageView(mContext);
        mIvDelete.setImageResource(R.drawable.iv_gallery_delete_selector);
        LayoutParams paramsBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Delete button sits in the bottom-right corner, 10 dp from both edges.
        paramsBtn.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int delBtnMargin = DensityUtil.dip2px(mContext, 10);
        paramsBtn.setMargins(0, 0, delBtnMargin, delBtnMargin);
        addView(mIvDelete, paramsBtn);
        mIvDelete.setOnClickListener(mPhotoDelListener);
        mIvDelete.setVisibility(View.GONE);

        // Slides the folder list down from one full own height above its place into position.
        mAnimIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                -1.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f);

        // Slides the folder list up by its full height; the listener hides it only when the slide
        // ends, so it stays visible while animating.
        mAnimOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                -1.0f);

        // Both slides last 200 ms.
        mAnimIn.setDuration(200);
        mAnimOut.setDuration(200);
        mAnimOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != mRecyclerViewPhotoFolder) {
                    mRecyclerViewPhotoFolder.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Update photo data, creating the photo adapter on first call, and hide the folder list.
     *
     * @param targetStyle Gallery mode.
     * @param bucketReq The specified bucket contains photo list which need to go in.
     * @param activity Activity.
     */
    public void updateData(Style targetStyle, GalleryUtil.BucketInfo bucketReq, Activity activity) {
        if (null != bucketReq) {
            if (null == mPhotoAdapter) {
                // Style, bucket, ads and camera settings are taken only here; later calls reuse
                // the adapter and only swap its data, so enableAds and enableCameraView must be
                // called before the first update.
                mPhotoAdapter = new LayoutAdapter(targetStyle, activity, bucketReq, mRecyclerViewPhoto);
                mPhotoAdapter.enableAds(mEnableAds);
                mPhotoAdapter.enableCameraView(mEnableCameraView);
                // The sticky date bar reads from mPhotoAdapter, so it is added only once the
                // adapter exists.
                initSuspendDateBar(activity.getApplicationContext());
                mRecyclerViewPhoto.setAdapter(mPhotoAdapter);
            } else {
                // Photos are regrouped by date on every update before being handed to the adapter.
                mPhotoAdapter.UpdateDataImageList(GalleryUtil.SplitPhotoInfoListByDate(bucketReq.innerItem), bucketReq);
            }
            // Long click and browse are pushed on every update, so they follow the latest setting
            // even for an existing adapter.
            mPhotoAdapter.enableLongClick(mEnableLongClick);
            mPhotoAdapter.enableBrowse(mEnableBrowse);
        }
        // Updating photos also closes the folder list if it is showing.
        if (mRecyclerViewPhotoFolder.getVisibility() != View.GONE) {
            mRecyclerViewPhotoFolder.startAnimation(mAnimOut);
        }
    }

    /**
     * Enable or disable long click on item, which is used to respond to long click event in
     * specified condition params on different usecases. To enable long click on item, set
     * input params true, otherwise to set false param to disable it.
     *
     * @param enable Enable if true, otherwise disable for false.
     */
    public void enableLongClick(boolean enable) {
        mEnableLongClick = enable;
        if (null != mPhotoAdapter) {
            mPhotoAdapter.enableLongClick(mEnableLongClick);
        }
    }

    /**
     * Enable or disable browsing photos from the list.
     *
     * @param enable Enable if true, otherwise disable for false.
     */
    public void enableBrowse(boolean enable) {
        mEnableBrowse = enable;
        if (null != mPhotoAdapter) {
            mPhotoAdapter.enableBrowse(mEnableBrowse);
        }
    }

    /**
     * Enable or disable to show camera entrance. Applied when the photo adapter is created.
     *
     * @param enable Enable if true, otherwise disable for false.
     */
    public void enableCameraView(boolean enable) {
        mEnableCameraView = enable;
    }

    /**
     * Enable or disable to show Ad Slot. Applied when the photo adapter is created.
     *
     * @param enable Enable if true, otherwise disable for false.
     */
    public void enableAds(boolean enable) {
        mEnableAds = enable;
    }

    private void initSuspendDateBar(Context context) {
        final int defaultHeight = DensityUtil.dip2px(context, 45);
        // The rounded rect is 10 dp shorter than the 45 dp header, 35 dp in all.
        int height = defaultHeight - DensityUtil.dip2px(context, 10);
        StickyDecoration decoration = StickyDecoration.Builder
                .init(new StickyDecoration.GroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        // Returns null past the end of the list, where no date header is drawn.
                        return mPhotoAdapter.getItemCount() > position ? mPhotoAdapter.getDateTime(position) : null;
                    }
                })
                .setGroupBackground(Color.TRANSPARENT)
                .setGroupHeight(defaultHeight).setRoundRectHeight(height)
                .setGroupTextColor(Color.parseColor("#1a1a1a"))
                .setGroupTextSize(DensityUtil.dip2px(context, 15))
                .setTextSideMargin(DensityUtil.dip2px(context, 12))
                .setTextSidePadding(DensityUtil.dip2px(context, 12))
                .isAlignLeft(!Locale.getDefault().getLanguage().equalsIgnoreCase("ar"))
                .build();
        mRecyclerViewPhoto.addItemDecoration(decoration);
    }

    /**
     * Update folder items and show the folder list.
     *
     * @param folders A list contains all photo folders.
     */
    public void updateFolders(List<GalleryUtil.BucketInfo> folders) {
        if (null != folders) {
            if (null == mPhotoFolderAdapter) {
                mPhotoFolderAdapter = new PhotoFolderAdapter(mContext, folders,
                        mPhotoItemWidth * 3 / 4);
                mRecyclerViewPhotoFolder.setAdapter(mPhotoFolderAdapter);
            } else {
                // A null list still opens the folder list, keeping whatever data it had.
                mPhotoFolderAdapter.updateData(folders);
            }
        }
        if (mRecyclerViewPhotoFolder.getVisibility() != View.VISIBLE) {
            // Raised above the photo list and the delete button before sliding in.
            mRecyclerViewPhotoFolder.bringToFront();
            mRecyclerViewPhotoFolder.setVisibility(View.VISIBLE);
            mRecyclerViewPhotoFolder.startAnimation(mAnimIn);
        }
    }

    /**
     * A helper method to notify data set had been changed to show refreshing.
     *
     * @param type TYPE_PHOTO or TYPE_PHOTO_FOLDER; only TYPE_PHOTO is refreshed.
     */
    public void notifyDataSetChanged(int type) {
        switch (type) {
            case TYPE_PHOTO: {
                if (null != mPhotoAdapter) {
                    mPhotoAdapter.notifyDataSetChanged();
                }
            }
            // TYPE_PHOTO_FOLDER falls to default and is ignored.
            break;
            default:
                break;
        }
    }

    /**
     * Release the photo adapter if no need to hold it.
     */
    public void onDetach() {
        if (null != mPhotoAdapter) {
            mPhotoAdapter.onDestroy();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the whole layout closes the folder list at once with no animation, so it is
        // closed when shown again.
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            // Close folders view by default if the whole view is non-visible.
            if (null != mRecyclerViewPhotoFolder) {
                if (mRecyclerViewPhotoFolder.getVisibility() != View.GONE) {
                    mRecyclerViewPhotoFolder.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Gets current type which means current page to show, photo list or photo folder
     * list.
     *
     * @return Return current type of pages to show, TYPE_PHOTO unless the folder list is visible.
     */
    public int getType() {
        // Both GONE and INVISIBLE count as the photo page.
        return mRecyclerViewPhotoFolder.getVisibility() == VISIBLE ? TYPE_PHOTO_FOLDER : TYPE_PHOTO;
    }

    /**
     * Controls appearance and status of the delete button.
     *
     * @param ensure Whether to hide delete button, true for hidden, otherwise shown
     * @param enable True to disable the delete button, false to enable it
     */
    public void ensureDelStatus(boolean ensure, boolean enable) {
        // The flags are inverted: true hides the button and true disables it.
        mIvDelete.setVisibility(ensure ? View.GONE : View.VISIBLE);
        mIvDelete.setEnabled(!enable);
    }

    /**
     * A helper method used to respond on back key down event: hides the delete button and
     * changes the photo list to single mode.
     *
     * @return Return true if the mode had been changed.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (null != mPhotoAdapter) {
            // The delete button is hidden even when the mode does not change.
            mIvDelete.setVisibility(View.GONE);
            // Returns false while no photo adapter exists.
            ret = mPhotoAdapter.changeMode(Style.SINGLE);
        }
        return ret;
    }

    public boolean ismPhotoAdapterNull() {
        return (null == mPhotoAdapter);
    }

    public void setMetaData(MetaData mMetaData) {
        this.mMetaData = mMetaData;
    }

    /**
     * A listener for photo delete button.
     */
    private OnClickListener mPhotoDelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            OnEvent_2_18.onEventId(mContext, "edit_selectpage_delete_click");

            // The dialog is kept in a field so either button can dismiss it.
            mDeleteAlterDialog = NoticeDialog.showGallerAlterDialog(mContext,
                    mContext.getResources().getString(R.string.dialog_delete_alter_main_text2),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Deletion runs only after the user confirms in the dialog; the button
                            // is then hidden either way.
                            if (mPhotoAdapter != null) {
                                mPhotoAdapter.clickDeleteBtn();
                            }
                            mIvDelete.setVisibility(View.GONE);
                            if (null != mDeleteAlterDialog) {
                                mDeleteAlterDialog.dismiss();
                            }
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mDeleteAlterDialog) {
                                mDeleteAlterDialog.dismiss();
                            }
                        }
                    });

        }
    };
}
