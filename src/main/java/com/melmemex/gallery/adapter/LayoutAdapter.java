/*
 * Shows one bucket's photos in an outer RecyclerView. The bucket's list is split by date and
 * formatted by GalleryUtil into rows, and each row is a list of PhotoInfo that is either a date
 * header or a group of photos. Each photo row holds a nested PhotoAdapter that receives this
 * adapter as its IStyleController, so the Style and the edit selection are kept here and shared by
 * every nested grid. Each time the rows are replaced, an EnsureDataValideEvent saying whether they
 * are empty is posted on the default EventBus. clickDeleteBtn posts a DeleteImageEvent, rebuilds
 * the bucket without the selected photos and then toggles the mode.
 */
package com.melmemex.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.ads.gallery.GalleryFirstItemAds;
import com.melmemex.gallery.GalleryUtil;
import com.melmemex.gallery.GalleryUtil.BucketInfo;
import com.melmemex.gallery.GalleryUtil.PhotoInfo;
import com.melmemex.gallery.IStyleController;
import com.melmemex.gallery.Style;
import com.melmemex.gallery.itembuilder.IItemBuilder;
import com.melmemex.gallery.messageevent.DeleteImageEvent;
import com.melmemex.gallery.messageevent.EnsureDataValideEvent;
import com.melmemex.gallery.messageevent.ToCameraEvent;
import com.melmemex.gallery.viewholder.AdsViewHolder;
import com.melmemex.gallery.viewholder.DateViewHolder;
import com.melmemex.gallery.viewholder.PhotoParentLayoutViewHolder;
import com.melmemex.gallery.viewholder.SingleCameraViewHolder;
import com.melmemex.util.DensityUtil;
import com.cydelor.gallery.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStyleController {

    /**
     * Static, so all instances share it, and each constructor overwrites it with the application
     * context.
     */
    private static Context mContext;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; only the date
     * type is public.
     */
    private static final int GALLERY_VIEW_TYPE_PHOTOS = 4098;
    public static final int GALLERY_VIEW_TYPE_DATE = 4097;
    private static final int GALLERY_VIEW_TYPE_ADS = 4099;
    private static final int GALLERY_VIEW_TYPE_SINGLE_CAMERA = 4100;

    private Style mStyle = Style.SINGLE;
    /**
     * Photos selected in EDIT mode, reached by nested PhotoAdapters through the IStyleController
     * methods; cleared when changeMode(Style) returns to SINGLE and after a delete.
     */
    private List<PhotoInfo> mIndexEditList = new ArrayList<>();
    /**
     * Outer rows: an inner list is a date header when GalleryUtil.IsPhotoDateInfoLine says so,
     * otherwise the photos of one nested grid.
     */
    private ArrayList<ArrayList<PhotoInfo>> mData = new ArrayList<>();
    int columnCount = 4;
    /**
     * Cell width in pixels handed to every nested PhotoAdapter, computed once in the constructor.
     */
    int itemWidth;
    private Activity mActivity;
    private GalleryFirstItemAds mGalleryFirstItemAds = null;
    private RecyclerView mRecyclerView;
    private ArrayList<IItemBuilder> mListItemBuilders = null;
    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;
    private boolean mEnableCameraView = true;
    private boolean mEnableAds = true;
    private GalleryUtil.BucketInfo mBucketInfo;

    public LayoutAdapter(Style style, Activity activity, GalleryUtil.BucketInfo bucketInfo, RecyclerView recyclerView) {
        this.mStyle = style;
        this.mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mData.clear();
        mBucketInfo = bucketInfo;
        mData = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(GalleryUtil.SplitPhotoInfoListByDate(bucketInfo.innerItem));
        mRecyclerView = recyclerView;
        // Example: a 1080 px wide screen gives 1080 / 4 = 270 (integer division), minus the pixels
        // that DensityUtil.dip2px returns for 250/60, about 4.17 dp.
        itemWidth = mContext.getResources().getDisplayMetrics().widthPixels / columnCount - DensityUtil.dip2px(mContext, 250 / 60f);
        // Posted after mData is built so listeners learn whether the bucket gave any rows.
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));
    }

    /**
     * Releases the ads object, which exists only if enableAds created it.
     */
    public void onDestroy() {
        if (mGalleryFirstItemAds != null) {
            mGalleryFirstItemAds.destroy();
        }
    }

    @Override
    public boolean containsInEditList(PhotoInfo photoInfo) {
        return mIndexEditList.contains(photoInfo);
    }

    @Override
    public void addIntoEditList(PhotoInfo photoInfo) {
        // No duplicate check here; the PhotoAdapter callers test containsInEditList first, so a
        // single remove clears a photo.
        mIndexEditList.add(photoInfo);
    }

    @Override
    public void removeFromEditList(PhotoInfo photoInfo) {
        // Lookup uses PhotoInfo equality, and only the first match is removed.
        if (mIndexEditList.indexOf(photoInfo) > -1) {
            mIndexEditList.remove(photoInfo);
        }
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return mIndexEditList;
    }

    @Override
    public boolean enableLongClick() {
        return mEnableLongClick;
    }

    @Override
    public boolean enableBrowse() {
        return mEnableBrowse;
    }

    /**
     * These setters change flags only and do not refresh the list.
     */
    public void enableBrowse(boolean enable) {
        mEnableBrowse = enable;
    }

    public void enableLongClick(boolean enable) {
        mEnableLongClick = enable;
    }

    /**
     * With this off, neither the single camera row nor the ads row at position 1 is produced.
     */
    public void enableCameraView(boolean enable) {
        mEnableCameraView = enable;
    }

    /**
     * Builds the ads object only when ads are on and there are rows, and forces the camera view
     * on, because only that branch of getItemViewType yields the ads row.
     */
    public void enableAds(boolean mEnableAds) {
        this.mEnableAds = mEnableAds;
        if (this.mEnableAds && !mData.isEmpty()) {
            enableCameraView(true);
            mGalleryFirstItemAds = new GalleryFirstItemAds(mActivity);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Camera and ads rows inflate the same layout; any type not matched, including PHOTOS,
        // gets a photo row holder.
        return i == GALLERY_VIEW_TYPE_SINGLE_CAMERA ? new SingleCameraViewHolder(mContext, LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.item_gallery_ads_recyclerview, viewGroup, false)) : i == GALLERY_VIEW_TYPE_ADS ? new AdsViewHolder(mContext, LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.item_gallery_ads_recyclerview, viewGroup, false)) : i == GALLERY_VIEW_TYPE_DATE ? new DateViewHolder(LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.item_gallery_date_text, viewGroup, false)) : new PhotoParentLayoutViewHolder(mActivity.getApplicationContext(), LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.item_gallery_photo_recyclerview, viewGroup, false));
    }

    @Override
    public int getItemViewType(int i) {
        if (!mEnableCameraView) {
            return GalleryUtil.IsPhotoDateInfoLine(mData.get(i)) ? GALLERY_VIEW_TYPE_DATE : GALLERY_VIEW_TYPE_PHOTOS;
        } else if (mData.isEmpty()) {
            // With camera view on and no rows, getItemCount is 1 and this row is the camera row.
            return GALLERY_VIEW_TYPE_SINGLE_CAMERA;
        } else {
            // With rows present, position 1 is the ads row whatever it holds. Example: rows [date,
            // photos, date, photos] give DATE, ADS, DATE, PHOTOS.
            return i == 1 ? GALLERY_VIEW_TYPE_ADS : GalleryUtil.IsPhotoDateInfoLine(mData.get(i)) ? GALLERY_VIEW_TYPE_DATE : GALLERY_VIEW_TYPE_PHOTOS;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Null only for the camera row case, where getItemCount is 1 but mData is empty.
        ArrayList<PhotoInfo> arrayList = mData.isEmpty() ? null : mData.get(i);
        if (viewHolder instanceof AdsViewHolder) {
            AdsViewHolder adsViewHolder = (AdsViewHolder) viewHolder;
            if (arrayList != null) {
                // A recycled holder keeps its nested adapter and only swaps the list, so a
                // PhotoAdapter is created once per holder.
                if (adsViewHolder.rv_photo.getAdapter() != null) {
                    ((PhotoAdapter) adsViewHolder.rv_photo.getAdapter()).updateImg(arrayList);
                } else {
                    adsViewHolder.rv_photo.setAdapter(new PhotoAdapter(mActivity, this, itemWidth, arrayList));
                }
            }
            // The container is cleared first so the ads view is attached only once per bind.
            if (mEnableAds && mGalleryFirstItemAds != null) {
                adsViewHolder.mAdsContainer.removeAllViews();
                adsViewHolder.mAdsContainer.addView(mGalleryFirstItemAds.getAdsView());
            }
            adsViewHolder.mGoToCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ToCameraEvent());
                }
            });
        } else if (viewHolder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
            if (dateViewHolder.tv_date != null && arrayList != null) {
                // date_added is taken as seconds and multiplied by 1000 to get milliseconds; the
                // header uses the row's first entry.
                dateViewHolder.tv_date.setText(GalleryUtil.getInstance(mActivity).getDateStrFromTime(arrayList.get(0).date_added * 1000L));
            }
        } else {
            PhotoParentLayoutViewHolder photoParentLayoutViewHolder = (PhotoParentLayoutViewHolder) viewHolder;
            if (arrayList != null) {
                if (photoParentLayoutViewHolder.rv_photo.getAdapter() != null) {
                    ((PhotoAdapter) photoParentLayoutViewHolder.rv_photo.getAdapter()).updateImg(arrayList);
                    return;
                }
                photoParentLayoutViewHolder.rv_photo.setAdapter(new PhotoAdapter(mActivity, this, itemWidth, arrayList));
            }
        }
    }

    /**
     * Maps selected photos to their _data paths, returning null instead of an empty list when
     * nothing is selected.
     */
    private List<String> getEditList(List<PhotoInfo> list) {
        List<String> arrayList = new ArrayList<>();
        for (PhotoInfo photoInfo : list) {
            arrayList.add(photoInfo._data);
        }
        return arrayList.isEmpty() ? null : arrayList;
    }

    public void clickDeleteBtn() {
        // Outside SINGLE the selected paths are posted, and the bucket is rebuilt locally from the
        // unselected photos so the list updates at once.
        if (!isNormalMode()) {
            EventBus.getDefault().post(new DeleteImageEvent(getEditList(mIndexEditList)));
            //update data here.
            List<PhotoInfo> _photoInfoList = new ArrayList<>();
            BucketInfo newBucketInfo = new BucketInfo();
            newBucketInfo.bucket_id = mBucketInfo.bucket_id;
            newBucketInfo.bucket_display_name = mBucketInfo.bucket_display_name;
            newBucketInfo.thumb_data = mBucketInfo.thumb_data;

            // Keeps the original order; each contains scans the whole edit list using PhotoInfo
            // equality.
            for (int i = 0, len = mBucketInfo.innerItem.size(); i < len; ++i) {
                if (!mIndexEditList.contains(mBucketInfo.innerItem.get(i))) {
                    _photoInfoList.add(mBucketInfo.innerItem.get(i));
                }
            }

            newBucketInfo.count = _photoInfoList.size();
            newBucketInfo.innerItem = _photoInfoList;

            //update UI
            UpdateDataImageList(GalleryUtil.SplitPhotoInfoListByDate(_photoInfoList), newBucketInfo);
            // Cleared only after the filter above, which reads it.
            mIndexEditList.clear();
        }
        // Runs in every case: from SINGLE a press only enters EDIT with no delete, and from EDIT
        // it returns to SINGLE after deleting.
        changeMode();
    }

    /**
     * Returns false without refreshing when the style is unchanged; switching to SINGLE drops the
     * selection.
     */
    public boolean changeMode(Style style) {
        if (mStyle == style) {
            return false;
        }
        mStyle = style;
        if (isNormalMode()) {
            mIndexEditList.clear();
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public boolean changeMode() {
        if (isNormalMode()) {
            mStyle = Style.EDIT;
        } else if (mStyle == Style.EDIT) {
            mStyle = Style.SINGLE;
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public Style getStyle() {
        return mStyle;
    }

    @Override
    public boolean isNormalMode() {
        return mStyle == Style.SINGLE;
    }

    @Override
    public int getItemCount() {
        // With camera view off, an empty bucket shows no rows at all.
        return mEnableCameraView && mData.isEmpty() ? 1 : mData.size();
    }

    /**
     * Rebinding every row calls updateImg on each nested grid, which then redraws in the new
     * style.
     */
    private void notifyVisibileItems() {
        mRecyclerView.requestLayout();
        notifyDataSetChanged();
    }

    public void UpdateDataImageList(ArrayList<ArrayList<PhotoInfo>> arrayLists, BucketInfo bucketInfo) {
        UpdateDataImageList(arrayLists, bucketInfo, false);
    }

    /**
     * Replaces rows and bucket, posts the empty-state event and refreshes, but leaves the edit
     * list untouched.
     */
    public void UpdateDataImageList(ArrayList<ArrayList<PhotoInfo>> arrayLists, BucketInfo bucketInfo, boolean z) {
        mData.clear();
        mBucketInfo = bucketInfo;
        mData = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(arrayLists);
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));
        notifyDataSetChanged();
    }

    /**
     * Negative positions are treated as 0; returns null when there are no rows or i is past the
     * end.
     */
    public String getDateTime(int i) {
        String str = null;
        if (i < 0) {
            i = 0;
        }
        if (mData.size() > i) {
            if (i >= 0) {
                ArrayList<PhotoInfo> arrayList = mData.get(i);
                str = GalleryUtil.getInstance(mActivity).getDateStrFromTime(arrayList.get(0).date_added * 1000L);
            }
        }
        return str;
    }
}
