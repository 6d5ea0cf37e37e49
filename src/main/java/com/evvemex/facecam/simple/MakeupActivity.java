/*
 * Loads one photo, finds faces in it with MakeUpEngine, may crop it to a face area, and applies a
 * chosen makeup template at an adjustable strength before saving a JPEG and opening the share
 * screen. onCreate reads the image path or Uri and starts a thread that fills mAllTemplate with
 * local templates. It then runs initMakeUp in the background, which joins that thread before
 * applying the first effect. Cloud templates from the shop presenter are put at the front of the
 * same list, and after download they are swapped for local ones through ResourceInfo events.
 * mOriBmp is the single working bitmap: engine calls receive it, the view shows it, and saving
 * draws the watermark over it.
 */
package com.evvemex.facecam.simple;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cam001.util.BitmapUtil;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.PreviewLayoutManager;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.simple.res.LocalTemplate;
import com.evvemex.facecam.simple.res.ResManager;
import com.evvemex.facecam.simple.res.YunTemplate;
import com.evvemex.facecam.simple.widget.MakeListItemView;
import com.evvemex.facecam.simple.widget.MakeupRecyclerAdapter;
import com.evvemex.facecam.simple.widget.MinorAdjustView;
import com.evvemex.facecam.simple.widget.ScaledImageView;
import com.evvemex.facecam.widget.ResourcePurchaseUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_40;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.CompatibilityUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.LogUtil;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.cydelor.engine.MakeUpEngine;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkRecyclerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with the router under the path "simple". The activity is its own click, seek bar,
 * template-list and shop-recommendation listener, so these callbacks all run against the shared
 * fields below.
 */
@Activity(path = "simple")
public class MakeupActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MakeupRecyclerAdapter.OnItemSelectedListener, IShopViews.IShopResourceRecommendView {
    public static final String INTENT_EXTRA_MIRROR = "mirror";
    public static final int FROM_CAMERA_ACTIVITY = 1; // 从相机过来编辑
    public static final int FROM_GALLERY_ACTIVITY = 2; // 从相册过来编辑
    /**
     * Request code for the share screen started by goToShareActivity; onActivityResult handles its
     * "toback" reply.
     */
    public static final int REQUEST_CODE_SHARE = 2;
    public static final String KEY_FROM_ACTIVITY = "share_from_activity";
    private static final String TAG = MakeupActivity.class.getSimpleName();
    /**
     * Request code for MKFacePointActivity, launched from the no-face dialog; its result carries a
     * FaceInfo under "mk_face_info".
     */
    public static final int MAKEUP_REQUEST_CODE_FACE = 4353;
    public static final int MAKEUP_REQUEST_CODE_SHARE = 4354;
    /**
     * Strength used for the first effect and whenever a template is picked; onItemMakeUp moves the
     * seek bar to 80% of its max to match, and mCurrProgress starts at 80 for the same reason.
     */
    private static final float DEFAULT_LEVEL = 0.8f;
    /**
     * Decode bounds chosen in loadImage by device memory: 1024 below 512 MB, 1200 below 1024 MB,
     * otherwise the 1600 default. The same bound is reused when decoding the engine's crop buffer.
     */
    private static final int MAX_IMAGE_WIDTH_LOW = 1024;
    private static final int MAX_IMAGE_WIDTH_MID = 1200;
    private static final int MAX_IMAGE_WIDTH_HIGH = 1600;
    /**
     * When true, loadImage flips the decoded photo horizontally, and the flag is passed on to
     * MKFacePointActivity as "mirror".
     */
    boolean isMirror;
    private MakeupRecyclerAdapter mAdapter;
    /**
     * Position of the selected template in mAllTemplate and the adapter; -1 means the current
     * template was not found in the list.
     */
    private int mCurrClickIndex;
    /**
     * Size of the bitmap returned by loadImage; passed to the engine's simpleEffect with each
     * render.
     */
    private int mWidth, mHeight;
    /**
     * Thread that loads local templates; initMakeUp joins it, so it must be started by
     * initMakeupTemplate before initMakeUp runs.
     */
    private Thread mLoadResThread;
    private ImageButton mCompareBtn;
    private ImageView mMinorOpenBtn;
    private ImageView mIvBack, mIvSave;
    private MakeUpEngine mEngine;
    private int mFromActivity;
    private Dialog faceDialog;
    /**
     * Number of faces the engine reported; any value of 0 or less makes effects give way to the
     * no-face dialog.
     */
    private int mFaceCount;
    private Uri mUri;
    /**
     * Working image. It is set after loading or cropping, passed to the engine for rendering and
     * comparison, shown in mIvShow, and recycled in onDestroy.
     */
    private android.graphics.Bitmap mOriBmp;
    /**
     * Path and MediaStore Uri of the last saved JPEG; save reuses them when nothing has changed
     * since.
     */
    private String mSavePath = null;
    private Uri mSaveUri = null;
    /**
     * mIsModify is set once an effect is applied and mIsWMModify once a watermark is set or
     * changed; either flag forces save to write a new file, and save clears both.
     */
    private boolean mIsModify = false;
    private boolean mIsWMModify = false;
    /**
     * Template list shared by the loader thread, the shop callbacks and the adapter. Cloud entries
     * are inserted at index 0, so they lead the list, and findYunTemplateCounts relies on that
     * when it places newly downloaded templates.
     */
    private List<LocalTemplate> mAllTemplate = new ArrayList<>();
    /**
     * Template applied by doMakeUpEffect. onCreate restores it from the saved item path, and it is
     * replaced on selection, on shop events, or by the first local template.
     */
    private LocalTemplate mTemplate = null;
    private WatermarkListView mWatermarkListView = null;
    protected Animation pushInAnim = null;
    protected Animation pushOutAnim = null;
    /**
     * Index of the shown watermark; initWaterMark reads it from mConfig and the watermark list
     * listener updates it.
     */
    private int mCurrWMIndex = 0;
    private int mMaxImgWidth = MAX_IMAGE_WIDTH_HIGH; // 最大宽度调整
    private MinorAdjustView mMinorAdjustView = null;
    private String mPath = "";
    /**
     * Folder name from the "simple_resfolder_name" extra. updateAllTemplates selects the template
     * whose path ends with simple_v2/<name>.
     */
    public String mMakeupTemplateName = null;
    private ResManager mResManager;
    private RecyclerView mRvMakeup;
    private ScaledImageView mIvShow;
    private SeekBar mSeekBar;
    private View mLoadPointView;
    private TextView mTvProgress;
    /**
     * Fixed "more" item in front of the list; clicking it opens the shop route for the makeup
     * category.
     */
    private MakeListItemView mItemStore = null;
    private ShopResourceRecommendPresenter mShopResourceRecommendPresenter = null;

