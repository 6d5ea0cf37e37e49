/*
 * Hosts a photo picker screen: once storage permission is granted it shows either the folder list
 * or the photo grid of one bucket inside a GalleryLayout, and a title-bar button switches between
 * the two. Data comes from the shared GalleryDataServer. This activity joins it as a refresh
 * listener while resumed, and its OnRefreshCompleted callback redraws whichever view mIsShowPhoto
 * selects. Taps inside the layout arrive as EventBus events for photo, browse, camera, folder,
 * delete and mode. Each is turned into a route to another screen or a result for the caller.
 * onActivityResult passes the child screens' return types and "toback" targets back up the task,
 * and ad views are built only when the config is not VIP.
 */
package com.melmemex.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.giftbox.InterstitialGiftBox;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.GalleryActivityTopBannerAds;
import com.melmemex.ads.IAdCondition;
import com.melmemex.gallery.imgbrowse.BrowseImgActivity;
import com.melmemex.gallery.messageevent.BrowseEvent;
import com.melmemex.gallery.messageevent.DeleteImageEvent;
import com.melmemex.gallery.messageevent.EnsureDataValideEvent;
import com.melmemex.gallery.messageevent.ModeEvent;
import com.melmemex.gallery.messageevent.PhotoEvent;
import com.melmemex.gallery.messageevent.ToCameraEvent;
import com.melmemex.onevent.OnEventChangedOnCreate2OnResume;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.onevent.OnEvent_2_20_B;
import com.melmemex.onevent.OnEvent_2_62;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.StorageUtil;
import com.cydelor.gallery.R;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Activity(path = "gallery")
public class GalleryActivity extends BaseActivity implements View.OnClickListener, IAdCondition, GalleryDataServer.OnRefreshCompleteListener {
    /**
     * Tag used for log output from this screen.
     */
    public static final String TAG = "GalleryActivity";
    /**
     * Request code for the share route started from onActivityResult; its result is handled by the
     * REQUEST_CODE_SHARE case, which reads shareActivityReturnType.
     */
    public static final int REQUEST_CODE_SHARE = 102;
    /**
     * Request code whose result is returned to the caller as-is, data URI included, and then
     * finishes this screen.
     */
    public static final int REQUEST_WEB_CAMERA = 0x01;
    public static final String KEY_CAMERA_OPENED = "camera_is_open";

    /**
     * Display style passed to every GalleryLayout.updateData call; nothing here ever changes it
     * from SINGLE.
     */
    private Style mStyle = Style.SINGLE;
    public ImageView mTvBack = null;
    private TextView mTvTitle = null;
    public GalleryUtil mGalleryUtil = null;
    /**
     * Title of the bucket whose photos are shown, restored whenever the view goes back from the
     * folder list to the photo grid.
     */
    public String BucketName = "";
    public BitmapDrawable mBmpDrawable = null;
    public FragmentManager mFragmentManager = null;
    /**
     * True while the photo grid of mBucketInfo is the active view, false while the folder list is.
     * OnRefreshCompleted and the title-bar toggle both branch on it.
     */
    private boolean mIsShowPhoto = false;
    private GalleryDataServer mGalleryDataServer = null;

    private GalleryLayout mGalleryLayout = null;

    private InterstitialGiftBox mGiftBox = null;


    /**
     * Defaults to "edit" and is replaced in doWithPermission when the launching intent has an
     * "enter_edit" extra.
     */
    private String mEnterEditMethod = "edit";

    /**
     * Set from the "fromMKCamera" extra; it sends picked photos to the "simple" route and sets the
     * "from" label to "photoboothv2".
     */
    private boolean mIsFromMKCamera = false;

    private String mMakeupTemplateName = null; // 在 makeup相机模式下选择图片，进入编辑界面时使用的makeup模板名

    /**
     * Set when the activity was launched with ACTION_GET_CONTENT or ACTION_PICK, so a picked or
     * captured photo is returned to the caller instead of opened in the editor.
     */
    public boolean mIsGetContentAction = false;
    public boolean mBooleanShowAds = false;

