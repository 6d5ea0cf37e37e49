/*
 * Shows one image in a filter preview with editing controls, applies the effect settings carried
 * by the launching intent, and saves the result or hands it back to a capture-intent caller.
 * onCreate checks for a data URI and calls initControl. initControl builds the filter view, the
 * mode view that holds the menus, and the touch controller, then runs loadImage as a background
 * job that pushes the intent extras into the filter view. Touch callbacks are routed to mModeView
 * and mFilterView. savePicture writes the image off the UI thread and then either calls back on
 * the UI thread or writes the file into the caller's content URIs and finishes; onActivityResult
 * handles what the share, shop and edit screens send back.
 */
package com.evvemex.facecam.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.cam001.filter.BlingEffect;
import com.cam001.util.BeautyUtil;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.melmemex.share.ShareActivity;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.camera.TouchControlView;
import com.evvemex.facecam.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.FilterView;
import com.melmemex.filter.PreviewEditorFilterView;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.util.CameraUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ExifUtil;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.StorageUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.share.utils.ShareUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@Activity(path = "preedit")
public class PreEditorActivity extends BaseActivity implements
        TouchControlView.TouchControlListener {

    /**
     * Milliseconds the save toast stays up before hideSaveToastRunnable runs, as scheduled in
     * showSaveToast.
     */
    private final static int DISPLAY_DELAY_TIME = 1000;
    /**
     * Duration in milliseconds shared by the translate and alpha parts of both the show and the
     * hide animation.
     */
    private final static int ANIMATION_DELAY_TIME = 150; // save to album text
    // animation

    public static final String INTENT_EXTRA_FILTER = "filter";
    /**
     * Keys for the effect extras that loadImage reads. Each has a default there when absent, for
     * example strength 0.7, blur 0, vignette 0, beauty 0.5 and brightness 0.5.
     */
    public static final String INTENT_EXTRA_STRENGTH = "strength";
    public static final String INTENT_EXTRA_BLUR = "blur";
    public static final String INTENT_EXTRA_VIGNETTE = "vignette";
    public static final String INTENT_EXTRA_BEAUTY = "beauty";
    public static final String INTENT_EXTRA_BRIGHTNESS = "brightness";
    public static final String INTENT_EXTRA_MIRROR = "mirror";
    public static final String INTENT_EXTRA_PARTICLES = "particles";
    /**
     * The face rect is treated as coordinates in the unit square: loadImage rotates and mirrors it
     * about the point (0.5, 0.5).
     */
    public static final String INTENT_EXTRA_FACERECT = "faceRect";
    public static final String INTENT_EXTRA_DEVROTATE = "deviceRotation";
    public static final String INTENT_EXTRA_CAMID = "cameraId";
    public static final String INTENT_EXTRA_SETTING_OPENEFFECT = "settingact_openeffect"; //设置里面的 是否开启画面特效

    /**
     * Layout and mode extras that initControl reads. The aspect defaults to 0.75, and the
     * start-mode flag selects the capture-intent save path.
     */
    public static final String INTENT_EXTRA_TOP_OFFSET = "height_top_offset";
    public static final String INTENT_EXTRA_START_MODE = "camera_start_from_what_intent";
    public static final String INTENT_EXTRA_ASPECT = "aspect";
    public static final String INTENT_EXTRA_FILTER_DEGREE = "filterDegree";

    /**
     * Request codes matched in onActivityResult. CALLER_PREDITOR_ACTIVITY is also compared with
     * mFromActivity, where it turns off the watermark.
     */
    public static final int REQUEST_CODE_SHARE = 0;
    public static final int REQUEST_CODE_EDIT = 1;
    public static final int REQUEST_CODE_FILTER_MANAGE = 111;
    public static final int CALLER_PREDITOR_ACTIVITY = 2;
    private AppConfig mAppConfig = AppConfig.getInstance();

    public PreviewEditorFilterView mFilterView = null;
    public Uri mOrigUri = null;
    public Uri mSaveUri = null;
    /**
     * Taken from the "shareActivityCallFromGallery" extra, default 1. Value 1 shows the cover, 2
     * turns off the watermark and the start animation, and 4 sets mIsFromBrowseActivity inside
     * getWaterMark.
     */
    public int mFromActivity;
    public boolean isFromCameraToPre;
    /**
     * When true, savePicture writes into the caller's return URIs and finishes with a result
     * instead of invoking the callback.
     */
    private boolean isStartFromCaptureIntent = false;
    private ArrayList<Filter> mFilterList = null;
    private PreEditorViewNewMode mModeView = null;
    /**
     * Written by the background save job and read later by the UI-thread callback and by the
     * capture-intent result.
     */
    private String mSavePath = null;
    private String mPath = null;
    private ShareUtil mShareUtil = null;
    /**
     * Rotation passed along with every setFilter call, both at load time and for filters chosen
     * later.
     */
    private int mFilterRotateDegree;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.editor.PreEditorActivity");
        SelfieUtil.initFilterLockVariable(this,null);
        mBooleanAlwaysLTRLayout = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_editor);
        // These BlingEffect settings are static, so they affect every user of the class. SAVE_MASK
        // starts true for preview, and savePicture sets it false just before saving.
        BlingEffect.STAR_NUM = 50;
        BlingEffect.SAVE_MASK = true;
        // Without a data URI there is nothing to show, so the activity shows a toast and closes
        // without building any controls.
        mOrigUri = getIntent().getData();
        mFilterRotateDegree=getIntent().getIntExtra(INTENT_EXTRA_FILTER_DEGREE, 0);
        if (mOrigUri != null) {
            initControl();
        } else {
            ToastUtil.showShortToast(this, R.string.invalid_file);
            finishWithoutAnim();
        }
    }

    private void initControl() {
        final Intent intent = getIntent();
        mFromActivity = getIntent().getIntExtra("shareActivityCallFromGallery",1);
        isFromCameraToPre = getIntent().getBooleanExtra("isFromCamera",false);
        // The filter view reports its display rect through this listener, and the mode view
        // adjusts its layout for it. The null check covers a report that arrives before mModeView
        // is assigned a few lines further down.
        FilterView.onSetPreviewDisplayRectDoneListener previewDisplayRectDoneListener = new FilterView.onSetPreviewDisplayRectDoneListener() {
            @Override
            public void onSetDisplayRectDone(RectF previewDisplayRect) {
                if (mModeView!=null)
                    mModeView.lowDpiUi(previewDisplayRect);
            }
        };
        mFilterView = ((PreviewEditorFilterView) findViewById(R.id.pre_edit_filter_view));
        final float aspect = intent.getFloatExtra(INTENT_EXTRA_ASPECT,
                0.75f);
        // The same aspect is passed to both setters and later to the mode view, so all three lay
        // out against one ratio.
        mFilterView.setAspect(aspect );
        mFilterView.setmAspect(aspect);
        mFilterView.setPreviewDisplayRectDoneListener(previewDisplayRectDoneListener);

        // Images that did not come from the camera get no top or bottom panel, and effects are
        // enabled only for camera images.
        if (!isFromCameraToPre) {
            findViewById(R.id.top_panel_rl).setVisibility(View.GONE);
            findViewById(R.id.bottom_panel_rl).setVisibility(View.GONE);
        }
        mFilterView.setOpenEffect(isFromCameraToPre);
        if(mFromActivity==1)
            mFilterView.showCover();
        mFilterView.setScaleToFit(false);
        // Default 0.5. The mode view is seeded with this value, and loadImage reads the same extra
        // again to apply it to the filter view.
        final float beauty = intent
                .getFloatExtra(INTENT_EXTRA_BEAUTY,0.5f);
        final int topOffset = intent.getIntExtra(INTENT_EXTRA_TOP_OFFSET, 0);
        String filterName = intent.getStringExtra(INTENT_EXTRA_FILTER);
        isStartFromCaptureIntent = intent.getBooleanExtra(INTENT_EXTRA_START_MODE, false);
        mModeView = new PreEditorViewNewMode(this, mFilterView, filterName, beauty,
                isStartFromCaptureIntent,isFromCameraToPre,aspect);
        // mModeView is created before this job starts, so loadImage and the display-rect listener
        // can reach it. If loading fails, the activity closes.
        Util.startBackgroundJob(this, new Runnable() {
            @Override
            public void run() {
                if (!loadImage()) {
                    finishWithoutAnim();
                }
            }
        }, mHandler);

        // The touch controller reports gestures back through this activity's TouchControlListener
        // methods: onTouchDown, onChangeFilter and onShowOriginalImg.
        final TouchControlView mTouchController = (TouchControlView) findViewById(R.id.pre_edit_touch_controller);
        mTouchController.enableBeautyAdjust(true);
        mTouchController.enableFilterStrengthAdjust(true);
        mTouchController.setTouchControlListener(this);

        // Reverses the animation in showSaveToast. The text is set GONE first, then a 100dp
        // downward slide and a fade from 1 to 0 run together for ANIMATION_DELAY_TIME.
        hideSaveToastRunnable = new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.pre_edit_save_toast_text).setVisibility(
                        View.GONE);
                int distance = DensityUtil.dip2px(PreEditorActivity.this, 100);
                Animation transAnimation = new TranslateAnimation(0, 0, 0,
                        distance);
                Animation alphaAnimation = new AlphaAnimation(1f, 0f);
                transAnimation.setDuration(ANIMATION_DELAY_TIME);
                alphaAnimation.setDuration(ANIMATION_DELAY_TIME);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(transAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setFillEnabled(true);
                findViewById(R.id.pre_edit_save_toast_text).setAnimation(
                        animationSet);
                animationSet.startNow();
            }
        };
        // The mode view's root fills the panel in both directions.
        RelativeLayout loadcamerapannelLl = (RelativeLayout) findViewById(R.id.load_camera_pannelr_rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        loadcamerapannelLl.addView(mModeView.getRootView(),layoutParams);
    }

    /**
     * Returns false when there is no URI or when the filter view cannot load the image; the job in
     * initControl then finishes the activity. A true result means every effect setting has been
     * applied.
     */
    private boolean loadImage() {
        Intent intent = getIntent();
        String filter_name = intent
                .getStringExtra(PreEditorActivity.INTENT_EXTRA_FILTER);
        float strength = intent.getFloatExtra(
                PreEditorActivity.INTENT_EXTRA_STRENGTH, 0.7f);
        float blur = intent.getFloatExtra(PreEditorActivity.INTENT_EXTRA_BLUR,
                0.0f);
        float vignette = intent.getFloatExtra(
                PreEditorActivity.INTENT_EXTRA_VIGNETTE, 0);
        float beauty = intent.getFloatExtra(
                PreEditorActivity.INTENT_EXTRA_BEAUTY, 0.5f);
        float brightness = intent.getFloatExtra(
                PreEditorActivity.INTENT_EXTRA_BRIGHTNESS, 0.5f);
        boolean mirror = intent.getBooleanExtra(
                PreEditorActivity.INTENT_EXTRA_MIRROR, false);
        float particle[] = intent
                .getFloatArrayExtra(PreEditorActivity.INTENT_EXTRA_PARTICLES);
        RectF faceRect = (RectF) intent
                .getParcelableExtra(PreEditorActivity.INTENT_EXTRA_FACERECT);
        int deviceRotation = intent.getIntExtra(PreEditorActivity.INTENT_EXTRA_DEVROTATE, 0);
        int cameraId = intent.getIntExtra(PreEditorActivity.INTENT_EXTRA_CAMID,
                0);
        // The face rect is mirrored only when cameraId is 1 and the mirror extra is set; with any
        // other camera id the mirror extra is ignored here.
        boolean isMirrorEnabled = (cameraId == 1) && mirror;
        boolean extra_setting_openeffect = intent.getBooleanExtra(INTENT_EXTRA_SETTING_OPENEFFECT,true);
        // The rect moves so (0.5,0.5) becomes the origin, then rotates, may flip horizontally, and
        // moves back. Example with cameraId 0 and rotation 90: the point (0.25,0.5) goes to
        // (-0.25,0), then (0,-0.25), then (0.5,0.25). With cameraId 1 the angle is 360 minus the
        // rotation, so it turns the other way.
        if (faceRect != null && (deviceRotation != 0 || isMirrorEnabled)) {
            Matrix rotate = new Matrix();
            rotate.postTranslate(-0.5f, -0.5f);
            if (cameraId == 1) {
                rotate.postRotate(360 - deviceRotation);
            } else {
                rotate.postRotate(deviceRotation);
            }
            if (isMirrorEnabled)
                rotate.postScale(-1, 1);
            rotate.postTranslate(0.5f, 0.5f);
            rotate.mapRect(faceRect);
        }
        if (mOrigUri == null)
            return false;

        // The mirror extra is passed for both flags, whatever the camera id.
        mFilterView.setRotation(0, mirror, mirror);
        if (!mFilterView.setImage(mOrigUri))
            return false;
        // The default for the setting is true, so the start animation plays only when the caller
        // passes false explicitly and mFromActivity is not 2.
        if (mFromActivity!=2
                && !extra_setting_openeffect)
            mFilterView.startAnimation(mOrigUri);
        // When no filter is named, the filter view keeps whatever filter it already has.
        if (filter_name != null){
            mFilterView.setFilter(new Filter(mAppConfig.appContext, filter_name),mFilterRotateDegree);
            Log.d("PreEditorDebug","Pre Editor FilterRotate:"+mFilterRotateDegree);
        }
        // The rest is applied unconditionally. The particle array and the face rect are null when
        // their extras are missing.
        mFilterView.setStrength(strength);
        mFilterView.setBlur(blur);
        mFilterView.setVignette(vignette);
        mFilterView.setBrightness(brightness);
        mFilterView.setBeauty(beauty);
        mFilterView.setParticles(particle);
        mFilterView.setFaceRect(faceRect);
        return true;
    }

    /**
     * Returns null for caller 2. Otherwise it picks the watermark from the factory list at the
     * configured index; when the caller is 4 it also sets mIsFromBrowseActivity.
     */
    public Watermark getWaterMark() {
        Watermark wm = null;

        if (mFromActivity == CALLER_PREDITOR_ACTIVITY) {
            // no watermark for this caller
        } else {

            if (mFromActivity == 4) {
                mIsFromBrowseActivity = true;
            }
            int waterMarkType = mAppConfig.getWaterMarkIndex();
            wm = WatermarkFactory.createWatermarkList().get(waterMarkType);
        }

        return wm;
    }

    /**
     * Applies a filter chosen after loading, with the same rotation degree used in loadImage.
     */
    public void setFilter(Filter filter) {
        mFilterView.setFilter(filter,mFilterRotateDegree);
        Log.d("PreEditorDebug","Pre Editor FilterRotate 2:"+mFilterRotateDegree);
    }

    /**
     * Slides the text up 100dp while fading it from 0.1 to 1 over 150 ms. Clearing any pending
     * hide first means repeated saves restart the 1000 ms timer rather than queueing several
     * hides.
     */
    public void showSaveToast() {
        findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);

        int distance = DensityUtil.dip2px(this, 100);
        Animation transAnimation = new TranslateAnimation(0, 0, distance, 0);
        Animation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        transAnimation.setDuration(ANIMATION_DELAY_TIME);
        alphaAnimation.setDuration(ANIMATION_DELAY_TIME);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(transAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        findViewById(R.id.pre_edit_save_toast_text).setAnimation(animationSet);
        animationSet.startNow();

        mHandler.removeCallbacks(hideSaveToastRunnable);
        mHandler.postDelayed(hideSaveToastRunnable, DISPLAY_DELAY_TIME);
        // What message 4098 does is decided by the base class handler, 500 ms after the toast
        // appears.
        mHandler.sendEmptyMessageDelayed(4098, 500);
    }

    private Runnable hideSaveToastRunnable;

    @Override
    protected void onResume() {
        // The beauty engine is reset and put into editor mode before the filter view resumes;
        // savePicture repeats the same two calls after a save.
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.editor.PreEditorActivity");
        ShareAds.loadAd(this);
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "preedit_onresume");
        BeautyUtil.beautifyUnInit();
        BeautyUtil.beautifySetIsEditor(true);
        mFilterView.onResume();
        mModeView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The flag is set before the views pause.
        mIsPaused = true;
        mFilterView.onPause();
        mModeView.pause();

        super.onPause();
    }

    @Override
    public void onTouchCapture(float x, float y) {

    }

    @Override
    public void onTouchDown() {
        if (mModeView.isMenuVisible()) {
            mModeView.hideMenus();
        } else {
            mModeView.showOrHideBrightSeekbar();
        }
    }

    @Override
    public void onChangeFilter(int offset) {
        // The offset is added to the adapter's current index, and only its sign is passed on as
        // the direction. Example: index 3 and offset -1 give position 2 with direction -1; an
        // offset of 0 also gives direction -1.
        int newPos = offset
                + mModeView.mFilterRecyclerAdapter.getCurrentIndex() ;
        mModeView
                .setFilter(newPos,offset>0?1:-1);
    }

    @Override
    public void onShowOriginalImg(boolean isDownTouch) {
        // The original image shows while the finger is down, and the filtered image comes back on
        // release.
        if (isDownTouch) {
            mFilterView.showOriginalImg();
        } else {
            mFilterView.showEffectImg();
        }
    }

    /**
     * Receives the saved path and URI on the UI thread. Both are null when the storage check
     * fails.
     */
    interface saveDoneCallback
    {
        void saveDone(String path, Uri uri);
    }
    @Override
    public void onChangeFilterStrength(float strength, boolean isStrengthChanged) {

    }

    public boolean mIsFromBrowseActivity = false;

    /**
     * Returns at once when the storage permission is not yet granted. If the image has not been
     * modified, no file is written and the callback gets the previous mSavePath and mSaveUri.
     */
    public void savePicture(final saveDoneCallback callback) {
        if (!PermissionUtil.requestExternalStoragePermission(this)) {
            return;
        }
        Util.startBackgroundJob(this, new Runnable() {
            @Override
            public void run() {
                Uri uri = null;
                final long dateTaken = System.currentTimeMillis();
                ArrayList<Uri> mReturnUriList = mAppConfig.getReturnUriList();
                if (mFilterView.isModified()) {
                    if (!StorageUtil.checkStorage()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.saveDone(null, null);
                            }
                        });
                        return;
                    }
                    StorageUtil.ensureOSXCompatible();
                    // The JPEG path is derived from the same timestamp that is later stored as the
                    // date taken.
                    mSavePath = CameraUtil.createJpegPath(dateTaken);

                    // For capture intents, any file-scheme return URI replaces the generated path;
                    // when there are several, the last one in the list wins.
                    if (isStartFromCaptureIntent) {
                        if (mReturnUriList != null && mReturnUriList.size() > 0){
                            for (Uri u : mReturnUriList) {
                                if (u.getScheme().equals("file")) {
                                    mSavePath = u.getPath();
                                }
                            }
                        }
                    }

                    // The mask is turned off before rendering the saved image, and nothing here
                    // turns it back on.
                    BlingEffect.SAVE_MASK = false;
                    int waterindex = mAppConfig.getWaterMarkIndex();
                    // Index 0 means no watermark. Otherwise getWaterMark decides, and it can still
                    // return null for caller 2.
                    Watermark wmitem=(waterindex==0)?null:getWaterMark();
                    Point dims = mFilterView.save(mSavePath, wmitem);

                    BeautyUtil.beautifyUnInit();
                    BeautyUtil.beautifySetIsEditor(true);

                    // The EXIF orientation of the written file and the pixel count go into the
                    // MediaStore insert; for example, 1080 by 1440 gives 1555200.
                    int orientation = ExifUtil.getOrientation(mSavePath);
                    try {
                        // A non-positive dimension means the save failed. Message 4100 then
                        // carries the failure text, and the job ends without calling the callback.
                        if (dims.x > 0 && dims.y > 0) {
                            uri = StorageUtil.insertImageToMediaStore(
                                    mSavePath, dateTaken, orientation, dims.x
                                            * dims.y, null, getContentResolver());
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.arg1 = R.string.save_failed_tips;
                            msg.arg2 = 0;
                            msg.what = 4100;
                            mHandler.sendMessage(msg);
                            return;
                        }
                    } catch (IllegalArgumentException e) {
                    }
                    // The file is announced to the media scanner, and mSaveUri becomes the
                    // file-scheme URI rather than the MediaStore one.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(mSavePath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    PreEditorActivity.this.sendBroadcast(mediaScanIntent);

                    mSaveUri = contentUri;

                }
                if (!isStartFromCaptureIntent) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.saveDone(mSavePath, mSaveUri);
                        }
                    });
                } else {

                    // wait briefly for the saved file to appear
                    int maxSleepCount = 10;
                    while (mSavePath != null && !new File(mSavePath).exists() && maxSleepCount > 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        --maxSleepCount;
                    }

                    Bitmap bmp =  BitmapFactory.decodeFile(mSavePath);
                    // If the file cannot be decoded, the activity finishes without setting a
                    // result.
                    if (bmp == null){
                        finishWithoutAnim();
                        return;
                    }
                    // Each content-scheme return URI receives the bitmap as JPEG at quality 80.
                    // Failures are logged and the loop goes on, and every stream is closed in
                    // finally.
                    for (Uri mReturnUri : mReturnUriList) {
                        if (mReturnUri!= null && mReturnUri.getScheme().equals("content")){
                            if (bmp != null) {
                                OutputStream outputStream = null;
                                try {
                                    outputStream = getContentResolver()
                                            .openOutputStream(mReturnUri);
                                    if (outputStream != null) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 80,
                                                outputStream);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } finally {
                                    CommonUtil.closeSilently(outputStream);
                                }
                            }
                        }
                    }

                    // The MediaStore URI and "send_path" go back only when the insert succeeded,
                    // but RESULT_OK is set either way. Finishing is posted to the handler so it
                    // runs after the result is set.
                    Intent data = new Intent();
                    if (uri != null) {
                        data.setData(uri);
                        data.putExtra("send_path" , mSavePath);
                    }
                    setResult(RESULT_OK, data);
                    PreEditorActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithoutAnim();
                        }
                    });
                }
            }
        }, mHandler);
        // Collects the current filter, strength, beauty, blur, vignette and watermark settings as
        // strings, with the watermark index stored under two keys.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("filter_name", mFilterView.getFilter().getEnglishName());
        param.put("filter_strength", mFilterView.getStrength() + "");
        param.put("beauty_strength", mFilterView.getBeauty() + "");
        param.put("blur", mFilterView.getBlur() + "");
        param.put("vignette", mFilterView.getVignette() + "");
        param.put("save_origin", mAppConfig.getSaveOriginImageValue() + "");
        param.put("water_mark", mAppConfig.getWaterMarkIndex() + "");
        param.put("water_mark_index", mAppConfig.getWaterMarkIndex() + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {

        // Results are passed to the fragments first. A null data intent is handled only for the
        // shop caller, then passed to super.
        onLifeFragmentOnActivityResult(requestCode,resultCode,data);
        if (data == null) {
            if (requestCode == CALLER_PREDITOR_ACTIVITY) {
                mModeView.backFromShop();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                int mReturnType = data.getIntExtra(
                        ShareActivity.KEY_RETURN_TYPE,
                        0);
                Log.v("returnType", "#" + mReturnType);
                // Return types HOME, CAMERA, OPEN_COLLAGE and NEW_FILTER_SHOP are passed back to
                // this activity's caller and close it. OPEN_STICKER only sets the sticker flag and
                // keeps the editor open.
                switch (mReturnType) {
                    // Each of these cases copies the same return type into this activity's result
                    // and closes it, so the value reaches the activity that started this one.
                    case ShareActivity.RETURN_TYPE_HOME:
                        Intent intent1 = new Intent();
                        intent1.putExtra(ShareActivity.KEY_RETURN_TYPE,
                                ShareActivity.RETURN_TYPE_HOME);
                        setResult(RESULT_OK, intent1);
                        finish();
                        break;
                    case ShareActivity.RETURN_TYPE_CAMERA:
                        Intent intent2 = new Intent();
                        intent2.putExtra(ShareActivity.KEY_RETURN_TYPE,
                                ShareActivity.RETURN_TYPE_CAMERA);
                        setResult(RESULT_OK, intent2);
                        finish();
                        break;
                    case ShareActivity.RETURN_TYPE_OPEN_STICKER:
                        Log.v("PreEditorActivity", "RETURN_TYPE_OPEN_STICKER");
                        mJumpToSticker = true;

                        break;
                    case ShareActivity.RETURN_TYPE_OPEN_COLLAGE:
                        Log.v("PreEditorActivity", "RETURN_TYPE_OPEN_COLLAGE");
                        Intent intent3 = new Intent();
                        intent3.putExtra(ShareActivity.KEY_RETURN_TYPE,
                                ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                        setResult(RESULT_OK, intent3);
                        finish();
                        break;
                    case ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP:
                        Intent intent4 = new Intent();
                        intent4.putExtra(ShareActivity.KEY_RETURN_TYPE,
                                ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP);
                        setResult(RESULT_OK, intent4);
                        finish();
                        break;
                }
                // A "toback" value naming some other class is passed back and closes this
                // activity, so the return moves further up the stack. A value equal to this class
                // stops here.
                if (data != null && data.hasExtra("toback")
                        && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback",
                            data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case REQUEST_CODE_FILTER_MANAGE:
            case CALLER_PREDITOR_ACTIVITY:
                if (data == null) {
                    mModeView.notfiyFilterWithoutScroll(CameraConfig
                                    .getInstance(getApplicationContext())
                                    .getLastFilterIndex(),
                            1);
                    break;
                }
                // The filter list is shown if hidden and scrolled to the combined count of regular
                // and favorite filters, that is, the end of the list.
                if (data.getBooleanExtra("filter_use", false)) {
                    if (mModeView.mFilterListLayout.getVisibility() == View.GONE) {
                        mModeView.showFilterList();
                    }
                    mModeView.scrollFilterVeiw(FilterFactory
                            .getFilters().size()
                            + FilterFactory.getFavoriteFilters()
                            .size());
                }

                // The shop return is applied 50 ms later through the handler instead of straight
                // away.
                mHandler.postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        mModeView.backFromShop();
                    }
                }, 50);
                break;
            case REQUEST_CODE_EDIT:
                if (mFilterView != null) {
                    // Either way the image is marked modified so that the next save writes a new
                    // file. On a non-OK result, any MediaStore row whose DATA column equals the
                    // saved file path is deleted first, and mSaveUri is cleared.
                    if (resultCode == RESULT_OK) {
                        mFilterView.setModified(true);
                    } else{
                        if(mSaveUri!=null) {
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?", new String[]{mSaveUri.getPath()});
                            mSaveUri=null;
                        }
                        mFilterView.setModified(true);

                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        return;
    }

    @Override
    protected void onDestroy() {
        // Both views are null-checked because onCreate can finish before initControl has created
        // them.
        if (mModeView != null) {
            mModeView.destroy();
        }
        if (mFilterView != null)
            mFilterView.onDestroy();

        super.onDestroy();
    }

    public boolean mJumpToSticker = false;
    public boolean mIsPaused = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-up only. When the mode view consumes it, the activity stays open;
        // otherwise the event follows the default path, as the key-down event always does.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mModeView.onBackClick()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void clearAdView() {
        if (mModeView != null)
            mModeView.clearAdView();
    }

    @Override
    protected void onStart() {
        // Records the start time before super.onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.editor.PreEditorActivity");
        super.onStart();
    }
}
