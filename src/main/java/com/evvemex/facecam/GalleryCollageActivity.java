/*
 * Hosts a gallery screen for picking photos and, once the user asks for a collage, a collage
 * editor pushed on top of it, with this activity relaying calls between the two fragments, the
 * filter strip and the share screens. A hidden GLSurfaceView supplies a GL thread on which filters
 * are run against a copy of the collage's current cell image; a tapped filter waits in
 * pendingFilterItem until the surface exists. Saving runs as a background job that writes a JPEG,
 * registers it with the MediaStore and media scanner, then opens ShareActivity, whose result is
 * read in onActivityResult and acted on in the next onResume. A share-to-unlock dialog records
 * unlockStage and unlockType, writes the unlock flag to preferences and lets onResume reselect the
 * locked filter once the user comes back.
 */
package com.evvemex.facecam;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.filter.BlingEffect;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.collage.CollageFragment;
import com.evvemex.facecam.collage.GalleryFragment;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.widget.ResourceUnlockUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.filter.ConfigChooser;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterEngine;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.ui.FilterListView;
import com.melmemex.filter.ui.FilterRecyclerAdapter;
import com.melmemex.filter.ui.IRecommendResource;
import com.melmemex.gallery.GalleryUtil.BucketInfo;
import com.melmemex.gallery.GalleryUtil.PhotoInfo;
import com.melmemex.gallery.imgbrowse.BrowseImgActivity;
import com.melmemex.share.ShareActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CameraUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ExifUtil;
import com.melmemex.util.MoveResHelper;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.StorageUtil;
import com.melmemex.util.Util;
import com.cydelor.share.module.tools.FacebookTool;
import com.cydelor.share.module.tools.TwitterTool;
import com.cydelor.share.module.tools.WeChatTool;
import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the listener interfaces of both fragments and of the filter adapter, so every
 * cross-component call passes through this activity and its shared fields.
 */