    private View mRlViewNullData = null;
    /**
     * Cleared after the first sticker-editor jump, so only that jump carries sticker_type.
     */
    private boolean mIsGoToSticker = false;
    private boolean mIsFromShare = false;
    /**
     * Remains set after mIsGoToSticker is cleared, so later picks still go to the editor route
     * (see jumpToStickerEditor).
     */
    private String stickerType;
    /**
     * Set from the shareActivityCallFromGallery extra. It picks the "preedit" route over "editor"
     * and stops the return-type-2 result from being set when the screen is closed for the camera.
     */
    public boolean isFromCamera;
    /**
     * EXTRA_OUTPUT URI taken from the camera intent; onActivityResult for request 258 prefers it
     * over the result's data URI.
     */
    protected Uri cameraOutputUri = null;
    private GalleryActivityTopBannerAds mGalleryActivityTopBannerAds = null;
    /**
     * Guards doWithPermission so onResume runs initialization only once after the storage
     * permission appears.
     */
    private boolean mInitializationWithPermissionGranted = false;

    /**
     * Bucket whose photos the grid shows. It starts as an empty BucketInfo, and OnRefreshCompleted
     * replaces it with a fresh copy from the server.
     */
    private GalleryUtil.BucketInfo mBucketInfo = new GalleryUtil.BucketInfo();
    /**
     * Folder list from the last completed refresh; the folder toggle reuses it without waiting for
     * a new scan.
     */
    private List<GalleryUtil.BucketInfo> mDataBuckets = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.gallery.GalleryActivity");
        // Registered before setup so layout events posted during initialization reach this
        // activity; onDestroy unregisters it first.
        EventBus.getDefault().register(this);
        android.util.Log.d(TAG, "ON CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        String action = getIntent().getAction();
        // Only these two actions switch on picker mode. A missing action leaves
        // mIsGetContentAction false.
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
            mIsGetContentAction = true;
        }

        mBooleanShowAds = false;
        mIsFromMKCamera = getIntent().getBooleanExtra("fromMKCamera", false);

        if (getIntent().hasExtra("simple_resfolder_name")) {
            mMakeupTemplateName = getIntent().getStringExtra("simple_resfolder_name");
        }

        mIsGoToSticker = getIntent().getBooleanExtra("go_to_sticker", false);
        if(mIsGoToSticker) {
            stickerType = getIntent().getStringExtra("sticker_type");
        }

        mIsFromShare = getIntent().getBooleanExtra("fromShare", false);

        // When this call returns true, initialization runs at once. Otherwise it runs later from
        // onRequestPermissionsResult, or from onResume once the permission shows as granted.
        if (PermissionUtil.requestExternalStoragePermission(this)) {
            doWithPermission();
        }

