/*
 * Takes the host activity, the picked photos and the gallery buckets through chained setters
 * before its view exists. It then fetches templates for the photo count and decodes the photos off
 * the UI thread. Once they are decoded, the template list is bound, and selecting its first item
 * lays the photos into the CollageView. mBitmaps holds one decoded photo per cell, and cell swaps,
 * gallery picks and filter results all change it in step with the view. mStatusChanged marks
 * unsaved edits and is cleared by a successful save. EventBus delivers gallery picks here between
 * onCreate and onDestroy.
 */
package com.evvemex.facecam.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.TemplateCollageFactory;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageView;
import com.cydelor.gallery.collage.BounderTextView;
import com.cydelor.gallery.collage.CollageListView;
import com.evvemex.facecam.BaseFragment;
import com.evvemex.facecam.GalleryCollageActivity;
import com.evvemex.facecam.R;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.Filter;
import com.melmemex.gallery.GalleryLayout;
import com.melmemex.gallery.GalleryUtil.BucketInfo;
import com.melmemex.gallery.GalleryUtil.PhotoInfo;
import com.melmemex.gallery.Style;
import com.melmemex.gallery.messageevent.PhotoEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The collage screen of GalleryCollageActivity: lays the picked photos into a template from
 * assets, lets the user choose another template, the border width, rotate a cell, exchange a
 * cell's photo for another from the gallery, and hands the composed picture to the activity to
 * save or share.
 */
