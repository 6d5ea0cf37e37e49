/*
 * Runs the photo editor screen. onCreate builds an EditEngine and a main EditorViewMain, may jump
 * straight into one tool named by the "extra_switch_mode" extra, and starts a load thread whose
 * body is this activity's own run method. That thread reads the image from the launching intent,
 * records it as the first EditorHistory entry and then either detects faces or opens the requested
 * tool. Tools are swapped by switchEditorMode, which waits for the load thread, builds the new
 * view through setEditorView and animates the old view out. Save, share, text edit and mode switch
 * requests arrive as handler messages, and finish and onDestroy wait for the loader before
 * releasing the shared engine.
 */
package com.evvemex.facecam.editor.advance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cam001.gles.ShaderUtil;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.giftbox.InterstitialGiftBox;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.widget.ResourcePurchaseUtil;
import com.evvemex.facecam.widget.ResourceUnlockUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceDownloadListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.onevent.OnEvent_2_19;
import com.melmemex.onevent.OnEvent_2_20_A;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.onevent.OnEvent_2_22;
import com.melmemex.onevent.OnEvent_2_40;
import com.melmemex.share.ShareActivity;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.SelfieUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.EditorViewCrop;
import com.ixtanex.hz.selfportrait.editor.EditorViewDeblemish;
import com.ixtanex.hz.selfportrait.editor.EditorViewEnlargeEyes;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeBag;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeCircle;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeShine;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceColor;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceSoften;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceTrim;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewFilter;
import com.ixtanex.hz.selfportrait.editor.EditorViewFleckerRemove;
import com.ixtanex.hz.selfportrait.editor.EditorViewFont;
import com.ixtanex.hz.selfportrait.editor.EditorViewFrame;
import com.ixtanex.hz.selfportrait.editor.EditorViewGraffiti;
import com.ixtanex.hz.selfportrait.editor.EditorViewMain;
import com.ixtanex.hz.selfportrait.editor.EditorViewOneKeyBeautify;
import com.ixtanex.hz.selfportrait.editor.EditorViewParticle;
import com.ixtanex.hz.selfportrait.editor.EditorViewRotate;
import com.ixtanex.hz.selfportrait.editor.EditorViewStamp;
import com.ixtanex.hz.selfportrait.editor.EditorViewTeethWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewThinOfWing;
import com.ixtanex.hz.selfportrait.editor.ResourceListener;
import com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * Routed editor screen that owns the current EditorViewBase and serves as its EditorMainListener
 * and ResourceListener (unlock, purchase and download dialogs, main-thread posting). It is also
 * the Runnable given to mLoadThread, so run loads the image off the main thread.
 */
@Activity(path = "editor")
public class EditorActivity extends BaseActivity implements EditorViewMain.EditorMainListener, ResourceListener, Runnable {

    @SuppressWarnings("unused")
    private final static String TAG = "EditorActivity";

    /**
     * Request code for TextEditBlurActivity, sent from message 12296. onActivityResult uses it to
     * put the edited text back into the font view.
     */
    private final int REQUESTCODE_TEXT_EDIT = 45;

    public final static int REQUEST_CODE_CROP = 0;
    /**
     * Request code for FacePointActivity, started from the no-face dialog. The result carries
     * "face_info" and "target_mode".
     */
    public final static int REQUEST_CODE_FACE = 1;
    /**
     * Request code for ShareActivity. Its result may ask this screen to close and pass a return
     * type up to the caller.
     */
    public final static int REQUEST_CODE_SHARE = 2;
    /**
     * Chooses the showAskDialog variant that asks for storage permission again, used when the
     * system says a rationale should be shown.
     */
    private final static int FLAG_REQ_PERMISSION = 1;
    /**
     * Chooses the showAskDialog variant that sends the user to the app's system settings page,
     * used when no rationale is offered.
     */
    private final static int FLAG_REQ_SETTING = 2;

    /**
     * Source image Uri, written by loadImage on the load thread. setEditorView (mode 0) and the
     * no-face dialog read it later. The dialog does nothing while it is null.
     */
    private Uri mUri;
    /**
     * Set only by saveData, after the JPEG has been added to the MediaStore. It becomes the data
     * of the ShareActivity intent.
     */
    private Uri mSaveUri;
    /**
     * Path of the last saved JPEG. It stays null until saveData writes a file, and onBackPressed
     * uses that to return RESULT_CANCELED or RESULT_OK.
     */
    private String mSavePath;

    /**
     * Engine shared by every editor view and by the load thread. finish and onDestroy destroy it
     * and set it to null, which is why several paths check it for null first.
     */
    private EditEngine mEngine = null;
    /**
     * View currently shown as content. setEditorView replaces it, and switchEditorMode swaps it on
     * screen after the leave animation.
     */
    public EditorViewBase mEditorView = null;
    /**
     * Kept for the activity's whole life and reused each time mode 0 is chosen, so the main view
     * is never rebuilt.
     */
    private EditorViewMain mEditMainView;

    /**
     * Thread running run(), meaning image loading. finish and switchEditorMode join it before
     * going on and then set it to null, so later calls take their direct branch.
     */
    private Thread mLoadThread = null;
    private ImageSaver mImageSaver = null;

    public static final String EXTRA_TEXT_STRING = "extra_text_string";
    //带调用页面标识
    public  int bigPoto;
    /**
     * Taken from the "shareActivityCallFromGallery" extra, default 1. A value of 2 makes
     * initOnlineEvent set the source to "edit".
     */
    public int mFromActivity;
    /**
     * Initial tool mode from the intent. run reads it again after loading to decide whether a face
     * check is needed.
     */
    private int mCurrMode;

    /**
     * Created on a posted handler task in initAds, and only for non-VIP users. onDestroy releases
     * it.
     */
    InterstitialGiftBox mInterstitialGiftBox;
    private AppConfig mAppConfig = AppConfig.getInstance();