        // Sends "on" for an available network and "off" otherwise, as the ad_network_state value
        // of the page-view event.
        int network = NetworkUtil.isNetworkAvailable(getApplicationContext()) ? 1 : 0;
        OnEventChangedOnCreate2OnResume.onEvent("ad_gallery_pv", "ad_network_state", network == 0 ? "off" : "on");
    }

    private void initGalleryFromIntent() {
    }

    /**
     * Builds the views, ads and data source. Every step after initControls depends on
     * mGalleryLayout, mTvTitle and mGalleryDataServer, so this must run before any view or refresh
     * handling.
     */
    private void doWithPermission() {
        initControls();
        initAds();
        initGalleryFromIntent();

        Uri data = getIntent().getData();
        // With a data URI on the intent, the recent-folder setup and the early listener
        // registration are skipped; onResume still attaches the listener.
        final boolean isone = (data != null);
        try {
            // Wrapped in try/catch because reading extras from an intent can throw when its bundle
            // cannot be unparcelled; on failure the "edit" default stays.
            String enterEdit = getIntent().getStringExtra("enter_edit");
            mEnterEditMethod = enterEdit == null ? mEnterEditMethod : enterEdit;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFragmentManager = getSupportFragmentManager();

        // Starts on the photo grid and wires the folder toggle button. Registering the listener
        // here lets a refresh that is already running report to this activity.
        if (!isone) {
            jumpToRecentPhotoFolder();

            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
            }
        }

        // A value of 1 marks the launch as coming from the camera flow; any other value, or no
        // extra, leaves isFromCamera unchanged.
        if(getIntent().getIntExtra("shareActivityCallFromGallery",0)==1)
            isFromCamera = true;

        //初始换完成
        mInitializationWithPermissionGranted = true;
    }

    private void initControls() {
        mRlViewNullData = findViewById(R.id.null_data_rl);
        // The data server is shared, so listeners left by earlier clients are removed before this
        // activity adds itself.
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        mGalleryDataServer.removeAllClients();

        mGalleryLayout = (GalleryLayout) findViewById(R.id.layout_content_gallery);
        // mBooleanShowAds is always false by this point, because onCreate resets it just before
        // initialization.
        mGalleryLayout.enableAds(mBooleanShowAds);
        mGalleryLayout.enableCameraView(true);

        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(
                R.drawable.image_loding_cover);
        mGalleryUtil = GalleryUtil.getInstance(AppConfig.getInstance().appContext);

        mTvBack = (ImageView) findViewById(R.id.top_back);

        // Ripple backgrounds exist only from Lollipop on; older devices keep the layout's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTvBack.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            findViewById(R.id.top_other_bucket).setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        mTvTitle = (TextView) findViewById(R.id.top_title);
        mTvBack.setOnClickListener(this);
    }

    private void initAds() {
        // For VIP configs the gift-box view is hidden; otherwise one InterstitialGiftBox is
        // created and then reused on later calls.
        if (!canLoadAd()) {
            findViewById(R.id.box_ad).setVisibility(View.GONE);
        } else {
            if (mGiftBox == null) {
                mGiftBox = new InterstitialGiftBox(this, (ImageView) findViewById(R.id.box_ad));
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.gallery.GalleryActivity");
        super.onResume();
        // Covers the case where the user granted storage in the system settings page instead of
        // the dialog: the next resume runs the setup that onCreate skipped.
        if (PermissionUtil.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !mInitializationWithPermissionGranted)
        {
            doWithPermission();
        }

        // Each resume rejoins the listener set that onPause left and starts a rescan, so photos
        // added or deleted elsewhere appear on return.
        if(mGalleryDataServer != null){
            mGalleryDataServer.addClientListener(this);
            mGalleryDataServer.refreshData();
        }
        // Any banner from an earlier resume is destroyed first, so each resume builds a fresh
        // banner and at most one is kept.
        if (mGalleryActivityTopBannerAds != null) {
            mGalleryActivityTopBannerAds.destroy();
            mGalleryActivityTopBannerAds = null;
        }

        if (canLoadAd() && mGalleryActivityTopBannerAds == null) {
            mGalleryActivityTopBannerAds = new GalleryActivityTopBannerAds(this, mHandler, (RelativeLayout) findViewById(R.id.top_banner_50));
        }
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "gallery_onresume");
        onEvent("gallery_show_onresume");
    }

    /**
     * Checks run in order and each later match overrides the earlier ones, so share beats
     * photoboothv2, which beats camera, shop and thirdpart. For example, a GET_CONTENT launch that
     * also has fromShare=true is logged with from="share".
     */
    private void onEvent(String onEvent) {
        String from = "homepage";
        if(mIsGetContentAction) {
            from = "thirdpart";
        }
        if(mIsGoToSticker) {
            from = "shop";
        }
        if(isFromCamera) {
            from = "camera";
        }
        if(mIsFromMKCamera) {
            from = "photoboothv2";
        }
        if(mIsFromShare) {
            from = "share";
        }
        OnEvent_2_62.onEventWithArgs(getApplicationContext(), onEvent , "from", from);
    }

    @Override
    protected void onPause() {
        // Stops refresh callbacks while the screen is hidden; onResume registers again.
        if(mGalleryDataServer != null){
            mGalleryDataServer.removeClient(this);
        }
        // A layout type of 2 is recorded as the folder-list view; a null layout counts as the
        // photo view.
        mIsShowPhoto = mGalleryLayout == null || mGalleryLayout.getType() != 2;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is wired to this listener, so every click here is a back
        // tap and sends the back-click stat.
        OnBackClick(true);
    }

    @Override
    public void onBackPressed() {
        OnBackClick(false);
    }

    /**
     * Three-way back handling. First the layout may consume the press itself. If not, a layout of
     * type 2 is switched back to the current bucket's photo grid. Any other state sets RESULT_OK
     * with no data and finishes. The "gallery_click_back" stat is sent in both of the last two
     * cases.
     */
    private void OnBackClick(boolean showDialog) {
        onEvent("gallery_backpressed");
        if (mGalleryLayout != null) {
            if (mGalleryLayout.onBackPressed()) {
                return;
            }
        }
        if (mGalleryLayout != null && mGalleryLayout.getType() == 2) {
            mGalleryLayout.updateData( mStyle, mBucketInfo, this);
            mTvTitle.setText(BucketName);
            mIsShowPhoto = true;
        } else {

            if (showDialog) {
                OnEvent_2_18.onEventId(getApplicationContext(), "edit_selectpage_back_click");
            }
            setResult(RESULT_OK);
            finish();
        }
        StatApi.onEvent(this, "gallery_click_back");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns true only when it has launched the editor route. The first call with mIsGoToSticker
     * sends sticker_type and clears the flag. After that, a non-null stickerType still launches
     * the editor, just without the type. For example, after one sticker pick, a second pick still
     * goes to "editor".
     */
    private boolean jumpToStickerEditor(Uri uri) {
        boolean isJump = false;
		if (mIsGoToSticker) {
            isJump = true;
            Router.getInstance().build("editor").setData(uri)
                    .putExtra("sticker_type", stickerType)
                    .putExtra("shareActivityCallFromGallery", 2)
                    .exec(this, 101);
            mIsGoToSticker = false;
        } else {
            if(stickerType!=null){
                Router.getInstance().build("editor").setData(uri)
                        .putExtra("shareActivityCallFromGallery", 2)
                        .exec(this, 101);
                isJump = true;
            }
        }
        return isJump;
    }

    @Subscribe
    public void onToCameraEvent(ToCameraEvent event) {
        onEvent("gallery_camerabtn_click");
        // In picker or sticker mode a new photo is captured through the camera route for result
        // 258. Otherwise the screen closes, and unless it came from the camera, the caller gets
        // return type 2.
        if (mIsGetContentAction || mIsGoToSticker ) {
            callCameraThroughtThirdPartIntent();
        }else{
            if (!isFromCamera) {
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 2);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        GalleryUtil.PhotoInfo info = event.getPhotoInfo();
        // The from_web extra also makes a tap return the photo URI to the caller, even without a
        // GET_CONTENT or PICK action.
        if (mIsGetContentAction || getIntent().getBooleanExtra("from_web", false)) {
            Intent intent = new Intent();
            intent.setData(event.getUri());
            setResult(RESULT_OK, intent);
            finish();
        } else if(!jumpToStickerEditor(event.getUri()) && !mIsFromMKCamera){
            jumpToEdit(info);
        } else if (mIsFromMKCamera) {
            Router.Builder builder = Router.getInstance().build("simple").setData(event.getUri())
                    .putExtra("path", info._data)
                    .putExtra("share_from_activity", 2);
            // The template name is sent only with the first pick and then cleared, so later picks
            // open "simple" without it.
            if (!TextUtils.isEmpty(mMakeupTemplateName)) {
                builder.putExtra("simple_resfolder_name", mMakeupTemplateName);
                mMakeupTemplateName = null;
            }
            builder.exec(this, REQUEST_CODE_MAKEUP);
        }
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent event) {
        jumpToBrowsePhoto(event.getPhotoInfo());
        onEvent("gallery_browsebtn_click");
    }

    private void jumpToEdit(GalleryUtil.PhotoInfo info) {
        // The editor routes get a file URI built from the photo's _data path, not its content URI.
        Uri uri = Uri.fromFile(new File(info._data));
        if (isFromCamera){
            Router.getInstance().build("preedit").setData(uri)
                    .putExtra("isFromCamera",isFromCamera)
                    .putExtra("shareActivityCallFromGallery", 4)
                    .exec(this,4097);
        }
        else {
            // The switch mode from the launching intent is passed on unchanged; 0 when the extra
            // is absent.
            int switch_mode = getIntent().getIntExtra("extra_switch_mode", 0);
            Router.getInstance().build("editor").setData(uri)
                    .putExtra("extra_switch_mode", switch_mode)
                    .putExtra("shareActivityCallFromBrowse", 4)
                    .exec(this, 101);
        }
    }

    private void jumpToBrowsePhoto(GalleryUtil.PhotoInfo info) {
        // Opens the browser on the currently shown bucket, falling back to the photo's own bucket
        // id only when no bucket is selected.
        int id = mBucketInfo == null ? info._bucket_id : mBucketInfo.bucket_id;
        Intent intent = new Intent(this, BrowseImgActivity.class);
        intent.putExtra("img_list_dir", id);
        intent.putExtra("index", getPhotoIndexInBucket(info));
        intent.putExtra("isFromCamera",isFromCamera);
        intent.putExtra("mIsFromMKCamera", mIsFromMKCamera);
        intent.putExtra("isPhotoEvent", mIsGetContentAction);
        intent.putExtra("mIsGoToSticker", mIsGoToSticker);
        startActivityForResult(intent, 101);
    }

    /**
     * Returns the photo's position in the current bucket list, or -1 when there is no data server,
     * no photo, no bucket, no item list, or the photo is not found by indexOf.
     */
    public int getPhotoIndexInBucket(GalleryUtil.PhotoInfo info) {
        if (mGalleryDataServer == null || info == null) {
            return -1;
        }

        GalleryUtil.BucketInfo bucketInfo = mBucketInfo == null ? mGalleryDataServer.getBucket(info._bucket_id) : mBucketInfo;
        if (bucketInfo == null || bucketInfo.innerItem == null) {
            return -1;
        }
        return bucketInfo.innerItem.indexOf(info);
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so it is safe to touch views even when the
     * event is posted from the main thread mid-layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(ModeEvent event) {
        mGalleryLayout.ensureDelStatus(event.isNormalMode(), event.isEmptyList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(DeleteImageEvent event) {
        if (event == null) {
            return;
        }
        // Deletions made in the browse screen have already touched storage, so only a rescan is
        // needed. Other deletions pass their path array to StorageUtil, and an empty or null array
        // deletes nothing.
        if (event.isBrowseActDeleteImg()) {
            if(mGalleryDataServer != null){
                mGalleryDataServer.addClientListener(this);
                mGalleryDataServer.refreshData();
            }
        } else {
            String[] imgArr = event.getDelStringArray();
            if (imgArr != null && imgArr.length > 0) {
                StorageUtil.deleteImage(this, imgArr);
            }
        }
    }

    /**
     * Shows the photo grid at first and turns the top_other_bucket button into a toggle between
     * the grid and the folder list.
     */
    private void jumpToRecentPhotoFolder() {
        mIsShowPhoto = true;
        mTvTitle.setText(BucketName);

        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEvent_2_18.onEventId(getApplicationContext(), "edit_selectpage_file_click");
                // The layout is asked to drop any transient state before the view swaps.
                mGalleryLayout.onBackPressed();
                // Switching to folders starts a rescan and draws the cached mDataBuckets at once
                // when present; the refresh callback redraws them again. Switching back redraws
                // the current bucket.
                if (mIsShowPhoto) {
                    if(mGalleryDataServer != null){
                        mGalleryDataServer.refreshData();
                    }
                    mTvTitle.setText(R.string.selbucket);
                    mIsShowPhoto = false;
                    if (mDataBuckets != null)
                        mGalleryLayout.updateFolders(mDataBuckets);
                } else {
                    mTvTitle.setText(BucketName);
                    mIsShowPhoto = true;
                    if (mBucketInfo != null)
                        mGalleryLayout.updateData(mStyle, mBucketInfo, GalleryActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        if (mGiftBox != null) {
            mGiftBox.onDestory();
        }
        if (mGalleryActivityTopBannerAds != null) {
            mGalleryActivityTopBannerAds.destroy();
            mGalleryActivityTopBannerAds = null;
        }

        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }
        mIsGoToSticker = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are handed to super and nothing else. An OK result with null
        // data returns without calling super.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return ;
        }

        if (data == null) {
            return;
        }

        // Handles the camera capture started with request code 258. The EXTRA_OUTPUT URI wins over
        // the returned data URI. It goes to the sticker editor as a file URI when that route
        // applies; otherwise, in picker mode, it is returned to the caller and the screen
        // finishes.
        if (requestCode == 258 && (cameraOutputUri != null || data.getData() != null) ) {
            if (!jumpToStickerEditor(Uri.fromFile(new File(cameraOutputUri != null ? cameraOutputUri.getPath() : data.getData().getPath())))
                    && mIsGetContentAction && (cameraOutputUri != null || data.getData() != null) ) {
                Intent intent = new Intent();
                intent.setData(cameraOutputUri != null ? cameraOutputUri : data.getData());
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        // The return type is read once and used by the blocks below and the request-code switch.
        // For example, type 1 finishes the screen and, when the home-open setting is on, routes to
        // "main" with CLEAR_TOP; the switch below still runs afterwards.
        int returnType = data.getIntExtra("shareActivityReturnType", 0);
        if (returnType == 1) {
            if (mConfig.getSettingHomeOpenValue()) {
                Router.getInstance().build("main").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).exec(this);
            }
            finish();
        }
        // Return type 4 is passed up as the result. With no stickerType this returns at once. With
        // a stickerType it finishes but still runs through the switch below.
        if (returnType == 4) {

            Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");

            if(stickerType==null){
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 4);
                if (mConfig.isFromHome) {

                    mConfig.isFromHome = false;
                }
                setResult(RESULT_OK, intent);
                finish();
                return;
            }else{
                Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 4);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        // Requests 101 and 4097 come from the editor, preedit and browse launches, 258 from the
        // camera route, REQUEST_CODE_MAKEUP from "simple", and REQUEST_CODE_SHARE from the share
        // route.
        switch (requestCode) {
            case REQUEST_WEB_CAMERA:
                Intent intent = new Intent();
                intent.setData(data.getData());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 101:
            case 4097:
                if (returnType == 5) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intent1);
                    finish();
                } else if (returnType == 2) {
                    if (!isFromCamera) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("shareActivityReturnType", 2);
                        setResult(RESULT_OK, intent2);
                    }
                    finish();
                } else {
                    // Any other return type opens the share route, but only when a non-empty
                    // shareImagePath came back.
                    Uri uri = data.getData();
                    String shareImagePath = data.getStringExtra("shareImagePath");
                    if (shareImagePath != null && shareImagePath.length() > 0) {
                        Router.getInstance().build("share").setData(uri)
                                .putExtra("shareImagePath", shareImagePath)
                                .exec(this, REQUEST_CODE_SHARE);
                    }
                }
                // A "toback" naming some other activity is passed up by finishing with the same
                // extra. When it names this activity, the screen stays open.
                if (null != data && data.hasExtra("toback")) {
                    if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent intentToComposite = new Intent();
                        intentToComposite.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intentToComposite);
                        finish();
                    }
                }
                break;
            case REQUEST_CODE_MAKEUP: {
                if (null != data && data.hasExtra("toback")) {
                    if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent intentToComposite = new Intent();
                        intentToComposite.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intentToComposite);
                        finish();
                    }
                }
            }
            break;
            case REQUEST_CODE_SHARE:
                Log.v("returnType",  "#"+returnType);
                    // Return type 1 closes the screen and 2 opens the camera route; any other type
                    // is ignored.
                    switch (returnType) {
                    case 1:
                        Log.v(TAG, "RETURN_TYPE_HOME");
                        finish();
                        break;
                    case 2:
                        Router.getInstance().build("camera").exec(this);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.gallery.GalleryActivity");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 实现 GalleryDataServer.OnRefreshCompleteListener 接口，当扫描完成时才回调
     * */
    @Override
    public void OnRefreshCompleted(GalleryDataServer dataServer) {

        // The folder list is always cached. The grid is redrawn only while mIsShowPhoto is true;
        // otherwise the folder list is redrawn.
        mDataBuckets = dataServer.getDataBuckets();

        // A bucket that has loaded items is re-fetched by id so the grid shows the new scan. A
        // bucket whose list is empty is replaced by the server's custom bucket. A bucket with a
        // null list is kept as it is.
        if(mBucketInfo != null && mBucketInfo.innerItem != null){
            if(mBucketInfo.innerItem.size() == 0){
                mBucketInfo = dataServer.getCustomBucket();
            }else{
                mBucketInfo = dataServer.getBucket(mBucketInfo.bucket_id);
            }
        }
        // getBucket or getCustomBucket may return null, for example when the bucket no longer
        // exists, so an empty bucket is put in its place and later dereferences are avoided.
        if(mBucketInfo == null){
            mBucketInfo = new GalleryUtil.BucketInfo();
        }
        if (mIsShowPhoto) {
            Log.e("Layout", "isShow Photo update photo");
            mGalleryLayout.updateData(mStyle,mBucketInfo, GalleryActivity.this);
            // The title follows the refreshed bucket's name, so a bucket replaced above also
            // renames the title bar.
            BucketName = mBucketInfo.bucket_display_name;
            mTvTitle.setText(BucketName);
        } else {
            mGalleryLayout.updateFolders( mDataBuckets);
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent event){
        // Shows the empty-data panel only while the layout reports an empty list.
        mRlViewNullData.setVisibility(event.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo info){
        if(info != null){
            Log.d(TAG,"bucketInfo="+info.bucket_display_name+","+info.bucket_id);
            mTvTitle.setText(info.bucket_display_name);
            BucketName =  info.bucket_display_name;
            mBucketInfo = info;
            mGalleryLayout.updateData( mStyle, mBucketInfo, this);
            mIsShowPhoto = true;
            findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denial shows a different dialog depending on whether the system still allows a
            // rationale.
            case PermissionUtil.CAMERA_REQ_CODE:
                // An empty grantResults array, which a cancelled request can produce, is handled
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithCameraPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    PermissionUtil.showAskDialog(this, PermissionUtil.FLAG_REQ_PERMISSION_CAMERA);
                } else {
                    PermissionUtil.showAskDialog(this, PermissionUtil.FLAG_REQ_SETTING_CAMERA);
                }
                break;
            case PermissionUtil.EXTERNAL_STORAGE_REQ_CODE:
                // A grant here runs the full initialization directly; onResume's guard flag is
                // then set by doWithPermission itself.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionUtil.showAskDialog(this, PermissionUtil.FLAG_REQ_PERMISSION_STORE);
                } else {
                    PermissionUtil.showAskDialog(this, PermissionUtil.FLAG_REQ_SETTING_STORE);
                }
                break;
        }
    }

    /**
     * Request code for the "simple" route opened from MK camera picks; its result only passes on
     * "toback".
     */
    public static final int REQUEST_CODE_MAKEUP = 103;

    /**
     * Starts the capture at once if camera permission is already held. Otherwise the capture waits
     * for onRequestPermissionsResult.
     */
    public void callCameraThroughtThirdPartIntent() {
        if (PermissionUtil.requestCameraPermission(this)) {
            doWithCameraPermission();
        }
    }

    private void doWithCameraPermission() {
        try {
            Intent intent = CommonUtil.getIntent(CommonUtil.TYPE.CAMERA);
            // The output URI is saved before launching so the result for 258 can find the captured
            // file even when the returned data is empty.
            cameraOutputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Any exception while building or launching the camera intent is swallowed, and no
            // capture starts.
            Router.getInstance().build("camera").putExtras(intent).exec(this, 258);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean canLoadAd() {
        // Loading and showing both depend only on the VIP flag, so they always agree.
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !mConfig.isVipAds();
    }

    @Override
    public void clearAdView() {
        // Hides both ad places: the gift-box icon and the top banner container, whose children are
        // removed.
        findViewById(R.id.box_ad).setVisibility(View.GONE);
        RelativeLayout banner = (RelativeLayout) findViewById(R.id.top_banner_50);
        banner.removeAllViews();
        banner.setVisibility(View.GONE);
    }
}