public class GalleryCollageActivity extends BaseActivity implements OnClickListener, FilterRecyclerAdapter.OnFilterSelectedListener,
        CollageFragment.CollageFragmentListener, GalleryFragment.GalleryFragmentListener{
    private static final String TAG = GalleryCollageActivity.class.getName();
    /**
     * Dialog kinds for showAskDialog: the two PERMISSION kinds ask for the permission again, the
     * two SETTING kinds send the user to the app's system settings page.
     */
    private static final int FLAG_REQ_PERMISSION_CAMERA = 1;
    private static final int FLAG_REQ_PERMISSION_STORE = 2;
    private static final int FLAG_REQ_SETTING_CAMERA = 3;
    private static final int FLAG_REQ_SETTING_STORE = 4;
    /**
     * Handed to the filter adapter as its request code for opening the filter shop.
     */
    public static final int REQUEST_CODE_FILTER_SHOP = 100;
    private FragmentManager mFragmentManager = null;
    private GalleryFragment mGalleryFragment = null;
    private CollageFragment mCollageFragment = null;
    /**
     * Set by onGalleryDataRefresh and null until the gallery first reports; passed to each new
     * collage fragment and searched by findBucketInfoById.
     */
    public ArrayList<BucketInfo> mListBuckets = null;
    private CameraConfig mCameraConfig;
    private View mViewRoot = null;
    private GLSurfaceView mGLView = null;
    /**
     * True from onSurfaceCreated until onPause; while false, a selected filter is only stored in
     * pendingFilterItem and not processed.
     */
    private boolean mIsGLViewCreated = false;
    private FilterListView mFilterRecyclerView = null;
    private FilterRecyclerAdapter mFilterRecyclerAdapter = null;
    /**
     * Written on the background save thread in onSaveBmp and read on the UI thread when
     * ShareActivity is launched; when onSaveBmp runs without saving they still hold the previous
     * save's values.
     */
    private String mSavePath = null;
    private Uri mSaveUri = null;
    private View mViewCollagePop = null;
    /**
     * Cleared when the collage fragment is pushed and set again once ShareActivity is started.
     */
    public boolean mIsGalleryFragmentReceiveEvent = true;
    private Dialog mFacebookConnectDialog;
    private PopupWindow mPopwindowFilter = null;
    /**
     * Pixel position of the cell popup; 300 until a cell rectangle is given, after which the last
     * computed values are reused. popupMarginTop also sets the filter strip's y offset.
     */
    int popupMarginLeft = 300;
    int popupMarginTop = 300;
    /**
     * Holds only the most recent filter choice; processFilter consumes it once the collage
     * fragment has an input image.
     */
    FilterItem pendingFilterItem= null;
    /**
     * Set to RETURN_TYPE_COLLAGE by onActivityResult and consumed by the next onResume, which runs
     * back handling once and resets it.
     */
    private int mReturnType = 0;
    protected int unlockStage = 0;      //分享解锁阶段     0：未发起分享   1：刚分享
    protected int unlockType = 0;      //分享解锁类型 1：解锁collage 2：解锁滤镜
    private Dialog mUnlockDialog;
    /**
     * Adapter index of the locked filter that opened the unlock dialog, reselected in onResume
     * after a share.
     */
    private int lockFilterIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase performance trace; onResume and
        // onStart report theirs the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.GalleryCollageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_collage);
        mViewRoot = findViewById(R.id.activity_gallery_collage);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // The fragment receives this activity before it is added, so its callbacks can reach the
        // activity as soon as it attaches.
        if (mGalleryFragment == null){
            mGalleryFragment = new GalleryFragment();
            mGalleryFragment.setActivity(this);
        }
        // Added without a back-stack entry, so it stays as the bottom screen and the collage
        // fragment is later pushed above it.
        fragmentTransaction.add(R.id.activity_gallery_collage, mGalleryFragment).commit();
        mCameraConfig = CameraConfig.getInstance(this.getApplicationContext());
        // Must run before the registration below, because initContorls is what creates
        // mFilterRecyclerAdapter.
        initContorls();

        if(mFilterRecyclerAdapter!=null)
            EventBus.getDefault().register(mFilterRecyclerAdapter);

        Intent intent = getIntent();
        // The cap comes from the launching intent; the fallback of 1 is only used if the extra is
        // present but not an int, and the description may be null.
        if(intent.hasExtra("the_number_of_collage_limit")){
            int numberMax = intent.getIntExtra("the_number_of_collage_limit",1);
            String strTips = intent.getStringExtra("the_number_of_collage_limit_desc");
            if(mGalleryFragment != null){
                mGalleryFragment.limitPhotoNumber(numberMax, strTips);
            }
        }
    }

    /**
     * Wires the cell popup buttons, prepares the offscreen GL view, builds the filter strip and
     * adapter, then blocks until any filter resource move has finished.
     */
    private void initContorls() {
        mViewCollagePop = findViewById(R.id.collage_popwindow);
        mViewCollagePop.findViewById(R.id.tv_exchange).setOnClickListener(this);
        mViewCollagePop.findViewById(R.id.tv_rotate).setOnClickListener(this);
        mViewCollagePop.findViewById(R.id.tv_filter).setOnClickListener(this);
        mGLView = (GLSurfaceView) findViewById(R.id.collage_dummy_glview);
        // Requests an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil;
        // older releases get the same sizes through ConfigChooser.
        mGLView.setEGLContextClientVersion(2);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            mGLView.setEGLConfigChooser(8,8,8,8,16,0);
        }else{
            mGLView.setEGLConfigChooser(new ConfigChooser(8,8,8,8,16,0));
        }
        // The renderer draws nothing; it exists so the GL thread has a current context on which
        // FilterEngine can run.
        mGLView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Log.v(TAG, "onSurfaceCreated");
                mIsGLViewCreated = true;
                // A filter chosen before the surface existed, or while paused, is applied 500 ms
                // after the surface is created, posted through mHandler rather than run on the GL
                // thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processFilter();
                    }
                }, 500);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Log.v(TAG, "onSurfaceChanged");
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                Log.v(TAG, "onDrawFrame");
            }
        });
        // With WHEN_DIRTY no frames are drawn continuously, but queueEvent runnables still execute
        // on the GL thread.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mFilterRecyclerView = new FilterListView(getApplicationContext());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The strip is forced left-to-right on API 17 and later, whatever the layout direction
            // of the locale.
            mFilterRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The same name list feeds both the adapter and the list view, so both mark the same
        // filters as new.
        String strFilterNamelist = loadFilterNameList();
        mFilterRecyclerAdapter = new FilterRecyclerAdapter(this, strFilterNamelist, this, REQUEST_CODE_FILTER_SHOP, mFilterRecyclerView);
        mFilterRecyclerView.setNewFilterList(strFilterNamelist);
        mFilterRecyclerView.setOnStoreListeren(new FilterListView.OnFilterStoreListeren() {
            @Override
            public void onStoreClick() {
                // The store button opens the shop route filtered to the filter category.
                Router.getInstance().build("shop").
                        putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_FILTER)
                        .exec(com.evvemex.facecam.GalleryCollageActivity.this);
            }
        });
    /**
     * 当滤镜资源在移动列表时，wait等待移动完成
     **/
        if (MoveResHelper.getInstance(getApplicationContext()).isMoveTaskRunnig()) {
            // This waits on the UI thread during onCreate; if interrupted, the trace is printed
            // and initialization continues without waiting further.
            try {
                MoveResHelper.getInstance(getApplicationContext()).waitForMoveWorkDone();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected String loadFilterNameList() {
        // Returns the saved "newFilterNameList" string from the "isFilterUnlocked" preferences, or
        // an empty string when none was stored.
        SharedPreferences preferences = getSharedPreferences("isFilterUnlocked", MODE_PRIVATE);
        return preferences.getString("newFilterNameList", "");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.GalleryCollageActivity");
        // Paired with mGLView.onPause in onPause; the GL thread only runs between the two.
        mGLView.onResume();
        // Stage 1 is set only by openLocalLock after a share was launched from the unlock dialog.
        // For a filter unlock, the lock is opened and the tapped filter reselected. Both fields
        // are reset on every resume, so an unlock is applied at most once and a resume without a
        // share clears any stale state.
        switch(unlockStage){
        case 1:    //有分享

            switch(unlockType){
            case 2:     //解锁滤镜
                SelfieUtil.openResourceLock(this, 2);
                mFilterRecyclerAdapter.setFilterIndex(lockFilterIndex);
                mFilterRecyclerAdapter.notifyDataSetChanged();
                break;
            default:
                break;

            }
            unlockStage = 0;
            unlockType = 0;
            break;
        default:
            unlockStage = 0;
            unlockType = 0;
            break;
        }
        // Coming back from the share app leaves the unlock and connecting dialogs open, so both
        // are closed and dropped here, after the unlock stage has already been read.
        if(mUnlockDialog != null){
            if(mUnlockDialog.isShowing()){
                mUnlockDialog.dismiss();
            }
            mUnlockDialog = null;
        }

        if(mFacebookConnectDialog != null){
            if(mFacebookConnectDialog.isShowing()){
                mFacebookConnectDialog.dismiss();
            }
            mFacebookConnectDialog = null;
        }
        // Runs the same handling as the Back key once after ShareActivity asked to return to the
        // collage, then clears the request so later resumes do not repeat it.
        if(mReturnType == ShareActivity.RETURN_TYPE_COLLAGE){
            onBackPressed();
            mReturnType = 0;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mGLView.onPause();
        // Cleared so filter picks made while paused are kept pending until onSurfaceCreated sets
        // the flag again and retries.
        mIsGLViewCreated = false;
        super.onPause();
    }

    @Override
    public void onDestroy(){
        mGalleryFragment = null;
        // Matches the EventBus registration made in onCreate.
        if(mFilterRecyclerAdapter!=null)
            EventBus.getDefault().unregister(mFilterRecyclerAdapter);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Order matters: popups are hidden first, the gallery fragment may consume the press, the
        // collage fragment may consume it for folder browsing or an unsaved-changes prompt, and
        // only then is the photo cap cleared and the back stack popped or the activity finished.
        // Any exception is printed instead of crashing the back press.
        try{
            Log.e("dora","onBackPressed");
            onCollagePopWindow(View.GONE, null);
            if(mGalleryFragment != null){
                if(mGalleryFragment.onGalleryBackPressed()){
                    return;
                }
                mGalleryFragment.refreshPhotoList();
            }
            if(mCollageFragment != null){
                mCollageFragment.ensureCellSelect();
                if(mCollageFragment.isPhotoFolderType()){
                    mCollageFragment.onGalleryBackPressed();
                    return;
                }
                if(mCollageFragment.mStatusChanged){
                    mCollageFragment.showBackDialog();
                    return;
                } if(mGalleryFragment != null){
                    mGalleryFragment.cancelLimitPhotoNumbder();
                }
            }
            super.onBackPressed();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v){
        // Handles the three cell popup buttons; the filter button swaps the cell popup for the
        // filter strip.
        switch(v.getId()){
            case R.id.tv_exchange:
                if(mCollageFragment != null){
                    mCollageFragment.onClickExChangePhoto();
                }
                break;
            case R.id.tv_rotate:
                if(mCollageFragment != null){
                    mCollageFragment.onClickRotate();
                }
                break;
            case R.id.tv_filter:
                showFilterPopWindow(View.VISIBLE);
                showCollagePopWindow(View.GONE, null);
                break;
            }
    }

    @Override
    public void onBtnCollageClick(List<PhotoInfo> listPhotos) {

        if(listPhotos != null){
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            mCollageFragment = new CollageFragment();
            mCollageFragment.setActivity(this).addPhotoInfos(listPhotos).addBucketInfos(mListBuckets).addBucketId(-4097);
            ft.hide(mGalleryFragment).add(R.id.activity_gallery_collage, mCollageFragment).addToBackStack("collage").commit();
            mIsGalleryFragmentReceiveEvent = false;
        }
    }

    @Override
    public void onGalleryDataRefresh(List<BucketInfo> listBuckets) {
        // The gallery must pass an ArrayList, or this cast throws ClassCastException.
        mListBuckets = (ArrayList<BucketInfo>) listBuckets;
    }

    @Override
    public int getDefaultBucketId() {
        return -4097;
    }

    @Override
    public boolean isRunningRequestPermission() {
        // Reports whether the permission explanation or settings dialog from showAskDialog is on
        // screen.
        return (mDialogPermission != null && mDialogPermission.isShowing());
    }

    @Override
    public void onCollagePopWindow(int visibility, RectF rectf) {
        // Showing or hiding the cell popup always hides the filter strip, and the filter button
        // hides the cell popup, so the two are never shown together from these paths.
        showCollagePopWindow(visibility, rectf);
        showFilterPopWindow(View.GONE);
        
    }
    
    @Override
    public void onSaveBmp(final boolean bShareActivity,final boolean bSave){
        showFilterPopWindow(View.GONE);
        Util.startBackgroundJob(this, new Runnable() {
            @Override
            public void run() {
                if(!bSave) {
                    if(mCollageFragment != null)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mGalleryFragment != null) {
                                    mGalleryFragment.cancelLimitPhotoNumbder();
                                }
                                if(bShareActivity) {
                                    Intent intent = new Intent(GalleryCollageActivity.this, ShareActivity.class);
                                    intent.setData(mSaveUri);
                                    intent.putExtra("shareImagePath", mSavePath);
                                    intent.putExtra("shareActivityCallFromCollage", 3);
                                    GalleryCollageActivity.this.startActivityForResult(intent, 0);
                                    mIsGalleryFragmentReceiveEvent = true;
                                    mReturnType = 0;
                                } else {
                                    mCollageFragment.showSaveToast(true);
                                }
                            }
                        });
                    // Skips the save path entirely when no new file was requested.
                    return;
                }
                if(mCollageFragment != null){
                    // Rendering happens on the background job thread; a null bitmap ends the job
                    // with a failure toast posted to the UI thread.
                    Bitmap bitmap = mCollageFragment.saveBmp();
                    if(bitmap == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCollageFragment.showSaveToast(false);
                            }
                        });
                        return;
                    }
                    StorageUtil.ensureOSXCompatible();
                    long time = System.currentTimeMillis();
                    // The file name comes from the current time, and the same time is passed to
                    // the MediaStore insert.
                    mSavePath = CameraUtil.createJpegPath(time);
                    int orientation = ExifUtil.getOrientation(mSavePath);

                    StorageUtil.saveImageToStorage(mSavePath, bitmap);
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    try {
                        // If the MediaStore insert throws IllegalArgumentException, a failure
                        // toast is shown and the scan broadcast and share step never run.
                        StorageUtil.insertImageToMediaStore(mSavePath, time, orientation, w*h, null, GalleryCollageActivity.this.getContentResolver());
                    } catch(IllegalArgumentException e){
                        mCollageFragment.showSaveToast(false);
                        return ;
                    }
                    // The scan broadcast tells media scanners about the new JPEG; mSaveUri keeps
                    // its file Uri for ShareActivity.
                    Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(mSavePath));
                    broadcastIntent.setData(uri);
                    GalleryCollageActivity.this.sendBroadcast(broadcastIntent);
                    mSaveUri = uri;
                    GalleryCollageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(bShareActivity) {
                                if(mGalleryFragment != null){
                                    mGalleryFragment.cancelLimitPhotoNumbder();
                                }
                                Intent intent = new Intent(GalleryCollageActivity.this, ShareActivity.class);
                                intent.setData(mSaveUri);
                                intent.putExtra("shareImagePath", mSavePath);
                                intent.putExtra("shareActivityCallFromCollage", 3);
                                // Request code 0 is the one onActivityResult checks before reading
                                // the "toback" extra.
                                GalleryCollageActivity.this.startActivityForResult(intent, 0);
                                mReturnType = 0;
                                mIsGalleryFragmentReceiveEvent = true;
                                return;
                            } else {
                                mCollageFragment.showSaveToast(true);
                            }
                        }
                    });
                }
                
            }
        }, mHandler) ;
    }

    @Override
    public void startBackRunnable(Runnable runnable) {
        // Null runnables are ignored; others run as background jobs with mHandler.
        if(runnable != null)
            Util.startBackgroundJob(this, runnable, mHandler);
    }

    @Override
    public Object getObject(Object... args) {
        int index = (Integer)args[0];
        Object obj= null;
        switch(index){
            case 2:
                obj = (mGalleryFragment != null && mGalleryFragment.isLimitPhotoNumber());
                break;
            case 3:
                if(mGalleryFragment != null){
                    obj = mGalleryFragment.getCuteTemplateName();
                }
                break;
            default: break;
        }
        return obj;
    }

    /**
     * Measures the popup unconstrained, then places it by margins in the RelativeLayout. When the
     * popup is already visible nothing is repositioned; when rectf is null the previous margins
     * are reused.
     */
    private void showCollagePopWindow(int visibility, RectF rectf){
        if(visibility == View.VISIBLE){
            if(mViewCollagePop.getVisibility() != View.VISIBLE){
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                mViewCollagePop.measure(w, h);
                if(rectf != null) {
                    int popWindowW = mViewCollagePop.getMeasuredWidth();

                    Log.e("lenz", "popWindowW:" + popWindowW);
                    int rightMargin = DensityUtil.dip2px(getApplicationContext(), 1.25f);
                    int topMargin = DensityUtil.dip2px(getApplicationContext(), 56.25f);
                    // Centres the popup on the cell: a cell centred at x=400 with a 300 px popup
                    // gives left 250. A negative result, such as 100-150=-50, is replaced by the
                    // 1.25 dp edge margin.
                    popupMarginLeft = (int) (rectf.centerX() - (popWindowW / 2));
                    popupMarginLeft = (popupMarginLeft < 0) ? (rightMargin) : popupMarginLeft;
                    // Only for a cell narrower than the popup whose left edge lies past
                    // screenWidth minus popup width is it pinned to the right: screen 1080, popup
                    // 300 and cell left 900 give 780 minus the edge margin.
                    popupMarginLeft = (rectf.width() < popWindowW) ? ((mConfig.screenWidth - popWindowW) < (rectf.left)) ?
                            ((mConfig.screenWidth - popWindowW) - rightMargin) : popupMarginLeft : popupMarginLeft;
                    // The popup sits 56.25 dp below the cell's bottom edge.
                    popupMarginTop = (int) (rectf.bottom + topMargin);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewCollagePop.getLayoutParams();
                layoutParams.width = mViewCollagePop.getMeasuredWidth();
                layoutParams.height = mViewCollagePop.getMeasuredHeight();
                Log.e("lenz", "layoutParams:" + layoutParams.width + "x" + layoutParams.height);
                layoutParams.leftMargin = popupMarginLeft;
                layoutParams.topMargin = popupMarginTop;
                mViewCollagePop.setLayoutParams(layoutParams);
                mViewCollagePop.setVisibility(View.VISIBLE);
                mViewCollagePop.bringToFront();
            }
        } else {
            if(mViewCollagePop != null &&  mViewCollagePop.getVisibility() == View.VISIBLE){
                mViewCollagePop.setVisibility(View.GONE);
            }
        }
    }

    private void showFilterPopWindow(int visibility){
        if(visibility == View.VISIBLE){
            // Built once and reused: full screen width, 85 dp tall, white background, holding the
            // shared filter list view and its adapter.
            if(mPopwindowFilter == null){
                if(mFilterRecyclerAdapter != null)
                mFilterRecyclerView.setAdapter(mFilterRecyclerAdapter);
                mPopwindowFilter = new PopupWindow(mFilterRecyclerView, mConfig.screenWidth,
                        DensityUtil.dip2px(getApplicationContext(), 85.0f));
                mPopwindowFilter.setBackgroundDrawable(new ColorDrawable(0xffffffff));

            }
            // Not shown while finishing or destroyed; isDestroyed exists only from API 17, so
            // earlier releases check finishing alone.
            if (!isFinishing() && (Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1 ||  !isDestroyed())) {
                    mPopwindowFilter.showAtLocation(mViewRoot, Gravity.NO_GRAVITY, 0, popupMarginTop);
                    if(mCollageFragment != null){
                        // Highlights the filter already applied to the selected cell each time the
                        // strip opens.
                        filterSelect(mCollageFragment.getFilter());
                    }
            }
        }else {
                if(mPopwindowFilter != null){
                    if(mPopwindowFilter.isShowing()){
                        mPopwindowFilter.dismiss();
                    }

                }
        }

    }

    /**
     * Runs the filter on the GL thread and blocks the calling thread until that runnable finishes.
     * The one-element array lets the runnable set a flag the caller can see, and the while loop
     * guards against spurious wakeups.
     */
    private void  processFilters(final Filter filter, final Bitmap inImg) {
        final Object obj = new Object();
        final boolean[] done = new boolean[1];
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try{
                    // A new engine per call, created, used and recycled on the GL thread that owns
                    // the context.
                    FilterEngine filterEngine = new FilterEngine(mConfig.appContext);
                    filterEngine.setImage(inImg);
                    filterEngine.setFilter(filter, 0);
                    filterEngine.setPreviewRotate(0);
                    int type = getBlingType(filter);
                    filterEngine.setBlingType(type);
                    BlingEffect.SAVE_MASK = false;
                    filterEngine.process();
                    // The result is written back into the same bitmap that was passed in, which is
                    // the copy made by processFilter.
                    filterEngine.save(inImg);
                    filterEngine.recycle();

                }catch (Exception ex){

                }
                // Reached even when the engine throws, because that exception is swallowed, so the
                // fragment may receive the unfiltered copy and the waiting caller is still
                // released.
                if(mCollageFragment != null){
                    mCollageFragment.setOutFilterImage(inImg, filter);
                }
                synchronized(obj){
                    done[0] = true;
                    obj.notify();
                }
            }
        });
        try {
            synchronized (obj) {
                while (!done[0]) {
                    obj.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private int getBlingType(Filter filter) {
        // Maps the three bling root paths to the values FilterEngine.setBlingType takes: Gold 0,
        // Origin 1, Multi 2; any other filter gives -1.
        int type = -1;
        if(filter.mRoot.equals("filters/bling/Gold")) {
            type = 0;
        } else if(filter.mRoot.equals("filters/bling/Multi")){
            type = 2;
        } else if(filter.mRoot.equals("filters/bling/Origin")){
            type = 1;
        }
        return type;
    }

    @Override
    public void onFilterSelectedListener(int index, Filter filter) {
        // A type 1 filter is locked and opens the share-to-unlock dialog with its index. Any other
        // filter becomes the pending choice, applied now if the surface exists or later from
        // onSurfaceCreated.
        if(filter.getType() == 1)
        {
            showUnlockDialog(this, R.string.share_to_unlock_filter_hint, index);
        }
        else if(filter != null) {
            pendingFilterItem = new FilterItem(index, filter);
            if (mIsGLViewCreated) {
                processFilter();
            }
        }
    }

    private void processFilter() {
        // Needs a collage fragment and a pending filter. The input image is copied as a mutable
        // ARGB_8888 bitmap so the engine never writes into the fragment's own image. The pending
        // choice is cleared only once an input image existed, so without one it stays pending for
        // a later call.
        if(mCollageFragment != null  && pendingFilterItem != null && pendingFilterItem.filter != null) {
            Bitmap inFilterImage = mCollageFragment.getInFilterImage();
            if(inFilterImage != null) {
                Bitmap inFilterImageCopy = inFilterImage.copy(Bitmap.Config.ARGB_8888, true);
                if(inFilterImageCopy != null && !inFilterImageCopy.isRecycled()){
                    processFilters(pendingFilterItem.filter, inFilterImageCopy);
                }
                pendingFilterItem = null;
            }
        }
    }

    @Override
    public void onFavoriteAdded() {
        // Forwards to the list view so it can update itself after a favorite is added.
        if(mFilterRecyclerView != null)
            mFilterRecyclerView.onFavoriteAdded();
    }

    @Override
    public void requestRecommendResource(IRecommendResource rec) {
        // The request is asynchronous; results reach the adapter through the listener, not through
        // the rec argument.
        ShopResourceRecommendPresenter recommendPresenter = new ShopResourceRecommendPresenter(this);
        recommendPresenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> list, int category) {
                // Ignores empty results and categories other than filters, and keeps only packages
                // for which isResourceDownloaded does not return 2.
                if (null == list || list.isEmpty() || category != ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                    return;
                }
                List<ResourceInfo> resourceInfoList = new ArrayList<>();
                for (ShopResourcePackageV2 pkg : list) {
                    int downloadState = ResourceUtil.isResourceDownloaded(GalleryCollageActivity.this, pkg);
                    if (downloadState != 2) {
                        resourceInfoList.add(pkg.getResourceInfo());
                    }
                }
                if (mFilterRecyclerAdapter != null) {
                    mFilterRecyclerAdapter.onShopResourceInfoAttached(resourceInfoList, category);
                }
            }
        });
        recommendPresenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_FILTER);
    }

    @Override
    public void downloadResourcePage(ResourceInfo info, ResourceDownloadListener listener) {
        // Converts the adapter's ResourceInfo into the shop's package type and starts the download
        // with the caller's listener.
        ShopResourceManager manager = new ShopResourceManager(this);
        manager.downloadResourcePackage(ResourceUtil.translationTo(info), false, listener);
    }

    @Override
    public void showShareUnlockDialog(ResourceInfo info, OnBoolResultListener listener) {
        // Delegates to ResourceUnlockUtil, which reports the outcome through listener.
        ResourceUnlockUtil unlockUtil = new ResourceUnlockUtil();
        unlockUtil.showShareUnlockDialog(this, info, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle fragments see every result first; super only runs when data is null.
        onLifeFragmentOnActivityResult(requestCode, resultCode, data);
        if(data != null) {
            int returnType = data.getIntExtra(ShareActivity.KEY_RETURN_TYPE, 0);
            // From ShareActivity (request 0), a "toback" naming another class is passed up with
            // RESULT_OK and this activity finishes, unwinding toward that screen. If it names this
            // class, the collage return is scheduled for onResume and the gallery's selected
            // photos are cleared.
            if (requestCode == 0 && data != null && data.hasExtra("toback")) {

                if (!this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                    return;
                } else {
                    mReturnType = ShareActivity.RETURN_TYPE_COLLAGE;
                    mGalleryFragment.mListPhotos.clear();
                }

            }
            // Open-collage and new-filter-shop requests are passed up the same way and finish this
            // activity; RETURN_TYPE_COLLAGE schedules the same return as a "toback" naming this
            // class.
            switch (returnType) {
                case ShareActivity.RETURN_TYPE_OPEN_COLLAGE:
                case ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP:
                    Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
                    Intent intent = new Intent();
                    intent.putExtra(ShareActivity.KEY_RETURN_TYPE, returnType);
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                    break;
                case ShareActivity.RETURN_TYPE_COLLAGE:
                    mReturnType = returnType;
                    mGalleryFragment.mListPhotos.clear();

                    break;
                default:
                    break;
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 引导分享解锁专用Dialog*/
    protected void showUnlockDialog(final Activity activity, final int shareType
            , int lockIndex) {
        // Replaces any open unlock dialog, and unlockStage is reset so that only a share started
        // from this dialog, through openLocalLock, marks the stage for onResume.
        lockFilterIndex = lockIndex;
        if(mUnlockDialog != null){
            if(mUnlockDialog.isShowing()){
                mUnlockDialog.dismiss();
            }
            mUnlockDialog = null;
        }
        unlockStage = 0;
        mUnlockDialog = new Dialog(activity, R.style.Theme_dialog);
        mUnlockDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View mainRl = mUnlockDialog.findViewById(R.id.dialog_unlock_main_rl);
            mainRl.setLayoutDirection(CommonUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        mUnlockDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUnlockDialog.dismiss();
            }
        });
        final TextView desTv =  (TextView) mUnlockDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
        if(desTv != null) {
            // shareType is a string resource id, used both as the hint text and to choose the
            // unlock type: the filter hint gives type 2 and the filter image, any other id gives
            // type 1.
            desTv.setText(shareType);
        }
        if(shareType == R.string.share_to_unlock_filter_hint){
            ImageView imgView = (ImageView) mUnlockDialog.findViewById(R.id.share_unlock_main_image);
            imgView.setImageResource(R.drawable.share_unlock_filter_main);
            unlockType = 2;
        } else {
            unlockType = 1;
        }
        mUnlockDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a network connection; otherwise only a toast is shown. Unlike the WeChat
                // and Twitter buttons, the unlock is recorded without checking a share result.
                if(CommonUtils.isNetworkAvailable(activity)){
                    showFacebookConnectDialog();
                    FacebookTool.shareOurAppLink(activity);
                    HashMap<String, String> mapFaceBook = new HashMap<String, String>();

                    // 启动 FaceBook 分享
                    switch (shareType) {
                        case R.string.share_to_unlock_collage_hint:
                            mapFaceBook.put("event_name", "share on facebook");
                            break;
                        case R.string.share_to_unlock_filter_hint:
                            mapFaceBook.put("event_name", "share on facebook to unlock filter");
                            break;

                    }
                    StatApi.onEvent(GalleryCollageActivity.this.getApplicationContext(), "share_to_unlock_collage", mapFaceBook);
                    openLocalLock();
                    mUnlockDialog.dismiss();
                } else {
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }
            }
        });
        mUnlockDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonUtils.isNetworkAvailable(activity)){
                    // The unlock is recorded only when starting the share returns true; a false
                    // result leaves the dialog open with no message.
                    boolean result = WeChatTool.getInstance(
                            activity.getApplicationContext()
                    ).shareOurAppLink();
                    if(result) {
                        // 启动 WeChat 分享
                        HashMap<String, String> mapFaceBook = new HashMap<String, String>();
                        switch (shareType) {
                            case R.string.share_to_unlock_collage_hint:
                                mapFaceBook.put("event_name", "share on wechat");
                                break;
                            case R.string.share_to_unlock_filter_hint:
                                mapFaceBook.put("event_name", "share on wechat to unlock filter");
                                break;
                        }
                        StatApi.onEvent(mConfig.appContext, "share_to_unlock_collage", mapFaceBook);
                        openLocalLock();
                        mUnlockDialog.dismiss();
                    }
                } else {
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }
            }
        });
        mUnlockDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CommonUtils.isNetworkAvailable(activity)){

                    // Same rule as WeChat: the unlock is recorded only when the share call returns
                    // true.
                    boolean result = TwitterTool.getInstance().shareOurApp(activity);
                    if(result) {
                        // 启动 Twitter 分享
                        HashMap<String, String> mapFaceBook = new HashMap<String, String>();
                        switch (shareType) {
                            case R.string.share_to_unlock_collage_hint:
                                mapFaceBook.put("event_name", "share on twitter");
                                break;
                            case R.string.share_to_unlock_filter_hint:
                                mapFaceBook.put("event_name", "share on twitter to unlock filter");
                                break;
                        }
                        StatApi.onEvent(mConfig.appContext, "share_to_unlock_collage", mapFaceBook);
                        openLocalLock();
                        mUnlockDialog.dismiss();
                    }
                } else {
                    ToastUtil.showShortToast(activity, R.string.common_network_error);
                }
            }
        });
        mUnlockDialog.show();
    }

    /** 显示 Facebook 连接中对话框*/
    private void showFacebookConnectDialog(){
        // A new connecting dialog replaces any earlier one each time.
        if(mFacebookConnectDialog != null){
            if(mFacebookConnectDialog.isShowing()){
                mFacebookConnectDialog.dismiss();
            }
            mFacebookConnectDialog = null;
        }
        mFacebookConnectDialog = new Dialog(this, R.style.Theme_dialog);
        mFacebookConnectDialog.setContentView(R.layout.dialog_facebook_connecting);
        mFacebookConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // onResume reads the stage before dismissing this dialog, so this reset only takes
                // effect when the dialog is closed some other way first; onResume then skips
                // reselecting the filter, though the preference flag is already written.
                if(unlockStage == 1){
                    unlockStage = 0;
                }
            }
        });
        mFacebookConnectDialog.show();
    }

    /** 解锁对应功能*/
    private void openLocalLock(){
        // Sets stage 1 and writes the matching flag to the "isCollageUnlocked" preferences as soon
        // as a share is launched; an unlockType other than 1 or 2 writes nothing and resets the
        // stage.
        unlockStage = 1;
        SharedPreferences prefs = getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
        switch (unlockType) {
            case 1:
                prefs.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
                break;
            case 2:
                prefs.edit().putBoolean("filterShareToUnlock", true).apply();
                break;
            default:
                unlockStage = 0;
                break;
        }
    }

    private void filterSelect(Filter newfilter){
        int index;
        List<Filter> list = FilterFactory.getFilters();
        // Position is looked up in the main filter list; a filter not found there gets the
        // favorite list's size as its index, so with 3 favorites the index is 3, and 0 when the
        // list is null.
        index = list.indexOf(newfilter);
        if(index < 0){
            list = FilterFactory.getFavoriteFilters();
            index = list != null ? list.size() : 0;
        }
        mFilterRecyclerAdapter.setFilterIndex(index);
        int start = mFilterRecyclerView.getFirstVisibleItemPosition();
        int end = mFilterRecyclerView.getLastVisibleItemPosition();
        // Only rows currently on screen are rebound, so off-screen rows pick up the new selection
        // when they are next bound.
        for(int i = start; i <= end; ++i){
            mFilterRecyclerAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage request is handled. On grant the gallery reloads; on denial a
        // rationale-capable state gets the explanation dialog that asks again, otherwise the
        // settings dialog.
        switch (requestCode) {
            case PermissionUtil.EXTERNAL_STORAGE_REQ_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 刷新图片列表
                    if(mGalleryFragment != null){
                        mGalleryFragment.refreshPhotoList();
                    }
                } else {
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (shouldShow) {
                        showAskDialog(FLAG_REQ_PERMISSION_STORE);
                    } else {
                        showAskDialog(FLAG_REQ_SETTING_STORE);
                    }

                }
                break;
        }
    }

    private Dialog mDialogPermission = null;

    /**
     * Replaces any open permission dialog and keeps the new one in mDialogPermission for
     * isRunningRequestPermission. The dialog cannot be cancelled by Back; permission kinds hide
     * the cancel button so the user must retry, while settings kinds keep it and cancelling
     * finishes the activity.
     */
    private void showAskDialog(final int type) {
        if (mDialogPermission != null && mDialogPermission.isShowing()) {
            try {
                mDialogPermission.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDialogPermission = null;
        }
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, null, null, null);
        dialog.setCancelable(false);
        TextView alterMainText = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView alterConfromTv = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView alterCancelTv = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        mDialogPermission = dialog;
        if (type == FLAG_REQ_PERMISSION_STORE) {
            alterMainText.setText(getString(R.string.request_storage_show_tips));
            alterCancelTv.setVisibility(View.GONE);
        } else if (type == FLAG_REQ_PERMISSION_CAMERA) {
            alterMainText.setText(R.string.request_camera_show_tips);
            alterCancelTv.setVisibility(View.GONE);
        } else if (type==FLAG_REQ_SETTING_CAMERA){
            alterMainText.setText(R.string.request_setting_camera_permission);
            alterConfromTv.setText(getString(R.string.setting));
        } else if (type==FLAG_REQ_SETTING_STORE){
            alterMainText.setText(R.string.request_setting_storage_permission);
            alterConfromTv.setText(getString(R.string.setting));
        }
        alterConfromTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == FLAG_REQ_PERMISSION_CAMERA) {
                    PermissionUtil.requestCameraPermission(GalleryCollageActivity.this);
                } else if (type == FLAG_REQ_PERMISSION_STORE) {
                    PermissionUtil.requestExternalStoragePermission(GalleryCollageActivity.this);
                } else if (type==FLAG_REQ_SETTING_STORE||type==FLAG_REQ_SETTING_CAMERA){
                    getAppDetailSettingIntent(GalleryCollageActivity.this);
                }
                dialog.dismiss();
            }
        });
        alterCancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void getAppDetailSettingIntent(Context context) {
        // Opens the system page for this app in a new task: the standard details action with a
        // package Uri from API 9, the Settings app's own component with a package extra on API 8
        // and earlier.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    public void jumpToBrowsePhoto(int bucketId, PhotoInfo info){
        // Passes the bucket id, the photo's position in that bucket (-1 when not found) and a flag
        // to the image browser.
        Intent intent =new Intent(this, BrowseImgActivity.class);
        intent.putExtra("img_list_dir",bucketId);//当前显示的图片集
        int index = getPhotoIndexInBucket(bucketId, info);
        intent.putExtra("index", index);
        intent.putExtra("isPhotoEvent",true);
        this.startActivity(intent);
    }

    private BucketInfo findBucketInfoById(int bucketId){
        // Linear search returning the first bucket with a matching id, or null when the list is
        // null or nothing matches.
        BucketInfo bucketInfo = null;
        if(mListBuckets != null){
            Iterator<BucketInfo> iterator = mListBuckets.iterator();
            while(iterator.hasNext()){
                BucketInfo tempInfo = iterator.next();
                if(tempInfo.bucket_id == bucketId){
                    bucketInfo = tempInfo;
                    break;
                }
            }
        }
        return bucketInfo;
    }

    public int getPhotoIndexInBucket(int bucketId, PhotoInfo photoInfo){
        // Returns -1 when the photo is null, the bucket is missing or has no items, or the photo
        // is not in it; indexOf matches with PhotoInfo.equals.
        int index = -1;
        if(photoInfo != null){
            BucketInfo bucketInfo = findBucketInfoById(bucketId);
            if(bucketInfo != null && bucketInfo.innerItem != null){
                index = bucketInfo.innerItem.indexOf(photoInfo);
            }
        }
        return index;
    }

    @Override
    public void clearAdView(){
        // Forwards to whichever fragments currently exist.
        if(mGalleryFragment != null)
        mGalleryFragment.clearAdView();
        if(mCollageFragment != null)
        mCollageFragment.clearAdView();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.GalleryCollageActivity");
        super.onStart();
    }

    /**
     * Pairs a filter with its adapter index; processFilter reads only the filter.
     */
    class FilterItem{
        int index;
        Filter filter;

        public FilterItem(int index, Filter filter) {
            this.index = index;
            this.filter = filter;
        }
    }
}
