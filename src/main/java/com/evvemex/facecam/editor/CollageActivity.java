/*
 * Builds a photo collage from images passed in the launching intent, along with per-image filter,
 * beauty, mirror and emoji settings. Once the hidden GL surface first gets a context, the activity
 * starts a loader thread running its own run(). That thread loads the collage layout, decodes each
 * image, filters it on the GL thread, crops it to its cell's aspect ratio and stamps its emoji,
 * handing each new image array to CollageView. saveCollage waits for that thread, writes the
 * collage to disk and the media store, then either returns a result to a capture caller or reports
 * back on the main thread. readIntent must run before initControls, which passes
 * isStartFromCaptureIntent to the mode panel.
 */
package com.evvemex.facecam.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.cam001.filter.BlingEffect;
import com.cam001.util.BeautyUtil;
import com.cam001.util.BitmapUtil;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.collage.Collage;
import com.melmemex.collage.CollageView;
import com.melmemex.filter.ConfigChooser;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterEngine;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.share.ShareActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CameraUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.StorageUtil;
import com.melmemex.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements Runnable so the activity itself is the loader thread body, and listens for taps on
 * collage cells.
 */
public class CollageActivity extends BaseActivity implements CollageView.OnCollageClickListener, Runnable{

    /**
     * Per-image settings read in readIntent, all indexed like mClgUri; processFilters reads entry
     * i of each for image i, so each array needs at least one entry per URI.
     */
    private float[] mClgStrength = null;
    private float[] mClgBlur = null; // 模糊
    private float[] mClgVignette = null; // 暗角
    private float[] mClgBrightness = null; // 亮度
    private float[] mClgBeauty = null; // 美颜程度
    private boolean[] mClgMirror = null;
    private int[] mClgRotation = null;
	private String[] mClgFilter = null;
    private Uri[] mClgUri = null;
    /**
     * Entries are null for images whose "particlesN" extra is absent, since getFloatArrayExtra
     * returns null then.
     */
    private float[][] mClgParticles = null;
    /**
     * Flipped around 0.5 in readIntent, so these rects are treated as normalized 0..1 image
     * coordinates.
     */
    private RectF[] mClgFaceRects = null;
    private String mClgPath = null;
    private String[] mClgEmoji = null;
    /**
     * Replaced entry by entry as each stage (decode, crop, emoji copy) produces a new bitmap, and
     * handed to mCollageView after each change.
     */
    private Bitmap[] mClgImages = null;
    private int mRetakeTimes = 0;
    private Collage mCollage = null;
    public CollageView mCollageView = null;
    private GLSurfaceView mGLView = null;
    /**
     * Created once on first surface creation; saveCollage returns early while it is null and
     * otherwise joins it before saving.
     */
    private Thread mLoadThread = null;
    private AppConfig mAppConfig = AppConfig.getInstance();
    private int mTopOffset = 0;
    private boolean isStartFromCaptureIntent = false;

