/*
 * Full-screen pager over the photos of one album, picked by the album index in the KEY_IMG_LIST
 * extra, opening on the page in the "index" extra. Setup runs only once storage permission is
 * held; albums come from the shared GalleryDataServer, which is refreshed first when it holds
 * none, and initViewPager then builds the pager. Buttons delete, share, edit or return toward the
 * camera, and the entry flags read from the intent decide how the edit button behaves. Results
 * from the share, editor and pre-edit screens are handed back to the caller with setResult before
 * finishing. While the pager is being touched, the dispatch callback disables every button.
 */
package com.melmemex.gallery.imgbrowse;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.ads.setting.ShareAds;
import com.melmemex.gallery.GalleryDataServer;
import com.melmemex.gallery.GalleryUtil;
import com.melmemex.gallery.Style;
import com.melmemex.gallery.messageevent.DeleteImageEvent;
import com.melmemex.gallery.messageevent.PhotoEvent;
import com.melmemex.onevent.OnEvent_2_21;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.util.ClickUtil;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.PermissionUtil;
import com.melmemex.util.StorageUtil;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BrowseImgActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        GalleryDataServer.OnRefreshCompleteListener, TouchViewPager.IDisPatchListener {

    /*================================= 常量 ==================================*/
    private static final int FLAG_REQ_PERMISSION_CAMERA = 0x01;
    /**
     * Flags for showAskDialog, together with FLAG_REQ_PERMISSION_CAMERA above: the PERMISSION
     * flags ask for the permission again in-app, the SETTING flags send the user to the app's
     * system settings page.
     */
    private static final int FLAG_REQ_PERMISSION_STORE = 0x02;
    private static final int FLAG_REQ_SETTING_CAMERA = 0x03;
    private static final int FLAG_REQ_SETTING_STORE = 0x04;
    /** 传递图片列表的key **/
    public static final String KEY_IMG_LIST = "img_list_dir";
    /** ViewPager滑动监听状态 **/
    private int preState = 0;
    /** ViewPager滑动中的position **/
    private int scrolledPosition = -1;
    /** 当前相册的下标 **/
    int bucketIndex;
    /*================================== view ===================================*/
    private ImageView iv_back, iv_camera, iv_editor;
    private TextView tv_editor;
    private LinearLayout ll_editor;
    private ImageButton ibtn_delete, ibtn_share;
    /** ViewPager顶部当前页码显示 **/
    private TextView mTvTopImgPosition = null;
    /*==================================== 变量 =================================*/
    /** 当前页 **/
    private int mCurrIndex;
    private TouchViewPager pager_img;
    private ImgViewPagerAdapter adapter;
    /**
     * From the isPhotoEvent extra; when true the camera and share buttons are hidden and the edit
     * button hands the photo back as a PhotoEvent instead of opening an editor.
     */
    private boolean isPhotoEvent = false;
    // 是否从MKCamera进来的标志位
    private boolean mIsFromMKCamera = false;

    /**
     * From the mIsGoToSticker extra; it only matters in clickEditor, where it also makes the
     * chosen photo go out as a PhotoEvent.
     */
    private boolean mIsGoToSticker = false;
    // 是否从相机进来的标志位
    private boolean isFromCamera = false;
    /** 数据源 **/
    private List<GalleryUtil.PhotoInfo> mImgList;
    /** 删除确认对话框 **/
    Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup trace timestamps are recorded around onCreate, onStart and onResume, each before
        // the super call.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.gallery.imgbrowse.BrowseImgActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_img);
        // Setup waits until storage permission is held; otherwise it resumes in
        // onRequestPermissionsResult, EXTERNAL_STORAGE_REQ_CODE.
        if (PermissionUtil.requestExternalStoragePermission(this)) {
            initControls();            
        }
    }

    /**
     * Runs from onCreate when storage permission is already held, or from
     * onRequestPermissionsResult once it is granted; it finds the views, so it has to run before
     * any pager or click callback uses them.
     */
    private void initControls() {
        isPhotoEvent = getIntent().getBooleanExtra("isPhotoEvent", false);
        mIsFromMKCamera = getIntent().getBooleanExtra("mIsFromMKCamera", false);
        mIsGoToSticker = getIntent().getBooleanExtra("mIsGoToSticker", false);
        isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
        ll_editor = (LinearLayout) findViewById(R.id.ibtn_editor);
        ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);
        iv_editor = (ImageView) findViewById(R.id.iv_editor);
        tv_editor = (TextView) findViewById(R.id.tv_editor);
        mTvTopImgPosition = (TextView) findViewById(R.id.tv_image_position);


        // Three label modes: picker entry hides camera and share; plain gallery entry, with
        // neither camera flag, shows the advanced-editor label; camera entries show the pick
        // label.
        if (isPhotoEvent) {
            iv_camera.setVisibility(View.GONE);
            ibtn_share.setVisibility(View.GONE);
            iv_editor.setImageResource(R.drawable.browse_pre_editor_selector);
            tv_editor.setText(R.string.choose_picture);

        } else if (!isFromCamera && !mIsFromMKCamera) {// gallery
            iv_editor.setImageResource(R.drawable.browse_advance_editor_selector);
            tv_editor.setText(R.string.from_share_to_galler);

        } else {// camera
            iv_editor.setImageResource(R.drawable.browse_pre_editor_selector);
            tv_editor.setText(R.string.choose_picture);
        }

        iv_back.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        ibtn_delete.setOnClickListener(this);
        ll_editor.setOnClickListener(this);
        ibtn_share.setOnClickListener(this);

        // Ripple backgrounds need API 21; older devices keep the backgrounds from the layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            iv_back.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            iv_camera.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            ll_editor.setBackgroundResource(R.drawable.ripple_bg);
            ibtn_delete.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            ibtn_share.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        pager_img = (TouchViewPager) findViewById(R.id.pager_img);
        pager_img.setOnPageChangeListener(this);
        // KEY_IMG_LIST carries an index into the data server's album list, not a list; without the
        // extra the first album, index 0, is used.
        bucketIndex = getIntent().getIntExtra(KEY_IMG_LIST, 0);

        GalleryDataServer dataServer = GalleryDataServer.getInstance(this);
        List<GalleryUtil.BucketInfo> infoList = dataServer.getDataBuckets();
        // With no albums loaded yet, this activity registers for the refresh callback and the
        // pager is built in OnRefreshCompleted; otherwise it is built now.
        if (infoList == null || infoList.size() <= 0) {
            dataServer.addClientListener(this);
            dataServer.refreshData();
        } else {
            initViewPager();
        }

        // setLayoutDirection exists from API 17; the direction follows CommonUtil.isRtlLayout().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView()
                    .setLayoutDirection((CommonUtil.isRtlLayout()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * When getBucket returns null for bucketIndex nothing is set, so mImgList and adapter keep
     * their previous values, null on first setup.
     */
    private void initViewPager() {
        GalleryUtil.BucketInfo bucketInfo = GalleryDataServer.getInstance(this)
                .getBucket(bucketIndex);
        if (bucketInfo != null) {
            mImgList = bucketInfo.innerItem;
            // Without an "index" extra the pager opens on page 1, the second photo.
            mCurrIndex = getIntent().getIntExtra("index", 1);
            adapter = new ImgViewPagerAdapter(BrowseImgActivity.this,
                    mImgList);
            pager_img.setAdapter(adapter);
            pager_img.setCurrentItem(mCurrIndex);
            // Registering the dispatch listener makes pager touches reach dispatch(), which
            // toggles the buttons.
            pager_img.setDispatchListener(this);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Keeps the left page reported by the last scroll callback for onPageScrollStateChanged to
        // check.
        scrolledPosition = arg0;
        // The counter is 1-based: with mCurrIndex 0 in an album of 12 photos it reads "1/12";
        // mCurrIndex itself is updated in onPageSelected.
        mTvTopImgPosition.setText((mCurrIndex + 1) + "/"
                + mImgList.size());

    }

    @Override
    public void onPageSelected(int index) {
        mCurrIndex = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // States 1 and 0 are ViewPager's dragging and idle; a drag that ends in idle with no
        // settling step means the page did not move. If that happens at the first page or at the
        // last one (scrolledPosition 4 with 5 photos) the end-of-album toast is shown.
        if (preState == 1 && state == 0) {
            if (scrolledPosition == 0) {
                Toast.makeText(BrowseImgActivity.this, getResources().getString(R.string.browse_img_last), Toast.LENGTH_SHORT).show();
            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(BrowseImgActivity.this, getResources().getString(R.string.browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        preState = state;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.gallery.imgbrowse.BrowseImgActivity");
        super.onResume();
        // Each resume loads the share ad and logs two analytics events.
        ShareAds.loadAd(this);
        OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "browseImage_onresume");
        OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "gallery_item_imagebrowse_onresume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled here; anything else goes to the base class untouched.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data != null) {
            // Return types 1, 4 and 5 from any child screen are passed unchanged to this
            // activity's caller, and the activity finishes.
            int type = data.getIntExtra("shareActivityReturnType", 0);
            Intent intent;
            if (type == 1) {
                intent = new Intent();
                intent.putExtra("shareActivityReturnType", 1);
                setResult(RESULT_OK, intent);
                finish();
            } else if (type == 4) {
                intent = new Intent();
                intent.putExtra("shareActivityReturnType", 4);
                setResult(RESULT_OK, intent);
                finish();
            } else if (type == 5) {
                intent = new Intent();
                intent.putExtra("shareActivityReturnType", 5);
                setResult(RESULT_OK, intent);
                finish();
            }
            // Request codes match the exec calls: 0 from clickShare, 101 for the editor and 4097
            // for pre-edit, both from clickEditor.
            switch (requestCode) {
                case 0: // share
                    // "toback" carries an activity class name; when it names a class other than
                    // this one, it is passed up and this activity closes so the return chain
                    // continues toward that class.
                    if (data != null && data.hasExtra("toback")
                            && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case 101:// editor
                    if (data != null && data.hasExtra("toback")
                            && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    if (type == 5) {
                        intent = new Intent();
                        intent.putExtra("shareActivityReturnType", 5);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Otherwise the edited image Uri and its "shareImagePath" are handed back
                        // to the caller.
                        Uri imgUri = data.getData();
                        String outPath = data.getStringExtra("shareImagePath");
                        intent = new Intent();
                        intent.putExtra("shareImagePath", outPath);
                        intent.setData(imgUri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case 4097:// preedit
                    if (data != null && data.hasExtra("toback")
                            && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    // Return type 2 from pre-edit is passed up, the same value goToCamera sends.
                    if (type == 2) {
                        intent = new Intent();
                        intent.putExtra("shareActivityReturnType", 2);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored whenever ClickUtil.isClickable() returns false.
        if (!ClickUtil.isClickable()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_camera) {
            goToCamera();
        } else if (id == R.id.ibtn_delete) {
            deleteImg();
        } else if (id == R.id.ibtn_editor) {
            clickEditor();
        } else if (id == R.id.ibtn_share) {
            clickShare();
        }
    }

    private void clickShare() {
        // Runs only when mImgList is non-null and mCurrIndex is a valid index into it.
        if (mCurrIndex >= 0 && (mImgList == null || mCurrIndex < mImgList.size()) && mImgList != null) {
            File file = new File(mImgList.get(mCurrIndex)._data);
            // A photo whose file is gone shows the load-failed toast and is not shared.
            if (!file.exists()) {
                Toast.makeText(this, getResources().getString(R.string.edt_tst_load_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "browseImage_share_click");
            Uri imgUri = Uri.fromFile(file);
            if (imgUri == null)
                return;
            // Request code 0 sends the share screen's result to case 0 of onActivityResult.
            Router.getInstance().build("share").setData(imgUri)
                    .putExtra("shareImagePath", mImgList.get(mCurrIndex)._data)
                    .putExtra("shareActivityCallFromBrowseimage", 5)
                    .exec(this, 0);
        }
    }

    /**
     * Sends shareActivityReturnType 2 to the caller and closes this screen.
     */
    private void goToCamera() {
        Intent intent = new Intent();
        intent.putExtra("shareActivityReturnType", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deleteImg() {
        OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "browseImage_delete_click");

        deleteDialog = NoticeDialog.showGallerAlterDialog(this,
                getResources().getString(R.string.dialog_delete_alter_main_text2),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Deletes only when the list is non-empty, mCurrIndex is in range and the
                        // photo has a path.
                        if (mImgList != null && mImgList.size() > 0 && (mCurrIndex >= 0 && mCurrIndex < mImgList.size())) {

                            if (!TextUtils.isEmpty(mImgList.get(mCurrIndex)._data)) {

                                String delPath = mImgList.get(mCurrIndex)._data;
                                String addPath = null;

                                // Besides the deleted path, the adapter also drops the path of the
                                // photo that moves into its place, read before removal so indices
                                // refer to the old list. With 5 photos: deleting index 3 (size-2)
                                // takes index 4, deleting index 1 takes index 2, and deleting
                                // index 4 takes none.
                                if (mCurrIndex == mImgList.size()-2) {
                                    if (mImgList.size()-1>=0) {
                                        addPath = mImgList.get(mImgList.size()-1)._data;
                                    }
                                } else {
                                    if (mCurrIndex + 1 < mImgList.size()) {
                                        addPath = mImgList.get(mCurrIndex + 1)._data;
                                    }
                                }
                                // mImgList is the innerItem list taken from the bucket in
                                // initViewPager, so this removal acts on that list.
                                mImgList.remove(mCurrIndex);
                                if (addPath != null) {
                                    adapter.remove(addPath);
                                    adapter.notifyDataSetChanged();
                                }
                                adapter.remove(delPath);
                                adapter.notifyDataSetChanged();
                                // Keeps the index in range: deleting index 4 of 5 leaves 4 photos
                                // and index 3; when the last photo goes the index becomes -1 and
                                // the activity finishes below.
                                mCurrIndex = Math.min(mCurrIndex,
                                        mImgList.size() - 1);
                                pager_img.setCurrentItem(mCurrIndex);
                                if (mImgList.size() == 0) {
                                    finish();
                                }
                                String[] arr = new String[]{delPath};
                                // The file is removed from storage only after the pager is
                                // updated; the DeleteImageEvent flagged as coming from this screen
                                // tells subscribers a photo was deleted.
                                StorageUtil.deleteImage(BrowseImgActivity.this, arr);

                                DeleteImageEvent deleteImageEvent = new DeleteImageEvent();
                                deleteImageEvent.setBrowseActDeleteImg(true);
                                EventBus.getDefault().post(deleteImageEvent);
                                if (deleteDialog != null)
                                    deleteDialog.dismiss();
                            }
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (deleteDialog != null)
                            deleteDialog.dismiss();
                    }
                });
        // The confirm listener does all of the work; cancel only closes the dialog.
        deleteDialog.show();
    }

    private void clickEditor() {
        OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "browseImage_edit_click");
        // Same range guard as clickShare.
        if (mCurrIndex >= 0 && (mImgList == null || mCurrIndex < mImgList.size()) && mImgList != null) {
            Uri imgUri = Uri.fromFile(new File(mImgList.get(mCurrIndex)._data));
            // Picker and sticker entries post the current photo as a single-selection PhotoEvent
            // and close instead of opening an editor.
            if (isPhotoEvent || mIsFromMKCamera || mIsGoToSticker) {
                EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, mImgList.get(mCurrIndex)));
                finish();
            } else {
                if (isFromCamera) {// 从相机进来
                    // Camera entries open pre-edit with request code 4097 and gallery entries open
                    // the editor with 101; both results come back to onActivityResult.
                    Router.getInstance().build("preedit")
                            .setData(imgUri)
                            .putExtra("isFromCamera", isFromCamera)
                            .putExtra("shareActivityCallFromGallery", 4)
                            .exec(this, 4097);

                } else {//从相册进来
                    Router.getInstance().build("editor").setData(imgUri)
                            .putExtra("shareActivityCallFromBrowse", 4)
                            .exec(this, 101);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void dispatch(boolean onTouch) {
        // While the pager reports a touch every button is disabled, so a tap during a swipe does
        // not reach them; they are enabled again when the touch ends.
        if (onTouch) {
            Log.e("tp", "viewpager onTouch");
            iv_back.setEnabled(false);
            iv_camera.setEnabled(false);
            ibtn_delete.setEnabled(false);
            ibtn_share.setEnabled(false);
            ll_editor.setEnabled(false);
            iv_editor.setEnabled(false);
        } else {
            Log.e("tp", "viewpager not onTouch");
            iv_back.setEnabled(true);
            iv_camera.setEnabled(true);
            ibtn_delete.setEnabled(true);
            ibtn_share.setEnabled(true);
            ll_editor.setEnabled(true);
            iv_editor.setEnabled(true);
        }
    }

    @Override
    public void OnRefreshCompleted(GalleryDataServer self) {
        // Fires after the refresh started in initControls, when albums are available to build the
        // pager from.
        initViewPager();
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.EXTERNAL_STORAGE_REQ_CODE:
                // Only grantResults[0] is checked; a grant resumes the setup that onCreate
                // skipped.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initControls();
                } else {
                    // If the rationale can still be shown, the user denied once and is asked again
                    // in-app; otherwise the request can no longer be shown, so the dialog points
                    // to system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //用户拒绝权限
                        showAskDialog(FLAG_REQ_PERMISSION_STORE);
                    } else {
                        //用户拒绝权限，并勾选不再提醒
                        showAskDialog(FLAG_REQ_SETTING_STORE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 询问用户是否要打开摄像头权限或存储权限
     */
    private void showAskDialog(final int type){
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, null, null, null);
        dialog.setCancelable(false);
        TextView textView = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirm = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancel = dialog.findViewById(R.id.alter_dialog_cancel);
        dialog.setCancelable(false);
        if(type==FLAG_REQ_PERMISSION_STORE){
            //提示申请存储权限
            textView.setText(getString(R.string.request_storage_show_tips));
            cancel.setVisibility(View.GONE);
        }else if(type==FLAG_REQ_PERMISSION_CAMERA){
            //提示申请摄像头权限
            textView.setText(R.string.request_camera_show_tips);
            cancel.setVisibility(View.GONE);
        }else if (type==FLAG_REQ_SETTING_CAMERA){
            //跳转进设置界面
            textView.setText(R.string.request_setting_camera_permission);
            confirm.setText(getString(R.string.setting));
        }else if (type==FLAG_REQ_SETTING_STORE){
            //跳转进设置界面
            textView.setText(R.string.request_setting_storage_permission);
            confirm.setText(getString(R.string.setting));
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==FLAG_REQ_PERMISSION_CAMERA){
                    //申请摄像头权限
                    PermissionUtil.requestCameraPermission(BrowseImgActivity.this);

                }else if (type==FLAG_REQ_PERMISSION_STORE){
                    //申请存储权限
                    PermissionUtil.requestExternalStoragePermission(BrowseImgActivity.this);
                }else if (type==FLAG_REQ_SETTING_STORE||type==FLAG_REQ_SETTING_CAMERA){
                    //跳转进设置界面
                    getAppDetailSettingIntent(BrowseImgActivity.this);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BrowseImgActivity.this.finish();
            }
        });
    }

    /**
     * 跳转进设置界面
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.gallery.imgbrowse.BrowseImgActivity");
        super.onStart();
    }


}
