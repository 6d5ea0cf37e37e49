/*
 * Edits a clone of the signed-in account taken in isInfoValid, so nothing reaches UserManager
 * until the server answers. initData2 wires the rows to DialogUtil's name and gender dialogs.
 * Their OnEditCallback answers write into the clone and redraw through showUserInfo, and a picked
 * photo reaches the clone the same way through onActivityResult. save sends the clone through
 * UserProfileManager.updateUserInfo; on success it stores the server's account and finishes with
 * RESULT_OK.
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
 * Edits one's own profile: head image (a picked photo), name and gender on a copy of the account;
 * save sends the changes to the server, stores the account and ends with RESULT_OK. Started with
 * "add_first_cover", it asks for the head image photo at once.
 */
public class ProfileEditActivity extends BaseActivity implements DialogUtil.OnEditCallback {

    /**
     * The only request started here; onActivityResult acts on no other code and just hands it to
     * the superclass.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 1;
    /**
     * Width and height bounds for decoding the local head image preview.
     */
    private static final int PREVIEW_SIZE = 360;

    /**
     * Working clone of the account; edits go here, and the stored account stays untouched until a
     * save succeeds.
     */
    private UserInfo mUserInfo;
    private ImageView mHeadImage;
    private TextView mName;
    private TextView mGender;

    @Override
    protected boolean isInfoValid() {
        // Answers false when no account is stored. Otherwise it keeps a clone, so leaving the
        // screen without saving discards every edit.
        UserInfo account = UserManager.getInstance().getMyAccount();
        if (account == null) {
            return false;
        }
        mUserInfo = account.clone();
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_profile_edit);
    }

    @Override
    protected void initData2() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without saving and without setting a result code.
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.profile_edit_title);
        mHeadImage = (ImageView) findViewById(R.id.iv_head_image);
        mName = (TextView) findViewById(R.id.tv_name);
        mGender = (TextView) findViewById(R.id.tv_gender);
        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadImageEdit();
            }
        });
        findViewById(R.id.ll_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the clone's current name and reports back to this
                // activity through onNameEdited.
                DialogUtil.getNameEditDialog(ProfileEditActivity.this, mUserInfo.userName, ProfileEditActivity.this).show();
            }
        });
        findViewById(R.id.ll_gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen gender comes back through onGenderEdited.
                DialogUtil.getGenderEditDialog(ProfileEditActivity.this, ProfileEditActivity.this).show();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        showUserInfo();
        // Callers pass add_first_cover to open the photo picker right after the screen is first
        // drawn.
        if (getIntent().getBooleanExtra("add_first_cover", false)) {
            onHeadImageEdit();
        }
    }

    private void showUserInfo() {
        mName.setText(mUserInfo.userName);
        // 1 shows male, 2 shows female, and any other value, such as 0, shows the unset text.
        mGender.setText(mUserInfo.gender == 1 ? R.string.text_male
                : mUserInfo.gender == 2 ? R.string.text_female : R.string.text_gender_unset);
        String path = mUserInfo.getHeadImageUrl(0);
        // Only a non-empty path that does not start with http (any case) is decoded from disk; a
        // remote URL always shows the placeholder here.
        Bitmap bitmap = !TextUtils.isEmpty(path) && !path.toLowerCase().startsWith("http")
                ? BitmapUtils.decodeBitmap(path, PREVIEW_SIZE, PREVIEW_SIZE) : null;
        if (bitmap != null) {
            mHeadImage.setImageBitmap(bitmap);
        } else {
            mHeadImage.setImageResource(R.drawable.placehold_image_720);
        }
    }

    private void save() {
        final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
        loadingDialog.show();
        // Sends the clone, not the stored account; each of the three answers closes the loading
        // dialog first.
        UserProfileManager.updateUserInfo(mUserInfo, new UserInfoEditServer.OnUserInfoServerListener() {
            @Override
            public void onUserInfoUpdateSuccess(UserInfo userInfo) {
                DialogUtil.close(loadingDialog);
                UserManager.getInstance().updateMyAccount(userInfo);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onUserInfoUpdateFailure(UserInfo userInfo, UserInfoResponse response) {
                DialogUtil.close(loadingDialog);
                // A failure may still carry an account, which is stored; the screen stays open
                // with the edits so save can be tried again.
                if (userInfo != null) {
                    UserManager.getInstance().updateMyAccount(userInfo);
                }
                ToastUtils.showShortToast(ProfileEditActivity.this, R.string.dialog_edit_error_msg);
            }

            @Override
            public void onCancel() {
                // Cancel closes the screen without RESULT_OK, unlike success.
                DialogUtil.close(loadingDialog);
                finish();
            }
        });
    }

    /**
     * Nothing to undo, because the clone only changes after a dialog reports a value.
     */
    @Override
    public void onEditCancel() {
    }

    @Override
    public void onNameEdited(String name) {
        mUserInfo.userName = name;
        showUserInfo();
    }

    @Override
    public void onDescriptionEdited(String description) {
        // Kept on the clone and sent with save, although no row on this screen shows it.
        mUserInfo.description = description;
    }

    @Override
    public void onGenderEdited(int gender) {
        mUserInfo.gender = gender;
        showUserInfo();
    }

    @Override
    public void onHeadImageEdit() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    @Override
    public void onHeadImageDelete() {
        // Drops the first head image from the clone, then redraws the preview from whatever is
        // first now.
        mUserInfo.removeHeadImage(0);
        showUserInfo();
    }

    @Override
    public void onIllegalPicReport() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            String path = FileUtils.getPath(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                // Same rule as the head image step: replace entry 0 of a non-empty list, or else
                // append so the path becomes entry 0.
                if (mUserInfo.getHeadImageList() != null && !mUserInfo.getHeadImageList().isEmpty()) {
                    mUserInfo.getHeadImageList().set(0, path);
                } else {
                    mUserInfo.addHeadImage(path);
                }
                showUserInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
