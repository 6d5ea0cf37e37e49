/*
 * Drives the photo-picking screen for a collage: it shows one media bucket as a grid, a folder
 * list, or a full-size pager, and builds the list of chosen photos. Bucket data comes from
 * GalleryUtil.getPhotos, either on a worker thread in showPhoto or on the calling thread in
 * refreshPhotoList. Results are posted back to the UI thread. Selection changes arrive as EventBus
 * events (PhotoEvent, BucketInfo, BrowseEvent, EnsureDataValideEvent) and update mListPhotos, the
 * bottom strip and the count badge. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy, and it expects setActivity and an attached GalleryFragmentListener
 * before its view is built.
 */
package com.evvemex.facecam.collage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseFragment;
import com.evvemex.facecam.GalleryCollageActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.giftbox.InterstitialGiftBox;
import com.melmemex.ads.CollageGalleryTopBannerAds;
import com.melmemex.gallery.GalleryLayout;
import com.melmemex.gallery.GalleryUtil;
import com.melmemex.gallery.GalleryUtil.BucketInfo;
import com.melmemex.gallery.GalleryUtil.PhotoInfo;
import com.melmemex.gallery.Style;
import com.melmemex.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melmemex.gallery.imgbrowse.TouchViewPager;
import com.melmemex.gallery.messageevent.BrowseEvent;
import com.melmemex.gallery.messageevent.EnsureDataValideEvent;
import com.melmemex.gallery.messageevent.PhotoEvent;
import com.melmemex.gallery.widget.GalleryDelLayout;
import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.onevent.OnEvent_2_17;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.ToastUtil;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryFragment extends BaseFragment implements
        OnPageChangeListener, OnClickListener {
    /** Log tag. */
    private static final String TAG = GalleryFragment.class.getName();
    /**
     * Style passed with every grid update and with the PhotoEvent built by the pager's add button;
     * it stays MULTI in this class.
     */
    private Style mStyle = Style.MULTI;
    private Context mContext = null;
    /**
     * Photos of the bucket currently shown in the pager, set by setViewPageDate; the pager
     * callbacks read its size.
     */
    private List<PhotoInfo> mImgList = null;
    /**
     * Set only through setActivity; the event handlers cast it to GalleryCollageActivity, and
     * initAds runs only when it is non-null.
     */
    private Activity mActivity;

    private RelativeLayout mNullDataLayout;
    /**
     * mListBuckets : all photo buckets
     */
    private List<BucketInfo> mListBuckets = null;
    /**
     * Photos chosen so far, in the order they were picked; this list is handed to
     * onBtnCollageClick and shown in the bottom strip.
     */
    public List<PhotoInfo> mListPhotos = new ArrayList<PhotoInfo>();
    private String mBucketName = "Camera";

    private TextView mTvSelecNum = null, mTvCollageBtn = null;
    private TextView mTvSelecNumLint = null;
    private GalleryLayout mGalleryLayout = null;
    private GalleryDelLayout mGalleryDelLayout = null;
    private GalleryFragmentListener mGalleryFragmentListener = null;
    /**
     * 1 while the photo grid is the current view and 2 after showPhotoFolder has shown the folder
     * list; the bucket button and onGalleryBackPressed switch on it.
     */
    private int BTN_STATE = 1;
    private int mBucketId = 0;
    private Handler mHandler = new Handler();
    
    /**
     * Cap on the selection when no per-template limit is active.
     */
    private int mPhotoMaxNumber = 9;

    /**
     * When true, the collage button is enabled only when the selection size equals
     * mLimitPhotoNumber exactly, and adding stops at that number.
     */
    private boolean mBooleanLimitSinglePhotoNumber = false;
    private int mLimitPhotoNumber = 0;
    private String mSelectCuteTemplateName = null;
    private LinearLayout mViewPageLi = null;
    private TouchViewPager mEnlargePage = null;
    private TextView mTvAddYes = null;
    private TextView mTvTopPhotoPosition = null;
    private int mCurrIndex = 0;
    /**
     * Previous pager scroll state, kept so that onPageScrollStateChanged can spot a drag (1)
     * ending in idle (0).
     */
    private int preState = 0;
    private int scrolledPosition = -1;
    
    private CollageGalleryTopBannerAds mCollageGalleryTopBannerAds;
    public InterstitialGiftBox mGiftBox;

    public GalleryFragment() {
    }

    /**
     * Hides the gift-box icon and empties and hides the top banner container; it does nothing
     * before onCreateView has set mView.
     */
    public void clearAdView() {
        if (mView != null) {
            mView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            RelativeLayout top_RelativeLayout = (RelativeLayout) mView.findViewById(R.id.top_banner_50);
            top_RelativeLayout.removeAllViews();
            top_RelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before the view exists, so handlers that touch views rely on events
        // being posted only after onCreateView.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater
                .inflate(R.layout.fragment_gallery, container, false);

        mTvSelecNumLint = (TextView) mView.findViewById(R.id.two_btn_left);
        mTvSelecNum = (TextView) mView.findViewById(R.id.tv_select_num);
        ImageView bucketBtn = ((ImageView) mView
                .findViewById(R.id.top_other_bucket));
        bucketBtn.setOnClickListener(this);

        ((ImageView) mView.findViewById(R.id.iv_topbar_left)).setOnClickListener(this);

        mTvCollageBtn = ((TextView) mView.findViewById(R.id.two_btn_right));
        mTvCollageBtn.setEnabled(false);
        mTvCollageBtn.setOnClickListener(this);

        mGalleryLayout = (GalleryLayout) mView
                .findViewById(R.id.layout_content_gallery);
        mGalleryLayout.enableCameraView(false);
        mGalleryDelLayout = (GalleryDelLayout) mView
                .findViewById(R.id.layout_bottom_del_gallery);
        mGalleryDelLayout.setLayoutParams();
        // mGalleryFragmentListener must already be set by onAttach, because the host is asked for
        // the starting bucket here.
        mBucketId = mGalleryFragmentListener.getDefaultBucketId();
        mNullDataLayout = (RelativeLayout) mView.findViewById(R.id.null_data_rl);

        mTvTopPhotoPosition = (TextView) mView.findViewById(R.id.enlarge_image_position_collage);
        mViewPageLi = (LinearLayout) mView.findViewById(R.id.viewpage_li);
        // The pager layout is inflated into mViewPageLi, so the pager and its add button are
        // looked up inside that container.
        View.inflate(getContext(),
                R.layout.collage_browimage_layout, mViewPageLi);
        mEnlargePage = (TouchViewPager) mViewPageLi.findViewById(R.id.viewpage);
        mEnlargePage.setOnPageChangeListener(this);
        mTvAddYes = (TextView) mViewPageLi.findViewById(R.id.text_yes);
        mTvAddYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Adds the photo now shown in the pager by sending it through the same path as a
                // tap in the grid, so the limit and cap checks still apply.
                if (mImgList != null && !mImgList.isEmpty()) {
                    if (mCurrIndex >= 0 && mCurrIndex < mImgList.size()) {
                        PhotoInfo photoInfo = mImgList.get(mCurrIndex);
                        PhotoEvent photoEvent = new PhotoEvent(mStyle, photoInfo);
                        onPhotoEvent(photoEvent);
                    }
                }
            }
        });
        
        // Ads are built only when setActivity ran before the view was created.
        if(mActivity != null) {
            initAds();
        }         
        
        if(getContext() != null) {
            OnEventChangedOnCreate2OnResume.onEvent("ad_collage_gallery_pv", "ad_network_state", 
                    NetworkUtil.isNetworkAvailable(getContext()) ? "on" : "off");
        }
        
        // The limit hint is written only here, so a limit set after the view exists shows in the
        // hint text only when the view is created again.
        if(mBooleanLimitSinglePhotoNumber){
            String hint = String.format(getResources().getString(R.string.gallery_select_number_lint), String.valueOf(mLimitPhotoNumber));
            mTvSelecNumLint.setText(hint);
        }

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof GalleryFragmentListener) {
            mGalleryFragmentListener = (GalleryFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        try{
            mGalleryLayout.onDetach();
        } catch(NullPointerException e) {
        } catch(Exception e ) {
        } 
        super.onDetach();
    }

    /**
     * Host callbacks: refreshed bucket lists, the start-collage tap with the selection, the
     * starting bucket id, and whether a permission request is running (onResume skips its refresh
     * while one is).
     */
    public interface GalleryFragmentListener {
        public void onGalleryDataRefresh(List<BucketInfo> infos);

        public void onBtnCollageClick(List<PhotoInfo> listPhotos);

        public int getDefaultBucketId();

        public boolean isRunningRequestPermission();

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag (state 1) settling to idle (0) while still on the first or last page means the
        // user pushed past an end, so a toast is shown for either end.
        if (preState == 1 && state == 0) {
            if (scrolledPosition == 0) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.browse_img_last),
                        Toast.LENGTH_SHORT).show();
            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.browse_img_last),
                        Toast.LENGTH_SHORT).show();
            }

        }
        preState = state;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates the position label from mCurrIndex; for example mCurrIndex 0 in a 12-photo
        // bucket shows "1/12".
        scrolledPosition = position;
        mTvTopPhotoPosition.setText(mCurrIndex + 1 + "/" + mImgList.size());
    }

    @Override
    public void onPageSelected(int position) {
        mCurrIndex = position;
        Log.e("mCurrIndex", "mCurrIndex=" + mCurrIndex);
    }

    /**
     * Returns true when it consumed the back press: it first closes the pager and shows the grid
     * again, then leaves the folder list (BTN_STATE 2) by reloading the current bucket.
     */
    public boolean onGalleryBackPressed() {
        boolean res = false;
        if (null != mViewPageLi && mViewPageLi.getVisibility() == View.VISIBLE) {
            res = true;
            mGalleryLayout.setVisibility(View.VISIBLE);
            mViewPageLi.setVisibility(View.GONE);
            mTvTopPhotoPosition.setVisibility(View.GONE);
        } else if (BTN_STATE == 2) {
            showPhoto(mBucketId);
            res =  true;
        }
        return res;
    }
    
    /**
     * Same steps as onGalleryBackPressed, but it tells whether the folder list is showing by
     * asking the gallery layout for type 2 instead of reading BTN_STATE.
     */
    public boolean onBackPressed() {
        boolean res = false;
        if (mViewPageLi != null && mViewPageLi.getVisibility() == View.VISIBLE) {
            res = true;
            mGalleryLayout.setVisibility(View.VISIBLE);
            mViewPageLi.setVisibility(View.GONE);
            mTvTopPhotoPosition.setVisibility(View.GONE);
        } else if (mGalleryLayout != null && mGalleryLayout.getType() == 2) {
            showPhoto(mBucketId);
            res =  true;
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left:
                // The top-left arrow first undoes a pager or folder view; only when nothing was
                // undone does it pass the back press to the activity.
                if(!onBackPressed()) {
                    getActivity().onBackPressed();
                    OnEvent_2_17.onEvent(mContext, "collage_selectpage_back_click");
                }

                break;
            case R.id.two_btn_right:
                // This branch also guards the case where the button is tapped with an empty
                // selection.
                if (mListPhotos.size() == 0) {
                    ToastUtil.showShortToast(mContext,
                            "must be > 0 pictures !");
                } else {
                    // Shows the grid for the current bucket again before handing the selection to
                    // the host.
                    showPhoto(mBucketId);
                    mGalleryFragmentListener.onBtnCollageClick(mListPhotos);
                    OnEvent_2_17.onEvent(mContext, "collage_selectpage_start_click");
                }
                break;
            case R.id.top_other_bucket:
                OnEvent_2_17.onEvent(mContext, "collage_selectpage_file_click");
                // Closes the pager first so that the grid or folder list is the one visible.
                if (null != mViewPageLi && mViewPageLi.getVisibility() == View.VISIBLE) {
                    mGalleryLayout.setVisibility(View.VISIBLE);
                    mViewPageLi.setVisibility(View.GONE);
                    mTvTopPhotoPosition.setVisibility(View.GONE);
                }
                // Toggles between the views: from the grid (1) it opens the folder list if buckets
                // are loaded, and from the folder list (2) it returns to the current bucket's
                // grid.
                switch (BTN_STATE) {
                    case 1:
                        if (null != mListBuckets) {
                            showPhotoFolder(mListBuckets);
                        }
                        break;
                    case 2:
                        showPhoto(mBucketId);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Queries the buckets on a worker thread unless they are cached, then posts grid updates to
     * the UI thread. An unknown bucket id gives a grid update with a null bucket. BTN_STATE is
     * reset to 1 right away, before the thread finishes.
     */
    public void showPhoto(final int bucketId) {
        Thread showPhotoThread = new Thread(new Runnable() {
            private BucketInfo bucketInfo;

            @Override
            public void run() {
                try {
                    mListBuckets = (mListBuckets == null) ? GalleryUtil
                            .getPhotos(mContext.getContentResolver())
                            : mListBuckets;
                    boolean success = false;
                    // The first bucket whose id matches is used; the match is kept in a field of
                    // the Runnable so that the posted UI Runnable can read it.
                    for (BucketInfo i : mListBuckets) {
                        if (i.bucket_id == bucketId) {
                            bucketInfo = i;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mBucketId = bucketInfo.bucket_id;
                                    mBucketName = bucketInfo.bucket_display_name;
                                    setBucketBtnText(mBucketName);
                                    mGalleryLayout.setVisibility(View.VISIBLE);
                                    mViewPageLi.setVisibility(View.GONE);
                                    mTvTopPhotoPosition.setVisibility(View.GONE);
                                    mGalleryLayout.updateData(mStyle,
                                            bucketInfo, getActivity());
                                }
                            });
                            success = true;
                            break;
                        }
                    }
                    if (!success) {
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mGalleryLayout.setVisibility(View.VISIBLE);
                                        mViewPageLi.setVisibility(View.GONE);
                                        mTvTopPhotoPosition.setVisibility(View.GONE);
                                        mGalleryLayout.updateData(mStyle, null,
                                                getActivity());
                                    }
                                });
                    }
                    // The host receives the whole bucket list after every load, whether or not the
                    // requested bucket was found.
                    if (mGalleryFragmentListener != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mGalleryFragmentListener
                                        .onGalleryDataRefresh(mListBuckets);
                            }
                        });
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }, "showPhotoThread");
        showPhotoThread.start();
        BTN_STATE = 1;
    }

    public void refreshPhotoList() {
        refreshPhotoList(mBucketId);
    }

    /**
     * Runs the query on the calling thread, and only when the gallery layout reports type 1. After
     * each refresh it drops selected photos whose files no longer exist, then redraws the strip
     * and count.
     */
    private void refreshPhotoList(int mBucketId) {
        // Remembers the id so that a later showPhoto or back press returns to this bucket.
        this.mBucketId = mBucketId;
        if (mGalleryLayout.getType() == 1) {
            boolean success = false;
            mListBuckets = GalleryUtil
                    .getPhotos(mContext.getContentResolver());
            for (final BucketInfo bucketInfo : mListBuckets) {
                if (bucketInfo.bucket_id == this.mBucketId) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            GalleryFragment.this.mBucketId = bucketInfo.bucket_id;
                            mBucketName = bucketInfo.bucket_display_name;
                            setBucketBtnText(mBucketName);
                            mGalleryLayout.updateData(mStyle, bucketInfo,
                                    getActivity());
                        }
                    });
                    success = true;
                    break;
                }
            }
            if (!success) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mGalleryLayout
                                .updateData(mStyle, null, getActivity());
                    }
                });
            }
            if (mGalleryFragmentListener != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mGalleryFragmentListener
                                .onGalleryDataRefresh(mListBuckets);
                    }
                });
            }
            if(mGalleryDelLayout != null) {
	            if (mListPhotos!= null && mListPhotos.size() > 0) {
                    // Filters by File.exists on each photo's path; for example, three selected
                    // photos with one deleted on disk leave a two-item selection.
                    List<PhotoInfo> listexistPhotos = new ArrayList<PhotoInfo>();
	            	for (final PhotoInfo photoInfo : mListPhotos) {
	            		File file = new File(photoInfo._data);
	            		if(file.exists()) {
	            			listexistPhotos.add(photoInfo);
	            		}
	            	}
	            	mListPhotos.clear();
	            	// The filtered copy replaces the old list object, so callers holding the
	            	// previous list reference keep an empty list after the clear above.
	            	mListPhotos = listexistPhotos;
	            }
	            mGalleryDelLayout.updateData(mListPhotos);
            }
            refreshTvSelectNumber();
        }

    }

    /**
     * Turns on exact-count mode for a template: limitPhotoNumber(4, name) makes the collage button
     * need exactly four photos, and adding a fifth shows a toast.
     */
    public void limitPhotoNumber(int limitPhotoNumber, String themeName) {
        mBooleanLimitSinglePhotoNumber = true;
        mLimitPhotoNumber = limitPhotoNumber;
        mSelectCuteTemplateName = themeName ;
    }

    /**
     * Leaves exact-count mode and restores the default hint; it does nothing when no limit is
     * active.
     */
    public void cancelLimitPhotoNumbder() {
        if(mBooleanLimitSinglePhotoNumber) {
            mBooleanLimitSinglePhotoNumber = false;
            mLimitPhotoNumber = 0;
            mSelectCuteTemplateName = null;
            mTvSelecNumLint.setText(R.string.gallery_select_1_9);
        }
    }

    public boolean isLimitPhotoNumber(){
        return mBooleanLimitSinglePhotoNumber;
    }

    public int getLimitPhotoNumber() {
        return mLimitPhotoNumber;
    }

    public String getCuteTemplateName() {
        return mSelectCuteTemplateName;
    }

    private void setBucketBtnText(String name) {
    }

    /**
     * Shows the folder list only for a non-null list; only then does it mark BTN_STATE as 2.
     */
    private void showPhotoFolder(List<BucketInfo> list) {
        if (list != null) {
            mGalleryLayout.updateFolders(list);
            BTN_STATE = 2;
        }
    }

    /**
     * Hides the count badge at zero. The collage button needs the exact limit in limit mode; for
     * example, limit 3 with 2 selected leaves it disabled. Otherwise it needs at least one photo.
     */
    private void refreshTvSelectNumber() {
        int size = mListPhotos.size();
        if (mTvSelecNum != null) {
            mTvSelecNum.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
            mTvSelecNum.setText(size + "");
        }
        if (mBooleanLimitSinglePhotoNumber) {
            mTvCollageBtn.setEnabled(size == mLimitPhotoNumber ? true : false);
        } else {
            mTvCollageBtn.setEnabled(size > 0 ? true : false);
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(
            EnsureDataValideEvent ensureDataValideEvent) {
        // Shows the empty-state layout when the gallery reports that its data list is empty.
        mNullDataLayout
                .setVisibility(ensureDataValideEvent.mIsDataListEmpty == true ? View.VISIBLE
                        : View.GONE);
    }

    @Subscribe
    public void onPhotoEvent(PhotoEvent photoEvent) {
        // Every handler does nothing unless the host activity has turned on event delivery for
        // this fragment, and mActivity must be a GalleryCollageActivity for the cast.
        if(((GalleryCollageActivity)mActivity).mIsGalleryFragmentReceiveEvent){
            PhotoInfo info = photoEvent.getPhotoInfo();
        switch (photoEvent.getStyle()) {
            case MULTI:
                // The template limit is checked before the general cap of mPhotoMaxNumber. Its
                // toast reuses the cap message with every "9" replaced by the limit; with a limit
                // of 4 the message names 4.
                if(mBooleanLimitSinglePhotoNumber &&
                        mListPhotos.size() >= mLimitPhotoNumber) {
                    ToastUtil.showShortToast(mContext, getResources().getString(
                            R.string.gallery_limit_nine_pictures)
                            .replace("9",
                                    String.valueOf(mLimitPhotoNumber)));
                } else if (mListPhotos.size() >= mPhotoMaxNumber) {
                    ToastUtil.showShortToast(mContext,
                            R.string.gallery_limit_nine_pictures);
                } else {
                    mListPhotos.add(info);
                    if (mGalleryDelLayout != null) {
                        mGalleryDelLayout.updateData(mListPhotos);
                    }
                    refreshTvSelectNumber();
                }
                break;
            case DEL:
                // Removing a photo that was not selected still refreshes the grid and the count.
                if (mListPhotos.contains(info)) {
                    mListPhotos.remove(info);
                }
                if (mGalleryLayout != null) {
                    // The grid is redrawn so that its selected marks match the shortened list.
                    mGalleryLayout.notifyDataSetChanged(1);
                }
                refreshTvSelectNumber();
                break;
            default:
                break;
            }
        }

    }

    @Subscribe
    public void onPhotoFolderClick(BucketInfo bucketInfo) {
        if(((GalleryCollageActivity)mActivity).mIsGalleryFragmentReceiveEvent){
        showPhoto(bucketInfo.bucket_id);
        setBucketBtnText(bucketInfo.bucket_display_name);
        }
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent browseEvent) {
        if(((GalleryCollageActivity)mActivity).mIsGalleryFragmentReceiveEvent){
        PhotoInfo info = browseEvent.getPhotoInfo();
        mGalleryLayout.setVisibility(View.GONE);
        mViewPageLi.setVisibility(View.VISIBLE);
        setViewPageDate(info);
        }
    }

    /**
     * Looks up the bucket by the current mBucketId and, failing that, by the photo's own bucket
     * id. It then loads that bucket's photos into a new adapter and jumps to the photo's index.
     * When neither bucket is found, the pager keeps its previous adapter.
     */
    private void setViewPageDate(PhotoInfo info) {
        BucketInfo bucketInfo = findBucketInfoById(mBucketId);
        if (bucketInfo == null) {
            bucketInfo = findBucketInfoById(info._bucket_id);
        }

        if (null != bucketInfo) {
            mImgList = bucketInfo.innerItem;
            mCurrIndex = getPhotoIndexInBucket(bucketInfo, info);
            ImgViewPagerAdapter adapter = new ImgViewPagerAdapter(mContext,
                    mImgList);
            mEnlargePage.setAdapter(adapter);
            mEnlargePage.setCurrentItem(mCurrIndex);
            mTvTopPhotoPosition.setVisibility(View.VISIBLE);
            mTvTopPhotoPosition.setText(mCurrIndex + 1 + "/" + mImgList.size());
        }
    }

    /**
     * Linear search of the cached buckets; it returns null when nothing is cached or no id
     * matches.
     */
    private BucketInfo findBucketInfoById(int bucketId) {
        if (mListBuckets != null) {
            Iterator<GalleryUtil.BucketInfo> iterator = mListBuckets
                    .iterator();
            while (iterator.hasNext()) {
                BucketInfo bucketInfo = iterator.next();
                if (bucketInfo.bucket_id == bucketId) {
                    return bucketInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the photo's position in the bucket's list through indexOf, or -1 when the photo, the
     * bucket or its list is null or the photo is absent.
     */
    public int getPhotoIndexInBucket(BucketInfo bucketInfo, PhotoInfo info) {
        int index = -1;
        if (info != null && bucketInfo != null && bucketInfo != null) {
            if (bucketInfo.innerItem != null) {

                index = bucketInfo.innerItem.indexOf(info);
            }
        }
        return index;
    }

    @Override
    public void onResume() {
        super.onResume();
        OnEvent_2_20_B.onEventWithoutArgs(mContext, "collage_onresume");
        // The storage refresh is skipped while the host reports that a permission request is
        // running, and it runs only when PermissionUtil's request call returns true.
        if (mGalleryFragmentListener == null
                || !mGalleryFragmentListener.isRunningRequestPermission()) {
            if (PermissionUtil.requestExternalStoragePermission(getActivity())) {
                refreshPhotoList();
            }
        }
    }

    private void initAds(){
        // VIP users only get the gift-box icon hidden. Other users get the gift box created in a
        // Runnable posted to mHandler, while the top banner is created at once in the
        // top_banner_50 container.
        if(AppConfig.getInstance().isVipAds()){
            mView.findViewById(R.id.box_ad).setVisibility(View.GONE);
        } else {
            if(mHandler != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageview = (ImageView) mView.findViewById(R.id.box_ad);
                        mGiftBox = new InterstitialGiftBox(mActivity,imageview);
                    }
                });
            }
            mCollageGalleryTopBannerAds = new CollageGalleryTopBannerAds(mActivity, mHandler, (RelativeLayout)mView.findViewById(R.id.top_banner_50));
        }
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the ad objects are released, so no event handler runs during
        // teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if(mCollageGalleryTopBannerAds != null) {
            mCollageGalleryTopBannerAds.destroy();
        }
        if(mGiftBox != null){
            mGiftBox.onDestory();
            mGiftBox = null;
        }
    }
    
}
