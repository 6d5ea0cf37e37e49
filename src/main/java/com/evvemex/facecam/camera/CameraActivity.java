/*
 * Runs a filtered camera screen: a worker thread opens the camera, the surface callbacks and
 * handler message 8199 start the preview, and each frame delivered while not paused is re-armed
 * and handed to the filter view. Taps with touch capture on, hardware keys, the countdown and the
 * settings tips dialog all call focusAndCapture, whose mCameraState checks decide whether to shoot
 * now, after autofocus, or not at all. onPictureTaken stops the preview, and saveCapturedPicture
 * routes the JPEG to fast-selfie saving, the rotation-adjust dialog, the pre-editor, the collage
 * screen or a calling app. onPause releases the camera and sets mPause, which onResume and
 * permission results use to reopen it.
 */
package com.evvemex.facecam.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam001.filter.BlingEffect;
import com.cam001.util.BeautyUtil;
import com.cam001.util.BitmapUtil;
import com.edmodo.cropper.CropUtil;
import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.PerfectActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.display.PreviewSizeIsometricView;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.editor.CollageActivity;
import com.evvemex.facecam.editor.PreEditorActivity;
import com.evvemex.facecam.events.ValentineEntry;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.setting.FastSelfieMode;
import com.evvemex.facecam.setting.feedback.OnPictureTokenInfo;
import com.evvemex.facecam.thumbnail.BaseImage;
import com.evvemex.facecam.thumbnail.BaseImageManager;
import com.evvemex.facecam.widget.ResourcePurchaseUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.base.ResourceOrder;
import com.melmemex.collage.Collage;
import com.melmemex.collage.CollageFactory;
import com.melmemex.filter.CameraFilterView;
import com.melmemex.filter.Filter;
import com.melmemex.filter.FilterFactory;
import com.melmemex.filter.FilterView;
import com.melmemex.onevent.OnEvent_2_22;
import com.melmemex.onevent.OnEvent_2_60;
import com.melmemex.onevent.OnEvent_2_70;
import com.melmemex.share.ShareActivity;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CameraConfig;
import com.melmemex.util.CameraHolder;
import com.melmemex.util.CameraManager;
import com.melmemex.util.CameraUtil;
import com.melmemex.util.CommentUtils;
import com.melmemex.util.CommonConfig;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.CompatibilityUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.ExifUtil;
import com.melmemex.util.LogUtil;
import com.melmemex.util.Models;
import com.melmemex.util.MoveResHelper;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.SelfieUtil;
import com.melmemex.util.ShortCutUtil;
import com.melmemex.util.StorageUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements the camera callback interfaces itself, so autoFocus, takePicture and both
 * preview-callback registrations pass this activity, and TouchControlView reports taps, swipes and
 * drags back to it.
 */