    private final static int DISPLAY_DELAY_TIME = 1000;
    private final static int ANIMATION_DELAY_TIME = 150;
    /**
     * Static, so pending hide callbacks outlive a single activity instance; showSaveToast removes
     * the pending one before reposting, restarting the 1000 ms timer.
     */
    private static Handler delayHandler = new Handler();
    private Runnable hideSaveToastRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.editor.CollageActivity");
        // readIntent comes before initControls because the mode view built there needs
        // isStartFromCaptureIntent.
        super.onCreate(savedInstanceState);
        readIntent();
        setContentView(R.layout.activity_collage);
        initControls();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.editor.CollageActivity");
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "preedit_onresume");
        ShareAds.loadAd(this);
        // GLSurfaceView needs these lifecycle calls to pause and resume its render thread.
        mGLView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mGLView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mode panel created in initControls is released here.
        mModeView.destroy();
    }

    private CollageViewNewMode mModeView;

    private void initControls() {
        mCollageView = (CollageView) findViewById(R.id.collage_view);
        mCollageView.setOnCollageClickListener(this);

        mGLView = (GLSurfaceView) findViewById(R.id.collage_dummy_glview);
        // GL ES 2.0 context, needed by FilterEngine when processFilters queues work on this view's
        // thread.
        mGLView.setEGLContextClientVersion(2);	// use opengl-es 2.0
        // Same RGBA 8888 with 16-bit depth and no stencil either way; before FROYO a custom
        // ConfigChooser supplies it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        else 
            mGLView.setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));
        // The renderer draws nothing; the view exists only to supply a GL context and thread for
        // filtering.
        mGLView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // onSurfaceCreated runs again whenever the context is recreated, for example after
                // a pause; the null check keeps the loader to a single start.
                if (mLoadThread == null) {
                    mLoadThread = new Thread(CollageActivity.this);
                    mLoadThread.start();
                    // Handled in handleMessage, which starts a background job that joins the
                    // loader thread.
                    mHandler.sendEmptyMessage(12289);
                }				
            }
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }
            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        // Only redraws on request, since nothing is drawn.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mModeView = new CollageViewNewMode(this, isStartFromCaptureIntent);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.base_pannelr_rl);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(mModeView.getRootView(), rlLayoutParams);
    }

    /**
     * Runs on mLoadThread. Crop follows filtering, and emojis come last so their corner position
     * is measured on the final cropped image.
     */
    @Override
    public void run() {        
        loadCollage();
        if (!loadImages()) {
            // On decode failure mHandler gets message 4100 with the invalid_file string id in
            // arg1, then message 4098.
            Message msg = Message.obtain(mHandler, 4100, R.string.invalid_file, 0);
            mHandler.sendMessage(msg);
            mHandler.sendEmptyMessage(4098);
        } else {
            processFilters();
            cropImages();
            addEmojis();
            // Selecting a cell touches the view, so it is posted to the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCollageView.select(0);
                }
            });
        }
    }

    /**
     * The "uri" and "faceRect" extras must be present, and faceRect must be at least as long as
     * uri. "cameraId" and "mirror" are read only for indices whose face rect is non-null.
     */
    private void readIntent() {
        Intent intent = getIntent();				
        mClgPath = intent.getStringExtra("collage");
        mClgMirror = intent.getBooleanArrayExtra("mirror");
        Parcelable[] parcelables = intent.getParcelableArrayExtra("uri");
        Parcelable[] parcelables2 = intent.getParcelableArrayExtra("faceRect");
        int[] cameraIds = intent.getIntArrayExtra("cameraId");
        mClgUri = new Uri[parcelables.length];
        mClgFaceRects = new RectF[parcelables2.length];
        mClgParticles = new float[parcelables.length][];		
        for (int idx = 0; idx < parcelables.length; idx++) {
            mClgUri[idx] = (Uri) parcelables[idx];
            mClgFaceRects[idx] = (RectF) parcelables2[idx];
            // Only front-camera shots with the mirror flag get their rect flipped, in place. For
            // example left 0.1, right 0.3 becomes -0.4,-0.2, then 0.4,0.2, then 0.9,0.7; mapRect
            // sorts that to left 0.7, right 0.9, with the vertical edges unchanged.
            if (mClgFaceRects[idx] != null && cameraIds[idx] == CameraInfo.CAMERA_FACING_FRONT && mClgMirror[idx]) {
                // horizontally flip face rect
                Matrix m = new Matrix();
                m.postTranslate(-0.5f, -0.5f);
                m.postScale(-1.f, 1.f);
                m.postTranslate(0.5f, 0.5f);
                m.mapRect(mClgFaceRects[idx]);
            }
            // Keys are "particles0", "particles1" and so on, one per image index.
            mClgParticles[idx] = intent.getFloatArrayExtra("particles" + idx);
        }
        mClgFilter = intent.getStringArrayExtra("filter");
        mClgStrength = intent.getFloatArrayExtra("strength");
        mClgBlur = intent.getFloatArrayExtra("blur");
        mClgVignette = intent.getFloatArrayExtra("vignette");
        mClgBrightness = intent.getFloatArrayExtra("brightness");
        mClgBeauty = intent.getFloatArrayExtra("beauty");
        mClgRotation = intent.getIntArrayExtra("filterDegree");
        mClgEmoji = intent.getStringArrayExtra("emoji");
        isStartFromCaptureIntent = intent.getBooleanExtra("camera_start_from_what_intent", false);
        mTopOffset = intent.getIntExtra("height_top_offset", 0);
        mRetakeTimes = intent.getIntExtra("retake_times",0);
    }

    /**
     * Runs on the loader thread; the collage is parsed from mClgPath and set on the view directly.
     */
    private void loadCollage(){
        // Runs later on the main thread and hides the border button only if, at that time,
        // mCollage is set and has a mask.
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                if(mCollage!=null && mCollage.hasMask()){
                    mModeView.hideBorderBtn();
                }
            }

        });

        mCollage = new Collage(mConfig.appContext, mClgPath);
        mCollageView.setCollage(mCollage);
    }

    /**
     * Decodes each image with a longest-side cap. Screens up to 480 px wide get 1024, others 1280;
     * with more than two images the caps drop to 800 and 1024. For example a 720 px screen with
     * three images uses 1024.
     */
    private boolean loadImages() {
        boolean smallScreen = (mAppConfig.screenWidth <= 480);
        mClgImages = new Bitmap[mClgUri.length];
        int maxSize = smallScreen ? 1024 : 1280;
        if (mClgImages.length > 2) {
            maxSize = smallScreen ? 800 : 1024;
        }
        for (int idx = 0; idx < mClgUri.length; idx++) {
            mClgImages[idx] = BitmapUtil.getBitmap(mClgUri[idx], this, maxSize, maxSize);
            if (mClgMirror[idx]) {
            }
            // Stops at the first undecodable image, leaving later entries null; run() then reports
            // failure.
            if (mClgImages[idx] == null) {
                return false;
            }
        }		
        return true;
    }

    /**
     * To add emojis onto images, must do this after beautifying
     */
    private void addEmojis() {
        // Without an emoji extra no image is stamped; with one, it needs an entry per image.
        if (mClgEmoji == null) {
            return;
        }
        for (int i = 0; i < mClgImages.length; i++) {	
            Bitmap orig = mClgImages[i];
            Bitmap emoji = mCollage.createBitmap(mClgEmoji[i]);
            Bitmap dst;
            // Canvas needs a mutable bitmap, so immutable images are copied to ARGB_8888 and the
            // copy replaces the array entry. A mutable image is drawn on in place, and orig is
            // nulled so it is not recycled.
            if (!orig.isMutable()) {
                dst = orig.copy(Bitmap.Config.ARGB_8888, true);
                mClgImages[i] = dst;
            } else {
                dst = orig; 
                orig = null;
            }
            Canvas canvas = new Canvas(dst);
            float width = dst.getWidth();
            // the emoji is drawn at a hardcoded location in the bottom-left corner
            float hRegion = width / 20;
            // The emoji square has a side of 4/20 of the image width, inset by 1/20 of the width
            // from the left and bottom. For example a 1000x800 image gives hRegion 50 and side
            // 200, so rect (50, 550, 250, 750).
            float wRegion = hRegion;
            float emojiLen = wRegion * 4;
            float b = dst.getHeight() - hRegion, t = b - emojiLen;
            float l = hRegion, r = l + emojiLen;
            RectF emojiRect = new RectF(l, t, r, b);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Adds anti-aliasing and bitmap filtering for the scaled emoji draw.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  

            canvas.drawBitmap(emoji, null, emojiRect, paint);
            mCollageView.setImages(mClgImages);
            if (null != orig) {
                // The immutable source is recycled only after its copy has been drawn and
                // installed.
                orig.recycle();
            }
        }
    }

    /**
     * Called on the loader thread; queues all filtering onto the GL thread and blocks until that
     * task signals completion through lock and done.
     */
    private void processFilters() {
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    BeautyUtil.beautifySetIsEditor(true);
                    BeautyUtil.beautifyUseBeauty4(false);
                    FilterEngine processor = new FilterEngine(mConfig.appContext);
                    for (int i = 0; i < mClgImages.length; i++) {         
                        // Beauty state is uninitialized and the editor flag set again before each
                        // image, so settings from the previous image do not carry over.
                        BeautyUtil.beautifyUnInit();
                        BeautyUtil.beautifySetIsEditor(true);
                        // Beauty above 0.01 is applied first as an integer percent; for example
                        // 0.35 becomes 35.
                        if (mClgBeauty[i] > 0.01) {
                            BeautyUtil.beautifyBitmap(mClgImages[i], (int)(mClgBeauty[i] * 100));
                        }
                        processor.setBeauty(mClgBeauty[i]);
                        processor.setImage(mClgImages[i]);
                        // Images are already upright, so rotation is 0 and only the mirror flag
                        // applies.
                        processor.setRotaion(0, mClgMirror[i]);
                        Filter filter = new Filter(mConfig.appContext, mClgFilter[i]);
                        processor.setFilter(filter, mClgRotation[i]);
                        processor.setParticles(mClgParticles[i]);
                        processor.setFaceRect(mClgFaceRects[i]);
                        processor.setStrength(mClgStrength[i]);
                        processor.setVignette(mClgVignette[i]);
                        processor.setBlur(mClgBlur[i]);
                        processor.setBrightness(mClgBrightness[i]);
                        processor.setPreviewRotate(0);
                        processor.setBlingType(getBlingType(filter));
                        BlingEffect.SAVE_MASK = false;
                        // process renders with the settings above, and save writes the result back
                        // into the same bitmap.
                        processor.process();
                        processor.save(mClgImages[i]);
                    }
                    processor.recycle();
                } catch (Exception e) {

                }

                // Placed after the try/catch so the waiting loader thread is released even when
                // filtering throws.
                mCollageView.setImages(mClgImages);
                synchronized(lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        // wait for the task to finish
        try {
            synchronized(lock) {
                // The done flag covers the case where the queued task finishes before this point.
                while (!done[0]) {
                    // Looping also guards against spurious wakeups, not just the early-finish
                    // case.
                    lock.wait();
                }
            }
        }
        catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the filter root exactly: Gold maps to 0, Origin to 1, Multi to 2, and any other
     * root to -1.
     */
    private int getBlingType(Filter filter) {
        if (filter.mRoot.equals("filters/bling/Gold"))
            return 0;
        else if (filter.mRoot.equals("filters/bling/Multi"))
            return 2;
        else if (filter.mRoot.equals("filters/bling/Origin"))
            return 1;
        return -1;
    }

    /**
     * Center-crops each image to its cell's aspect ratio. For a 1.0 cell and a 1280x960 image, the
     * unit rect (0,0,1,1) fitted centered into 1280x960 scales by 960, giving crop
     * (160,0,1120,960). Images within 0.01 of the ratio are left alone.
     */
    private void cropImages() {
        for (int i = 0; i < mClgImages.length; i++) {
            float clg = (float) mCollage.getAspectRatio(i);
            Bitmap b = mClgImages[i];
            float img = (float) b.getWidth() / b.getHeight();
            if (img > clg - 0.01f && img < clg + 0.01f) {
                continue;
            }
            Matrix m = new Matrix();
            RectF crop = new RectF(0, 0, clg, 1);
            m.setRectToRect(crop, new RectF(0, 0, b.getWidth(), b.getHeight()), Matrix.ScaleToFit.CENTER);
            m.mapRect(crop);
            mClgImages[i] = Bitmap.createBitmap(b, (int) crop.left, (int) crop.top, (int) crop.width(), (int) crop.height());
            mCollageView.setImages(mClgImages);
            // The uncropped source is recycled only after the cropped copy is in the array.
            b.recycle();
        }
    }

    /**
     * Notified when the collage has been saved
     */
    interface onSaveDoneCallback {
        /**
         * saveCollage calls this on the main thread through mHandler, and only when not started
         * from a capture intent.
         */
        public void onSaveDone(String path, Uri uri);
    }

    /**
     * Returns without saving if storage permission is not yet granted or the loader never started.
     * The stats event at the end fires on the calling thread right away, before the background
     * save finishes.
     */
    void saveCollage(final onSaveDoneCallback callback) {
        if (!PermissionUtil.requestExternalStoragePermission(this)) {
            return;
        }
        if (mLoadThread == null) {
            return;
        }
        Util.startBackgroundJob(this, new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits for loading and filtering to finish so the saved collage has the
                    // processed images.
                    mLoadThread.join();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                ArrayList<Uri> returnUriList = mAppConfig.getReturnUriList();
                final long timeStamp = System.currentTimeMillis();
                String tempPath = CameraUtil.createJpegPath(timeStamp);

                StorageUtil.ensureOSXCompatible();
                String path = tempPath;
                // The last file-scheme URI in the return list becomes the output path; otherwise
                // the new timestamped JPEG path is used. Content URIs are filled later.
                if (returnUriList != null && returnUriList.size() > 0) {
                    for (Uri uriTmp : returnUriList) {
                        path = uriTmp.getScheme().equals("file") ? uriTmp.getPath() : path;
                    }
                }
                mCollageView.save(path);
                final Uri uri = StorageUtil.insertImageToMediaStore(path,
                        timeStamp, 0, 0, null, getContentResolver());
                // Checks for the file up to 4990 times (retryCount counts down from 5000 and stops
                // at 10) before decoding it.
                if (isStartFromCaptureIntent) {
                    int retryCount = 5000;
                    while (!(new File(path).exists()) && 10 < --retryCount)
                        ;
                    Bitmap bmOut = BitmapFactory.decodeFile(path);
                    // If the saved file cannot be decoded, the activity finishes without setting a
                    // result.
                    if (bmOut == null) {
                        finishWithoutAnim();
                    } else {
                        // Each content URI in the return list receives the collage as a quality-90
                        // JPEG; the stream is closed in finally whether or not writing succeeds.
                        for (Uri notWebUri : returnUriList) {
                            if (notWebUri != null && notWebUri.getScheme().equals("content")) {
                                OutputStream outputStream = null;
                                try {
                                    outputStream = getContentResolver().openOutputStream(notWebUri);
                                    if (outputStream != null) {
                                        bmOut.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } finally {
                                    CommonUtil.closeSilently(outputStream);
                                }
                            }
                        }
                        // The result carries the media store URI only when the insert returned
                        // one.
                        Intent data = new Intent();
                        if (uri != null) {
                            data.setData(uri);
                        }
                        setResult(RESULT_OK, data);
                        finishWithoutAnim();
                    }
                } else {
                    final String savedPath = path;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaveDone(savedPath, uri);
                        }
                    });
                }
            }
        }, mHandler);

        // The watermark index is logged under both "water_mark" and "water_mark_index".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("collage_path", mClgPath);
        params.put("water_mark", "" + mAppConfig.getWaterMarkIndex());
        params.put("cell_count", "" + mCollage.getCellsCount());
        params.put("retake_times",""+mRetakeTimes);
        params.put("water_mark_index", "" + mAppConfig.getWaterMarkIndex());
        StatApi.onEvent(mAppConfig.appContext,  "collage_click_save", params);
    }

    /**
     * Extra keys: "uri", "collage", "emoji" and "retake_times" match keys read in readIntent, and
     * "replace" is written by onCollageClick.
     */
    public static final String INTENT_EXTRA_URI = "uri";
    public static final String INTENT_EXTRA_REPLACE = "replace";
    public static final String INTENT_EXTRA_COLLAGE = "collage";
    public static final String INTENT_EXTRA_EMOJI = "emoji";
    public static final String INTENT_EXTRA_RETAKE_TIMES = "retake_times";

    /**
     * Tapping a cell finishes with the cell id under "replace" and the camera activity as
     * "toback", handing control back to the caller for that cell.
     */
    @Override
    public void onCollageClick(CollageView view, int id) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_REPLACE, id);
        intent.putExtra("toback", "com.evvemex.facecam.camera.CameraActivity");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNullItemSelect() {
        if(mModeView  !=  null)
            mModeView.hideWatermarkList();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the save text sliding up from 100 dp below while fading from 0.1 to full, both over
     * 150 ms. A hide is scheduled after 1000 ms, and message 4098 goes to mHandler after 500 ms.
     */
    void showSaveToast() {
        findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);
        int t = DensityUtil.dip2px(this, 100);
        Animation moveIn = new TranslateAnimation( 0, 0, t, 0);
        Animation alphaToShow = new AlphaAnimation( 0.1f, 1f);
        moveIn.setDuration( ANIMATION_DELAY_TIME);
        alphaToShow.setDuration( ANIMATION_DELAY_TIME);
        AnimationSet set = new AnimationSet( true);
        set.addAnimation( moveIn);
        set.addAnimation( alphaToShow);
        set.setFillEnabled( true);
        findViewById(R.id.pre_edit_save_toast_text).setAnimation( set);
        set.startNow();
        delayHandler.removeCallbacks(hideSaveToastRunnable);
        delayHandler.postDelayed(hideSaveToastRunnable, DISPLAY_DELAY_TIME);
        mHandler.sendEmptyMessageDelayed(4098, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data is ignored entirely, including by the base class.
        if(data!=null)
        {
            if (requestCode == ShareActivity.REQUEST_CODE) {

                if (data != null && data.hasExtra("toback")) {
                    // When "toback" names another activity, it is passed up unchanged and this
                    // activity finishes; a value naming this class keeps it open.
                    if(!this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent i = new Intent();
                        i.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
            }

            // Return types: HOME stays here, CAMERA finishes, OPEN_STICKER marks a jump to
            // stickers, and OPEN_COLLAGE and NEW_FILTER_SHOP are forwarded to the caller before
            // finishing. Any other value falls through to the base class.
            int shareActivityReturnType = data.getIntExtra(ShareActivity.KEY_RETURN_TYPE, 0);
            switch (shareActivityReturnType) {
                case ShareActivity.RETURN_TYPE_HOME:
                    return;
                case ShareActivity.RETURN_TYPE_CAMERA:
                    finish();
                    return;
                case ShareActivity.RETURN_TYPE_OPEN_STICKER:
                    Log.v("CollageActivity", "RETURN_TYPE_OPEN_STICKER");
                    mJumpToSticker = true;
                    return;
                case ShareActivity.RETURN_TYPE_OPEN_COLLAGE:
                    Intent i = new Intent();
                    i.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                    setResult(RESULT_OK, i);
                    finish();
                    return;
                case ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP:
                    Intent j = new Intent();
                    j.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP);
                    setResult(RESULT_OK, j);
                    finish();
                    return;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back release is offered to the mode panel first, and stops here if the panel consumes
        // it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mModeView.onBackClick())
            {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    /**
     * Set when the share screen returns RETURN_TYPE_OPEN_STICKER.
     */
    public boolean mJumpToSticker = false;

    @Override
    protected void handleMessage(Message msg) {

        // Message 12289 is sent once the loader starts and runs a background job that joins the
        // loader thread, passing mHandler. Other messages go to the base class.
        switch (msg.what) {
            case 12289:
                CommonUtil.startBackgroundJob(this,
                        new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLoadThread.join();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                mHandler);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    public void clearAdView() {
        if(mModeView  !=  null)
            mModeView.clearAdView();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.editor.CollageActivity");
        super.onStart();
    }
}