    private CameraConfig mCameraConfig;
    /**
     * Source tag: "activity", "edit" or "simple", chosen in initOnlineEvent. It is passed to the
     * main view and to any new stamp view.
     */
    public String FROM_ACTIVITYY = "";

    private String stickerType;
    /**
     * Read from the "down_to_editor" extra, default false.
     */
    private boolean mDownToEditor = false;

    /**
     * Saves the engine's image on its own thread. Each new save first waits for the previous one,
     * so two saves never overlap.
     */
    private class ImageSaver implements Runnable {
        private Thread mSaveThread = null;
        private Uri mSavedUri = null;

        /**
         * Joins any running save before starting a new one. A second call therefore blocks the
         * caller until the first save ends.
         */
        public void saveAsync() {
            waitSaveDone();
            mSaveThread = new Thread(this);
            mSaveThread.start();
        }

        /**
         * True when no save was ever started or the last save thread has ended.
         */
        public boolean isSaveDone() {
            return mSaveThread == null || !mSaveThread.isAlive();
        }

        /**
         * Blocks until the current save ends. An interrupt is swallowed, and the thread reference
         * is cleared either way so isSaveDone becomes true.
         */
        public void waitSaveDone() {
            if (!isSaveDone()) {
                try {
                    mSaveThread.join();
                } catch (InterruptedException ex) {
                    // ignore
                }
                mSaveThread = null;
            }
        }

        /**
         * The wait runs inside a Util.startBackgroundJob task with empty title and message. The
         * callback is then posted to mHandler, so it runs on the main thread only after the save
         * has ended.
         */
        public void waitSaveDoneWithDialog(final Runnable runnable) {
            Util.startBackgroundJob(EditorActivity.this, "", "", new Runnable() {

                @Override
                public void run() {
                    waitSaveDone();
                    mHandler.post(runnable);
                }
            }, mHandler);
        }

        /**
         * Blocks until the save ends, so the value is final. It is null if no modified image was
         * ever saved.
         */
        public Uri getSavedUri() {
            waitSaveDone();
            return mSavedUri;
        }

        /**
         * Also waits for the save. It reads the engine's savePath, not a field of this saver.
         */
        public String getSavedPath() {
            waitSaveDone();

            return mEngine.savePath;
        }

        public ImageSaver() { }

        @Override
        public void run() {
            // Skips the save when the current view reports no changes. In that case mSavedUri
            // keeps its earlier value.
            if (mEditorView.isModified()) {
                mSavedUri = mEngine.saveToUri();
                mEditorView.onSave();
            }
        }
    }

    /**
     * True when the activity was opened straight into a tool. New views get its negation as their
     * last argument, it bypasses ensureFace in setEditorView, and it suppresses the display
     * animation after loading. switchEditorMode clears it.
     */
    public boolean mIsEnsureVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.evvemex.facecam.editor.advance.EditorActivity");
        SelfieUtil.initFilterLockVariable(this, null);

        super.onCreate(savedInstanceState);
        AppConfig.getInstance().appContext = getApplicationContext();

        mCameraConfig = CameraConfig.getInstance(getApplicationContext());
        // Must run before the load thread starts, because run and onPause read mThirdPart.
        ensureThirdPart();

        mEngine = new EditEngine(getApplicationContext());
        // The main view is built first and made current. A valid direct mode then replaces it, but
        // mEditMainView keeps the instance for later.
        mEditMainView = new EditorViewMain(this, mEngine);
        mEditMainView.showBottomItem();
        mEditorView = mEditMainView;

        // Example: extra 14 is a face mode, so mIsEnsureVisible becomes true before
        // setEditorView(14). That skips ensureFace, and the face check happens later in run once
        // the image exists. Values in neither list, such as 15, leave the main view in place.
        mCurrMode =  getIntent().getIntExtra("extra_switch_mode", 0);
        if (mCurrMode != 0) {
            if (getCheckFace(mCurrMode) || getCheckEditor(mCurrMode)) {
                mIsEnsureVisible = true;
                setEditorView(mCurrMode);
                mEngine.setEditMode(mCurrMode);
            }
        }
        // Logs the beauty-page event only when no direct tool replaced the main view.
        if(mEditorView instanceof EditorViewMain){
            OnEventKeys.onEventWithArgs(mConfig.appContext, "editpage_item_action_click", "type", "beauty");
        }

        setContentView(mEditorView);

        // Gives the view the activity's handler so it can post the 12xxx messages handled below.
        mEditorView.setHandler(mHandler);

        // Started only after mEditorView exists, because loadImage calls setUri and
        // startDisplayViewAnim on it.
        mLoadThread = new Thread(this);
        mLoadThread.start();
        mImageSaver = new ImageSaver();

        // 接收调用页面传来的参数
        bigPoto = getIntent().getIntExtra("shareActivityCallFromBrowse", 1);
        mFromActivity = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
        // initAds looks up R.id.box_ad in the current view. After a direct jump to a tool that
        // lookup may find nothing.
        initAds();
        initOnlineEvent();

        mDownToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    /**
     * VIP users get the ad slot hidden right away. Other users get an InterstitialGiftBox built in
     * a posted task, which runs after onCreate returns and is bound to the current view's box_ad
     * image.
     */
    private void initAds(){
        if(mConfig.isVipAds() ){
            if(mEditorView.findViewById(R.id.box_ad) != null){
                mEditorView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            }
        }else{
            if(mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialGiftBox = new InterstitialGiftBox(EditorActivity.this,(ImageView) mEditorView.findViewById(R.id.box_ad));
                    }
                });
            }
        }

    }


    /**
     * Runs on the load thread. The Uri comes from EXTRA_STREAM for ACTION_SEND, from the data and
     * then EXTRA_STREAM for ACTION_EDIT, and otherwise from the data alone. "file" Uris load by
     * path. Other Uris first try a path from transUri and then fall back to loading the Uri
     * itself. Returns false when no Uri is found or every attempt fails.
     */
    private boolean loadImage() {
        Intent intent = getIntent();
        String action = intent.getAction();

        boolean ret = true;
        try {
            // When a SEND or EDIT intent has no extras, getExtras returns null, and the
            // NullPointerException catch below makes the method return false.
            if (null != action && action.equals(Intent.ACTION_SEND)) {
                Bundle extras = intent.getExtras();
                mUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            } else if (null != action && action.equals(Intent.ACTION_EDIT)) {
                mUri = intent.getData();

                if (mUri == null) {
                    Bundle extras = intent.getExtras();
                    mUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                }

            } else if (intent.getData() != null) {
                mUri = intent.getData();
            }
        } catch (OutOfMemoryError e) {
            ret = false;
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            ret = false;
            return false;
        } catch (NullPointerException e) {
            ret = false;
            e.printStackTrace();
            return false;
        }

        if (mUri != null) {
            // mUri 用于重进时给faceActivity传递的参数
            if(mEditorView instanceof EditorViewMain)
                mEditorView.setUri(mUri);

            if ("file".equalsIgnoreCase(mUri.getScheme())) {
                ret = mEngine.loadImage(mUri.getPath());
            } else {
                String path = null;

                try {
                    path = transUri(mUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(path)) {
                    ret = mEngine.loadImage(path);
                } else {
                    ret = false;
                }

                // Covers both an empty transUri result and a failed path load, by trying the
                // content Uri directly.
                if (!ret) {
                    ret = mEngine.loadImage(mUri);
                }
            }
            // View animation must run on the UI thread. It is skipped when the activity opened
            // straight into a tool.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mIsEnsureVisible && mEditorView !=null)
                        mEditorView.startDisplayViewAnim();
                }
            });
        } else {
            LogUtil.logE(TAG, "No image iput, exit.");
            ret = false;
        }

        return ret;
    }

    /**
     * Maps this app's own provider Uris to file paths and returns null for any other Uri. Example:
     * ".../images/DCIM/a.jpg" resolves to external storage plus "DCIM/a.jpg". The "files" prefix
     * resolves under getFilesDir(). The "root" prefix is accepted only when its canonical path
     * lies under the external storage root.
     */
    public String transUri(Uri mUri) throws Exception {
        // Percent escapes are decoded before the prefix checks, so "%20" becomes a space. The
        // one-argument URLDecoder also turns '+' into a space.
        String path = URLDecoder.decode(mUri.toString());

        String provderfilepictureUri = "content://com.evvemex.facecam.provider/images/";
        String provderfileUri = "content://com.evvemex.facecam.provider/root/";
        String provderinnerfileUri = "content://com.evvemex.facecam.provider/files/";
        String newPath = null;
        if (path.startsWith(provderfilepictureUri)) {
            newPath = resolveInside(Environment.getExternalStorageDirectory(), path.substring(provderfilepictureUri.length(), path.length()));
        } else if (path.startsWith(provderfileUri)) {
            File file = new File(path.substring(provderfileUri.length(), path.length()));
            String externalRoot = Environment.getExternalStorageDirectory().getCanonicalPath();
            // Adding the separator keeps a sibling directory whose name merely starts with the
            // storage root's name from passing the check.
            if (file.getCanonicalPath().startsWith(externalRoot + File.separator)) {
                newPath = file.getAbsolutePath();
            }
        } else if (path.startsWith(provderinnerfileUri)) {
            newPath = resolveInside(new File(getFilesDir().getPath()), path.substring(provderinnerfileUri.length(), path.length()));
        }
        return newPath;
    }

    /**
     * Resolves relative against base and keeps it only if the canonical result is base itself or
     * lies under it. Example: base /sdcard with "x/../b.jpg" gives /sdcard/b.jpg. "../etc/f" gives
     * null. "/sdcard2/f" fails because the prefix includes the trailing separator. The returned
     * path is absolute but not canonicalised.
     */
    private static String resolveInside(File base, String relative) throws IOException {
        File file = new File(base, relative);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (filePath.equals(basePath) || filePath.startsWith(prefix)) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Runs face detection on the loaded image and ignores the result. It does nothing if the
     * engine was already destroyed.
     */
    private void loadFaces() {
        if (null == mEngine || null == mEngine.getMaekupEngine()) {
            return;
        }

        mEngine.getMaekupEngine().detectFace();
    }

    /**
     * If the loader is still running, a wait dialog joins it on a background job, clears
     * mLoadThread and sends 4098, which handleMessage passes to the base class. Otherwise the
     * engine is destroyed before super.finish. Because mLoadThread is then null, a later finish
     * call takes the direct path.
     */
    @Override
    public void finish() {
        if (null != mLoadThread && mLoadThread.isAlive()) {
            Util.startBackgroundJob(EditorActivity.this, null,
                    getResources().getString(R.string.edt_dlg_wait), new Runnable() {
                        @Override
                        public void run() {
                            Util.joinThreadSilently(mLoadThread);
                            mLoadThread = null;
                            mHandler.sendEmptyMessage(4098);
                        }
                    }, mHandler);
        } else {
            if (mLoadThread != null)
                mLoadThread = null;

            if (mEngine != null) {
                mEngine.destroy();
                mEngine = null;
            }

            super.finish();
        }
    }

    @Override
    protected void onPause() {
        // A session started by another app's SEND or EDIT ends when the screen is left. The
        // exception is a detour to FacePointActivity, flagged by mFromFacePoint.
        if (mThirdPart && !mFromFacePoint) finish();
        mEditorView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.evvemex.facecam.editor.advance.EditorActivity");
        ShareAds.loadAd(EditorActivity.this);
        // Cleared here so the next onPause after returning from FacePointActivity applies the
        // third-party rule again.
        mFromFacePoint = false;
        // isResume starts true, so the first resume asks for storage permission. It is set true
        // again after the user is sent to settings, so returning asks again.
        if (isResume){
            PermissionUtil.requestExternalStoragePermission(this);
            isResume = false;
        }
        mEditorView.onResume();
        super.onResume();
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(),"edit_onresume");
    }

    @Override
    public void onBackPressed() {
        // The current view handles back first, for example to leave a tool. Only when it declines
        // does the activity decide to quit.
        if (!mEditorView.onBackPressed()) {
            // Quits without a prompt when nothing changed or the history is back at its first
            // entry.
            if (!mEditorView.isModified() || EditorHistory.getInstance().getIndex()==0) {
                setResult(mSavePath == null ? RESULT_CANCELED : RESULT_OK);
                OnEvent_2_18.onEventMainAct(EditorActivity.this,"edit_back_click");
                finish();
            } else {
                final Dialog dialog = NoticeDialog.showNormalAlterDialog(EditorActivity.this,
                        getResources().getString(R.string.edt_lnl_quitmsg), null, null);
                dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the view again on confirm. The dismiss and 4098 message happen only
                        // when the view does not handle it.
                        if (!mEditorView.onBackPressed()) {
                            dialog.dismiss();
                            mHandler.sendEmptyMessage(4098);
                            setMobclickAgent();
                        }
                    }
                });
                dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private void setMobclickAgent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments see every result first, and the result is also passed to super at the end.
        onLifeFragmentOnActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FACE:
                    // The FacePointActivity result supplies the face manually placed by the user.
                    // With the makeup engine present it is set and detection runs again. Otherwise
                    // run() is called here, repeating image loading on this thread.
                    FaceInfo faceInfo = data.getParcelableExtra("face_info");
                    if (mEngine != null && mEngine.getMaekupEngine() != null) {
                        mEngine.getMaekupEngine().setFace(faceInfo);
                        loadFaces();
                    } else {
                        run();
                    }
                    // target_mode is the mode handed to FacePointActivity in showEnsureFaceDialog.
                    // After a direct launch the current tool starts its face effect. Otherwise the
                    // editor switches to that mode with flashType 0.
                    int target_mode = data.getIntExtra("target_mode", 0);
                    if(mIsEnsureVisible){
                        mEditorView.startFaceBeauty();

                    }else {
                        switchEditorMode(target_mode, 0);
                    }
                    break;

            	case REQUEST_CODE_SHARE:
            		// Closes this screen only when "toback" names an activity other than this one,
            		// and passes the name up. If it names this class, the editor stays open.
            		if(data != null && data.hasExtra("toback") 
            			 && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))){
            			Intent resultIntent = new Intent();
						resultIntent.putExtra("toback",data.getStringExtra("toback"));
            			setResult(RESULT_OK, resultIntent);
            			finish();
            		}
            		break;

                case REQUESTCODE_TEXT_EDIT:
                    // Puts text from TextEditBlurActivity back into the font view, only when it is
                    // non-empty.
                    String extra = data.getStringExtra(EXTRA_TEXT_STRING);
                    if (!TextUtils.isEmpty(extra)) {
                        ((EditorViewFont) mEditorView).resetText(extra);
                    }
                    break;
            }
            // Applies to every OK result, whatever the request code. Home, camera, collage and
            // filter-shop return types are passed to the caller and close this screen.
            // Open-sticker keeps it and switches to mode 2.
            int returnType = data.getIntExtra(ShareActivity.KEY_RETURN_TYPE, 0);
            Log.v("requestCode", "returnType：" + returnType);
            switch (returnType) {
                case ShareActivity.RETURN_TYPE_HOME:
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_HOME);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    break;
                case ShareActivity.RETURN_TYPE_CAMERA:
                    Intent resultIntentb = new Intent();
                    resultIntentb.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_CAMERA);
                    setResult(RESULT_OK, resultIntentb);
                    finish();
                    break;
                case ShareActivity.RETURN_TYPE_OPEN_STICKER:
                    // 回到贴纸页
                    Log.v(TAG, "RETURN_TYPE_OPEN_STICKER");
                    // Message 12291 with arg1 2 and arg2 0 is handled as switchEditorMode(2, 0),
                    // which opens the stamp view.
                    Message msg = Message.obtain(mHandler, 12291, 2, 0);
                    mHandler.sendMessage(msg);
                    break;

                case ShareActivity.RETURN_TYPE_OPEN_COLLAGE:
                    Intent resultIntent1 = new Intent();
                    resultIntent1.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                    setResult(RESULT_OK, resultIntent1);
                    finish();
                    break;
                case ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP:
                    Intent resultIntent2 = new Intent();
                    resultIntent2.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP);
                    setResult(RESULT_OK, resultIntent2);
                    finish();
                    break;
                default:
                    break;
            }
        }        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("NewApi")
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 12294:
                onBackPressed();
                break;

            case 12290:
                // Saving runs off the main thread in a background job. A failure is reported by a
                // toast posted back through the handler.
                Util.startBackgroundJob(EditorActivity.this, "", "", new Runnable() {

                    @Override
                    public void run() {
                        try {
                            saveData(false);
                        } catch (Exception ex) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(mConfig.appContext,
                                            R.string.file_save_failed);
                                }
                            });
                        }

                    }
                }, mHandler);
                break;

            case 12295:
                // Presses closer together than the double-tap timeout are dropped. Example: with a
                // 300 ms timeout, a press at t=1000 starts a save, t=1200 is ignored, and t=1400
                // starts another.
                if(System.currentTimeMillis() - mLastTimeClickSave > ViewConfiguration.getDoubleTapTimeout()){
                    mLastTimeClickSave = System.currentTimeMillis();
                    Util.startBackgroundJob(EditorActivity.this, "", "", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Passing true skips the save analytics event, and the share event
                                // is logged instead. If nothing was ever saved, mSavePath is null,
                                // new File below throws, and the catch shows the failure toast.
                                saveData(true);
                                OnEvent_2_40.onEventWithArgs(EditorActivity.this,"edit_saveShare_click",getSaveMap());
                                Intent intent = new Intent(EditorActivity.this,
                                        ShareActivity.class);
                                intent.setData(mSaveUri);
                                // Only the presence of the caller's "sticker_type" string is
                                // forwarded, as a boolean.
                                if (EditorActivity.this.getIntent().getStringExtra("sticker_type") != null) {
                                    intent.putExtra("sticker_type", true);
                                }
                                // Asks the media scanner to index the saved file so it appears in
                                // galleries before ShareActivity opens.
                                Intent mediaScanIntent = new Intent(
                                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                File file = new File(mSavePath);
                                Uri contentUri = Uri.fromFile(file);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);
                                intent.putExtra("shareImagePath", mSavePath);
                                intent.putExtra("shareActivityCallFromGallery", 2);
                                startActivityForResult(intent, EditorActivity.REQUEST_CODE_SHARE);
                            } catch (Exception e) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtil.showShortToast(mConfig.appContext,
                                                R.string.file_save_failed);
                                    }
                                });
                            }

                        }
                    }, mHandler);
                }
                break;

            case 12291:
                switchEditorMode(msg.arg1, msg.arg2);
                break;

            case 12292:
                loadFaces();
                break;

            case 12296:
                // Acts only while the font view is current. The current text goes to
                // TextEditBlurActivity, and the edited text returns under REQUESTCODE_TEXT_EDIT.
                if (mEditorView instanceof EditorViewFont) {
                    Intent intent = new Intent(EditorActivity.this,
                            TextEditBlurActivity.class);
                    try {
                        intent.putExtra(EXTRA_TEXT_STRING,
                                ((EditorViewFont) mEditorView).getText());
                    } catch (ClassCastException cce) {
                        break;
                    }
                    startActivityForResult(intent, REQUESTCODE_TEXT_EDIT);
                }
                break;
            case 28673:
                // Sent 500 ms after each mode switch. The percent label animates only if the new
                // view shows it.
                if(mEditorView.mPercentTxt.getVisibility() ==View.VISIBLE){
                    mEditorView.startPercentPushOnAnim();
                }
                break;
            case 12293:
                    break;
            default:
                super.handleMessage(msg);
        }

    }

    /**
     * Copies the engine's recorded save settings (filter, makeup, sticker and the slider values)
     * into an untyped map for the save and share analytics events.
     */
    private HashMap getSaveMap() {
        HashMap map = new HashMap();
        map.put("Filter",mEngine.mSaveFilterName);
        map.put("Makeup",mEngine.mSaveOneKeyBeautify);
        map.put("Stickers",mEngine.mSaveStickerName);
        map.put("Smooth",mEngine.mSaveSmoothProgress);
        map.put("Lighten",mEngine.mSaveWhiteProgress);
        map.put("Slim",mEngine.mSaveTrimProgress);
        map.put("BigEye",mEngine.mSaveBigEyeProgress);
        map.put("RemoveDarkCircles",mEngine.mSaveEyeCircleProgress);
        map.put("LightEyes",mEngine.mSaveEyeLightEyesProgress);
        map.put("CleanTeeth",mEngine.mSaveCleanTeethProgress);
        return map;
    }

    /**
     * Does nothing when the current view has no changes. Otherwise it renders the edit to a
     * bitmap, writes it as a JPEG to a timestamped path, adds it to the MediaStore, tells the view
     * it was saved and broadcasts a media scan. It runs on a background job thread.
     */
    private void saveData(boolean fromShareBtn) {
        if (mEditorView.isModified()) {
            long time = System.currentTimeMillis();

            // The same timestamp names the file and is passed to insertImageToMediaStore.
            mSavePath = CameraUtil.createJpegPath(time);
            StorageUtil.ensureOSXCompatible();

            Bitmap bmp = mEngine.saveToBitmap();
            ShaderUtil.compressBitmapToJpeg(bmp, mSavePath);
            mSaveUri = StorageUtil.insertImageToMediaStore(mSavePath, time, 0,
                     0l, null, getContentResolver());
            mEditorView.onSave();
            Intent intent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            File file = new File(mSavePath);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            sendBroadcast(intent);
            if (!fromShareBtn) {
                // Only the plain save button logs this event. The share path logs its own event
                // after returning.
                OnEvent_2_19.onEventWithArgs(EditorActivity.this, "edit_save_click", getSaveMap());
            }
        }
    }

    /**
     * Opens the given Uri. If no app can handle it, it opens a web page carrying this package
     * name, and if that also fails it shows a toast that no market app is installed.
     */
    private void viewAdUri(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photo-editor.example/"
                    + "?pkg=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.text_not_installed_market_app,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the view for mode and returns false when a new view was created. It returns true when
     * nothing changed: the view is already current, or a face tool found no face and ensureFace
     * showed the no-face dialog. Example: mode 8 on a faceless image shows the dialog, returns
     * true, and switchEditorMode leaves the screen as is. An unknown mode throws.
     */
    private boolean setEditorView(int mode) {
        boolean animate = true;

        switch (mode) {
            case 0:
                // Going back to main reuses mEditMainView and refreshes its bottom bar, undo/redo
                // state, tag icon and Uri, then returns false so the switch animation runs.
                if (mEditorView instanceof EditorViewMain) {
                    return animate;
                }
                mEditMainView.hideBottomItem();
                mEditMainView.updatePreviousNextStatus();
                mEditMainView.setEditorTagIcon();
                mEditorView = mEditMainView;
                mEditorView.setUri(mUri);
                break;
            case 4:
                if (!(mEditorView instanceof EditorViewFilter)) {
                    // Filter listener: the chosen index is saved in CameraConfig and read back for
                    // the next filter view, the store button routes to "shop" with the filter
                    // category, and the unlock dialogs are forwarded to this activity.
                    mEditorView = new EditorViewFilter(this, mEngine,
                            new EditorViewFilter.OnDownFilterListener() {

                                @Override
                                public void onFilterSelect(int index) {
                                    mCameraConfig.setLastFilterIndex(index);
                                }

                                @Override
                                public void onDownFilterStore() {
                                    Router.getInstance().build("shop").putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_FILTER).exec(EditorActivity.this);
                                }

                                @Override
                                public int getLastFilterIndex() {
                                    return CameraConfig.getInstance(getApplicationContext()).getLastFilterIndex();
                                }

                                @Override
                                public void showShareUnlockDialog(ResourceInfo item, OnBoolResultListener callback) {
                                    EditorActivity.this.showShareUnlockDialog(item, callback);
                                }

                                @Override
                                 public void showPurchaseUnlockDialog(boolean unlockFilter, OnBoolResultListener callback) {
                                    EditorActivity.this.showPurchaseUnlockDialog(unlockFilter,callback);
                                }
                            }, !mIsEnsureVisible);
                    // Records that the new filter feature was used, through the app-level
                    // AppConfig rather than the faceeditor one.
                    com.evvemex.facecam.AppConfig.getInstance().useFeature("filter_new");
                } else {
                    return animate;
                }
                break;

            case 2:
                if (!(mEditorView instanceof EditorViewStamp)) {
                    mEditorView = new EditorViewStamp(this, mEngine,
                            new EditorViewStamp.OnEditorStampListener() {
                        @Override
                        public void unLockResource(ResourceInfo mCurStamp, OnBoolResultListener callback) {
                            EditorActivity.this.unLockResource(mCurStamp, callback);
                        }

                        @Override
                        public void showPurchaseUnlockDialog(boolean unlockStamp, OnBoolResultListener callback) {
                            EditorActivity.this.showPurchaseUnlockDialog(unlockStamp, callback);
                        }
                    });
                    ((EditorViewStamp)mEditorView).setFromActivity(FROM_ACTIVITYY);
                } else {
                    return animate;
                }
                break;
            case 16:
                if (!(mEditorView instanceof EditorViewFrame)) {
                    mEditorView = new EditorViewFrame(this, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;
            case 22:
                if (!(mEditorView instanceof EditorViewGraffiti)) {
                    mEditorView = new EditorViewGraffiti(this, mEngine, mHandler, !mIsEnsureVisible);
                    AppConfig.getInstance().useFeature("editor_graffiti_new");
                } else {
                    return animate;
                }
                break;

            case 23:
                if (!(mEditorView instanceof EditorViewParticle)) {
                    mEditorView = new EditorViewParticle(this, mEngine, !mIsEnsureVisible);
                    AppConfig.getInstance().useFeature("editor_particle_new");
                } else {
                    return animate;
                }
                break;

            case 21:
                if (!(mEditorView instanceof EditorViewFont)) {
                    mEditorView = new EditorViewFont(this, mEngine, !mIsEnsureVisible);
                    AppConfig.getInstance().useFeature("editor_font_new");
                } else {
                    return animate;
                }
                break;

            case 5:
                if (!(mEditorView instanceof EditorViewCrop)) {
                    mEditorView = new EditorViewCrop(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 14:
                // Face tools need a detected face unless the screen was opened straight into them.
                // In that case run performs the check after loading.
                if (!(mEditorView instanceof EditorViewFaceSoften) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewFaceSoften(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 8:
                if (!(mEditorView instanceof EditorViewEnlargeEyes) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewEnlargeEyes(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 9:
                if (!(mEditorView instanceof EditorViewEyeShine) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewEyeShine(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 10:
                if (!(mEditorView instanceof EditorViewEyeCircle) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewEyeCircle(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 11:
                if (!(mEditorView instanceof EditorViewEyeBag) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewEyeBag(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 12:
                if (!(mEditorView instanceof EditorViewDeblemish) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewDeblemish(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 6:
                if (!(mEditorView instanceof EditorViewFaceWhiten) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewFaceWhiten(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 15:
                if (!(mEditorView instanceof EditorViewFaceColor)) {
                    mEditorView = new EditorViewFaceColor(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 7:
                if (!(mEditorView instanceof EditorViewFaceTrim) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewFaceTrim(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 17:
                if (!(mEditorView instanceof EditorViewTeethWhiten) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewTeethWhiten(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 20:
                if (!(mEditorView instanceof EditorViewRotate)) {
                    mEditorView = new EditorViewRotate(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 19:
                if (!(mEditorView instanceof EditorViewThinOfWing) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewThinOfWing(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;

            case 18:
                if (!(mEditorView instanceof EditorViewFleckerRemove) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewFleckerRemove(mConfig.appContext, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;
            case 24:
                if (!(mEditorView instanceof EditorViewOneKeyBeautify) && (mIsEnsureVisible || ensureFace(mode))) {
                    mEditorView = new EditorViewOneKeyBeautify(this, mHandler, mEngine, !mIsEnsureVisible);
                } else {
                    return animate;
                }
                break;
            default:
                // Any mode not listed above is treated as a programming error and ends with an
                // unchecked exception.
                throw new RuntimeException();
        }

        // Reached only after a new view was assigned. The caller reads false as "switch to it
        // now".
        return false;
    }

    /**
     * If the loader is still running, a wait dialog joins it in the background and then re-posts
     * the same call on the main thread, which takes the second branch. Nothing happens once the
     * engine is gone. The switch itself clears mIsEnsureVisible and builds the new view. The old
     * view plays its leave animation, and only then is it destroyed and the new view set as
     * content.
     */
    private void switchEditorMode(final int mode, final int flashType) {
        if (null != mLoadThread && mLoadThread.isAlive()) {
            Util.startBackgroundJob(EditorActivity.this, null,
                    getResources().getString(R.string.edt_dlg_wait), new Runnable() {
                        @Override
                        public void run() {
                            Util.joinThreadSilently(mLoadThread);
                            mLoadThread = null;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switchEditorMode(mode, flashType);
                                }
                            });
                        }
                    }, mHandler);
        } else if(mEngine!=null){
            // Captured before setEditorView replaces mEditorView, so the old view can be animated
            // out and destroyed.
            final EditorViewBase preView = mEditorView;
            // Views built by user switches get true as their last argument, and their face modes
            // go through ensureFace.
            mIsEnsureVisible =false;
            boolean needDestory = setEditorView(mode);
            if(!needDestory){
                mEditorView.setHandler(mHandler);
                mHandler.sendEmptyMessageDelayed(28673,500);

                // The engine mode changes before the old view leaves, so the engine and the new
                // view agree from the start.
                mEngine.setEditMode(mode);
                preView.startLeaveAnimation(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posted instead of run inline, so the view tree is changed after the
                        // animation callback has returned.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                preView.onDestory();
                                setContentView(mEditorView);
                                mEditorView.startEnterAnimation();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Runs detection on the current image. When it returns null, the no-face dialog appears and
     * the caller keeps the current view.
     */
    private boolean ensureFace(int mode) {
        if (mEngine.getMaekupEngine().detectFace() == null) {
            showEnsureFaceDialog(mode);
            return false;
        }

        return true;
    }

    /**
     * The no-face prompt. Confirm opens FacePointActivity for manual face placement, and both
     * buttons log "edit_locate_askdialog_click" with Enter 1 or 0. Confirm does nothing until mUri
     * is known.
     */
    private void showEnsureFaceDialog(final int mode) {
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(EditorActivity.this, getResources().getString(R.string.edt_lbl_noface), null, null);

        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUri!= null) {
                	 // Keeps onPause from finishing a third-party session while FacePointActivity
                	 // is open.
                	 mFromFacePoint =true;
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mConfig.appContext, FacePointActivity.class);
                    intent.setData(mUri);
                    // The key is the current time in whole seconds, for example 12345678 ms gives
                    // 12345. It links the bitmap stored in mSparseEditorBmp to the extra read by
                    // FacePointActivity.
                    int uniqKey = (int) (System.currentTimeMillis() / 1000L);
                    intent.putExtra("editoract_uniq_key", uniqKey);
                    try {
                        // A mutable ARGB_8888 copy is stored so the other activity gets its own
                        // bitmap. A failure is only printed, and the activity still starts.
                        mAppConfig.mSparseEditorBmp.put(uniqKey, mEngine.getEditBitmap().getBitmap().copy(Bitmap.Config.ARGB_8888, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returned in the result as "target_mode", so onActivityResult knows which
                    // tool to open after placement.
                    intent.putExtra("target_mode", mode);
                    startActivityForResult(intent, REQUEST_CODE_FACE);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Enter","1");
                    OnEvent_2_18.onEvent(mConfig.appContext, "edit_locate_askdialog_click",map);

                }
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Enter","0");
                OnEvent_2_18.onEvent(mConfig.appContext, "edit_locate_askdialog_click",map);

            }
        });
    }

    @Override
    public void run() {
        // Body of the load thread. After a successful load the bitmap becomes the first history
        // entry. The UI thread then either detects faces (normal entry) or starts the requested
        // tool's effect (direct entry).
        if (loadImage()) {
            EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mIsEnsureVisible){
                        // Example: with mCurrMode 4 (not a face mode) the effect starts at once.
                        // With mode 14 ensureFace must find a face first, or the no-face dialog
                        // opens instead.
                        if (!(getCheckFace(mCurrMode) ) || ensureFace(mCurrMode)) {
                            mEditorView.startFaceBeauty();

                        }

                    }
                    else{
                        loadFaces();
                    }
                }
            });
        } else {
            // A failed load still continues when the engine holds a bitmap, except for third-party
            // launches. Those, like a load with no bitmap, post 4100 with the load-failed string
            // in arg1 and then 4098, both handled by the base class.
            if(mEngine.getEditBitmap() != null && mEngine.getEditBitmap().getBitmap() != null && !mThirdPart){
                EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mIsEnsureVisible){
                            if (!(getCheckFace(mCurrMode) ) || ensureFace(mCurrMode)) {
                                mEditorView.startFaceBeauty();

                            }

                        }
                        else{
                            loadFaces();
                        }
                    }
                });
            }else{
                Message.obtain(mHandler,
                        4100,
                        R.string.edt_tst_load_failed, 0).sendToTarget();
                mHandler.sendEmptyMessage(4098);
            }
        }
    }
    /**
     * Face modes, which need detection before their tool opens when started directly from onCreate
     * or run.
     */
    private boolean getCheckFace(int mode){
        return mode == 24||
                mode == 14 || mode == 6  || mode == 7
                || mode == 8||mode == 10||mode == 9||
                mode == 17||mode == 18||mode == 19;
    }

    /**
     * Non-face modes accepted as a direct start from onCreate. A mode in neither list keeps the
     * main view.
     */
    private boolean getCheckEditor(int mode){
        return mode == 4
                || mode == 2 || mode == 5 || mode == 20
                || mode == 16 || mode == 23 || mode == 21
                || mode == 22;
    }
    @Override
    public void showShareUnlockDialog(ResourceInfo item, OnBoolResultListener callback) {
    	new ResourceUnlockUtil().showShareUnlockDialog(this, item, callback);
    }

    @Override
    public void showPurchaseUnlockDialog(boolean unlockFilter, final OnBoolResultListener callback) {
        // The purchase dialog lists the paid resources the current view is using.
        final List<ResourceInfo> purchaseList = mEditorView.getUsedPurchaseResourceInfoList();
        new ResourcePurchaseUtil().showPurchaseUnlockDialog(purchaseList, unlockFilter,this, callback);
    }

    @Override
    public void downloadResourcePage(ResourceInfo item, ResourceDownloadListener callback) {
        // Converts the resource to the shop model before downloading, and reports progress through
        // callback.
        new ShopResourceManager(this).downloadResourcePackage(ResourceUtil.translationTo(item), false, callback);
    }
    @Override
    public void unLockResource(ResourceInfo item, OnBoolResultListener callback) {
        // A null item is ignored, and callback is never called in that case.
        if (item != null)
            new ResourceUnlockUtil().showShareUnlockDialog(this, item, callback);
    }
    @Override
    public void runOnMainThread(Runnable runnable) {
        this.runOnUiThread(runnable);
    }

    /**
     * Sets the source tag and handles a sticker deep link. With "sticker_type" present, the source
     * is "activity", a switch to the stamp view is queued, and 1500 ms later that sticker is
     * selected. The selection happens only if by then the stamp view is current and ready, so a
     * slow load can leave it unselected.
     */
    private void initOnlineEvent() {
        stickerType = getIntent().getStringExtra("sticker_type");
        if (stickerType != null) {
            FROM_ACTIVITYY = "activity";
            Message msg = Message.obtain(mHandler, 12291, 2, 0);
            mHandler.sendMessage(msg);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mEditorView instanceof EditorViewStamp) {
                        if (((EditorViewStamp)mEditorView).isStampReady()) {
                            ((EditorViewStamp)mEditorView).callOnClick(stickerType);
                        }
                    }
                }
            }, 1500);
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("_ice_","activity");
            OnEvent_2_20_A.onEventWithArgs(getApplicationContext(), "edit_sticker_button_click", map);	//From Activity
            Log.d("tp_onevent", "onBtnStamp activity");
        } else{
            if(mFromActivity ==2){
                FROM_ACTIVITYY = "edit";
            }else{
                FROM_ACTIVITYY = "simple";
            }
        }
        Log.d("tp_from","from_activity" + FROM_ACTIVITYY);
        // Only the main view takes the tag here. A direct-start tool never receives it.
        if (mEditorView instanceof EditorViewMain) {
            ((EditorViewMain) mEditorView).setEventArgs(FROM_ACTIVITYY);
        }

    }

    @Override
    public void onDestroy() {
        // Order matters: the view first, then the ad box, then the shared history singleton so the
        // next editor starts empty, and the engine last.
        mEditorView.onDestory();
        if (mInterstitialGiftBox != null) {
            mInterstitialGiftBox.onDestory();
            mInterstitialGiftBox = null;
        }

        EditorHistory.getInstance().clear();

        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }

        super.onDestroy();
    }
    /**
     * Starts true so the first onResume requests storage permission.
     */
    private boolean isResume = true;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant needs nothing more. A denial shows the re-ask dialog when Android offers a
            // rationale, and the settings dialog when it does not (for example after "don't ask
            // again").
            case PermissionUtil.EXTERNAL_STORAGE_REQ_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    return;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    showAskDialog(FLAG_REQ_PERMISSION);

                else
                    showAskDialog(FLAG_REQ_SETTING);
            }
        }
    }

    /**
     * A non-cancelable dialog, so the user must press a button. The view with id
     * alter_dialog_confirm (held in dialogCancel) asks again or opens settings. The view with id
     * alter_dialog_cancel (held in dialogConfirm) is hidden in re-ask mode and otherwise closes
     * the editor.
     */
    private void showAskDialog(final int type){
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(EditorActivity.this,null,null,null);
        dialog.setCancelable(false);
        TextView dialogMainText = (TextView)dialog.findViewById(R.id.alter_dialog_main_text);
        TextView dialogCancel = (TextView)dialog.findViewById(R.id.alter_dialog_confirm);
        TextView dialogConfirm = (TextView)dialog.findViewById(R.id.alter_dialog_cancel);
        if (type == FLAG_REQ_PERMISSION) {
            dialogMainText.setText(R.string.request_storage_show_tips);
            dialogConfirm.setVisibility(View.GONE);
        } else if (type == FLAG_REQ_SETTING) {
            dialogMainText.setText(R.string.request_setting_storage_permission);
            dialogCancel.setText(getString(R.string.setting));
            dialogConfirm.setVisibility(View.VISIBLE);
        }
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == FLAG_REQ_PERMISSION){
                    PermissionUtil.requestExternalStoragePermission(EditorActivity.this);
                }else if(type == FLAG_REQ_SETTING){
                    getAppDetailSettingIntent(EditorActivity.this);
                    // Makes the next onResume request the permission again after the user comes
                    // back from settings.
                    isResume = true;
                }
                dialog.dismiss();
            }
        });
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Opens this app's system detail page, which lets the user grant storage access by hand. API 9
     * and newer use ACTION_APPLICATION_DETAILS_SETTINGS, and older versions fall back to the
     * settings InstalledAppDetails screen. NEW_TASK is added to the intent.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * True for ACTION_SEND or ACTION_EDIT launches. It makes onPause finish the screen and stops
     * run from continuing after a failed load.
     */
    private boolean mThirdPart = false;

    /**
     * Logs which kind of outside launch started the editor and sets mThirdPart for either kind.
     */
    private void ensureThirdPart() {
        String action = getIntent().getAction();
        if (action != null) {
            boolean isShare = action.equals(Intent.ACTION_SEND);
            if (isShare) {
                OnEvent_2_22.onEventWithoutArgs(getApplicationContext(), "third_party_share");
            }
            boolean isEdit = action.equals(Intent.ACTION_EDIT);
            if (isEdit) {
                OnEvent_2_22.onEventWithoutArgs(getApplicationContext(), "third_party_edit");
            }
            if (isShare || isEdit) {
                mThirdPart = true;
            }
        }
    }

    @Override
    public boolean isThirdPart() {
        return mThirdPart;
    }

    /**
     * Hides the main view's ad slot, only for VIP users and only when the slot exists.
     */
    @Override
    public void clearAdView() {
        if(mConfig.isVipAds() && mEditMainView != null && mEditMainView.findViewById(R.id.box_ad)!= null){
            mEditMainView.findViewById(R.id.box_ad).setVisibility(View.GONE);
        }

    }
    /**
     * Set just before FacePointActivity starts and cleared in onResume. Only onPause reads it.
     */
    private boolean mFromFacePoint = false;
    /**
     * Time in ms of the last accepted save-and-share press, used for the double-tap debounce in
     * message 12295.
     */
    public long mLastTimeClickSave =0;
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.evvemex.facecam.editor.advance.EditorActivity");
        super.onStart();

    }
}