public class CollageFragment extends BaseFragment implements View.OnClickListener,
        CollageView.CellListener, CollageListItemView.OnCollageClickListener,
        BounderTextView.BoundTextViewListener {

    /** The longest side a photo is decoded at. */
    private static final int MAX_PHOTO_SIDE = 1024;

    /**
     * Implemented by the host activity. The fragment uses it to show or hide the cell pop window,
     * to ask for a save or share, and to run the photo loading in the background.
     */
    public interface CollageFragmentListener {
        void onCollagePopWindow(int visibility, RectF rectf);

        void onSaveBmp(boolean bShareActivity, boolean bSave);

        void startBackRunnable(Runnable runnable);

        Object getObject(Object... args);

        void clearAdView();
    }

    /** True once the user changed the collage since it was shown or saved. */
    public boolean mStatusChanged = false;

    /**
     * Set through setActivity. Background results are dropped while this is null.
     */
    private Activity mActivity = null;
    private CollageFragmentListener mListener = null;
    private List<PhotoInfo> mPhotoInfos = new ArrayList<PhotoInfo>();
    private List<BucketInfo> mBucketInfos = null;
    /**
     * The gallery bucket the exchange gallery opens on; it follows the last folder the user
     * picked.
     */
    private int mBucketId = 0;

    private CollageView mCollageView = null;
    private CollageListView mCollageListView = null;
    private BounderTextView mBounderView = null;
    private GalleryLayout mGalleryLayout = null;

    private List<TemplateCollage> mTemplates = null;
    private TemplateCollage mTemplate = null;
    /**
     * Decoded photos in pick order; entry i is the photo of cell i. It stays null until loading
     * ends, and most actions return early until then.
     */
    private Bitmap[] mBitmaps = null;
    /**
     * The last cell the user selected, or -1 when none is selected; exchanging a photo and
     * filtering act on it.
     */
    private int mCellIndex = -1;
    /**
     * The border index from the bounder view, reapplied whenever the template changes.
     */
    private int mBounder = 1;
    private Filter mFilter = null;

    /**
     * Call this before the view is created. The listener is only set when the activity implements
     * CollageFragmentListener; otherwise it stays null and every host callback is skipped.
     */
    public CollageFragment setActivity(Activity activity) {
        mActivity = activity;
        if (activity instanceof CollageFragmentListener) {
            mListener = (CollageFragmentListener) activity;
        }
        return this;
    }

    public CollageFragment addPhotoInfos(List<PhotoInfo> photoInfos) {
        // A copy, so later changes to the caller's list don't change the collage. It must be set
        // before onCreateView, because the templates are chosen by its size.
        mPhotoInfos = new ArrayList<PhotoInfo>(photoInfos);
        return this;
    }

    public CollageFragment addBucketInfos(List<BucketInfo> bucketInfos) {
        mBucketInfos = bucketInfos;
        return this;
    }

    public CollageFragment addBucketId(int bucketId) {
        mBucketId = bucketId;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so PhotoEvent and BucketInfo events reach
        // the fragment for its whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_collage, container, false);
        mView.findViewById(R.id.iv_collage_back).setOnClickListener(this);
        mView.findViewById(R.id.tv_collage_save).setOnClickListener(this);
        mView.findViewById(R.id.tv_collage_share).setOnClickListener(this);
        mCollageView = (CollageView) mView.findViewById(R.id.collage_view);
        mCollageView.setOnCellListener(this);
        mBounderView = (BounderTextView) mView.findViewById(R.id.tv_collage_bounder);
        mBounderView.setListener(this);
        mCollageListView = (CollageListView) mView.findViewById(R.id.collage_list);
        mCollageListView.setListener(this);
        mGalleryLayout = (GalleryLayout) mView.findViewById(R.id.layout_collage_gallery);
        // Long click and browsing are off, so a tap in the gallery only picks a photo. The gallery
        // starts hidden and opens only to exchange a cell's photo.
        mGalleryLayout.enableLongClick(false);
        mGalleryLayout.enableBrowse(false);
        mGalleryLayout.setVisibility(View.GONE);

        mTemplates = TemplateCollageFactory.getTemplateCollages(mView.getContext().getApplicationContext(),
                mPhotoInfos.size());
        loadPhotos();
        return mView;
    }

    /** Decodes the picked photos in the background, then lays them into the first template. */
    private void loadPhotos() {
        // A snapshot, so the background thread reads a fixed list even if addPhotoInfos runs
        // again.
        final List<PhotoInfo> photos = new ArrayList<PhotoInfo>(mPhotoInfos);
        Runnable load = new Runnable() {
            @Override
            public void run() {
                final Bitmap[] bitmaps = new Bitmap[photos.size()];
                for (int i = 0; i < bitmaps.length; i++) {
                    // A photo that can't be decoded leaves a null entry in the array.
                    bitmaps[i] = decodePhoto(photos.get(i)._data);
                }
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the UI thread, so the UI-thread code that reads mBitmaps
                        // never sees a half-filled array.
                        mBitmaps = bitmaps;
                        if (mCollageListView != null) {
                            // Binding the selected item selects its template (onNormalClick).
                            mCollageListView.updateData(mTemplates, 0);
                        }
                    }
                });
            }
        };
        // The host runs the load when it can; without a host listener, a plain thread does it.
        if (mListener != null) {
            mListener.startBackRunnable(load);
        } else {
            new Thread(load, "collageLoad").start();
        }
    }

    /**
     * Decodes in two passes: bounds only, then pixels at a power-of-two sample. The sample doubles
     * while halving once more would still leave a side of at least 1024. For 4000x3000, sample 1
     * gives 4000/2 = 2000 >= 1024, so the sample becomes 2; then 4000/4 = 1000 and 3000/4 = 750,
     * so the loop stops and the photo decodes at 2000x1500. An unreadable file stops the loop at
     * once, and the second decode returns null.
     */
    static Bitmap decodePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_PHOTO_SIDE || options.outHeight / (sample * 2) >= MAX_PHOTO_SIDE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the second decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onNormalClick(TemplateCollage item, CollageListItemView v, int position) {
        // Clicks that come before the photos are loaded are ignored.
        if (mCollageView == null || mBitmaps == null || item == null) {
            return;
        }
        // Only a template the view accepts takes effect. The first accepted one is the initial
        // layout from loadPhotos, so only later switches count as changes.
        if (mCollageView.setCollage(item)) {
            if (mTemplate != null) {
                mStatusChanged = true;
            }
            mTemplate = item;
            // Images and border are reapplied to the new layout. The selection is reset because
            // cell indexes refer to the old layout.
            mCollageView.setImage(mBitmaps);
            mCollageView.setBounder(mBounder);
            mCellIndex = -1;
        }
    }

    @Override
    public void unLockResource(ResourceInfo resInfo, OnBoolResultListener listener) {
        // Only the templates that ship with the app are listed here, none of them locked.
        if (listener != null) {
            // Answers false at once.
            listener.onResultAttached(false);
        }
    }

    @Override
    public void onBoundIndexListen(int index) {
        // Remembered so the next template gets the same border.
        mBounder = index;
        mCollageView.setBounder(index);
        mStatusChanged = true;
    }

    @Override
    public void onCellIndexListen(int index) {
        // A -1 from the view is ignored, so the last selected cell stays the target for exchange
        // and filtering.
        if (index != -1) {
            mCellIndex = index;
        }
    }

    @Override
    public void onCellOptionListen(boolean isOneType, RectF tRegion) {
        if (mListener != null) {
            // The pop window is shown only for isOneType with a region; otherwise it is hidden,
            // and toScreen turns a null region into null.
            mListener.onCollagePopWindow(isOneType && tRegion != null ? View.VISIBLE : View.GONE, toScreen(tRegion));
        }
    }

    /** The cell's region in the collage view, moved into the activity's content. */
    private RectF toScreen(RectF region) {
        if (region == null) {
            return null;
        }
        // The view's top-left in the window offsets the region. For a view at (0, 200), region
        // (10, 20, 110, 120) becomes (10, 220, 110, 320).
        int[] location = new int[2];
        mCollageView.getLocationInWindow(location);
        RectF rect = new RectF(region);
        rect.offset(location[0], location[1]);
        return rect;
    }

    @Override
    public void onStatusChanged(boolean showFloatView) {
        mStatusChanged = true;
    }

    @Override
    public void onCellExChange(int formIndex, int toIndex) {
        // Swaps the entries so mBitmaps stays in step with the cells the view just exchanged. If
        // an index is out of range the swap is skipped, but the change is still marked.
        if (mBitmaps != null && formIndex < mBitmaps.length && toIndex < mBitmaps.length) {
            Bitmap from = mBitmaps[formIndex];
            mBitmaps[formIndex] = mBitmaps[toIndex];
            mBitmaps[toIndex] = from;
        }
        mStatusChanged = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collage_back:
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
                break;
            case R.id.tv_collage_save:
                // Ends any touch and closes the pop window before the host composes the picture.
                ensureCellSelect();
                if (mListener != null) {
                    // Save passes (false, true); share below passes (true, true).
                    mListener.onSaveBmp(false, true);
                }
                break;
            case R.id.tv_collage_share:
                ensureCellSelect();
                if (mListener != null) {
                    mListener.onSaveBmp(true, true);
                }
                break;
            default:
                break;
        }
    }

    /** Ends any touch on a cell and closes the cell's pop window. */
    public void ensureCellSelect() {
        if (mCollageView != null) {
            mCollageView.onUp();
        }
    }

    /** True while the gallery to exchange a cell's photo is showing. */
    public boolean isPhotoFolderType() {
        return mGalleryLayout != null && mGalleryLayout.getVisibility() == View.VISIBLE;
    }

    /** Goes back from the folder list to the photos, or from the photos to the collage. */
    public void onGalleryBackPressed() {
        if (mGalleryLayout == null) {
            return;
        }
        // In the folder list, back reopens the photos of the current bucket; in the photo grid, it
        // hides the gallery and shows the collage again.
        if (mGalleryLayout.getType() == GalleryLayout.TYPE_PHOTO_FOLDER) {
            mGalleryLayout.updateData(Style.SINGLE, findBucket(mBucketId), mActivity);
        } else {
            mGalleryLayout.setVisibility(View.GONE);
        }
    }

    public void showBackDialog() {
        if (mActivity == null) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.collage_back_dialog_message)
                .setPositiveButton(R.string.collage_back_dialog_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared first, so the collage counts as unchanged when the back press
                        // that follows is handled.
                        mStatusChanged = false;
                        mActivity.onBackPressed();
                    }
                })
                .setNegativeButton(R.string.collage_back_dialog_stay, null)
                .show();
    }

    /** Opens the gallery to pick a photo for the selected cell. */
    public void onClickExChangePhoto() {
        // Needs a selected cell, because the picked photo replaces that cell's photo.
        if (mCellIndex < 0 || mGalleryLayout == null) {
            return;
        }
        if (mListener != null) {
            // Closes the cell's pop window before the gallery covers the collage.
            mListener.onCollagePopWindow(View.GONE, null);
        }
        mGalleryLayout.setVisibility(View.VISIBLE);
        mGalleryLayout.updateData(Style.SINGLE, findBucket(mBucketId), mActivity);
    }

    public void onClickRotate() {
        // Rotates the selected cell by 90 degrees; the change is marked only when the view applies
        // it.
        if (mCollageView != null && mCollageView.setRotate(90)) {
            mStatusChanged = true;
        }
    }

    /**
     * Returns the matching bucket, or a new empty BucketInfo when the list is missing or has no
     * match, so callers never get null.
     */
    private BucketInfo findBucket(int bucketId) {
        if (mBucketInfos != null) {
            for (BucketInfo info : mBucketInfos) {
                if (info.bucket_id == bucketId) {
                    return info;
                }
            }
        }
        return new BucketInfo();
    }

    /** A photo picked in the exchange gallery replaces the selected cell's photo. */
    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        // Events are ignored unless the exchange gallery is visible, a cell is selected and the
        // photos are loaded, so picks meant for other screens don't touch the collage.
        if (!isPhotoFolderType() || event.getPhotoInfo() == null || mCellIndex < 0
                || mBitmaps == null) {
            return;
        }
        // Decoded on the thread the event is posted from, as with the plain @Subscribe mode; a
        // failed decode leaves the cell as it was.
        Bitmap bitmap = decodePhoto(event.getPhotoInfo()._data);
        if (bitmap == null) {
            return;
        }
        // The array is only written within range, but the view is told about the new photo either
        // way.
        if (mCellIndex < mBitmaps.length) {
            mBitmaps[mCellIndex] = bitmap;
        }
        mCollageView.setImage(bitmap, mCellIndex);
        // Hiding the gallery ends the exchange, so later photo events are ignored.
        mGalleryLayout.setVisibility(View.GONE);
        mStatusChanged = true;
    }

    @Subscribe
    public void onPhotoFolderClick(BucketInfo bucketInfo) {
        if (isPhotoFolderType()) {
            // The bucket is remembered so back from the folder list and the next exchange open it
            // again.
            mBucketId = bucketInfo.bucket_id;
            mGalleryLayout.updateData(Style.SINGLE, bucketInfo, mActivity);
        }
    }

    /** The composed collage, or null when it has no template yet. */
    public Bitmap saveBmp() {
        // Null until a template has been applied.
        if (mCollageView == null || mTemplate == null) {
            return null;
        }
        Bitmap bitmap = mCollageView.save();
        if (bitmap != null) {
            // Only a successful compose clears the unsaved flag.
            mStatusChanged = false;
        }
        return bitmap;
    }

    public void showSaveToast(boolean success) {
        if (mActivity != null) {
            Toast.makeText(mActivity, success ? R.string.collage_save_success : R.string.collage_save_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public Filter getFilter() {
        return mFilter;
    }

    /** The photo of the selected cell, to be filtered. */
    public Bitmap getInFilterImage() {
        // Null when nothing is selected, the photos aren't loaded or the index is past the array.
        if (mBitmaps == null || mCellIndex < 0 || mCellIndex >= mBitmaps.length) {
            return null;
        }
        return mBitmaps[mCellIndex];
    }

    /** Called from the GL thread with the filtered photo of the selected cell. */
    public void setOutFilterImage(final Bitmap bitmap, final Filter filter) {
        if (mActivity == null || bitmap == null) {
            return;
        }
        // Applied on the UI thread, where the selection and the array are checked again, because
        // they may change before the runnable runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCellIndex < 0 || mBitmaps == null || mCellIndex >= mBitmaps.length) {
                    return;
                }
                mFilter = filter;
                mBitmaps[mCellIndex] = bitmap;
                mCollageView.setImage(bitmap, mCellIndex);
                mStatusChanged = true;
            }
        });
    }

    /** The collage screen shows no ads. */
    public void clearAdView() {
    }

    @Override
    public void onDestroyView() {
        // The child views are released here, while the fragment itself stays registered until
        // onDestroy.
        if (mCollageView != null) {
            mCollageView.onDestroy();
        }
        if (mCollageListView != null) {
            mCollageListView.onDetach();
        }
        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        // The gallery under the collage answers photo events again.
        if (mActivity instanceof GalleryCollageActivity) {
            ((GalleryCollageActivity) mActivity).mIsGalleryFragmentReceiveEvent = true;
        }
        super.onDestroy();
    }
}