@Activity(path = "camera")
public class CameraActivity extends BaseActivity implements AutoFocusCallback,
        PictureCallback, PreviewCallback, ShutterCallback,
        TouchControlView.TouchControlListener {


    /**
     * Request code whose result only tells the mode view it is back from the shop; the case 111 in
     * onActivityResult matches this value.
     */
    public	  static final int	REQUEST_CODE_FILTER_MANAGE = 111;
    /**
     * Selects where jumpToPage goes once any purchase check passes: the pre-editor for a single
     * shot, the collage screen for a finished collage.
     */
    private static final int	ACTION_PREEDIT		= 1;
    private static final int	ACTION_COLLAGE		= 2;
    /**
     * Request codes for the pre-editor and collage screens; onActivityResult uses them to decide
     * whether to return a result to a capturing caller or to set up a retake.
     */
    public static final int	REQUEST_CODE_PREEDIT	= 4097;
    private static final int	REQUEST_CODE_COLLAGE	= 4098;
    /**
     * Caller values; onActivityResult treats results with request codes 1 and 5 as returns from
     * the filter shop.
     */
    public static final int	CALLER_CAMERA_ACTIVITY = 1;
    public static final int CALLER_CAMERA_SETTING_ACTIVITY = 5;
    /**
     * Flags passed to showAskDialog: the PERMISSION pair re-request the permission in place, the
     * SETTING pair send the user to the app's system settings page.
     */
    private final static int FLAG_REQ_PERMISSION_CAMERA    = 1;
    private final static int FLAG_REQ_PERMISSION_STORE     = 2;
    private final static int FLAG_REQ_SETTING_CAMERA       = 3;
    private final static int FLAG_REQ_SETTING_STORE        = 4;

    /**
     * Capture state machine held in mCameraState: PREVIEW_STOPPED blocks capture and lets
     * startPreview run, IDLE means previewing, FOCUSING and FOCUSED track autofocus,
     * CAPTURE_AFTER_FOCUSED makes onAutoFocus shoot, and SNAPSHOT_IN_PROGRESS blocks a second
     * takePicture.
     */
    private final static int PREVIEW_STOPPED = 0;
    public	  final static int IDLE = 1;
    private final static int FOCUSING = 2;
    private final static int SNAPSHOT_IN_PROGRESS = 3;
    private final static int FOCUSED = 4;
    private final static int CAPTURE_AFTER_FOCUSED = 5;


    private static final String TAG = "CameraActivity";

    protected AppConfig appConfig = AppConfig.getInstance();

    /**
     * 当前的摄像头id: 0 back 1 front
     */
    protected int              mCameraId = CameraInfo.CAMERA_FACING_FRONT;

    /*
     * Camera
     */

    private CameraManager.CameraProxy  mCameraDevice = null;
    /**
     * Non-null from the moment an open is started until message 8199 is handled or the open fails,
     * which is what isSwitchingCamera reports.
     */
    private CameraOpenThread  mCameraOpenThread = null;
    private SurfaceLayout        mPreviewLayout = null;
    public FilterView        mFilterView   = null;
    private GuideAnimView       mGuideAnimView    = null;
    private WaveView              mWaveView = null;

    /**
     * Latest device orientation from DeviceOrientationEventListener; takePicture turns it into the
     * JPEG rotation.
     */
    public int                mDeviceOrientation = 0;
    /**
     * Display rotation last given to the camera in setDisplayOrientation, already reduced modulo
     * 360.
     */
    public int                mDisplayOrientation = 0;
    /**
     * Rotation written into the JPEG by takePicture: sensor rotation for the device orientation
     * plus the per-camera degree saved by the adjust dialog, kept in 0 to 359.
     */
    public int                mPicOrientation = 0;     //相机实际拍摄的角度

    /**
     * 临时保存为缓存相机参数
     */
    private Parameters			 mCameraParams = null;
    private DeviceOrientationEventListener mDeviceOrientationEventListener = null;
    private FastSelfieMode		 mFastSelfieMode;
    /**
     * Public, so other classes can see whether a capture is possible; only the transitions listed
     * with the state constants are made here.
     */
    public	int 			mCameraState = PREVIEW_STOPPED;
    /**
     * Private and assigned only here, so preview and picture sizes are always chosen at 4:3; a
     * size matches if width/height or height/width is within 0.001 of it, so 640x480 and 480x640
     * both qualify.
     */
    private double         mAspectRatio = 4.0/3.0;
    public View		    mRatioTransView = null;
    /**
     * Index into mSwitchValues; its entry is passed to setFlashMode and compared with "on" to
     * decide on the front-camera screen flash.
     */
    int mFlashModeIndex = 0;
    private	String            [] mSwitchValues = new String[] {"off", "on"};
    CameraConfig  		mCameraConfig ;
    private RelativeLayout  	mDelayTimeLayout = null;
    public MyRotateTextView mDelayTimerView = null;
    /**
     * True while a countdown started by focusAndCapture should end in a shot; the timer callback
     * captures at zero only when it is still set, and onBackPressed clears it to cancel.
     */
    private boolean             mIsCapturing = false;   // delay capture is doing
    private View			mFlashView = null;
    /**
     * Counts editor launches and completed non-retake collages; finish reports it as a statistics
     * event.
     */
    private int mCaptureCount = 0;
    private RelativeLayout	mPanelViewfinder = null;
    /**
     * Face rectangle read from the filter view at shutter time; passed to the editor or stored per
     * collage cell, with an empty rectangle when it is null.
     */
    protected RectF mFaceRect = null;
    /**
     * Set when started with an image-capture intent or from the web, so finished edits are
     * returned to the caller instead of staying in the app.
     */
    public boolean		isStartFromCaptureIntent = false;
    public boolean 		mIslikedialogshown		= false;
    public boolean               mIsCountryTR              = AppConfig.getInstance().isTRCountry();
    public boolean isFromWeb = false;
    public boolean isFromSetting = false;
    /**
     * Brightness read from system settings before the screen flash maxes out the window
     * brightness; onPictureTaken restores the window to this value.
     */
    private int         mSystemBrightness = 0;	//系统亮度
    private boolean		mUseOneShot = false;
    protected FocusController mFocusController = null;
    private View		 mViewValentineEntry = null;
    private ValentineEntry	 mValentineEntry = null;
    public RelativeLayout    mRlBlingTip = null;
    public Runnable hideBlingTipRunnable;
    /**
     * Supplies the target preview height used by calcPreviewSize and is told about frames, pauses
     * and destruction.
     */
    private PreviewSizeOption mPreviewSizeOption = new PreviewSizeOption();

    private Dialog tipsDialog;
    private int mShareReturnType = 0;
    public boolean isGetDailyConfig = false;

    /*
     * Collage
     */
    public	CameraViewNewMode	mModeView	 = null;
    public PreviewSizeIsometricView mIsometricView = null;
    public Collage          mCollage        = null;
    /**
     * Collage cell the next shot fills; advanced modulo the cell count after each shot and set
     * from the collage screen's replace index on a retake.
     */
    public int              mClgIndex       = 0;
    /**
     * Parallel per-cell arrays, one slot per collage cell, filled by gotoCollage from the filter
     * view at each shot and sent as intent extras by jumpToCollage.
     */
    private float []        mClgStrength    = null;
    private float []        mClgBlur        = null;
    private float []        mClgVignette    = null;
    private float []        mClgBrightness  = null;
    private float []        mClgBeauty      = null;
    private boolean []      mClgMirror      = null;
    private int   []        mClgRotation    = null;
    private String []       mClgFilter      = null;
    private Uri []          mClgUri         = null;
    private float [][]      mClgParticles   = null;
    private int []          mClgCamId       = null;
    private RectF []        mClgFaceRects   = null;
    /**
     * True when the collage screen asked for one cell to be retaken, so gotoCollage keeps the
     * other cells and jumps back as soon as that cell is shot.
     */
    public boolean           mClgReplace     = false;
    /**
     * Number of consecutive single-cell retakes, reset to 0 when a full collage is shot and sent
     * to the collage screen.
     */
    private int				mRetakeTimes    = 0;

    /**
     * Orientation rounded by CommentUtils.roundOrientation, which is given the previous value;
     * starts unknown and drives the rotation of on-screen controls.
     */
    private int               mOrientation                =  OrientationEventListener.ORIENTATION_UNKNOWN ;
    private int          mOrientationCompensation     = 0;
    private OrientationEventListener mOrientationListener = null ;

    /**
     * Restores the controller's normal focus mode; onAutoFocus posts it 3 seconds after a plain
     * focus, and autoFocus and onPause remove it so it cannot interrupt a new focus or a released
     * camera.
     */
    private	Runnable mRunnableSetFocusMode = new Runnable() {
        @Override
        public void run() {
            if (mFocusController != null) {
                mFocusController.setFocusMode(mCameraDevice);
            }
        }
    };
    public	 DelayCapture mDelayCapture ;
    /**
     * Countdown callbacks: each tick above zero shows the remaining seconds with a pulse
     * animation, and the zero tick hides the counter and shoots if mIsCapturing is still set.
     */
    private	 DelayCapture.DelayCaptureCallback mDelayCaptureCallback  = new DelayCapture.DelayCaptureCallback() {

        @Override
        public void updateTimerUI(final int delaySecond) {
            if(delaySecond > 0){
                mDelayTimeLayout.setVisibility(View.VISIBLE);
                mDelayTimerView.setText(delaySecond +"");
                startDelayTimeAnimator(mDelayTimerView);
            }else{
                // one second timer is over, trigger capture
                if (mIsCapturing) {
                    focusAndCapture();
                }
                mDelayTimeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void needKeepScreenOn() {
        }

        @Override
        public boolean isSoundEnable() {
            return false;
        }

        @Override
        public boolean delayTimeComplete() {
            return true;
        }

        @Override
        public void delayCaptureDoSnap() {

        }

        // Called when a countdown is stopped; hides the counter and re-enables the buttons that
        // focusAndCapture disabled when the countdown began.
        @Override
        public void afterStopDelayCapture() {
            mDelayTimeLayout.setVisibility(View.GONE);
            mModeView.enableAllButton();
        }
    };

    /**
     * Queried by CameraThumbnailThread for the newest stored image to show as the gallery
     * thumbnail.
     */
    private BaseImageManager mImageManager = new BaseImageManager();
    protected CameraThumbnailThread mThumbnailThread;
    public ContentResolver mContentResolver;

    private Dialog mDialogPermissionAsk = null;

    /**
     * Records startup timing, reads how the screen was launched, sets up return URIs for capture
     * callers, requests missing permissions, starts opening the camera and builds the views; the
     * camera open runs in parallel with setContentView and initControls.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.camera.CameraActivity");
        mBooleanAlwaysLTRLayout = true;
        super.onCreate(savedInstanceState);

        CommonUtil.isApkDebugable(this.getApplicationContext());
        mCameraConfig = CameraConfig.getInstance(this.getApplicationContext());

        // Screen size is stored in the shared config for use by other screens.
        Display display = this.getWindowManager().getDefaultDisplay();
        mConfig.mScreenW = display.getWidth();
        mConfig.mScreenH = display.getHeight();

        mConfig.setPreferenceValue("last_enter_time",
                System.currentTimeMillis());

        Intent intent = getIntent();
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        this.isFromWeb = getIntent().getBooleanExtra("from_web", false);

        // A third-party ACTION_IMAGE_CAPTURE request or the from_web extra both put the screen in
        // capture mode, where the finished picture is returned rather than shared.
        boolean isCaptureAction = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        if (isCaptureAction) {
            OnEvent_2_22.onEventWithoutArgs(getApplicationContext(), "third_party_capture");
        }

        if (isCaptureAction || isFromWeb) {
            this.isStartFromCaptureIntent = true;

            Uri outputUri = null;
            // On API levels above ICE_CREAM_SANDWICH_MR1 the caller's clip data URI is added
            // first; when EXTRA_OUTPUT is also present the return list ends up with two entries,
            // which onActivityResult checks.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (intent.getClipData() != null)
                    appConfig.addReturnUri(intent.getClipData().getItemAt(0).getUri());
            }
            outputUri = intent.getExtras() != null?(Uri)(intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT)):null;
            
            // Web callers get a fresh JPEG path built from the current time, replacing any
            // EXTRA_OUTPUT.
            if (isFromWeb ) {
                String temp = CameraUtil.createJpegPath(System.currentTimeMillis());
                File file = new File(temp);
                outputUri = Uri.fromFile(file);
            }
            
            if (null != outputUri) {
                appConfig.addReturnUri(outputUri);
            }
        }
        else {
            // Normal launches clear any return URIs left by an earlier capture request and set
            // start mode 1.
            showGalleryShortCutIfNeeded();
            this.appConfig.setStartMode(1);
            this.appConfig.clearReturnUri();
        }

        /**
         * 从设置进入相机，记录是前置还是后置，弹出提示
         */
        if (!TextUtils.isEmpty(intent.getStringExtra("is_from_setting"))) {
            // The camera id extra defaults to 1 and only 0 or 1 is accepted; any other value
            // leaves mCameraId at its default and shows no tips dialog.
            int cameraID = intent.getIntExtra("cameraID", 1);
            switch (cameraID) {
                case 0:
                case 1:
                    mCameraId = cameraID;
                    showTipsDialog();
                    break;
            }
        }

        this.mConfig.isStartCapture = this.isStartFromCaptureIntent;

        // doPermissionRequest only asks; the camera is opened here only when the PermissionUtil
        // check returns true, otherwise a granted permission later sets mPause so onResume opens
        // it.
        doPermissionRequest();

        if (PermissionUtil.requestOpenCameraPermission(this)) {
            mCameraOpenThread = new CameraOpenThread();
            mCameraOpenThread.start();
        }

        StatApi.updateOnlineConfig(this);
        // When the home screen setting is off, share counts are cleared, and praise and launch
        // counters are initialised unless the launch came from the home screen.
        if (!this.mConfig.getSettingHomeOpenValue()) {
            CommonUtil.clearShareCount();
            if (!getIntent().getBooleanExtra("from_home_to_camera", false)) {
                Util.initPraiseVariable(this);
                Util.initLaunchCount(getApplicationContext());
            }
        }

        this.mContentResolver = getContentResolver();

        this.appConfig.isFirstStartWaterAnim = false;
        // On the first load after an update the watermark animation is enabled either when a
        // watermark is already on, which also resets the stored count to 0, or when the stored
        // count is 0.
        if(this.appConfig.isFirstLoadAfterUpdate("watermark_anim")){
            SharedPreferences setting =  getSharedPreferences("water", 0);
            if(this.appConfig.isHaveWaterMarker){    //已经是有水印,则开启水印
                this.appConfig.isFirstStartWaterAnim = true;
                setting.edit().putInt("count", 0).apply();
            }else{
                int count = setting.getInt("count", 0);
                if(count == 0){
                    this.appConfig.isFirstStartWaterAnim = true;
                }
            }
        }

            setContentView(R.layout.activity_camera);

        // The listener only stores the orientation into mDeviceOrientation; it is enabled in
        // onResume and disabled in onPause.
        this.mDeviceOrientationEventListener = new DeviceOrientationEventListener(
                getApplicationContext(), this);

        this.mDeviceOrientationEventListener
                .setDeviceOrientationListener(this.mDeviceOrientationListener);

        SelfieUtil.initCollageLock(getApplicationContext());
        SelfieUtil.initFilterLockVariable(this,new SelfieUtil.unlockFilterCallBack() {
            @Override
            public void onFilterUnlock(int filterId) {
            }
        });

        // initControls builds mModeView, so handleNewFunc and the filter_use and collage_use
        // extras below must come after it.
        this.initControls();
        //Handle new functions
        handleNewFunc();
        // A return type from the share screen is kept so message 32769 can open the collage panel
        // once the filter view is ready.
        this.mShareReturnType = intent.getIntExtra(ShareActivity.KEY_RETURN_TYPE, 0);
        if(getIntent().getBooleanExtra("filter_use", false))
        {
            mModeView.backFromShop();
            mModeView.showFilterList();
        }
        if(getIntent().getBooleanExtra("collage_use", false))
        {
            // Opening the collage panel is delayed 1000 ms so the views laid out above exist
            // before the collage button is clicked.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.camera_btn_collage).callOnClick();
                    mModeView.jumpToCollage2();
                }
            }, 1000);

        }

    }

    /**
     * 申请尚未授予的相机和存储权限
     */
    private void doPermissionRequest() {
        // Only permissions not yet granted are collected and requested together under request code
        // 1100; onRequestPermissionsResult then handles each returned permission by name.
        ArrayList<String> permissions = new ArrayList<>();
        if (!PermissionUtil.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (!PermissionUtil.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        int size = permissions.size();
        if (permissions.size() > 0) {
            String[] requestPermissions = new String[size];
            for (int i = 0; i < permissions.size(); i++) {
                requestPermissions[i] = permissions.get(i);
            }
            PermissionUtil.requestPermission(this, requestPermissions, 1100);
        }
    }

    /**
     * Offers the gallery shortcut only if none was added before and only on the first load after
     * an install or update, so the dialog appears at most once per version.
     */
    protected void showGalleryShortCutIfNeeded() {
        if (ShortCutUtil.isAddShortCutBefore(this)) {
            // 已经添加过快捷方式 do nothing
            return;
        }
        if (this.mConfig.isFirstLoadAfterUpdate("SP_KEY_VERSION_SHORTCUT_GALLERY")) {
            // 首次安装后启动
            showGalleryShortCutDialog();
        }
    }

    private Dialog mDialogGalleryShortCut = null;

    /**
     * Both buttons dismiss the dialog and log their action; only the confirm button calls
     * addGalleryShortCut, and showing the dialog is logged too.
     */
    private void showGalleryShortCutDialog(){
        mDialogGalleryShortCut =
                NoticeDialog.showNormalAlterDialog(
                        this,
                        getResources().getString(R.string.str_message_galleryshortcut),
                        getResources().getString(R.string.str_oktxt_galleryshortcut),
                        getResources().getString(R.string.str_canceltxt_galleryshortcut),
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != mDialogGalleryShortCut) {
                                    mDialogGalleryShortCut.dismiss();
                                }
                                addGalleryShortCut();
                                OnEvent_2_70.onEventWithArgs(CameraActivity.this, "galleryshortcut_dlg", "action", "create");
                            }
                        },
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != mDialogGalleryShortCut) {
                                    mDialogGalleryShortCut.dismiss();
                                }
                                OnEvent_2_70.onEventWithArgs(CameraActivity.this, "galleryshortcut_dlg", "action", "cancel");
                            }
                        }
                );
        OnEvent_2_70.onEventWithArgs(this, "galleryshortcut_dlg", "action", "show");
    }

    private void addGalleryShortCut() {
        ComponentName comp = new ComponentName(this.getPackageName(), "com.melmemex.gallery.ShortCutEmptyActivity");
        Intent shortCutIntent = new Intent();
        shortCutIntent.setComponent(comp);
        shortCutIntent.putExtra("short_cut", true);

        new ShortCutUtil();
        getString(R.string.shortcut);
    }
    /**
     * User rotation chosen in the adjust dialog, stepped by 90 and kept in 0 to 270; the done
     * button saves it per camera id and takePicture adds it to later shots.
     */
    float mRotateDegree = 0;
    /**
     * Cleared while the rotate handler builds a new bitmap, so taps during that work are ignored.
     */
    private boolean isOver = true;

    /**
     * Preview bitmap in the adjust dialog; each rotation replaces it, and done or close recycle it
     * and set it to null.
     */
    Bitmap mAdjustBitmap = null;

    /**
     * Shows a freshly taken picture so the user can turn it in 90-degree steps until it looks
     * upright; done saves the accumulated degree for the current camera and finishes with
     * RESULT_OK, close or cancel finish with RESULT_CANCELED.
     */
    public	void	showAdjustDialog(String path,final int cameraDegree) {
        Log.e("camera_degree",""+cameraDegree);

        // The tips dialog was only hidden when capture started, so it is dismissed here before the
        // adjust dialog opens.
        if(tipsDialog != null){
            tipsDialog.dismiss();
            tipsDialog = null;
        }

        final Dialog dialog = new Dialog(this,R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_adjust);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = (int) (this.appConfig.screenWidth * 0.85);
        dialogWindow.setAttributes(attributes);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView adjustImage = (ImageView)dialog.findViewById(R.id.adjust_dialog_image);
        // Decoded to fit a 100 by 133 dp box, a 3:4 thumbnail, then turned by the EXIF orientation
        // and mirrored for the front camera when mirror saving is on, so it looks like the saved
        // picture.
        mAdjustBitmap = BitmapUtil.decodeBitmap(path,DensityUtil.dip2px(getApplicationContext(), 100),DensityUtil.dip2px(getApplicationContext(), 133));
        try {
            Matrix matrix = new Matrix();
            ExifInterface ei = new ExifInterface(path);
            int orientation = ExifUtil.getOrientation(ei);
            if (orientation != 0) {
                matrix.setRotate(orientation);
            }
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && mFilterView.isSaveMirror()) {
                matrix.postScale(-1, 1);
            }
            mAdjustBitmap = Bitmap.createBitmap(mAdjustBitmap, 0, 0, mAdjustBitmap.getWidth(), mAdjustBitmap.getHeight(), matrix, true); // rotating bitmap
            adjustImage.setImageBitmap(mAdjustBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        else {
            dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        dialog.findViewById(R.id.adjust_dialog_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Ignores the tap while a previous rotation is being built or after the bitmap
                    // has been recycled.
                    if (isOver && mAdjustBitmap != null) {
                        isOver = false;

                        // Example: 270 becomes (270 + 90) % 360 = 0, so four taps return to the
                        // start.
                        mRotateDegree = (mRotateDegree + 90) % 360;
                        Matrix matrix = new Matrix();
                        // The flip, rotate, flip sequence keeps a mirrored preview equal to the
                        // mirror of the source turned a further 90 degrees, so mRotateDegree
                        // describes the unmirrored picture in both cases.
                        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT&&mFilterView.isSaveMirror()) {
                            matrix.setScale(-1, 1);
                        }
                        matrix.postRotate(90);
                        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT&&mFilterView.isSaveMirror()) {
                            matrix.postScale(-1, 1);
                        }
                        mAdjustBitmap = Bitmap.createBitmap(mAdjustBitmap, 0, 0, mAdjustBitmap.getWidth(), mAdjustBitmap.getHeight(), matrix, true);
                        adjustImage.setImageBitmap(mAdjustBitmap);

                        isOver = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.findViewById(R.id.adjust_dialog_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Saving and finishing happen only while a bitmap is held; once it is recycled the
                // button just dismisses the dialog.
                if (mAdjustBitmap != null) {
                    mAdjustBitmap.recycle();
                    mAdjustBitmap = null;


                    Log.d("camera_degree","click done : "+ mRotateDegree);
                    appConfig.saveRotateDegree(mCameraId,mRotateDegree);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        dialog.findViewById(R.id.adjust_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdjustBitmap != null) {
                    mAdjustBitmap.recycle();
                    mAdjustBitmap = null;
                }
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    public void showTipsDialog(){
        // Shown when entered from settings; start marks isFromSetting and shoots, so
        // saveCapturedPicture opens the adjust dialog instead of the editor, while close or cancel
        // finish with RESULT_CANCELED.
        tipsDialog = new Dialog(this, R.style.Theme_dialog);
        tipsDialog.setContentView(R.layout.dialog_tips);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = tipsDialog.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = (int) (this.appConfig.screenWidth * 0.85);
        dialogWindow.setAttributes(attributes);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        else {
            tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        tipsDialog.findViewById(R.id.tips_dialog_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromSetting = true;
                focusAndCapture();
                // hide keeps tipsDialog non-null, which lets showAdjustDialog dismiss it once the
                // picture is ready.
                tipsDialog.hide();
            }
        });
        tipsDialog.findViewById(R.id.tips_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });



        tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        tipsDialog.show();

    }


    
    /**
     * 处理新功能
     */
    private void handleNewFunc()
    {
        // Returning from the shop with a new filter opens the filter list only if it is currently
        // hidden.
        if(getIntent().getBooleanExtra("shopNewFilterEn", false))
        {
            mModeView.backFromShop();
            if(mModeView.mFilterListLayout.getVisibility() == View.GONE)
            {
                mModeView.showFilterList();
            }
        }
    }

    @Override
    public void onBackPressed () {

        // Buttons are re-enabled first because a running countdown disabled them.
        this.mModeView.enableAllButton();

        //停止电子秒
        if(mDelayCapture.isDelayCapturing()){
            mIsCapturing = false;
            mDelayTimeLayout.setVisibility(View.GONE);
            mDelayCapture.stopDelayCapture();
            return;
        }
        //处理效果界滤镜
        if(!mModeView.onBackClick()){
            super.onBackPressed();
        }
    }

    /**
     * Decides whether to show the rate-app dialog: only with the home screen setting off, the
     * dialog not yet shown this session, a default locale other than ID and a country code outside
     * the configured set, and returns true only when it shows the dialog.
     */
    private boolean estimateLikeAppLogic() {
        CommonConfig commConfig = CommonConfig.getInstance(this.getApplicationContext());
        
        HashSet<String> countryCodes = commConfig.getCountryCodeSet();
        String curCountryCode = commConfig.getCountryCode();
        if (!this.mConfig.getSettingHomeOpenValue() && !this.mIslikedialogshown && !Locale.getDefault().getCountry().equalsIgnoreCase("ID") && countryCodes.contains(curCountryCode) == false) {
            final SharedPreferences likeApp = this.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
            
            // The stored counters are wiped on the first load after an update, so each version
            // starts counting from scratch.
            if (this.mConfig.isFirstLoadAfterUpdateLikeApp("likeapp20151130")) {
                SharedPreferences.Editor editor = likeApp.edit();
                editor.clear();
                editor.apply();
            }

            int count = likeApp.getInt("launchCountIn7days", 1); // 7天的拍照次数
            int shareCount = likeApp.getInt("shareCount", 0) + CommonUtil.getShareCount(); //7天的分享次数
            int rateCount = likeApp.getInt("ratecount", 1); // 7天*n的拍照次数
            // rateCount starts at 1 and doubles after each showing, 1 then 2 then 4, so the dialog
            // can appear at most twice before this check stops it until the counters are wiped.
            if (rateCount > 2) {
                return false;
            }
            
            SharedPreferences.Editor editor = likeApp.edit();
            if (CommonUtil.getShareCount() != 0) {
                editor.putInt("shareCount", shareCount);
                editor.apply();
            }
            
            Log.d("LikeAppLog", "estimate count=" + count + ", shareCount=" + shareCount);
            // Example: with rateCount 1 the dialog needs 12 stored captures or 4 shares; with
            // rateCount 2 it needs 24 or 8, and a network connection is required either way.
            boolean autoshowDialog = count >= 12 * rateCount || shareCount >= 4 * rateCount;
            if (autoshowDialog && CommonUtil.isNetworkAvailable(this)) {
                if (!this.mConfig.getSettingHomeOpenValue()) {
                    boolean likeok = likeApp.getBoolean("likeappOk", false);
                    if (!likeok && mIslikedialogshown == false) {
                        Util.setTodayJumpStateTrue(likeApp);
                        SelfieUtil.showLikeAppDialog(this, false);
                        mIslikedialogshown = true;
                        
                        // 非第一次出现发起判断, count=count*2
                        editor.putInt("ratecount", rateCount * 2);
                        editor.putInt("shareCount", 0);
                        editor.putInt("launchCountIn7days", 0);
                        editor.apply();
                        
                        return true;
                    } 
                } 
            }   
        }
        
        return false;
    }

    /**
     * Tears down in a set order: stop pending work, save filter and collage state, wait for any
     * camera open so mCameraDevice is final, drop queued camera messages, cache parameters,
     * release the camera and mark mPause for onResume.
     */
    @Override
    protected void onPause() {
        if (this.mPreviewSizeOption != null) {
            this.mPreviewSizeOption.onPause();
        }
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mRunnableSetFocusMode);
        }

        this.mModeView.pause();
        FilterFactory.save();
        CollageFactory.getInstance(this.appConfig.appContext).save();

        this.mFlashView.setVisibility(View.GONE);

        // Joining the open thread makes sure a camera being opened is assigned before release,
        // rather than landing after the activity paused.
        if (this.mCameraOpenThread != null && this.mCameraOpenThread.isAlive()) {
            CommonUtil.joinThreadSilently(this.mCameraOpenThread);
        }
        // Removing queued 8199 and 32769 messages keeps them from starting a preview or polling
        // the filter view after the camera is released.
        this.mHandler.removeMessages(8199);
        this.mHandler.removeMessages(32769);
        if (this.mCameraDevice != null) {
            stopPreview();
            // Parameters are cached before release so message 8199 can restore them on the
            // reopened camera.
            this.mCameraParams = this.mCameraDevice.getParameters();
            CameraHolder.instance().release();

            this.mPreviewBuffers = null;
            this.mCameraDevice = null;
            this.mPause = true;
        }

        this.mDeviceOrientationEventListener.disable();
        if (this.mDelayCapture != null) {
            if (this.mDelayCapture.isDelayCapturing()) {
                this.mDelayCapture.stopDelayCapture();
            }
        }
        this.mFilterView.onPause();
        this.mFilterView.uninitBlingEffect();
        resetScreenOn();
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    	if (mOrientationListener != null) {
    	    mOrientationListener.disable();
    	}
    }

    /**
     * Rebuilds the paused state: dismisses the permission dialog once both permissions are held,
     * reopens the camera only when mPause is set and both are granted, refreshes the gallery
     * thumbnail and restarts filter, orientation and screen-on handling.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.camera.CameraActivity");
        BlingEffect.SAVE_MASK = false;
        this.mModeView.resume();

        // A picture in flight before pausing no longer counts, so touch capture is allowed again.
        this.isTakingPic = false;
        Log.d("DelayCaptureThread", "on resume");
        boolean CAMERA   = PermissionUtil.isPermissionGranted(CameraActivity.this,Manifest.permission.CAMERA);
        boolean STORAGE  = PermissionUtil.isPermissionGranted(CameraActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean isPermissionGranted = CAMERA && STORAGE;
        if (isPermissionGranted && this.mDialogPermissionAsk != null && this.mDialogPermissionAsk.isShowing()) {
            try{
                this.mDialogPermissionAsk.dismiss();
            }catch(Exception e){}
        }

        // mPause is set by onPause after releasing the camera, by a granted permission, or by the
        // settings button in the permission dialog, so each of those paths reopens the camera
        // here.
        if (this.mPause && isPermissionGranted) {
            this.mCameraOpenThread = new CameraOpenThread();
            this.mCameraOpenThread.start();
            this.mPause = false;
        }
        this.mDeviceOrientationEventListener.enable();

        updateGalleryThumbnail();

        BeautyUtil.beautifyUnInit();
        BeautyUtil.beautifySetIsEditor(false);
        this.mFilterView.onResume();
        keepScreenOn();
     
        super.onResume();
        AppEventsLogger.activateApp(this);

        if (this.mOrientationListener != null) {
            this.mOrientationListener.enable();
        }
        // Starts the message 32769 poll that waits for the filter view to be ready before acting
        // on a pending share return type.
        this.mHandler.sendEmptyMessage(32769);
        initValentineEntry();
        OnEvent_2_70.onEventWithoutArgs(this, "camerapage_onresume");
    }

    /**
     * The mode view is destroyed and the session's capture count logged on every finish, including
     * finishes triggered from dialogs and results.
     */
    @Override
    public void finish() {
        if (this.mModeView != null) {
            this.mModeView.destroy();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("capture_count", this.mCaptureCount +"");
        StatApi.onEvent(this.appConfig.appContext, "camera_count_capture", map);

        super.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    private RelativeLayout mGuideViewLayout  = null;
    private ImageView      mGuideLogoImage   = null;
    private RelativeLayout mGuideContextLayout= null;
    /**
     * Spins and fades the logo for 500 ms after a 700 ms delay, then starts the guide animation
     * and hides its text; when the guide animation ends the whole guide layout fades out over 300
     * ms and is hidden.
     */
    private void initGuideAnim(){

        this.mGuideViewLayout = (RelativeLayout)this.findViewById(R.id.load_guide_view);
        this.mGuideViewLayout.setVisibility(View.VISIBLE);
        this.mGuideLogoImage = (ImageView)this.findViewById(R.id.logo_guid_image);
        this.mGuideContextLayout = (RelativeLayout)this.findViewById(R.id.guide_context_view);
        this.mGuideAnimView = (GuideAnimView)this.findViewById(R.id.guide_anim_view);
        this.mGuideAnimView.setAnimListeren(new GuideAnimView.GuideAnimListeren() {

            @Override
            public void onEndAnim() {
                AlphaAnimation mFadeoutAnimation = new AlphaAnimation(1f, 0f);
                mFadeoutAnimation.setDuration(300);
                mFadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        mGuideViewLayout.setVisibility(View.GONE);
                    }
                });
                mGuideViewLayout.startAnimation(mFadeoutAnimation);

            }
        });
        AlphaAnimation mFadeoutAnimation = new AlphaAnimation(1f, 0f);
        mFadeoutAnimation.setDuration(500);
        mFadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {
            }
            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }
            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                mGuideAnimView.start();
                mGuideContextLayout.setVisibility(View.GONE);
            }
        });

        RotateAnimation rotateAnimation = new RotateAnimation(0,360,RotateAnimation.RELATIVE_TO_SELF, 0.5f , RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(rotateAnimation);
        set.addAnimation(mFadeoutAnimation);
        set.setStartOffset(700);
        set.setFillAfter(true);
        set.setFillBefore(false);

        mGuideLogoImage.startAnimation(set);

    }


    /**
     * Finds the views, creates the focus controller, countdown, mode view and preview layout
     * manager, and wires the surface, touch, display-rect and orientation callbacks; run once from
     * onCreate after setContentView.
     */
    public void initControls() {
    	mViewValentineEntry= this.findViewById(R.id.valentine_view);

    	this.mFocusController = new FocusController(this.getApplicationContext());
        FocusRenderView focusRenderView = (FocusRenderView)this.findViewById(R.id.focus_render_view);
        this.mFocusController.setFocusRenderView(focusRenderView);

        this.mPreviewLayout = (SurfaceLayout) this.findViewById(R.id.surfaceview_layout);
        this.mFilterView = (CameraFilterView) this.findViewById(R.id.filter_view);
        this.mFilterView.setScaleToFit(true);
        this.mFlashView = this.findViewById(R.id.flash_view);
        this.mRatioTransView = this.findViewById(R.id.ratio_transform_view);

        this.mDelayCapture = new DelayCapture(this.mDelayCaptureCallback);
        this.mDelayTimeLayout = (RelativeLayout) this.findViewById(R.id.rl_delaytime_root);
        this.mDelayTimerView = (MyRotateTextView) this.findViewById(R.id.delay_time);

        // The surface holder is kept in mSurfaceHolder because startPreview attaches it to the
        // camera.
        this.mPreviewLayout.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            	CameraActivity.this.mSurfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            	CameraActivity.this.mSurfaceHolder = holder;
                // surfaceCreated can arrive before the open thread has finished, so it waits for
                // the thread and starts the preview only when a camera was opened; whichever of
                // this and message 8199 comes second finds the state IDLE and returns early.
                CommonUtil.joinThreadSilently(CameraActivity.this.mCameraOpenThread);
                if (CameraActivity.this.mCameraDevice != null)
                	CameraActivity.this.startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            	CameraActivity.this.mSurfaceHolder = holder;
            	if(CameraActivity.this.mCameraDevice != null)
                	CameraActivity.this.mCameraDevice.setPreviewDisplayAsync(CameraActivity.this.mSurfaceHolder);
                LogUtil.logV("CameraActivity", "surfaceChanged");
            }
        });

        TouchControlView touchControlView = (TouchControlView)this.findViewById(R.id.touch_controller);
        touchControlView.enableBeautyAdjust(true);
        touchControlView.enableFilterStrengthAdjust(true);
        touchControlView.setTouchControlListener(this);
        this.mIsometricView = (PreviewSizeIsometricView) this.findViewById(R.id.isometric_preview);

        this.ensureModeView();

        this.mRlBlingTip = (RelativeLayout)findViewById(R.id.bling_guide_view_rl);
        this.hideBlingTipRunnable = new Runnable() {
            @Override
            public void run() {
                mRlBlingTip.setVisibility(View.GONE);
                AlphaAnimation fadeoutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeoutAnimation.setDuration(500);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(fadeoutAnimation);
                set.setFillEnabled(true);
                mRlBlingTip.setAnimation(set);
                set.startNow();
            }
        };

        // Beauty is 0.25 per configured level, so level 4 gives 1.0 and level 2 gives 0.5.
        this.mFilterView.setBeauty(0.25F * this.mCameraConfig.getBeautyLevel());
        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.load_camera_pannelr_rl);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(this.mModeView.getRootView(), lp);

        this.mPanelViewfinder = (RelativeLayout) this.findViewById(R.id.camera_panel_viewfinder);

        // Runs once the preview's on-screen rectangle is known: sizes the focus area and overlay,
        // and gives the mode view whatever height lies below the preview.
        FilterView.onSetPreviewDisplayRectDoneListener listener = new FilterView.onSetPreviewDisplayRectDoneListener() {
			@Override
			public void onSetDisplayRectDone(RectF rectF) {
				CameraActivity.this.mFocusController.setViewLayoutSize(rectF);
				CameraActivity.this.mIsometricView.setVisibility(View.VISIBLE);
				CameraActivity.this.mIsometricView.onFilterViewLocateDone(rectF);
				// Example: 2160 pixel screen, preview top 240 and height 1440 leave 2160 - 1440 -
				// 240 = 480 pixels for the bottom controls.
				int bottomHeight = (int) (getApplicationContext().getResources().getDisplayMetrics().heightPixels - rectF.height()
						- rectF.top);
				CameraActivity.this.mModeView.setBottomLayoutHeight(
						bottomHeight,
						(int) rectF.height(),
						getApplicationContext().getResources().getDisplayMetrics().heightPixels);

				// A preview starting at the very top of the screen switches the mode view to its
				// compact layout.
				if (rectF.top== 0) {
					CameraActivity.this.mModeView.lowDpiUi(true);
				} else {
					CameraActivity.this.mModeView.lowDpiUi(false);
				}
			}
		};

        this.mPreviewLayoutManager = new PreviewLayoutManager(this.mPreviewLayout, this.mFilterView, this.mHandler);
        // With effects on, the filter view reports the display rectangle; otherwise the preview
        // layout manager does, so exactly one of them calls the listener.
        if (this.mPreviewLayoutManager.getEffectValue()) {
        	this.mFilterView.setPreviewDisplayRectDoneListener(listener);
        } else {
        	this.mPreviewLayoutManager.setPreviewDisplayRectDoneListener(listener);
        }

		this.mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Unknown orientation, reported when the device lies flat, keeps the last rounded
				// value instead of rotating the controls.
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					return;
				}

				CameraActivity.this.mOrientation = CommentUtils.roundOrientation(orientation, CameraActivity.this.mOrientation);
				CameraActivity.this.updateOrientationUI();
			}


		};

        this.mWaveView = (WaveView) findViewById(R.id.gallery_thumbnail_waveview);

        // Blocks this thread until a running resource move finishes, so the views created above do
        // not read resources mid-move.
        if(MoveResHelper.getInstance(getApplicationContext()).isMoveTaskRunnig()) {
            try{
                MoveResHelper.getInstance(getApplicationContext()).waitForMoveWorkDone();
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void updateOrientationUI() {
        this.mModeView.updateRotationUI(this.mOrientation);
        Log.v("CameraActivity", "setChangeOrientation:" + this.mOrientation);
        this.mWaveView.setOrientation(this.mOrientation);
    }

    /**
     * Creates the mode view only once, so repeated calls keep the same instance and its state.
     */
    protected void ensureModeView() {
    	if(this.mModeView == null)
    		this.mModeView = new CameraViewNewMode(this, this.mFilterView);
    	
    }

    /**
     * Starts the preview only from PREVIEW_STOPPED with a camera open: picks the preview size,
     * sets orientation and surface, starts the preview, sets the flash, and arms either a one-shot
     * callback or a rotating set of callback buffers.
     */
    private synchronized void startPreview() {
        synchronized (this.mPreviewLock) {
            // Both the surface callback and message 8199 call this method, and several capture
            // paths reset the state before calling it; the guard makes the second call a no-op.
            if (this.mCameraState != PREVIEW_STOPPED || this.mCameraDevice == null) {
                return;
            }

            Log.d("startpreview", "startpreview");
            setPreviewSize();
            if (this.mCameraDevice.getParameters() != null)
                if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(this.mCameraDevice.getParameters().getFocusMode()) ){
                    this.mCameraDevice.cancelAutoFocus();
                }
            try {
                setDisplayOrientation(this.mCameraId);
                this.mCameraDevice.setPreviewDisplayAsync(this.mSurfaceHolder);
                this.mCameraDevice.startPreviewAsync();
                // Set to IDLE right after starting the preview; if any step in the try block
                // throws, the state stays PREVIEW_STOPPED.
                this.mCameraState = IDLE;

                this.mConfig.isSupportFalsh = isFlashSupport();
                BlingEffect.STAR_NUM = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 55 : 50;
                // The front flash button is always enabled because the screen acts as its flash;
                // the back camera's button follows real flash support.
                this.mModeView.mFlashBtn.setEnabled(this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? true : this.mConfig.isSupportFalsh);
                this.mModeView.refreshFlashIcon();

                // On phones that CompatibilityUtil adapts, front flash "on" turns on torch mode
                // through setJ7 instead of the normal flash mode.
                if (this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && CompatibilityUtil.toAdaptationPhoneFrontFlash() && this.mSwitchValues[this.mFlashModeIndex].equals("on"))
                    setJ7();
                else
                    setFlashMode(this.mSwitchValues[this.mFlashModeIndex]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The filter starts with a face rectangle covering the middle half of the frame in
            // each direction, in normalised coordinates.
            final RectF targetRect = new RectF(1f/4f,1f/4f,3f/4f,3f/4f);
            this.mFilterView.setFaceRect(targetRect);

            if (CompatibilityUtil.useOneShot()) {
                this.mUseOneShot = true;
                this.mCameraDevice.setOneShotPreviewCallback(this);
            } else {
            	this.mUseOneShot = false;
                // Preview frames need width times height times 3/2 bytes, the 12 bits per pixel of
                // the default NV21 format; at 1280x960 that is 1,843,200 bytes, and the three
                // buffers are reallocated only when too small.
                if (this.mPreviewBuffers == null || this.mPreviewBuffers[0].length < this.mPreviewWidth * this.mPreviewHeight * 3 / 2) {
                    Log.d("startpreview", "try_new buffer");
                    this.mPreviewBuffers = new byte[][] { new byte[this.mPreviewWidth * this.mPreviewHeight * 3 / 2], new byte[this.mPreviewWidth * this.mPreviewHeight * 3 / 2], new byte[this.mPreviewWidth * this.mPreviewHeight * 3 / 2] };
                }
                // Only one buffer is queued at a time; onPreviewFrame queues the next one each
                // frame.
                this.mCameraDevice.addCallbackBuffer(this.mPreviewBuffers[this.mPreviewBufferIndex]);
                this.mCameraDevice.setPreviewCallbackWithBuffer(this);
            }
        }
    }

    /**
     * Turns the camera display and the filter output to match the screen; the front camera adds
     * 180 degrees and mirrors in the filter view according to the mirror setting, while the focus
     * controller is told front means mirrored whatever that setting is.
     */
    private void setDisplayOrientation(int cameraId) {
        int rotation = CameraUtil .getDisplayRotation(this);
        int degrees = CameraUtil.getDisplayOrientation(rotation, cameraId);
        degrees = degrees % 360;
        LogUtil.logV(TAG, "displayOrientation=%d", degrees);
        this.mDisplayOrientation = degrees;
        this.mCameraDevice.setDisplayOrientation(degrees);
        boolean isMirror = false;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees += 180;
            isMirror = this.mConfig.getMirrorValue();
            this.mFilterView.setRotation(degrees, true,isMirror);
            isMirror = true;
        } else {
            this.mFilterView.setRotation(degrees, false, false);
            isMirror = false;
        }
        this.mPreviewLayoutManager.setRotation(degrees);
        this.mFocusController.setDisplayOrientation(degrees);
        this.mFocusController.setBooleanMirror(isMirror);
    }

    //为J7做特定处理
    public void setJ7(){
        // Puts the camera in torch mode so the light stays on through focusing and capture;
        // needScreenLight then returns false, which avoids the white screen flash on top.
        if(null != this.mCameraDevice){
            Parameters p = this.mCameraDevice.getParameters();
            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
            this.mCameraDevice.setParameters(p);
        }
    }

    public void setFlashMode(String value) {

        // Without a supported flash this is a no-op, so front cameras with no flash modes are
        // never sent a flash value.
        if (this.mConfig.isSupportFalsh == false) {
            return;
        }

        if (this.mCameraDevice != null) {
            Parameters params = this.mCameraDevice.getParameters();
            if (params != null) {
                params.setFlashMode(value);
                this.mCameraDevice.setParameters(params);
            }
        }
    }

    /**
     * Covers the screen with the flash view at the given alpha; for a front shot needing screen
     * light it uses a warm white, saves the system brightness and raises the window to full
     * brightness.
     */
    public void addCaptureFlashView(float alpha){
        this.mFlashView.setAlpha(alpha);
        if(this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && needScreenLight()){
            this.mFlashView.setBackgroundColor(Color.parseColor("#fffdf5"));
            getSystemBrightness();
            changeAppBrightness(255);
        }else{
            this.mFlashView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        this.mFlashView.setVisibility(View.VISIBLE);
    }

    private void hideCaptureFlashView(){
        this.mFlashView.setVisibility(View.GONE);
    }

    /**
     * Under the same lock as startPreview, so starting and stopping cannot interleave; autofocus
     * errors are ignored because the camera may already be closed.
     */
    protected void stopPreview() {
        synchronized (this.mPreviewLock) {
            if (this.mCameraDevice != null) {
                try {
                    this.mCameraDevice.cancelAutoFocus();
                } catch (Exception e) {
                	//maybe camera closed
                }
                this.mCameraDevice.stopPreview();
                this.mCameraState = PREVIEW_STOPPED;
            }
        }
    }

    /**
     * Moves to the next of the three buffers in turn, 0, 1, 2, 0, and queues it for the next
     * frame.
     */
    private void setPreviewCallbackWithBuffer() {
        if (this.mPreviewBuffers != null) {
            this.mPreviewBufferIndex = (this.mPreviewBufferIndex + 1) % this.mPreviewBuffers.length;
            if (this.mCameraDevice != null)
            	this.mCameraDevice.addCallbackBuffer(this.mPreviewBuffers[this.mPreviewBufferIndex]);
        }
    }

    /**
     * Each frame re-arms the callback first, since both one-shot and buffered callbacks deliver
     * only once per registration, then hands the NV21 data to the filter view when effects are on.
     */
    @Override
    public void onPreviewFrame(byte[] frameData, Camera camera) {
    	Log.v("CameraActivity", "onPreviewFrame");
        if (!this.mPause) {
        	
            if (this.mCameraDevice != null && this.mUseOneShot) {
                this.mCameraDevice.setOneShotPreviewCallback(this);
            }
            else {
                setPreviewCallbackWithBuffer();
            }

            if (this.mPreviewLayoutManager != null && this.mPreviewLayoutManager.getEffectValue()) {
                this.mFilterView.setImage(frameData, this.mPreviewWidth, this.mPreviewHeight);
            }

            this.mPreviewSizeOption.onPreviewFrame();
        }
    }

    /**
     * True from the start of a camera open until message 8199 or an open failure clears
     * mCameraOpenThread.
     */
    public boolean isSwitchingCamera() {
        return this.mCameraOpenThread != null;
    }

    /**
     * Needs at least two cameras; releases the current one, flips between front and back, and
     * reopens on a new thread so the preview restarts through message 8199.
     */
    public void doSwitchCamera() {
        if (Camera.getNumberOfCameras() >= 2) {
            if (this.mCameraDevice != null) {
                stopPreview();

                this.mCameraDevice.addCallbackBuffer(null);
                CameraHolder.instance().release();
                this.mCameraDevice = null;
            }
            
            if (this.mCameraDevice == null) {
                if (CameraActivity.this.mCameraId == CameraInfo.CAMERA_FACING_BACK)
                    CameraActivity.this.mCameraId = CameraInfo.CAMERA_FACING_FRONT;
                else
                    CameraActivity.this.mCameraId = CameraInfo.CAMERA_FACING_BACK;
                
                this.mCameraOpenThread = new CameraOpenThread();
                this.mCameraOpenThread.start();
            }
        }
    }
    
    /**
     * Autofocus is skipped for the listed model string and for infinity, fixed and
     * extended-depth-of-field modes, which cannot focus; any error reading the mode also yields
     * false.
     */
    private boolean needAutoFocusCall() {
        boolean result = false;
        if (!Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            try {
                String focusMode = this.mCameraDevice.getParameters().getFocusMode();
                if (!focusMode.equals(Parameters.FOCUS_MODE_INFINITY) && !focusMode.equals(Parameters.FOCUS_MODE_FIXED) && !focusMode.equals(Parameters.FOCUS_MODE_EDOF)) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }

    /**
     * True between starting a capture and the editor, collage step or fast-selfie save finishing;
     * focusAndCaptureIfTouchEnabled checks it so touch capture cannot start a second shot.
     */
    public boolean isTakingPic = false;

    /**
     * Entry point for every capture; does nothing with the preview stopped, and needs the storage
     * directory, which isPathExist also creates.
     */
    public void focusAndCapture() {
    	
        // 正在保存或没准备好不能拍照
        if (this.mCameraState == PREVIEW_STOPPED)
            return;

        if (!this.isPathExist(StorageUtil.DIRECTORY))
        {
            ToastUtil.showShortToast(CameraActivity.this, R.string.text_no_sdcard);
            this.mModeView.setConfirmButtonEnable(true);
        }
        else
        {
            //延时拍摄
            if (this.mDelayCapture.isEnableDelayCapture()) {
                this.mIsCapturing = !this.mDelayCapture.isDelayCapturing();
                this.mModeView.disEnableAllButton();
                if (!this.mDelayCapture.isDelayCapturing()) {
                    this.mDelayCapture.delayCaptureThread();
                    this.mModeView.setConfirmButtonEnable(true);
                    return;
                }else{
                    if (this.mDelayTimeLayout.getVisibility() == View.VISIBLE) {
                        this.mDelayTimeLayout.setVisibility(View.GONE);
                    }
                    this.isTakingPic = true;
                    this.mDelayCapture.stopDelayCapture();
                }
            }

            // Shoots now when already focused, or when idle with no autofocus needed; while
            // focusing it marks the shot for onAutoFocus; when idle it starts autofocus and marks
            // the shot.
            if (this.mCameraState == FOCUSED || (!needAutoFocusCall() && this.mCameraState == IDLE)) {
                this.mModeView.disEnableAllButton();
                this.isTakingPic = true;
                this.takePicture(this);
            } else if (this.mCameraState == FOCUSING) {
                this.mCameraState = CAPTURE_AFTER_FOCUSED;
            } else if (this.mCameraState == IDLE) {
                this.autoFocus();
                this.mCameraState = CAPTURE_AFTER_FOCUSED;
            }
        }


    }

    /**
     * The screen serves as flash only for the front camera with flash "on"; on adapted phones
     * torch mode already lights the scene, so the screen flash is skipped then.
     */
    public boolean needScreenLight(){
        if(this.mCameraDevice != null){
            boolean flag =  true;
            Camera cameraInstance = this.mCameraDevice.getCamera();
            if(cameraInstance != null && cameraInstance.getParameters() != null){
                String  str = cameraInstance.getParameters().getFlashMode();
                if(CompatibilityUtil.toAdaptationPhoneFrontFlash()){
                    flag = (this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && this.mSwitchValues[this.mFlashModeIndex].equals("on") && !str.equals(Camera.Parameters.FLASH_MODE_TORCH))?true:false;
                }else{
                    flag = (this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT &&this.mSwitchValues[this.mFlashModeIndex].equals("on"))?true:false;
                }
                return flag;
            }
            
        }
        return false;
    }
    /**
     * The focus-mode reset is removed first so it cannot fire during this focus, then state
     * becomes FOCUSING so onAutoFocus knows a focus was requested here.
     */
    private void autoFocus() {
    	this.mHandler.removeCallbacks(this.mRunnableSetFocusMode);
        this.mCameraState = FOCUSING;
        this.mCameraDevice.autoFocus(this);
    }

    /**
     * Returns false and re-enables the buttons when a snapshot is already running or no camera is
     * open; otherwise it schedules the shot and returns true before it is taken.
     */
    protected boolean takePicture(PictureCallback callback) {
        if(this.mCameraState != SNAPSHOT_IN_PROGRESS && this.mCameraDevice != null){
            this.mCameraState = SNAPSHOT_IN_PROGRESS;
            if(needScreenLight()){
                addCaptureFlashView(1.0f);
            }
        }else{
            this.mModeView.enableAllButton();
            this.isTakingPic = false;
            Log.d("DelayCaptureThread", "error cap");
            return false;
        }

        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CameraActivity.this.mCameraDevice == null) {
                    return;
                }

                Parameters params = CameraActivity.this.mCameraDevice.getParameters();

                Size size = params.getPictureSize();

                // For the back camera on the model string checked, the camera's current picture
                // size is kept; every other case uses calcPictureSize.
                if (CameraActivity.this.mCameraId == CameraInfo.CAMERA_FACING_FRONT || !Models.getModel().equals("SGH_T999")) {
                    size = CameraActivity.this.calcPictureSize(params);
                }

                if (size != null) {
                    params.setPictureSize(size.width, size.height);
                }

                CameraActivity.this.mPicOrientation = CameraUtil.getPictureRotation(CameraActivity.this.mCameraId, CameraActivity.this.mDeviceOrientation);
                // Example: a sensor rotation of 270 plus a saved degree of 180 gives 450, and (450
                // + 360) % 360 = 90.
                CameraActivity.this.mPicOrientation += CameraActivity.this.appConfig.getRotateDegree(CameraActivity.this.mCameraId);
                CameraActivity.this.mPicOrientation=(CameraActivity.this.mPicOrientation+360)%360;
                Log.e("camera_degree","capture mPicOrientation" + CameraActivity.this.mPicOrientation);
                // Multi-cell collage shots are saved with only the saved degree plus the rotation
                // for device orientation 0, ignoring the current device orientation.
                if (CameraActivity.this.mCollage == null || CameraActivity.this.mCollage.getCellsCount() <= 1){
                    params.setRotation(CameraActivity.this.mPicOrientation);
                }else{
                    //裸保存图片再次置为0度
                    params.setRotation(((int) CameraActivity.this.appConfig.getRotateDegree(CameraActivity.this.mCameraId)+CameraUtil.getPictureRotation(CameraActivity.this.mCameraId,0))%360);
                }
                CameraActivity.this.mCameraDevice.setParameters(params);


                // The preview callback is removed and the particle animation stopped before the
                // shot; saveCapturedPicture or the collage step restart them.
                CameraActivity.this.mCameraDevice.setPreviewCallbackWithBuffer(null);
                CameraActivity.this.mFilterView.stopParticleAnimation();
                CameraActivity.this.mCameraDevice.takePicture(null, null, null, callback);
                CameraActivity.this.mCameraState = SNAPSHOT_IN_PROGRESS;
                CameraActivity.this.mFaceRect = CameraActivity.this.mFilterView.getFaceRect();
            }
        }, (this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT&&needScreenLight())?1000:0);

        return true;
    }

    /**
     * Counts flash support only with more than one supported mode, so a camera listing only "off"
     * counts as having no flash.
     */
    private boolean isFlashSupport(){
        boolean flag           = false;
        if(this.mCameraDevice != null){
            FlashMode  flashUtil = new FlashMode();
            List<String> list = flashUtil.getSupported(this.mCameraDevice.getParameters());
            return list == null || list.size() <=1 ?false:true;
        }
        return flag;
    }
    
    /**
     * Returns the smallest supported 4:3 size whose width reaches a threshold: 1024 for multi-cell
     * collages and 1600 for single shots, or 640 and 1280 when the screen is 480 or narrower.
     */
    private Size calcPictureSize(Parameters params) {
        List<Size> list = params.getSupportedPictureSizes();
        if (list == null) {
            return null;
        }
        
        List<Size> resultList = new ArrayList<Size>();
        for (Size size : list) {
            double ar1 = (double) size.width / size.height;
            double ar2 = (double) size.height / size.width;
            if (Math.abs(ar1 - this.mAspectRatio) <= 0.001 || Math.abs(ar2 - this.mAspectRatio) <= 0.001)  {
                resultList.add(size);
            }
        }
        
        // Sorted widest first, so scanning from the end visits sizes from smallest upward.
        Collections.sort(resultList, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return rhs.width - lhs.width;
            }
        });
        
        // Example: 4:3 widths 4160, 3264, 2048, 1600, 1280, 640 on a 1080-wide screen give 1600
        // for a single shot and 1280 for a collage.
        if (this.mCollage != null && this.mCollage.getCellsCount() > 1) {
            int criterion = (this.appConfig.screenWidth <= 480) ?  640 : 1024; 
            for (int i = resultList.size() - 1; i >= 0; --i) {
                Size size = resultList.get(i);
                if (size.width >= criterion) {
                    return size;
                }
            }
        } else {
            int criterion = (this.appConfig.screenWidth <= 480) ?  1280 : 1600;
            for (int i = resultList.size() - 1; i >= 0; --i) {
                Size size = resultList.get(i);
                if (size.width >= criterion) {
                    return size;
                }
            }
        }
               
        // With no size reaching the threshold the widest 4:3 size is used, and with no 4:3 size at
        // all the camera's first listed size.
        if (resultList.size() > 0) {
            return resultList.get(0);
        } else {
            return list.get(0);
        }
    }
    
    /**
     * Applies the chosen preview size to the camera and records it for frame buffers, the preview
     * layout and mPreviewSizeOption; must run before the buffers are sized in startPreview.
     */
    private void setPreviewSize() {
        Parameters params = this.mCameraDevice.getParameters();
        if (params != null) {
            Size size = calcPreviewSize(params);
            this.mPreviewSizeOption.setPreviewSize(size);
            params.setPreviewSize(size.width, size.height);
            this.mCameraDevice.setParameters(params);
            this.mPreviewWidth = size.width;
            this.mPreviewHeight = size.height;

            this.mPreviewLayoutManager.setPreViewSize(this.mPreviewWidth, this.mPreviewHeight);
        }
    }

    /**
     * Returns the widest 4:3 preview size whose height does not exceed the target height; for
     * example 1440x1080, 1280x960 and 640x480 with a target of 1000 give 1280x960.
     */
    private Size calcPreviewSize(Parameters params) {
        List<Size> list = params.getSupportedPreviewSizes();
        
        List<Size> resultList = new ArrayList<Size>();
        for (Size size : list) {
            double ar1 = (double) size.width / size.height;
            double ar2 = (double) size.height / size.width;
            if (Math.abs(ar1 - this.mAspectRatio) <= 0.001 || Math.abs(ar2 - this.mAspectRatio) <= 0.001)  {
                resultList.add(size);
            }
        }
        
        Collections.sort(resultList, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return rhs.width - lhs.width;
            }
        });
        
        int criteria = this.mPreviewSizeOption.getTargetPreviewHeight();
        for (Size size: resultList) {
            if (size.height <= criteria) {
                return size;
            }
        }
        
        // Falls back to the first listed size when no 4:3 size fits the target.
        return list.get(0);
    }
    
    /**
     * Returns whether fast-selfie mode applies, which decides the path in saveCapturedPicture; the
     * background save starts only when the wave view is hidden and the filter view is ready, and
     * the wave view's stop callback then refreshes the thumbnail and re-enables capture.
     */
    private boolean fastSelfieModeSaveImage(byte[] picture){
    	boolean isFastSelfie = getFastSelfieValue();
    	if(isFastSelfie){
    		if(null == this.mFastSelfieMode){
    			this.mFastSelfieMode = new FastSelfieMode(this,this.mHandler,this.mFilterView){
					@Override
					protected void onPictureSaveSuccess() {
                        Log.v(TAG, "fastSelfieMode saveSucceed");
						CameraActivity.this.mWaveView.stopLoading();
					}
					@Override
					protected void onPictureSaveFailed() {
                        Log.v(TAG, "fastSelfieMode saveFailed");
						CameraActivity.this.mHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								ToastUtil.showShortToast(CameraActivity.this.getApplicationContext(), R.string.save_failed_tips);
							}
						},1000);
						CameraActivity.this.mWaveView.stopLoading();
					}
    			};
    		}
			if (this.mWaveView.getVisibility() == View.INVISIBLE && this.mFilterView.isReady()) {
                Log.v(TAG, "fastSelfieMode savePicture");
				this.mFastSelfieMode.savePicture(picture, (float) this.mCollage.getAspectRatio(this.mClgIndex));
				this.mWaveView.startLoading(this.mHandler, new WaveView.Callback() {
					@Override
					public void loadingStoped() {
                        Log.v(TAG, "fastSelfieMode WaveView loadingStoped");
						if (!CameraActivity.this.isFinishing()) {
							CameraActivity.this.updateGalleryThumbnail();
							CameraActivity.this.mModeView.resume();
                            CameraActivity.this.isTakingPic = false;
							CameraActivity.this.mModeView.setTakePhotoButtonStatus(true);
						}
					}
				});
			}
    	}
        return isFastSelfie;
    }
    /**
     * Fast selfie applies only when enabled in settings, with no multi-cell collage, not for a
     * capture-intent or web caller, and not when entered from settings.
     */
    public boolean getFastSelfieValue(){
        boolean isFastSelfie = this.mConfig.getFastSelfieValue() 
                && (this.mCollage == null || this.mCollage.getCellsCount() <= 1)
                && !this.isStartFromCaptureIntent 
                && (getIntent().getStringExtra("is_from_setting") == null ||
                getIntent().getStringExtra("is_from_setting").isEmpty());
        return isFastSelfie;
    }

    /**
     * Fast selfie keeps the user on the camera: the filtered picture is saved in the background
     * and the camera is reopened; otherwise the JPEG goes to the adjust dialog, the collage step
     * or the pre-editor.
     */
    protected void saveCapturedPicture(byte[] jpeg) {

        if(fastSelfieModeSaveImage(jpeg)){
            // The unfiltered original is also stored when the save-original setting is on; a
            // failed save only shows a toast.
            if (this.appConfig.getSaveOriginImageValue()) {
                final long dateTaken = System.currentTimeMillis();
                String picPath = CameraUtil.createJpegPath(dateTaken);
                StorageUtil.ensureOSXCompatible();
                try {
                    StorageUtil.addImage(this.getContentResolver(),
                            picPath, dateTaken, null, jpeg, 0,0);
                    OnPictureTokenInfo.getInstance(getApplicationContext()).setSourcePictureTokenPath(picPath);
                } catch (Exception e) {
                    ToastUtil.showShortToast(this.mConfig.appContext, R.string.file_save_failed);
                }
            } else {
                OnPictureTokenInfo.getInstance(getApplicationContext()).setSourcePictureTokenPath(null);
            }

            // Reset to PREVIEW_STOPPED so the startPreview call below passes its state guard.
            this.mCameraState = PREVIEW_STOPPED;

            if(this.mCameraDevice != null){
                this.mCameraParams = this.mCameraDevice.getParameters();
            }

            if (this.mPreviewSizeOption != null) {
                this.mPreviewSizeOption.onPause();
            }
            CameraHolder.instance().release();

            this.mCameraOpenThread = new CameraOpenThread();
            // run is called directly, not start, so the camera reopens on this thread and
            // mCameraDevice is set before the next line; the 8199 message it also posts later
            // finds the state IDLE, so that startPreview returns early.
            this.mCameraOpenThread.run();
            this.mCameraDevice.setParameters(this.mCameraParams);
            startPreview();

            this.mFilterView.startParticleAnimation();
            this.mModeView.enableAllButton();
            this.mModeView.setConfirmButtonEnable(false);
        }else{
            if(getFastSelfieValue()) {
                this.mModeView.setTakePhotoButtonStatus(true);
            }

            // Shots taken from the settings tips dialog are written to app storage and shown in
            // the adjust dialog, never passed to the editor.
            if(isFromSetting){

                String adjustPath = getFilesDir().getAbsolutePath()+"/"+System.currentTimeMillis()+".jpg";
                CommonUtil.dumpToFile(jpeg,adjustPath);
                showAdjustDialog(adjustPath,getFilterRotateDegree());
                return;
            }
            Uri uri = null;
            String path = null;
            // With save-original on, the raw JPEG goes to the public picture path through
            // StorageUtil; otherwise it is written to app storage under the collage index, so
            // later shots for the same cell overwrite it.
            if (this.appConfig.getSaveOriginImageValue()) {
                final long dateTaken = System.currentTimeMillis();
                path = CameraUtil.createJpegPath(dateTaken);
                StorageUtil.ensureOSXCompatible();
                try {
                    uri = StorageUtil.addImage(this.getContentResolver(),
                            path, dateTaken, null, jpeg, 0,0);
                    OnPictureTokenInfo.getInstance(getApplicationContext()).setSourcePictureTokenPath(path);
                    OnPictureTokenInfo.getInstance(getApplicationContext()).setPictureTokenPath(null);
                } catch (Exception e) {
                    ToastUtil.showShortToast(this.mConfig.appContext, R.string.file_save_failed);
                }
            } else {
                path = this.getFilesDir().getAbsolutePath() + "/" + this.mClgIndex + ".jpg";
                CommonUtil.dumpToFile(jpeg, path);
                uri = Uri.fromFile(new File(path));
                OnPictureTokenInfo.getInstance(getApplicationContext()).setSourcePictureTokenPath(null);
                OnPictureTokenInfo.getInstance(getApplicationContext()).setPictureTokenPath(path);
            }
            
            Util.CountCapture(getApplicationContext());

            // Multi-cell collages store the shot and either continue with the next cell or open
            // the collage screen; single shots go to the pre-editor.
            if (this.mCollage != null && this.mCollage.getCellsCount() > 1) {
                if (this.mPreviewSizeOption != null) {
                    this.mPreviewSizeOption.onPause();
                }
                gotoCollage(uri);
            }
            else {
                jumpToPage(ACTION_PREEDIT, uri, path);
            }
        }
    }
    
    /**
     * 拍照后直接跳转到Preedit时，若存在VIP滤镜，未购买则弹出引导或者直接跳转
     * @param action
     * @param uri
     * @param path
     */
    private void jumpToPage(final int action, final Uri uri, final String path)
    {
        // A filter in the purchase list with resource type 4 needs unlocking unless VIP ads are on
        // or the shot came from settings; refusing the unlock restarts the preview instead of
        // leaving the screen.
        Filter filter = this.mFilterView.getFilter();
        boolean isVIP = filter != null ? ResourceOrder.containsInPurchaseList(4, 
                filter.getPath()) : false;
        
        if(isVIP && !AppConfig.getInstance().isVipAds() && !isFromSetting)
        {
            List<ResourceInfo> resInfos = new ArrayList<>();
            resInfos.add(new ResourceInfo(4, filter.getEnglishName()));
            
            ResourcePurchaseUtil purchaseUtil = new ResourcePurchaseUtil();
            purchaseUtil.showPurchaseUnlockDialog(resInfos, false, this, new OnBoolResultListener() {

                @Override
                public void onResultAttached(boolean canUse) {
                    if(canUse){
                        if (action == ACTION_PREEDIT) {
                            gotoPreEditor(uri, path);
                        }
                        else {
                            jumpToCollage();
                        }
                    }
                    else {
                        // Reset to PREVIEW_STOPPED so startPreview is not skipped, and buttons and
                        // touch capture are re-enabled.
                        CameraActivity.this.mCameraState = CameraActivity.PREVIEW_STOPPED;
                        startPreview();
                        CameraActivity.this.mFilterView.startParticleAnimation();
                        CameraActivity.this.mModeView.enableAllButton();
                        CameraActivity.this.isTakingPic = false;
                    }
                }
            });
        }
        else {
            if (action == ACTION_PREEDIT) {
                gotoPreEditor(uri, path);
            }
            else {
                jumpToCollage();
            }
        }
    }

    /**
     * Creates the directory as a side effect, so the result is true when it already existed or
     * could be made.
     */
    public boolean isPathExist(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        file.mkdirs();
        return file.exists();
    }

    /**
     * Passes the picture URI plus every filter setting, mirror, camera id, rotation, face
     * rectangle and device rotation so the pre-editor can reproduce the preview's look.
     */
    protected void gotoPreEditor(Uri uri, String path) {
        Intent intent = new Intent(this, PreEditorActivity.class);
        intent.setData(uri);

        Filter filterForP = this.mFilterView.getFilter();
        if (filterForP != null) {	// 避免filter为null
            intent.putExtra("filter", filterForP.getPath());
        }

        // The aspect ratio is sent only with a single-cell collage; any exception reading it just
        // leaves the extra out.
        if (this.mCollage != null && this.mCollage.getCellsCount() <= 1) {
            try {
                intent.putExtra("aspect", (float) this.mCollage
                        .getAspectRatio(this.mClgIndex));
            } catch (Exception e) {
            }
        }

        // Computed from mPicOrientation, which takePicture set for this shot.
        int degreeForP = getFilterRotateDegree();

        intent.putExtra("strength", this.mFilterView.getStrength());
        intent.putExtra("blur", this.mFilterView.getBlur());
        intent.putExtra("vignette", this.mFilterView.getVignette());
        intent.putExtra("brightness", this.mFilterView.getBrightness());
        intent.putExtra("beauty", this.mFilterView.getBeauty());
        intent.putExtra("mirror", this.mFilterView.isSaveMirror());
        intent.putExtra("cameraId", this.mCameraId);
        intent.putExtra("filterDegree", degreeForP);
        intent.putExtra("height_top_offset", this.mIsometricView
                .getTopOffset());
        intent.putExtra("camera_start_from_what_intent", isStartFromCaptureIntent);
        intent.putExtra("particles",this.mFilterView.getParticles());
        intent.putExtra("faceRect",this.mFaceRect);
        intent.putExtra("deviceRotation", this.mDeviceOrientation);
        intent.putExtra("settingact_openeffect", this.mPreviewLayoutManager.getEffectValue());
        this.startActivityForResult(intent, REQUEST_CODE_PREEDIT);

        this.mCaptureCount += 1;
        // Statistics are gathered after the editor has been launched, and any exception, such as a
        // null filter or collage, is swallowed so capture is unaffected.
        try{
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("filter_name", this.mFilterView.getFilter().getEnglishName());
            map.put("filter_strength", this.mFilterView.getStrength() + "");
            map.put("beauty_strength", this.mFilterView.getBeauty() + "");
            map.put("blur", this.mFilterView.getBlur() + "");
            map.put("vignette", this.mFilterView.getVignette() + "");
            map.put("aspect_ratio", this.mCollage.getAspectRatio()+"");
            StatApi.onEvent(this.appConfig.appContext, "camera_click_capture_part1", map);

            HashMap<String,String> map2 = new HashMap<String,String>();
            map2.put("camera_id", this.mCameraId+ "");
            map2.put("flash", this.mSwitchValues[this.mFlashModeIndex]);
            map2.put("delay_time", this.mCameraConfig.getDelayCaptureTimer()+"");
            map2.put("touch_capture", this.mCameraConfig.getIsTouchCapture()?"on":"off");
            map2.put("save_origin", this.appConfig.getSaveOriginImageValue() + "");
            map2.put("water_mark", this.appConfig.getWaterMarkIndex() + "");
            map2.put("is_mirror", this.mFilterView.isSaveMirror()+"");
            StatApi.onEvent(this.appConfig.appContext, "camera_click_capture_part2", map2);
        }
        catch(Exception e){}
    }

    /**
     * Records the current filter settings and URI for this collage cell; after the last cell, or
     * after a single retake, it jumps to the collage screen, otherwise it restarts the preview for
     * the next cell.
     */
    private void gotoCollage(Uri uri) {
        int count = this.mCollage.getCellsCount();

        // The per-cell arrays are recreated at the first cell of a new collage, but kept on a
        // retake so the other cells' data survives.
        if (this.mClgBeauty == null
                || (this.mClgIndex == 0 && !this.mClgReplace)) {
            this.mClgBeauty = new float[count];
            this.mClgBlur = new float[count];
            this.mClgBrightness = new float[count];
            this.mClgStrength = new float[count];
            this.mClgVignette = new float[count];
            this.mClgMirror = new boolean[count];
            this.mClgRotation = new int[count];
            this.mClgUri = new Uri[count];
            this.mClgParticles = new float[count][];
            this.mClgCamId = new int[count];
            this.mClgFaceRects = new RectF[count];
            this.mClgFilter = new String[count];
        }

        this.mClgBeauty[this.mClgIndex] = this.mFilterView.getBeauty();
        this.mClgBlur[this.mClgIndex] = this.mFilterView.getBlur();
        this.mClgBrightness[this.mClgIndex] = this.mFilterView.getBrightness();
        this.mClgStrength[this.mClgIndex] = this.mFilterView.getStrength();
        this.mClgVignette[this.mClgIndex] = this.mFilterView.getVignette();
        this.mClgMirror[this.mClgIndex] = this.mFilterView.isSaveMirror();

        if (this.mClgRotation != null) {
            this.mClgRotation[this.mClgIndex] = 0;
        }

        if (this.mClgUri != null) {
            this.mClgUri[this.mClgIndex] = uri;
        }

        if (this.mClgParticles != null) {
            this.mClgParticles[this.mClgIndex] = this.mFilterView.getParticles();
        }

        if (this.mClgCamId != null) {
            this.mClgCamId[this.mClgIndex] = this.mCameraId;
        }

        if (this.mFaceRect != null) {
            this.mClgFaceRects[this.mClgIndex] = new RectF(this.mFaceRect);
        } else {
            this.mClgFaceRects[this.mClgIndex] = new RectF();
        }

        if (this.mClgFilter != null) {
            this.mClgFilter[this.mClgIndex] = this.mFilterView.getFilter()
                    .getPath();
        }

        // Empty cells are filled with the last cell's URI so the collage screen receives a URI in
        // every slot.
        if (this.mClgIndex == count - 1 || this.mClgReplace) {
            for (int i = 0; i < this.mClgUri.length; i++) {
                if (this.mClgUri[i] == null) {
                    this.mClgUri[i] = this.mClgUri[count - 1];
                }
            }

            if (this.mClgReplace) {
                this.mRetakeTimes += 1;
            } else {
                this.mRetakeTimes = 0;
                this.mCaptureCount += 1;

                HashMap<String,String> map = new HashMap<String,String>();
                map.put("is_retake", this.mClgReplace+"");
                map.put("collage_path", this.mCollage.getPath());
                map.put("water_mark", this.appConfig.getWaterMarkIndex() + "");
                map.put("cell_count", this.mCollage.getCellsCount()+"");
                StatApi.onEvent(this.appConfig.appContext, "camera_click_capture_collage", map);
            }

            this.jumpToPage(ACTION_COLLAGE, uri, null);
        } else {
            this.mCameraState = PREVIEW_STOPPED;
            this.startPreview();

            this.mFilterView.startParticleAnimation();
            this.mModeView.enableAllButton();
            this.isTakingPic = false;
            Log.d("DelayCaptureThread", "goto collage");

            // Example: with 3 cells the index goes 0, 1, 2; the shot at index 2 takes the jump
            // branch, and the collage screen's result later resets it.
            ++this.mClgIndex;
            this.mClgIndex %= count;
            this.mModeView.setCollageIndicator(this.mCollage
                    .createCellThumb(this.mClgIndex));
            this.mModeView.ensureAspectRatio(this.mCollage
                    .getAspectRatio(this.mClgIndex));
            final Bitmap emoji = this.mCollage.createCellEmoji(this.mClgIndex);
            this.mIsometricView.setEmoji(emoji);
            final Bitmap cover = this.mCollage.createCellCover(this.mClgIndex);
            this.mIsometricView.setCover(cover);
        }
    }
    
    /**
     * Sends every per-cell array as an extra; each cell's particle array goes under its own key,
     * "particles0", "particles1" and so on.
     */
    private void jumpToCollage() {
        Intent intent = new Intent(this, CollageActivity.class);
        intent.putExtra("collage", this.mCollage.getPath());
        intent.putExtra("uri", this.mClgUri);
        intent.putExtra("filter", this.mClgFilter);
        intent.putExtra("strength", this.mClgStrength);
        intent.putExtra("blur", this.mClgBlur);
        intent.putExtra("vignette", this.mClgVignette);
        intent.putExtra("brightness", this.mClgBrightness);
        intent.putExtra("beauty", this.mClgBeauty);
        intent.putExtra("mirror", this.mClgMirror);
        intent.putExtra("filterDegree", this.mClgRotation);

        for (int i =0 ; i< this.mClgParticles.length; i++){
            intent.putExtra("particles"+ i,this.mClgParticles[i]);
        }

        intent.putExtra("cameraId", this.mClgCamId);
        intent.putExtra("faceRect", this.mClgFaceRects);
        intent.putExtra("emoji", this.mCollage.getEmojis());
        intent.putExtra("height_top_offset",
                this.mIsometricView.getTopOffset());
        intent.putExtra("retake_times", this.mRetakeTimes);
        intent.putExtra("camera_start_from_what_intent", isStartFromCaptureIntent);

        this.startActivityForResult(intent, REQUEST_CODE_COLLAGE);
    }

    /**
     * Crops a JPEG to a width-to-height ratio, returning it unchanged when the ratio is within
     * 0.01 of 0.75; width and height are swapped for EXIF rotations of 90 or 270, so the crop is
     * measured on the picture as displayed.
     */
    private byte[] cropByAspectRatio(byte[] jpeg, double ratio) {
        if (Math.abs(ratio - 0.75) < 0.01) {
            return jpeg;
        }

        int orientation = ExifUtil.getOrientation(jpeg);
        Rect bounds = BitmapUtil.getBitmapBounds(jpeg);

        if (orientation % 180 != 0) {
            int temp = bounds.right;
            bounds.right = bounds.bottom;
            bounds.bottom =temp;
        }

        // Fits a ratio-by-1 rectangle centred inside the bounds; example: 3000x4000 bounds with
        // ratio 1.0 give the square 0, 500, 3000, 3500.
        Matrix m = new Matrix();
        RectF src = new RectF(0, 0, (float) ratio, 1);
        m.setRectToRect(src, new RectF(bounds),
                Matrix.ScaleToFit.CENTER);
        m.mapRect(src);
        CropUtil util = new CropUtil();
        return util.tsCropusebytes(jpeg, CommonUtil.RectFtoRect(src));
    }

    /**
     * Opens the camera off the UI thread and reports through mHandler: message 8199 on success, or
     * 4100 carrying the failure string plus 4098 on failure.
     */
    private class CameraOpenThread extends Thread {
        private static final String TAG = "CameraOpenThread";
        private int mCameraNumber = 0;

        public CameraOpenThread() {
            this.setName("CameraOpenThread");
        }

        @Override
        public void run() {
            this.mCameraNumber = Camera.getNumberOfCameras();
            // A device with a single camera always uses the back camera, whatever id was
            // requested.
            if (this.mCameraNumber == 1) {
                CameraActivity.this.mCameraId = CameraInfo.CAMERA_FACING_BACK;
            }

            try {
                CameraActivity.this.mCameraDevice = CameraUtil
                        .openCamera(CameraActivity.this, CameraActivity.this
                                .mCameraId);

            } catch (Throwable e) {
            	// On failure the thread reference is cleared here, because message 8199, which
            	// normally clears it, is never sent.
            	Message.obtain(mHandler, 4100, R.string.camera_start_failed, 0).sendToTarget();
                CameraActivity.this.mHandler.sendEmptyMessage(4098);
                CameraActivity.this.mCameraOpenThread = null;
                return;
            }
            CameraActivity.this.mHandler.sendEmptyMessage(8199);
        }
    }

    /**
     * Completes the autofocus step of focusAndCapture whatever the success flag says: a plain
     * focus becomes FOCUSED with the focus-mode reset scheduled 3 seconds later, and a pending
     * capture shoots.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (this.mCameraState == FOCUSING) {
            this.mCameraState = FOCUSED;
            if (this.mHandler != null) {
                this.mHandler.removeCallbacks(this.mRunnableSetFocusMode);
                this.mHandler.postDelayed(this.mRunnableSetFocusMode, 3000);
            }
        } else if (this.mCameraState == CAPTURE_AFTER_FOCUSED) {
            this.takePicture(this);
        }
    }

    /**
     * Undoes the flash effect first: with screen light the overlay is hidden and the saved
     * brightness restored, otherwise a half-white overlay blinks for 100 ms; then the countdown
     * flag is cleared and the preview stopped before saving.
     */
    @Override
    public void onPictureTaken(byte[] arg0, Camera camera) {
        if(needScreenLight()){
            hideCaptureFlashView();
            changeAppBrightness(this.mSystemBrightness);
        }else{
            addCaptureFlashView(0.5f);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideCaptureFlashView();
                }
            },100);
        }
        if (this.mDelayCapture != null && this.mDelayCapture.isDelayCapturing()) {
            this.mDelayCapture.setDelayCapture(false);
        }
        stopPreview();
        saveCapturedPicture(arg0);
    }

    @Override
    public void onShutter() {
    }

    /**
     * With touch capture on, a tap shoots; otherwise it focuses at the tap, ignoring taps during a
     * focus or outside a non-empty active area.
     */
    @Override
    public void onTouchCapture(float x, float y) {
        if (this.mCameraDevice == null) {
            return;
        }

        if (this.mCameraConfig.getIsTouchCapture()) {
            focusAndCaptureIfTouchEnabled();
        } else {
            if (this.mCameraState == CAPTURE_AFTER_FOCUSED || this.mCameraState == FOCUSING) {
                return;
            }
            
            if (this.mIsometricView == null) {
                return;
            }
            RectF focusableRegion = this.mIsometricView.getActiveRectF();
            if (!focusableRegion.isEmpty()) {
                if ((x < focusableRegion.left) || (x > focusableRegion.right) ||
                    (y < focusableRegion.top) || (y > focusableRegion.bottom)) {
                    return;
                }
            }
            
            this.mFocusController.handleAreaFocus(this.mCameraDevice, x, y);
            // The autofocus run needs focus-area support; otherwise handleAreaFocus is the only
            // action for the tap.
            if (this.mFocusController.isBooleanFocusAreaSupported()) {
                autoFocus();
            }
        }
    }

    /**
     * The isTakingPic check stops repeated taps from starting a new shot while one is still in
     * progress.
     */
    protected void focusAndCaptureIfTouchEnabled() {
        if(CameraActivity.this.mCameraConfig.getIsTouchCapture() && !CameraActivity.this.isTakingPic)
            focusAndCapture();
    }


    @Override
    public void onTouchDown() {
    	// A tap first closes an open menu; only with no menu open and touch capture off does it
    	// toggle the brightness seekbar.
    	if (this.mModeView.isMenuVisible()) {
    		this.mModeView.hideMenus();
    	}
    	else if (!this.mCameraConfig.getIsTouchCapture()) {
            this.mModeView.showOrHideBrightSeekbar();
        }
    }

    /**
     * Swipes move the filter selection by moveStep, and the sign of the step tells the list which
     * way to scroll.
     */
    @Override
    public void onChangeFilter(int moveStep) {
        int curFilterIndex = this.mModeView.mFilterRecyclerAdapter.getCurrentIndex() ;
        int newFilterIndex = curFilterIndex + moveStep;
        int scrollToX = moveStep > 0 ? 1 : -1;
        this.mModeView.setFilter(newFilterIndex,scrollToX);
    }

    @Override
    public void onShowOriginalImg(boolean isChecked) {
    }

    @Override
    public void onChangeFilterStrength(float moveStepPercent, boolean moveUpDown) {
    }

    /**
     * Set once the camera is released or a permission change needs a reopen; onResume opens the
     * camera and clears it, and onPreviewFrame ignores frames while it is set.
     */
    public boolean		mPause = false;

    private SurfaceHolder mSurfaceHolder = null;

    public PreviewLayoutManager mPreviewLayoutManager = null;

    /**
     * Three NV21 frame buffers cycled by mPreviewBufferIndex; dropped in onPause and reallocated
     * by startPreview when too small for the preview size.
     */
    byte[][] 			mPreviewBuffers = null;
    int       			mPreviewBufferIndex = 0;

    public AppConfig 	mConfig = AppConfig.getInstance();

    /**
     * Preview size chosen by setPreviewSize; used to size buffers and to interpret frame data in
     * onPreviewFrame.
     */
    public int    		mPreviewWidth = 0;	  //Android 系统设置的预览宽高
    public int    		mPreviewHeight= 0;

    /**
     * Guards starting and stopping the preview, which can be called from the UI thread and from
     * the camera callbacks.
     */
    private Object      mPreviewLock = new Object();

    private DeviceOrientationEventListener.ToOutDeviceOrientationListener mDeviceOrientationListener = new DeviceOrientationEventListener.ToOutDeviceOrientationListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            CameraActivity.this.mDeviceOrientation = orientation;
            Log.e("OrientLog","orientation:"+CameraActivity.this.mDeviceOrientation);
        }
    };

    /**
     * The animator is built once and kept in the view's tag, then replayed each tick: 800 ms
     * growing to 1.5 times size while fading to 0.1 alpha.
     */
    private void startDelayTimeAnimator(View view){
        ObjectAnimator anim = null;
        if(view.getTag() != null){
            anim = (ObjectAnimator)view.getTag();
        }else{
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX",1f, 1.5f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f);
            PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0.1f);
            anim = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder,scaleYHolder,alphaHolder).setDuration(800);
            anim.setInterpolator(new AccelerateInterpolator());
            view.setTag(anim);
        }
        anim.start();
    }

    /**
     * Handles returns from the pre-editor, collage screen and shop; after the switch, a share
     * return type in the data can still open the collage panel, go home or send the user to the
     * filter shop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.onLifeFragmentOnActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PREEDIT:
                // && binds tighter than ||, so this branch runs for an OK result when started by a
                // capture intent, or for any result when opened from the web.
                if (resultCode == RESULT_OK && this.isStartFromCaptureIntent || getIntent().getBooleanExtra("from_web", false)) {
                    // Two return URIs with a content scheme first, as when onCreate added both a
                    // clip data URI and EXTRA_OUTPUT, are answered with an empty OK intent;
                    // otherwise the edited URI is returned.
                    if(this.appConfig.getReturnUriList().size() == 2 &&
                            this.appConfig.getReturnUriList().get(0).getScheme().equals("content")
                            ){
                        setResult(RESULT_OK, new Intent());
                    }else{
                        if (data != null) {
                            Uri uri = data.getData();
                            Intent resultIntent = new Intent(null, uri).putExtra("picFormat", "jpeg");
                            if (data.getStringExtra("send_path") != null) {
                                this.mConfig.mSavePath = data.getStringExtra("send_path");
                            }
                            setResult(RESULT_OK, resultIntent);
                        }
                    }
                    this.appConfig.setStartMode(1);
                    this.appConfig.clearReturnUri();
                    finish();
                } if (data != null && data.hasExtra("toback")
                        && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case REQUEST_CODE_COLLAGE:
                Log.v(TAG, "REQUEST_CODE_COLLAGE");
                // A replace index of -1 means a full collage was finished; a value of 0 or more
                // names the cell to retake, and a missing result resets the collage emojis.
                int replace = -1;
                if (resultCode == RESULT_OK && data!= null) {
                    replace =  data.getIntExtra("replace", -1);
                } else {
                    if (this.mCollage != null) {
                        this.mCollage.resetEmojis();
                    }
                }
                if (replace == -1 && resultCode == RESULT_OK && this.isStartFromCaptureIntent) {
                    if(this.appConfig.getReturnUriList().size() == 2 &&
                            this.appConfig.getReturnUriList().get(0).getScheme().equals("content")
                            ){
                        setResult(RESULT_OK, new Intent());
                    }else {
                        Intent myin = new Intent();
                        myin.setData(data.getData());
                        if(data.getExtras() != null){
                            myin.putExtras(data.getExtras());
                        }
                        setResult(RESULT_OK, data);
                    }
                    this.appConfig.setStartMode(1);
                    this.appConfig.clearReturnUri();
                    finish();
                } else {
                    // Back from the collage screen without returning a result: the next shot
                    // either retakes the named cell or starts a new collage at cell 0, and the
                    // indicator, aspect ratio, emoji and cover are updated to match.
                    this.mClgReplace = (replace > -1);
                    if (mClgReplace) {
                        this.mClgIndex = replace;
                    }
                    else {
                        this.mClgIndex = 0;
                    }

                    this.mModeView.setCollageIndicator(this.mCollage.createCellThumb(this.mClgIndex));
                    this.mModeView.ensureAspectRatio(this.mCollage.getAspectRatio(this.mClgIndex));
                    final Bitmap emoji = this.mCollage.createCellEmoji(this.mClgIndex);
                    this.mIsometricView.setEmoji(emoji);
                    final Bitmap cover = this.mCollage.createCellCover(this.mClgIndex);
                    this.mIsometricView.setCover(cover);

                    if (data != null && data.hasExtra("toback")
                            && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            // Results with request code 11 only forward a toback target to the previous screen.
            case 11:
                if (data != null && data.hasExtra("toback")
                        && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 1:
            case 5:
                if(data == null)
                {
                    // Coming back from the shop with no data restores the last used filter in the
                    // list without scrolling.
                    this.mModeView.notfiyFilterWithoutScroll(CameraConfig.getInstance(getApplicationContext()).getLastFilterIndex(), 1);
                    break;
                }

                //从商店回来重画线
                if(data.getBooleanExtra("filter_use", false))
                {
                    if(this.mModeView.mFilterListLayout.getVisibility() == View.GONE)
                    {
                        this.mModeView.showFilterList();
                    }
                    // Using a shop filter scrolls to the end of the list, past the regular and
                    // favourite filters, where it appears.
                    this.mModeView.scrollFilterVeiw(FilterFactory.getFilters().size() +
                            FilterFactory.getFavoriteFilters().size());
                }

                // backFromShop is posted 50 ms later so the list changes above happen first.
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mModeView.backFromShop();
                    }
                }, 50);
                break;
            case 111:
                this.mModeView.backFromShop();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        if(data != null){
            int retType = data.getIntExtra(ShareActivity.KEY_RETURN_TYPE, 0);
            if(retType == ShareActivity.RETURN_TYPE_OPEN_COLLAGE){
                this.findViewById(R.id.camera_btn_collage).callOnClick();
                this.mModeView.jumpToCollage2();
            }else if(retType == ShareActivity.RETURN_TYPE_HOME){
                Intent intent = new Intent();
                intent.setClass(this, PerfectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
            }else if(retType == ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP){
                Intent it = new Intent();
                it.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP);
                setResult(RESULT_OK,it);
                finish();
            }
        }
    }


    /**
     * Volume key presses are consumed so they do not change the volume; the matching key releases
     * take the picture in onKeyUp.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Camera, volume and d-pad centre keys shoot on release.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			focusAndCapture();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
    
    /**
     * Handles thumbnail results, camera-open completion, the filter-ready poll and the
     * ratio-transform finish; other codes go to the base activity.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 8197: {
                Pair thumbnail = (Pair) msg.obj;
                CameraActivity.this.mModeView.setLastPictureThumb((Uri) thumbnail.first, (Bitmap) thumbnail.second);
                break;
            }
            case 8198:
                CameraActivity.this.mModeView.setLastPictureThumb(null, null);
                break;
            // Camera open finished: parameters cached by onPause or a fast-selfie shot are
            // restored and cleared, otherwise the focus mode is set; the preview then starts and
            // mCameraOpenThread is cleared, which ends isSwitchingCamera.
            case 8199: {
                if (this.mCameraParams != null) {
                    CameraActivity.this.mCameraDevice.setParameters(this.mCameraParams);
                    this.mCameraParams = null;
                } else {

                    this.mRunnableSetFocusMode.run();
                }
                this.startPreview();
                this.mCameraOpenThread = null;

                break;
            }
            // Re-sends itself with no delay until the filter view is ready, then opens the collage
            // panel once if the share screen asked for it.
            case 32769: {
            	if (CameraActivity.this.mFilterView != null
    					&& CameraActivity.this.mFilterView.isReady()) {
                    try{
    					if(this.mShareReturnType==ShareActivity.RETURN_TYPE_OPEN_COLLAGE){
                            this.findViewById(R.id.camera_btn_collage).callOnClick();
                            this.mModeView.jumpToCollage2();
    						this.mShareReturnType = 0;			
    					}
    			    }catch(Exception e){}
    			} else {
    				this.mHandler.sendEmptyMessage(32769);
    			}
            	
            	break;
            }
            case 32770:
                if (this.mRatioTransView != null) {
                    this.mRatioTransView.setVisibility(View.GONE);
                }
                if (this.mModeView != null && this.mModeView.mCollageRecyclerView != null && !this.mModeView.mLastHdRatio) {
                    this.mModeView.mCollageRecyclerView.setBackgroundColor(Color.parseColor("#B3ffffff"));
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Runs only with storage permission; the thread posts 8197 with the newest image's URI and
     * bitmap, or 8198 to clear the thumbnail.
     */
    private void updateGalleryThumbnail() {
        if (PermissionUtil.isPermissionGranted(CameraActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.mThumbnailThread = new CameraThumbnailThread();
            this.mThumbnailThread.start();
        }
    }

    private class CameraThumbnailThread extends Thread {
        @Override
        public void run() {
            BaseImage item = CameraActivity.this.mImageManager.getLastImage(CameraActivity.this, CameraActivity.this.mContentResolver);
            if (item != null && item.getUri() != null && item.getBitmap() != null) {
                CameraActivity.this.mHandler.obtainMessage(8197, Pair.create(item.getUri(), item.getBitmap())).sendToTarget();
            }else{
                CameraActivity.this.mHandler.sendEmptyMessage(8198);
            }
        }
    }

    /**
     * 动态权限申请
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each permission is handled by name: a grant sets mPause so onResume opens the camera, a
        // denial with a rationale shows a dialog that asks again, and a permanent denial shows one
        // that leads to app settings.
        if (permissions.length > 0) {
            int size = permissions.length;
            for (int i = 0; i < size; i++) {
                switch (permissions[i]) {
                    case Manifest.permission.CAMERA:
                        if (PermissionUtil.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                            CameraActivity.this.mPause = true;
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            showAskDialog(FLAG_REQ_PERMISSION_CAMERA);
                        } else {
                            showAskDialog(FLAG_REQ_SETTING_CAMERA);
                        }
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        if (PermissionUtil.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            CameraActivity.this.mPause = true;
                        } else {
                            // In the TR country configuration a storage denial also resets the
                            // first-launch flag.
                            if (this.mIsCountryTR) {
                                this.mConfig.setPreferenceValue("isFirstLaunchInMain", 0);
                            }
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showAskDialog(FLAG_REQ_PERMISSION_STORE);
                            } else {
                                showAskDialog(FLAG_REQ_SETTING_STORE);
                            }
                        }
                        break;
                    default:
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.camera.CameraActivity");
        super.onStart();
    }

    /**
     * The dialog cannot be cancelled by back or outside taps; rationale dialogs hide the cancel
     * button, so the only choice is to ask again, while settings dialogs can also finish the
     * activity.
     */
    private void showAskDialog(final int FLAG) {
        Dialog alertDialog = NoticeDialog.showNormalAlterDialog(this, null, null, null);
        this.mDialogPermissionAsk = alertDialog;
        this.mDialogPermissionAsk.setCancelable(false);

        TextView msg = (TextView) alertDialog.findViewById(R.id.alter_dialog_main_text);
        final TextView btnConfirm = (TextView) alertDialog.findViewById(R.id.alter_dialog_confirm);
        TextView btnCancel = (TextView) alertDialog.findViewById(R.id.alter_dialog_cancel);

        if(FLAG == FLAG_REQ_PERMISSION_STORE){
            msg.setText(this.getString(R.string.request_storage_show_tips));
            btnCancel.setVisibility(View.GONE);
        }else if(FLAG == FLAG_REQ_PERMISSION_CAMERA){
            msg.setText(R.string.request_camera_show_tips);
            btnCancel.setVisibility(View.GONE);
        }else if(FLAG == FLAG_REQ_SETTING_CAMERA){
            msg.setText(R.string.request_setting_camera_permission);
            btnConfirm.setText(this.getString(R.string.setting));
        }else if(FLAG == FLAG_REQ_SETTING_STORE){
            msg.setText(R.string.request_setting_storage_permission);
            btnConfirm.setText(this.getString(R.string.setting));
        }

        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FLAG == FLAG_REQ_PERMISSION_CAMERA){
                    PermissionUtil.requestCameraPermission(CameraActivity.this);
                }else if(FLAG == FLAG_REQ_PERMISSION_STORE){
                    PermissionUtil.requestExternalStoragePermission(CameraActivity.this);
                }else if(FLAG == FLAG_REQ_SETTING_STORE || FLAG == FLAG_REQ_SETTING_CAMERA){
                    // mPause is set because the user leaves for the settings page; onResume then
                    // opens the camera if the permissions were granted there.
                    getAppDetailSettingIntent(CameraActivity.this);
                    CameraActivity.this.mPause = true;
                }
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
    }

	/**
	 * Opens this app's detail page in system settings, with the older settings component for Froyo
	 * and below.
	 */
	private void getAppDetailSettingIntent(Context context){

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", this.getPackageName(), null));
		}else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
		}
		startActivity(intent);
	}

    /**
     * Keeps the previous value when the setting is missing, so a read failure leaves 0 or the last
     * brightness read.
     */
    private int getSystemBrightness()
    {
        try
        {
            mSystemBrightness = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        return mSystemBrightness;
    }

    // 更改屏幕的亮度值
    public void changeAppBrightness(int brightness)
    {
        // Sets this window's brightness without touching the system setting: -1 returns control to
        // the system, values at or below 0 become 1, and the result is scaled by 255, so 255 is
        // full and 128 about 0.5.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1)
        {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        else
        {
            if(brightness <= 0){
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255.0f;
        }
        window.setAttributes(lp);
    }
    /**
     * 初始化情人节入口
     */
    protected void initValentineEntry(){
	
    	// The entry appears only if not yet shown today and the remote config value is "1";
    	// showing it stores today's flag, and the click handler calls
    	// ensureValtineEntryViewStatus, which hides it because that flag is now set.
    	if(!this.ensureValtineEntryViewStatus()){
            String valentineCenterStatus = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_valentine_camerapage_btn_status");

            boolean isTogglesON = (!TextUtils.isEmpty(valentineCenterStatus) && valentineCenterStatus.equals("1")? true : false);
            boolean needAddEntry = isTogglesON ;
        	if(needAddEntry){
        		this.mValentineEntry = new ValentineEntry();
                this.mViewValentineEntry.setVisibility(View.VISIBLE);
                OnEvent_2_60.onEventWithoutArgs(getApplicationContext(), "preview_valentineday_show");

                // 设置显示标志
                this.appConfig.setPreferenceBooleanValue("sp_key_valentinecamerapageentry"+CommonUtil.getDate(), true);

                this.mViewValentineEntry.setOnClickListener(new OnClickListener() {				
    				@Override
    				public void onClick(View v) {
    					
    					CameraActivity.this.mValentineEntry.doClickValentineEntry(CameraActivity.this, 4);
    					
    					// 及时相应的隐藏按钮
    					CameraActivity.this.ensureValtineEntryViewStatus();
    				}
    			});
        	}
        }
    	
    }
    /**
     * 检测情人节entry是否已经存在。已经显示，则隐藏，且不再显示。
     */
	private boolean ensureValtineEntryViewStatus() {
		    
		// Returns true once today's flag is set and hides a visible entry, so it is shown at most
		// once per date key.
		boolean valentineCameraPageEntry = this.mConfig.getPreferenceBooleanValue("sp_key_valentinecamerapageentry"+CommonUtil.getDate(),false);			
        if(valentineCameraPageEntry){
        	
        	if(this.mViewValentineEntry != null && this.mViewValentineEntry.getVisibility() == View.VISIBLE){
        		this.mViewValentineEntry.setVisibility(View.GONE);
        	}
        	
        	return true;
        }
        return false;
	}


    @Override
    protected void onDestroy() {
        if(null != this.mPreviewSizeOption){
            this.mPreviewSizeOption.onEventArgs();
        }
        super.onDestroy();

        if(this.mValentineEntry != null){
        	this.mValentineEntry.destroy();
        }
    }

    /**
     * Rotation for the editor from mPicOrientation: mirrored saves use (p + 90) % 360, others 360
     * - (p + 270) % 360; example p = 0 gives 90 either way, and p = 90 gives 180 mirrored or 360
     * unmirrored.
     */
    public int getFilterRotateDegree(){
        return (this.mFilterView.isSaveMirror())?(((this.mPicOrientation+90)%360)):360 - (this.mPicOrientation+270)%360;
    }
}