    /**
     * Data returned by the engine's getCropBuffData for the native crop path, decoded afterwards
     * with BitmapUtil.getBitmap.
     */
    private byte[] mBuff = null;
    /**
     * Set just before the engine renders and cleared on the UI thread after the result is shown.
     * doMakeUpEffect returns without rendering while it is true.
     */
    boolean isEffectRunning = false; // 正在渲染效果

    private boolean isPause = false;

    /**
     * Last seek bar position as a percentage, sent as "beauty_level" with the save event.
     */
    private int mCurrProgress = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time with AppStartTrace under this class name before the base
        // activity is created.
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.simple.MakeupActivity");
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe handler onShopResourceInfoEventAttached; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_simple);
        mShopResourceRecommendPresenter = new ShopResourceRecommendPresenter(this);
        // The presenter reports recommended shop packages back through onShopResourceInfoAttached.
        mShopResourceRecommendPresenter.registeListener(MakeupActivity.this);
        mUri = getIntent().getData();
        isMirror = getIntent().getBooleanExtra(INTENT_EXTRA_MIRROR, false);
        mFromActivity = getIntent().getIntExtra(KEY_FROM_ACTIVITY, 0);
        if (getIntent().hasExtra("simple_resfolder_name")) {
            mMakeupTemplateName = getIntent().getStringExtra("simple_resfolder_name");
        }
        // The engine is built before any init call because initControl hands it to MinorAdjustView
        // and initMakeUp decodes into it.
        mEngine = new MakeUpEngine(getApplicationContext());
        mPath = getIntent().getStringExtra("path");
        // 有 mPath 时用它重新构造 mUri
        if (!TextUtils.isEmpty(mPath)) {
            mUri = Uri.fromFile(new File(mPath));
        }
        // With neither intent data nor a path there is nothing to edit, so the activity closes and
        // none of the init steps run.
        if (null == mUri) {
            finish();
        } else {
            Log.e("xuu", "mPath:" + mPath);
            if (!TextUtils.isEmpty(mPath)) {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                // giving the engine the original file's size before any downscaling.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mPath, options);
                mEngine.mOriWidth = options.outWidth;
                mEngine.mOriHeight = options.outHeight;
                Log.e("xuu", "ori w:" + mEngine.mOriWidth + " h:" + mEngine.mOriHeight);
            }
            if (null == mConfig.appContext) {
                mConfig.appContext = getApplicationContext();
            }
            // Restores the last used template from its saved resource path; it is dropped if the
            // template is no longer available, and a list default is chosen later.
            String path = mConfig.getMakeUpItemIndex();
            if (!TextUtils.isEmpty(path)) {
                mTemplate = new LocalTemplate(getApplication(), path);
                if (!mTemplate.isTemplateAvailable()) {
                    mTemplate = null;
                }
            }
            mResManager = new ResManager(getApplication());
            // Order matters: initControl creates the views that initWaterMark uses, and
            // initMakeupTemplate starts mLoadResThread, which initMakeUp's background job joins.
            initControl();
            initWaterMark();
            initMakeupTemplate();
            initMakeUp();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.simple.MakeupActivity");
        super.onStart();
    }

    /**
     * Reads the whole of f into a byte array. It tries the path as an asset first and as a plain
     * file if opening the asset fails. It returns null when both fail.
     */
    private byte[] loadBuff(String f) {
        File file = new File(f);
        byte buffer[] = new byte[(int) file.length()];
        // A missing or empty file has length 0, so a 1024-byte scratch buffer is used for the
        // asset copy loop instead.
        if (null == buffer || buffer.length == 0) {
            buffer = new byte[1024];
        }
        InputStream inputStream = null;
        try {
            // The same path string is opened as an asset name; each chunk is copied into a growing
            // stream, so the result matches the asset's size rather than the file's length.
            inputStream = getAssets().open(f);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            buffer = outStream.toByteArray();
        } catch (IOException e) {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e1) {
            }
            // 不在 assets 中时按文件读取
            try {
                // File fallback: one read into the buffer sized from the file's length.
                inputStream = new FileInputStream(file);
                inputStream.read(buffer);
            } catch (IOException e1) {
                StackTraceElement[] element = e1.getStackTrace();
                Log.e(TAG, "Err in loadBuff IOException--->Line" + element[0].getLineNumber());
                // Null tells the caller that neither source could be read.
                buffer = null;
            }
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return buffer;
    }

    /**
     * Sets up the watermark only when PreviewLayoutManager's config has an index above 0;
     * otherwise mWatermarkListView stays null and the animations are not loaded.
     */
    private void initWaterMark() {
        if (PreviewLayoutManager.mAppConfig.getWaterMarkIndex() > 0) {
            // 动画
            pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_in);
            pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_out);

            // 显示水印
            mCurrWMIndex = mConfig.getWaterMarkIndex();
            // The watermark is shown at once and counted as a change, so the first save writes a
            // new file even before any effect.
            mIvShow.setWaterMark(getWaterMark(), mCurrWMIndex);
            mIsWMModify = true;

            // 水印列表
            mWatermarkListView = (WatermarkListView) findViewById(R.id.watermark_list);
            mWatermarkListView.setCurrentIndex(mCurrWMIndex);
            // The list's down control only hides it again.
            mWatermarkListView.setDownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWatermarkListView();
                }
            });
            // A pick updates the shown watermark and stores its position in a freshly created
            // factory list; any exception from that lookup is ignored, so a failed store keeps the
            // old index.
            mWatermarkListView.setOnWaterSelectedListener(new WatermarkRecyclerAdapter.OnWatermarkSelectedListener() {
                @Override
                public void onWatermarkSelected(Watermark material, int index) {
                    mCurrWMIndex = index;
                    mIvShow.setWaterMark(material, index);
                    mIsWMModify = true;
                    try {
                        mConfig.setWaterMarkIndex(WatermarkFactory.createWatermarkList().indexOf(material));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Briefly shows the watermark list and hides it 1 s later, only when a watermark is enabled
     * and mConfig reports a first load; it posts to the UI thread so it can be called from any
     * thread.
     */
    private void startWaterMarkLoadAnim() {
        if (PreviewLayoutManager.mAppConfig.getWaterMarkIndex() > 0 && mConfig.getWaterMarkFirstLoad()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWatermarkListView();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideWatermarkListView();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * The visibility check keeps a visible list from replaying its push-in animation; bringToFront
     * lifts it above the image view.
     */
    public void showWatermarkListView() {
        if (mWatermarkListView.getVisibility() != View.VISIBLE) {
            mWatermarkListView.setVisibility(View.VISIBLE);
            mWatermarkListView.startAnimation(pushInAnim);
            mWatermarkListView.bringToFront();
        }
    }

    /**
     * Hides and starts the push-out animation with no visibility check, unlike
     * showWatermarkListView.
     */
    private void hideWatermarkListView() {
        mWatermarkListView.setVisibility(View.GONE);
        mWatermarkListView.startAnimation(pushOutAnim);
    }

    public Watermark getWaterMark() {
        // Null for index 0 or below; otherwise the entry at the saved index of a newly created
        // list, e.g. index 3 gives the fourth watermark.
        return mConfig.getWaterMarkIndex() <= 0 ? null : WatermarkFactory.createWatermarkList().get(mConfig.getWaterMarkIndex());
    }

    /**
     * Delegates to the view, which draws its watermark over mOriBmp; saveData compares the result
     * with mOriBmp to decide whether it may recycle it.
     */
    public Bitmap addWaterMark() {
        return mIvShow.addWaterMark(mOriBmp);
    }

    /**
     * Binds the views and listeners; mIvShow, mCompareBtn and mSeekBar must exist before
     * initWaterMark and the background effect code touch them.
     */
    private void initControl() {
        mItemStore = (MakeListItemView) findViewById(R.id.item_simple_list_store);
        mItemStore.setMakeupThumb(R.drawable.store_filter_selector);
        mItemStore.setMakeUpName(getResources().getString(R.string.filter_shop_more));
        mItemStore.hideSelCover();
        mItemStore.setOnClickListener(this);
        mIvBack = (ImageView) findViewById(R.id.iv_simple_back);
        mIvBack.setOnClickListener(this);
        mIvSave = (ImageView) findViewById(R.id.iv_simple_save);
        mIvSave.setOnClickListener(this);
        mIvShow = (ScaledImageView) findViewById(R.id.iv_display);
        mIvShow.setOnViewClickListener(mScaledImageViewClickListener);
        mCompareBtn = (ImageButton) findViewById(R.id.simple_btn_compare);
        mCompareBtn.setOnTouchListener(mCompareListener);
        // Compare and the seek bar stay disabled until doMakeUpEffect first finishes rendering and
        // enables them.
        mCompareBtn.setEnabled(false);
        mSeekBar = (SeekBar) findViewById(R.id.simple_seek);
        mSeekBar.setEnabled(false);
        mTvProgress = (TextView) findViewById(R.id.tv_showProgress);
        // Shadow with 3 px radius and 1 px downward offset in a partly transparent black, to keep
        // the percentage readable over the photo.
        mTvProgress.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
        mSeekBar.setOnSeekBarChangeListener(this);
        mRvMakeup = (RecyclerView) findViewById(R.id.rv_simple);
        mRvMakeup.setHasFixedSize(true);
        // Without an item animator, selection updates rebind rows with no change animation.
        mRvMakeup.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvMakeup.setLayoutManager(manager);

        mAdapter = new MakeupRecyclerAdapter(this, this);
        mRvMakeup.setAdapter(mAdapter);

        mLoadPointView = findViewById(R.id.minor_adjust_point_view);
        // An empty click listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching views below.
        mLoadPointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // MinorAdjustView shares the engine and calls back into onItemMakeUp when the user
        // confirms adjusted points, which re-renders with the current template.
        mMinorAdjustView = new MinorAdjustView(this, mEngine, new MinorAdjustView.MakeUpListeren() {
            @Override
            public void doMakeUp() {
                onItemMakeUp();
            }
        });
        mMinorOpenBtn = (ImageView) findViewById(R.id.adjust_btn);
        mMinorOpenBtn.setEnabled(false);
        mMinorOpenBtn.setVisibility(View.GONE);
        mMinorOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adjust view gets the current working bitmap each time it opens, so it shows
                // the latest render.
                mMinorAdjustView.setImage(mOriBmp);
                showMinorAdjust();
            }
        });
        // Ripple backgrounds need API 21 or later; older devices keep the layout's backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mIvBack != null)
                mIvBack.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            if (mIvSave != null)
                mIvSave.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
    }

    /**
     * Background job: decode the photo, detect faces, maybe crop around the face, show the image,
     * wait for templates, then render the default effect or ask for a face.
     */
    private void initMakeUp() {
        Util.startBackgroundJob(MakeupActivity.this, new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (null != mUri) {
                    // The photo is decoded only when no usable working bitmap exists; a failed
                    // decode closes the activity.
                    if (mOriBmp == null || mOriBmp.isRecycled()) {
                        bmp = loadImage(mUri);
                        if (null == bmp) {
                            finish();
                            return;
                        }
                    }
                }
                mWidth = bmp.getWidth();
                mHeight = bmp.getHeight();
                mEngine.initEngine(bmp);
                // Width-to-height ratio rounded to two places, for portrait images only; e.g.
                // 1080x1920 gives round(56.25)/100 = 0.56, while landscape or square images keep
                // 1.0.
                float mBiLi = 1.f;
                if (mWidth < mHeight) {
                    mBiLi = Math.round(mWidth * 1.0f / mHeight * 100) / 100f;
                }
                // Cropping is considered only outside 0.7 to 0.8: 0.56 or 1.0 qualify, but a
                // 900x1200 image (0.75) goes straight to detection without cropping.
                boolean mIsScale = mBiLi < 0.7f || mBiLi > 0.8f ? true : false;
                Log.e("xuu", "isScale:" + mIsScale + " scale:" + mBiLi);
                boolean faceRect = false;
                // Gallery images are always crop candidates; camera images only when the intent
                // sets "crop" to true.
                if (mFromActivity == FROM_GALLERY_ACTIVITY) {
                    faceRect = true;
                } else if (mFromActivity == FROM_CAMERA_ACTIVITY && getIntent().getBooleanExtra("crop", false)) {
                    faceRect = true;
                }
                if (faceRect && mIsScale) {
                    LogUtil.startLogTime("JNI face Rect");
                    mFaceCount = mEngine.detectFacePoint(0);
                    LogUtil.stopLogTime("JNI face Rect");
                    // 小于2M的文件预先读入缓冲
                    int len = TextUtils.isEmpty(mPath) ? Integer.MAX_VALUE : ((int) new File(mPath).length() / 1024) / 1024;
                    if (len < 2) {
                        mEngine.mBuffData = loadBuff(mPath);
                    }
                    Log.e("xuu", "len:" + len);
                    // With no face found, the engine is asked for centered data so a crop
                    // rectangle can still be computed.
                    if (mFaceCount <= 0) {
                        mEngine.creatNoFaceCenterData();
                    }
                    boolean isJaveCrop = false; // 不用jni切图
                    // Paths not ending in "jpg" or "jpeg" are cropped in Java. JPEGs are too when
                    // len is 2 or more, which includes the no-path case; so only a JPEG under 2 MB
                    // goes to the native crop.
                    if (!TextUtils.isEmpty(mPath) && (mPath != null && !mPath.endsWith("jpg")) && (mPath != null && !mPath.endsWith("jpeg"))) {
                        isJaveCrop = true;
                    }
                    if (!isJaveCrop) {
                        isJaveCrop = len >= 2;
                    }
                    // The flag is inverted because getCropRect is told whether the native crop
                    // will be used.
                    RectF rect = mEngine.getCropRect(!isJaveCrop);
                    if (isJaveCrop) {
                        Log.e("xuu", "jave crop");
                        LogUtil.startLogTime("jave crop Button");
                        Bitmap cropBmp = null;
                        // Java crop cuts the rectangle straight out of the decoded bitmap; with no
                        // rectangle, the uncropped bitmap is used after a fresh detection.
                        if (null != rect) {
                            cropBmp = Bitmap.createBitmap(bmp, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
                        }
                        LogUtil.stopLogTime("jave crop Button");
                        LogUtil.startLogTime("faceOutLine");
                        if (null != cropBmp) {
                            doCropAfterMakeUp(cropBmp);
                            LogUtil.stopLogTime("faceOutLine");
                        } else {
                            // Fallback when no crop bitmap was produced: detect on the full bitmap
                            // and keep it as the working image.
                            mFaceCount = mEngine.detectFacePoint(1);
                            mOriBmp = bmp;
                        }
                    } else {
                        Log.e("xuu", "JNI crop");
                        LogUtil.startLogTime("JNI crop Button");
                        // Native crop: the engine returns data for the rectangle, which is decoded
                        // within the same width bound loadImage used.
                        mBuff = mEngine.getCropBuffData(rect);
                        LogUtil.stopLogTime("JNI crop Button");
                        Bitmap cropBmp = BitmapUtil.getBitmap(mBuff, mMaxImgWidth, mMaxImgWidth);
                        LogUtil.startLogTime("face check");
                        if (null != cropBmp) {
                            doCropAfterMakeUp(cropBmp);
                            LogUtil.stopLogTime("face check");
                        } else {
                            mFaceCount = mEngine.detectFacePoint(1);
                            mOriBmp = bmp;
                        }
                    }
                } else {
                    // 不进裁切
                    mFaceCount = mEngine.detectFacePoint(1);
                    mOriBmp = bmp;
                }
                // Shows whatever working image was chosen; the null and recycled checks cover the
                // case where the activity closed meanwhile.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mOriBmp && !mOriBmp.isRecycled())
                            mIvShow.setImageBitmap(mOriBmp);
                    }
                });
                try {
                    // Blocks until the template loader finishes, so mTemplate and mAllTemplate are
                    // filled before the first effect.
                    mLoadResThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Points are initialised and the default effect applied only when a face exists
                // and a template is set; otherwise the no-face dialog is shown on the UI thread.
                if (mFaceCount > 0) {
                    mMinorAdjustView.initPoints();
                    if (mEngine != null && mEngine.isAvailable() && mTemplate != null) {
                        doMakeUpEffect(DEFAULT_LEVEL);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEnsureFaceDialog();
                        }
                    });
                }
            }
        }, mHandler);
    }

    /**
     * Picks the first local template when none is set. Otherwise it finds the current template's
     * index, falling back to the first local one when that template is no longer in the list.
     */
    private void generateTemplateOrTemplateIndex() {
        if (null == mTemplate && null != mAllTemplate && mAllTemplate.size() > 0) {
            mTemplate = getFirstLocalTemplate();
        } else {
            mCurrClickIndex = getIndexFromList(mAllTemplate, mTemplate);
            if (mCurrClickIndex == -1) {
                mTemplate = getFirstLocalTemplate();
            }
        }
    }

    /**
     * Adopts a crop result as the working image, trimmed to multiples of 8, then rebuilds the
     * engine on it and detects faces again so the points match the new pixels.
     */
    private void doCropAfterMakeUp(Bitmap bmp) {
        if (bmp.getWidth() % 8 == 0 && bmp.getHeight() % 8 == 0) {
            mOriBmp = bmp;
        } else {
            // Trims down rather than scaling, e.g. a 1001x755 crop becomes 1000x752; the untrimmed
            // bitmap is recycled.
            mOriBmp = Bitmap.createBitmap(bmp, 0, 0, (bmp.getWidth() / 8) * 8, (bmp.getHeight() / 8) * 8);
            bmp.recycle();
        }
        mEngine.unInit();
        mEngine.initEngine(mOriBmp);
        mFaceCount = mEngine.detectFacePoint(1);
    }

    /**
     * Returns the first entry that is not a YunTemplate and records its index in mCurrClickIndex.
     * If every entry is a cloud one, it returns the last entry and leaves the index unchanged; on
     * an empty list it returns null.
     */
    public LocalTemplate getFirstLocalTemplate() {
        if (null != mAllTemplate && mAllTemplate.size() > 0) {
            LocalTemplate lt = null;
            for (int i = 0; i < mAllTemplate.size(); i++) {
                lt = mAllTemplate.get(i);
                if (lt != null && !(lt instanceof YunTemplate)) {
                    mCurrClickIndex = i;
                    return lt;
                }
            }
            return lt;
        }
        return null;
    }

    @Override
    public void onItemSelected(final MakeListItemView item, final LocalTemplate t, final int position) {
        // A cloud template needs the network to download, so offline picks only show a toast and
        // leave the current template and selection as they were.
        if (t != null && (t instanceof YunTemplate) && !NetworkUtil.isNetworkAvailable(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(MakeupActivity.this, R.string.sns_msg_network_unavailable);
                }
            });
        } else {
            // Template and index are set before the download starts;
            // onShopResourceInfoEventAttached's ACTION_RESOURCE_USE later re-resolves them by
            // name.
            mTemplate = t;
            mCurrClickIndex = position;
            if (t instanceof YunTemplate) {
                // yun
                final String zipUrl = ((YunTemplate) t).getZipUrl();
                // The item's tag and the adapter's download set mark this row as downloading; both
                // callbacks take the row out of the set again.
                item.setTag(position);
                mAdapter.addDownLoadIndex(position);
                item.setDownIconVisible(View.GONE);
                item.setProgressDownloadVisible(View.VISIBLE);
                mResManager.downLoadYunTemplate(item, t, new Downloader.ResourceDownloadListener() {
                    @Override
                    public void onDownloadSucceed() {
                        // On success, the progress view is hidden and the URL is released before
                        // the NOTIFY and USE events replace the list entry.
                        item.setProgressDownloadVisible(View.GONE);
                        mAdapter.removeDownLoadIndex(position);
                        mResManager.removeZipUrl(zipUrl);
                        // The resource name is the last path segment, matched later by
                        // findIndexOfTemplateListByTemplateName and used as the purchase-list key.
                        String assetPath = new File(t.getResPath()).getName();

                        ShopResourcePackageV2 shopResourcePackageV2 = ((YunTemplate) t).getShopResourcePackageV2();
                        // After download the same info is posted twice: ACTION_RESOURCE_NOTIFY
                        // swaps the cloud entry for a local one, then ACTION_RESOURCE_USE selects
                        // and applies it.
                        ResourceInfo info = shopResourcePackageV2.getResourceInfo()
                                .setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY)
                                .setResourceName(assetPath);
                        onShopResourceInfoEventAttached(info);

                        info.setAction(ResourceInfo.ACTION_RESOURCE_USE);
                        onShopResourceInfoEventAttached(info);

                        // 添加到已拥有资源列表里
                        ResourceOrder.add(shopResourcePackageV2.isResourceConsumption(), 16, assetPath);
                    }

                    @Override
                    public void onDownloadFailed(String error) {
                        ToastUtil.showShortToast(MakeupActivity.this, R.string.sns_msg_network_unavailable);
                        item.setDownIconVisible(View.VISIBLE);
                        item.setProgressDownloadVisible(View.GONE);
                        mAdapter.removeDownLoadIndex(position);
                        mResManager.removeZipUrl(zipUrl);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        item.updateProgress(progress);
                    }
                });
            } else {
                // local
                onItemMakeUp();
            }
        }
    }

    /**
     * Renders the current template at the default strength in the background when a face exists,
     * otherwise shows the no-face dialog.
     */
    private void onItemMakeUp() {
        if (mFaceCount > 0)
            Util.startBackgroundJob(MakeupActivity.this, new Runnable() {
                @Override
                public void run() {
                    doMakeUpEffect(DEFAULT_LEVEL);
                }
            }, mHandler);
        else
            showEnsureFaceDialog();
        // Runs in both cases; e.g. a max of 100 sets 80, which also triggers onProgressChanged and
        // shows "80%".
        mSeekBar.setProgress((int) (mSeekBar.getMax() * DEFAULT_LEVEL));
    }

    /**
     * Synchronized so background jobs render one at a time. It returns at once while a render is
     * in flight or when the template is unavailable.
     */
    public synchronized void doMakeUpEffect(float level) {
        if (!isEffectRunning && mTemplate != null && mTemplate.isTemplateAvailable()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("beauty_name", mTemplate.getENName());
            OnEvent_2_40.onEventWithArgs(getApplicationContext(), "beautyEdit_beautyItem_click", map);
            // UI work is posted: highlight and scroll to the selection, mark the image modified,
            // enable the adjust button, and save the template path as the item to restore next
            // time.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mRvMakeup && null != mAdapter && mCurrClickIndex > -1) {
                        Log.e("xuan", "111 mCurrClickIndex = " + mCurrClickIndex);
                        mAdapter.setSelectIndex(mCurrClickIndex);
                        mRvMakeup.scrollToPosition(mCurrClickIndex);
                    }
                    mIsModify = true;
                    mCompareBtn.setImageResource(R.drawable.but_original_normal);
                    mMinorOpenBtn.setImageResource(R.drawable.simple_adjust_btn_selector);
                    mMinorOpenBtn.setEnabled(true);
                    mConfig.saveMakeUpItemIndex(mTemplate.getResPath());
                }
            });
            if (mEngine != null && mEngine.isAvailable() && mTemplate != null) {
                isEffectRunning = true;
                // Rendering runs on the calling thread, normally a background job; the engine
                // receives mOriBmp, and the same bitmap is shown afterwards.
                mEngine.simpleEffect(mTemplate.getResPath(), mWidth, mHeight, level, mOriBmp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mOriBmp && !mOriBmp.isRecycled() && mIvShow != null) {
                            mIvShow.setImageBitmap(mOriBmp);
                            if ((null != mMinorAdjustView) && (null != mMinorAdjustView.mFactPointView)) {
                                mMinorAdjustView.mFactPointView.setImageBitmap(mOriBmp);
                            }
                        }
                        mCompareBtn.setEnabled(true);
                        mSeekBar.setEnabled(true);
                        // Cleared on the UI thread after display, so the next render starts only
                        // once this result is on screen.
                        isEffectRunning = false;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_simple_back:
                onBackPressed();
                break;
            case R.id.iv_simple_save:
                // The template folder name identifies the resource for the save event and the
                // purchase check.
                String makeupID = new File(mTemplate.getResPath()).getName();
                Map<String, String> attr = new HashMap<String, String>();
                attr.put("category", OnEvent_2_61.getCategoryString(ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP));
                attr.put("photoboothv2", makeupID);
                OnEventKeys.onEventWithArgs(getApplicationContext(), "editpage_resource_save", attr);
                // A makeup in the purchase list under category 16 (the value also used by
                // ResourceOrder.add after download) shows the unlock dialog unless VIP ads are on.
                // Saving then waits for that dialog's positive result.
                if (ResourceOrder.containsInPurchaseList(16, makeupID) && !
                        AppConfig.getInstance().isVipAds()){
                    List<ResourceInfo> resourceInfos = new ArrayList<>();
                    resourceInfos.add(new ResourceInfo(16, makeupID));
                    new ResourcePurchaseUtil().showPurchaseUnlockDialog(resourceInfos,
                            false, this, new OnBoolResultListener() {
                                @Override
                                public void onResultAttached(boolean result) {
                                    if (!result){
                                        return;
                                    }
                                    save();
                                }
                            });
                    // Returns so that save does not run twice; the dialog callback calls it.
                    return;
                }
                save();
                break;
            case R.id.item_simple_list_store:
                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "beautyEdit_sticker_shop_click");
                Router.getInstance().build("shop").putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP).exec(this);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void closeMinorAdjust() {
        findViewById(R.id.simple_top_rl).setVisibility(View.VISIBLE);
        mLoadPointView.setVisibility(View.GONE);
    }

    /**
     * transformToFace is posted so it runs in a later handler pass, after the views hidden and
     * shown here have had their visibility changes applied.
     */
    private void showMinorAdjust() {
        mMinorAdjustView.showMinorAdjustView();
        findViewById(R.id.simple_top_rl).setVisibility(View.GONE);
        mLoadPointView.setVisibility(View.VISIBLE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMinorAdjustView.transformToFace();
            }
        });
    }

    /**
     * Back closes layers one at a time: while adjusting, it first hides the help view (and turns
     * off its preference), then the guide, then cancels the adjustment. Outside adjusting, it asks
     * before discarding an edit.
     */
    @Override
    public void onBackPressed() {
        OnEvent_2_40.onEventWithoutArgs(getApplicationContext(), "beautyEdit_back_click");
        if (mLoadPointView.getVisibility() == View.VISIBLE) {
            if (mMinorAdjustView.mHelpView.getVisibility() == View.VISIBLE) {
                AppConfig.getInstance().setPreferenceBooleanValue("key_simple_help_view", false);
                mMinorAdjustView.mHelpView.setVisibility(View.GONE);
            } else if (mMinorAdjustView.mGuideView.getVisibility() == View.VISIBLE) {
                mMinorAdjustView.mGuideView.setVisibility(View.GONE);
            } else {
                mMinorAdjustView.doCancelBtnClick();
                closeMinorAdjust();
            }
        } else if (mIsModify) {
            final Dialog alterDialog = NoticeDialog.showNormalAlterDialog(this, getResources().getString(R.string.edt_lnl_quitmsg), null, null);
            alterDialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        alterDialog.dismiss();
                    } catch (Exception e) {
                    }
                    // Confirming closes without saving; the edited bitmap is freed in onDestroy.
                    finish();
                }
            });
            alterDialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        alterDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.simple.MakeupActivity");
        ShareAds.loadAd(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Releases the working bitmap, the static copy made for MKFacePointActivity and the engine;
     * the engine is nulled, so no render may run after this.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if ((mOriBmp != null) && (!mOriBmp.isRecycled())) {
            mOriBmp.recycle();
            mOriBmp = null;
        }
        if ((CommonUtil.mCropBmp != null) && (!CommonUtil.mCropBmp.isRecycled())) {
            CommonUtil.mCropBmp.recycle();
            CommonUtil.mCropBmp = null;
        }
        mEngine.unInit();
        mEngine = null;
        mIsModify = false;
        if (mMinorAdjustView != null) {
            mMinorAdjustView.destory();
        }
        super.onDestroy();
    }

    /**
     * Results are handled only for RESULT_OK; the lifecycle hook is called first regardless of the
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLifeFragmentOnActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SHARE:
                    if (null != data && data.hasExtra("toback")) {
                        String toBack = data.getStringExtra("toback");
                        // When the share screen asks to return to a different activity, the
                        // request is passed up with the same result and this screen closes; a
                        // match keeps it open.
                        if (!this.getClass().getCanonicalName().equals(toBack)) {
                            Intent it = new Intent();
                            it.putExtra("toback", data.getStringExtra("toback"));
                            setResult(RESULT_OK, it);
                            finish();
                        }
                    }
                    break;
                case MAKEUP_REQUEST_CODE_FACE:
                    // A manually placed face replaces detection: the face count becomes 1, the
                    // points are rebuilt, and the default effect runs in the background.
                    FaceInfo faceInfo = (FaceInfo) data.getParcelableExtra("mk_face_info");
                    if (mEngine != null && null != faceInfo && mEngine.isAvailable()) {
                        mFaceCount = 1;
                        mEngine.setFace(faceInfo);
                        mMinorAdjustView.initPoints();
                        Util.startBackgroundJob(MakeupActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                doMakeUpEffect(DEFAULT_LEVEL);
                            }
                        }, mHandler);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Press-and-hold comparison: down and move put the original into mOriBmp, up puts the rendered
     * result back. Returning true consumes every touch event.
     */
    private View.OnTouchListener mCompareListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mCompareBtn.setImageResource(R.drawable.but_original_pressed);
                    mEngine.getOriBmp(mOriBmp);
                    if (null != mOriBmp && !mOriBmp.isRecycled())
                        mIvShow.setImageBitmap(mOriBmp);
                    break;
                case MotionEvent.ACTION_UP:
                    mCompareBtn.setImageResource(R.drawable.but_original_normal);
                    mEngine.getDstBmp(mOriBmp);
                    if (null != mOriBmp && !mOriBmp.isRecycled())
                        mIvShow.setImageBitmap(mOriBmp);

                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private ScaledImageView.ViewClickListener mScaledImageViewClickListener = new ScaledImageView.ViewClickListener() {
        @Override
        public void onWaterMarkClick(View v) {
            Log.e("xuan", "click watermark");
        }

        @Override
        public void onClick(View v) {
            // A tap on the image hides an open watermark list.
            if (mWatermarkListView != null && (mWatermarkListView.getVisibility() == View.VISIBLE)) {
                hideWatermarkListView();
            }
        }
    };

    /**
     * Runs only when storage permission is already granted. A new file is written when the image
     * or watermark changed or when there is no earlier save; otherwise the previous file is shared
     * again.
     */
    private void save() {
        if (PermissionUtil.requestExternalStoragePermission(this)) {
            // Any source value other than 1 is reported as "gallery", including 0 when the intent
            // had no source.
            String fromActivity = mFromActivity == 1 ? "camera" : "gallery";
            HashMap<String, String> map = new HashMap<>();
            map.put("beauty_name", mTemplate.getENName());
            map.put("beauty_level", "" + mCurrProgress);
            map.put("come_from", fromActivity);
            OnEvent_2_40.onEventWithArgs(getApplicationContext(), "beautyEdit_save_click", map);
            if (mIsModify || mIsWMModify || (mSaveUri == null) || (mSavePath == null)) {
                saveData();
                goToShareActivity();
            } else {
                goToShareActivity();
            }
            // Both flags are cleared after saving, so a second save without edits reuses mSaveUri
            // and mSavePath.
            mIsModify = false;
            mIsWMModify = false;
        }
    }

    /**
     * Opens sharing only when saveData produced a Uri; a failed save leaves mSaveUri unchanged and
     * shows a toast instead.
     */
    private void goToShareActivity() {
        if (null != mSaveUri) {
            Router.getInstance().build("share").setData(mSaveUri).putExtra("shareImagePath", mSavePath).putExtra(KEY_FROM_ACTIVITY, 6).exec(this, REQUEST_CODE_SHARE);
        }
    }

    /**
     * Asks the shop presenter for cloud makeup packages, then loads local templates on
     * mLoadResThread; each template the loader adds is appended.
     */
    private void initMakeupTemplate() {
        mShopResourceRecommendPresenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP);
        mLoadResThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<LocalTemplate> localThemplates = mResManager.getLocalTemplate(getApplication());
                mAllTemplate.clear();
                for (LocalTemplate localTemp : localThemplates) {
                    // The first local template becomes the default only if onCreate restored none.
                    if (null == mTemplate) {
                        mTemplate = localTemp;
                    }
                    mAllTemplate.add(localTemp);
                }
                // Called on the loader thread; updateAllTemplates posts its adapter changes to the
                // UI thread.
                updateAllTemplates();
            }
        });
        mLoadResThread.start();
    }

    /**
     * Resolves the selection, lets an intent-named template override it, then pushes the list to
     * the adapter. Selection is highlighted only once faces are known.
     */
    public void updateAllTemplates() {
        generateTemplateOrTemplateIndex();
        if (!TextUtils.isEmpty(mMakeupTemplateName)) {
            for (int i = 0; i < mAllTemplate.size(); i++) {
                LocalTemplate temp = mAllTemplate.get(i);
                // E.g. a name "pink" matches any template path ending in simple_v2/pink; the first
                // match wins.
                String filep = "simple_v2" + File.separator + mMakeupTemplateName;
                if ((temp != null && temp.getResPath().endsWith(filep))) {
                    mCurrClickIndex = i;
                    mTemplate = temp;
                    break;
                }
            }
        }
        if (mAllTemplate.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.updateData(mAllTemplate);
                    }
                    if ((mFaceCount > 0) && (null != mRvMakeup) && (null != mAdapter) && mCurrClickIndex > -1) {
                        mAdapter.setSelectIndex(mCurrClickIndex);
                        mRvMakeup.scrollToPosition(mCurrClickIndex);
                    }
                }
            });
        }
    }

    /**
     * True when both paths end in the same file name after their last '/', e.g. "a/b/x.zip" and
     * "c/x.zip"; null input or a path with no '/' gives false.
     */
    public boolean isResoureLocal(String path1, String path2) {
        if ((path1 != null) && (path2 != null)) {
            int slash1 = path1.lastIndexOf("/");
            int slash2 = path2.lastIndexOf("/");
            if ((slash1 > -1) && (slash2 > -1)) {
                String name1 = path1.substring(slash1 + 1);
                String name2 = path2.substring(slash2 + 1);
                if (name1.equals(name2)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Fires for user drags and for setProgress calls alike, so programmatic resets also show the
     * percentage.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showProgressText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // The bar stays disabled until the render posted by doMakeUpEffect re-enables it, which
        // keeps drags from queuing more renders.
        mSeekBar.setEnabled(false);
        Util.startBackgroundJob(MakeupActivity.this, new Runnable() {
            @Override
            public void run() {
                // Strength is the bar's fraction, e.g. progress 45 of 100 gives 0.45.
                doMakeUpEffect(seekBar.getProgress() * 1.0f / seekBar.getMax());
            }
        }, mHandler);
        mCurrProgress = (int) (seekBar.getProgress() * 1.0f / seekBar.getMax() * 100);

    }

    /**
     * Matches by equal resource path rather than object identity, so a new instance of the same
     * template is found; returns -1 when absent.
     */
    private int getIndexFromList(List<LocalTemplate> allTemplate, LocalTemplate lt) {
        int size = allTemplate.size();
        for (int i = 0; i < size; i++) {
            if (allTemplate.get(i).getResPath().equals(lt.getResPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes an earlier face dialog before showing a new one. Confirming stores an RGB_565 copy of
     * mOriBmp in CommonUtil.mCropBmp and opens MKFacePointActivity for a result.
     */
    private void showEnsureFaceDialog() {
        if (null != faceDialog && faceDialog.isShowing()) {
            faceDialog.dismiss();
            faceDialog = null;
        }
        final Dialog alterDialog = NoticeDialog.showNormalAlterDialog(this, getResources().getString(R.string.edt_lbl_noface), null, null);
        alterDialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alterDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtil.mCropBmp = mOriBmp.copy(Bitmap.Config.RGB_565, true);
                Intent mIntent = new Intent();
                mIntent.putExtra("mirror", isMirror);
                mIntent.setClass(MakeupActivity.this, MKFacePointActivity.class);
                startActivityForResult(mIntent, MAKEUP_REQUEST_CODE_FACE);
            }
        });
        alterDialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alterDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Not shown when the activity is finishing, e.g. after a failed decode closed it from
        // initMakeUp.
        if (!isFinishing()) {
            alterDialog.show();
        }
    }

    public void showProgressText(int progress) {
        mTvProgress.setText(progress + "%");
        mTvProgress.setVisibility(View.VISIBLE);
        // Removing the pending hide first keeps the text up while progress keeps changing; it
        // hides 1 s after the last change.
        progressHandler.removeCallbacks(hideProgressRunnable);
        progressHandler.postDelayed(hideProgressRunnable, 1000);
    }

    protected Handler progressHandler = new Handler();
    Runnable hideProgressRunnable = new Runnable() {

        @Override
        public void run() {
            mTvProgress.setVisibility(View.GONE);
            // The view is set to gone and then faded from full to zero alpha over 500 ms.
            Animation mAnimation = new AlphaAnimation(1, 0);
            mAnimation.setDuration(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(mAnimation);
            animationSet.setFillEnabled(true);
            mTvProgress.setAnimation(animationSet);
            animationSet.startNow();
        }
    };

    /**
     * Replaces a cloud entry, found with equals, by a LocalTemplate built from the same resource
     * path, keeping its position; with no match the list is unchanged.
     */
    private synchronized void changeYunTemp2LocalTemp(YunTemplate yt) {
        if (null != mAllTemplate && mAllTemplate.size() > 0) {
            LocalTemplate lt = new LocalTemplate(getApplication(), yt.getResPath());
            int size = mAllTemplate.size();
            for (int i = 0; i < size; i++) {
                if (mAllTemplate.get(i).equals(yt)) {
                    mAllTemplate.remove(i);
                    mAllTemplate.add(i, lt);
                    break;
                }
            }
        }
    }

    /**
     * Decodes the Uri within a memory-based bound, mirrors it if asked, and trims it to multiples
     * of 8. It returns null when decoding fails.
     */
    private Bitmap loadImage(Uri uri) {
        Bitmap bitmap;

        if (!CompatibilityUtil.above512MMemory()) {
            mMaxImgWidth = MAX_IMAGE_WIDTH_LOW;
        } else if (!CompatibilityUtil.above1024MMemory()) {
            mMaxImgWidth = MAX_IMAGE_WIDTH_MID;
        }
        bitmap = BitmapUtil.getBitmap(uri, getApplicationContext(), mMaxImgWidth,
                mMaxImgWidth);
        if (null == bitmap) {
            bitmap = null;
        } else {
            if (isMirror) {
                bitmap = mirrorBitmap(bitmap);
            }
            // E.g. a 1599x1066 decode becomes 1592x1064. If that copy runs out of memory, the
            // untrimmed bitmap is returned.
            if (bitmap.getWidth() % 8 != 0 || bitmap.getHeight() % 8 != 0) {
                try {// 裁切到宽高均为8的倍数
                    Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, (bitmap.getWidth() / 8) * 8, (bitmap.getHeight() / 8) * 8);
                    bitmap.recycle();
                    bitmap = bm;
                } catch (OutOfMemoryError e) {

                }
            }
        }
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap flipped left to right; the caller still owns src, and only
     * the intermediate flipped copy is recycled here.
     */
    Bitmap mirrorBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Matrix mat = new Matrix();
        mat.postScale(-1, 1); //镜像水平翻转
        Bitmap mirror_bmp = Bitmap.createBitmap(src, 0, 0, width, height, mat, true);
        canvas.drawBitmap(mirror_bmp, new Rect(0, 0, mirror_bmp.getWidth(), mirror_bmp.getHeight()),
                new Rect(0, 0, width, height), null);
        mirror_bmp.recycle();
        return dst;
    }

    private void saveData() {
        long dateTaken = System.currentTimeMillis();
        // The file name comes from the current time, so each write goes to a new path.
        mSavePath = CameraUtil.createJpegPath(dateTaken);

        StorageUtil.ensureOSXCompatible();
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(mSavePath);
            // The watermarked bitmap is written as JPEG at quality 80; it is recycled only when it
            // is a separate bitmap, never mOriBmp itself.
            Bitmap tmp = addWaterMark();
            if (null != tmp && !tmp.isRecycled()) {
                tmp.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                if (tmp != mOriBmp) {
                    tmp.recycle();
                }
            }

            // The MediaStore Uri saved here is the one goToShareActivity passes on.
            mSaveUri = StorageUtil.insertImageToMediaStore(mSavePath, dateTaken, 0, 0,
                    null, getContentResolver());

            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(mSavePath)));//传一个文件路径进去就可以扫描了
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles shop events for the makeup category only. NOTIFY inserts a downloaded template, and
     * USE selects one by name and renders it. onItemSelected also calls it directly after a
     * download.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        if (event != null
                && (event.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP)
                && mAllTemplate != null
                && mAdapter != null) {
            if (CommonUtil.DEBUG) {
                Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());
            }
            switch (event.getAction()) {
                case ResourceInfo.ACTION_RESOURCE_NOTIFY:
                    if (CommonUtil.DEBUG) {
                        Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                    }
                    // The local template is built from the download folder plus the resource name
                    // and is added only if available.
                    LocalTemplate template = new LocalTemplate(getApplicationContext(),
                            ResourceUtil.DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + event.getResourceName());
                    if (template.isTemplateAvailable()) {

                        int index = findIndexOfTemplateListByTemplateName(event.getResourceName());
                        int firstYunTemplateIndex;
                        // A cloud entry of the same name is removed first. With no such entry the
                        // list grows by one, so the selection index moves up by one to follow the
                        // insertion.
                        if (index != -1) {
                            mAllTemplate.remove(index);
                        } else {
                            mCurrClickIndex++;
                        }
                        firstYunTemplateIndex = findYunTemplateCounts();
                        // Inserted right after the leading cloud entries, e.g. [Y1, Y2, L1] with
                        // Y2 removed becomes [Y1, L1], and then [Y1, T, L1].
                        mAllTemplate.add(firstYunTemplateIndex, template);
                        mAdapter.updateData(mAllTemplate);
                        mAdapter.setSelectIndex(mCurrClickIndex);
                    }
                    break;
                case ResourceInfo.ACTION_RESOURCE_USE:
                    if (CommonUtil.DEBUG) {
                        Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                    }
                    // Without a match, the current selection index is used unchanged to choose the
                    // template.
                    int index = findIndexOfTemplateListByTemplateName(event.getResourceName());
                    if (index != -1) {
                        mCurrClickIndex = index;
                    }
                    mTemplate = mAllTemplate.get(mCurrClickIndex);
                    mAdapter.setSelectIndex(mCurrClickIndex);
                    onItemMakeUp();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts cloud entries anywhere in the list; because they are inserted at the front, the count
     * is also the index of the first local entry.
     */
    private int findYunTemplateCounts() {
        int count = 0;
        for (int i = 0; i < mAllTemplate.size(); i++) {
            if (mAllTemplate.get(i) instanceof YunTemplate) {
                count++;
            }
        }
        return count;
    }

    /**
     * Index of the first template whose resource path ends with the name, or -1; an empty name
     * matches the first entry.
     */
    private int findIndexOfTemplateListByTemplateName(String templateName) {
        int index = -1;
        for (int i = 0; i < mAllTemplate.size(); i++) {
            if (mAllTemplate.get(i).getResPath().endsWith(templateName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds one YunTemplate per recommended package, with its local path, titles, thumbnail and
     * zip URL. The templates are put at the front of mAllTemplate, and then the selection is
     * recomputed.
     */
    @Override
    public void onShopResourceInfoAttached(List<ShopResourcePackageV2> resources, int category) {
        if (resources != null && !resources.isEmpty() && category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            List<YunTemplate> yunTemplates = new ArrayList<>();
            for (ShopResourcePackageV2 resource : resources) {
                YunTemplate template = new YunTemplate(getApplicationContext(),
                        ResourceUtil.getResourceLocalPath(resource));
                template.setShopResourcePackageV2(resource);
                template.setName(resource.getTitle())
                        .setENName(resource.getENTitle())
                        .setThumbUrl(resource.getThumburl())
                        .setZipUrl(resource.getPackageurl());
                yunTemplates.add(template);
            }
            if (!yunTemplates.isEmpty()) {
                // Inserting at 0 shifts every local entry, so updateAllTemplates must run next to
                // find the current template's new index.
                mAllTemplate.addAll(0, yunTemplates);
            }
            updateAllTemplates();
        }
    }
}
