/*
 * Runs the head image step on the shared profile copy held by UserProfileEditHistory. initData2
 * wires the back, pick and continue buttons and draws the current first head image. A picked photo
 * comes back through onActivityResult into setHeadImage, and continue sends the whole copy through
 * UserProfileManager.updateUserInfo. showHeadImage runs after every change, so the preview and the
 * enabled state of continue always follow the shared state. On success the account and the copy
 * are refreshed before the activity finishes with RESULT_OK, so a later step starts from what the
 * server returned.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.challenge.server.response.UserInfoResponse;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.login.UserInfo;

/**
 * The head image step of completing a profile: the user picks a photo, which becomes the first
 * head image of the profile being edited (UserProfileEditHistory); continue uploads it with the
 * rest of the profile and ends the step with RESULT_OK.
 */
public class HeadImageEditActivity extends BaseActivity {

    /**
     * Pairs the pick intent with its result in onActivityResult; results with other request codes
     * are only passed on to the superclass.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 1;
    /**
     * Width and height bounds handed to BitmapUtils.decodeBitmap for the preview.
     */
    private static final int PREVIEW_SIZE = 720;

    private ImageView mHeadImage;
    private TextView mContinue;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_head_image_edit);
    }

    @Override
    protected void initData2() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.head_image_edit_title);
        mHeadImage = (ImageView) findViewById(R.id.iv_head_image);
        mContinue = (TextView) findViewById(R.id.tv_continue);
        // The image itself and the separate pick text share one listener, so both open the same
        // picker.
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        };
        mHeadImage.setOnClickListener(pick);
        findViewById(R.id.tv_pick_photo).setOnClickListener(pick);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClick();
            }
        });
        // Draws whatever the shared copy already holds, so coming back to this step shows an
        // earlier pick and sets continue's enabled state before any tap.
        showHeadImage();
    }

    /**
     * Asks any app that handles ACTION_PICK for an image; the chosen content Uri arrives in
     * onActivityResult.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    /** The picked photo replaces the first head image (and no longer counts as refused). */
    void setHeadImage(String path) {
        UserInfo editUserInfo = UserProfileEditHistory.getInstance().getEditUserInfo();
        // Index 0 is the head image the rest of the screen reads. A non-empty list has its first
        // entry overwritten in place and the other entries keep their positions. A null or empty
        // list gets the path appended, so it becomes entry 0.
        if (editUserInfo.getHeadImageList() != null && !editUserInfo.getHeadImageList().isEmpty()) {
            editUserInfo.getHeadImageList().set(0, path);
        } else {
            editUserInfo.addHeadImage(path);
        }
        // The server has not judged a freshly picked photo, so the refused flag is cleared;
        // otherwise showHeadImage would keep continue disabled.
        UserProfileEditHistory.getInstance().setHeadImageIllegal(false);
        showHeadImage();
    }

    private void showHeadImage() {
        String path = UserProfileEditHistory.getInstance().getEditUserInfo().getHeadImageUrl(0);
        boolean local = !TextUtils.isEmpty(path) && !path.toLowerCase().startsWith("http");
        Bitmap bitmap = local ? BitmapUtils.decodeBitmap(path, PREVIEW_SIZE, PREVIEW_SIZE) : null;
        if (bitmap != null) {
            mHeadImage.setImageBitmap(bitmap);
        } else {
            // Also reached when decoding a local file yields null.
            mHeadImage.setImageResource(R.drawable.placehold_image_720);
        }
        // Continue is enabled only when a head image is present and it has not been refused.
        boolean ready = UserProfileEditHistory.getInstance().isHeadImageValid()
                && !UserProfileEditHistory.getInstance().isHeadImageIllegal();
        mContinue.setEnabled(ready);
    }

    private void onContinueClick() {
        // Without a head image nothing is sent, even if the click arrives.
        if (!UserProfileEditHistory.getInstance().isHeadImageValid()) {
            return;
        }
        // Clickable is turned off so repeated taps can't start a second update while one is
        // running; every callback below turns it back on.
        mContinue.setClickable(false);
        final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
        loadingDialog.show();
        UserProfileManager.updateUserInfo(UserProfileEditHistory.getInstance().getEditUserInfo(), new UserInfoEditServer.OnUserInfoServerListener() {
            @Override
            public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                mContinue.setClickable(true);
                DialogUtil.close(loadingDialog);
                // The server's account is stored first, so updateUserInfo below clones that new
                // account into the shared copy.
                UserManager.getInstance().updateMyAccount(userInfo);
                UserProfileEditHistory.getInstance().updateUserInfo();
                setResult(RESULT_OK);
                finishWithoutAnim();
            }

            @Override
            public void onUserInfoUpdateFailure(UserInfo userInfo, UserInfoResponse response) {
                mContinue.setClickable(true);
                // A failure may still carry an account, which is stored when present; the screen
                // stays open for another try.
                if (userInfo != null) {
                    UserManager.getInstance().updateMyAccount(userInfo);
                }
                DialogUtil.close(loadingDialog);
                ToastUtils.showShortToast(HeadImageEditActivity.this, R.string.dialog_edit_error_msg);
            }

            @Override
            public void onCancel() {
                // nothing changed: the head image is already the account's
                mContinue.setClickable(true);
                DialogUtil.close(loadingDialog);
                // The caller gets RESULT_OK as on success, but the shared copy is not re-cloned.
                setResult(RESULT_OK);
                finishWithoutAnim();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed pick with data is handled; a cancelled picker leaves the current image
        // as it is.
        if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = FileUtils.getPath(this, data.getData());
            // FileUtils.getPath turns the content Uri into a file path; an empty answer is
            // ignored, so no empty path is stored.
            if (!TextUtils.isEmpty(path)) {
                setHeadImage(path);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
