/*
 * Inflates view_user_profile into itself and draws a UserInfo in two steps. refreshUserInfo only
 * stores the info, and refreshViews, or one of the refresh methods alone, copies it into the
 * views. The head image is either a remote URL loaded through GlideUtil or a local file decoded
 * here. The gallery row is rebuilt from scratch on every call.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;

import java.util.List;

/**
 * One's own profile as the profile screen shows it: head image (or, without one, the field that
 * asks for it), name, gender, description, how often one was liked and the contest photos.
 */
public class UserProfileView extends FrameLayout {

    /**
     * Width and height bounds for decoding a local head image file.
     */
    private static final int PREVIEW_SIZE = 360;

    /** Shown when the profile has no head image; a tap on it adds one. */
    public RelativeLayout mRLDefaultHeadImage;
    private final ImageView mHeadImage;
    private final TextView mName;
    private final TextView mGender;
    private final TextView mDescription;
    private final TextView mLikedNum;
    private final LinearLayout mGallery;
    /**
     * Null until refreshUserInfo runs; every refresh method checks it first.
     */
    private UserInfo mUserInfo;

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_user_profile, this, true);
        mRLDefaultHeadImage = (RelativeLayout) findViewById(R.id.rl_default_head_image);
        mHeadImage = (ImageView) findViewById(R.id.iv_head_image);
        mName = (TextView) findViewById(R.id.tv_name);
        mGender = (TextView) findViewById(R.id.tv_gender);
        mDescription = (TextView) findViewById(R.id.tv_description);
        mLikedNum = (TextView) findViewById(R.id.tv_liked_num);
        mGallery = (LinearLayout) findViewById(R.id.ll_gallery);
    }

    /**
     * Only stores the info; nothing is redrawn until a refresh method runs.
     */
    public void refreshUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void refreshViews() {
        refreshHeadImageView();
        refreshUserInfoViews();
        refreshGalleryView();
    }

    public void refreshUserInfoViews() {
        // Without a stored profile the text views keep whatever they showed.
        if (mUserInfo == null) {
            return;
        }
        mName.setText(mUserInfo.userName);
        // 1 shows male, 2 shows female, and anything else shows the unset text.
        mGender.setText(mUserInfo.gender == 1 ? R.string.text_male
                : mUserInfo.gender == 2 ? R.string.text_female : R.string.text_gender_unset);
        mDescription.setText(mUserInfo.description);
        // beLikedNum is filled into the text_liked_num format string.
        mLikedNum.setText(getResources().getString(R.string.text_liked_num, mUserInfo.beLikedNum));
    }

    private void refreshHeadImageView() {
        String path = mUserInfo == null ? null : mUserInfo.getHeadImageUrl(0);
        // A missing profile or an empty first entry shows the add-head-image field in place of the
        // image.
        if (TextUtils.isEmpty(path)) {
            mRLDefaultHeadImage.setVisibility(VISIBLE);
            mHeadImage.setVisibility(GONE);
            return;
        }
        mRLDefaultHeadImage.setVisibility(GONE);
        mHeadImage.setVisibility(VISIBLE);
        // The placeholder is set first, so a failed load or a null decode leaves it rather than
        // the previous picture.
        mHeadImage.setImageResource(R.drawable.placehold_image_720);
        // Anything starting with http in any case, https included, is loaded remotely; every other
        // path is read as a file.
        if (path.toLowerCase().startsWith("http")) {
            loadInto(path, mHeadImage);
        } else {
            Bitmap bitmap = BitmapUtils.decodeBitmap(path, PREVIEW_SIZE, PREVIEW_SIZE);
            if (bitmap != null) {
                mHeadImage.setImageBitmap(bitmap);
            }
        }
    }

    public void refreshGalleryView() {
        // Cleared first, so calling this again doesn't add the images a second time.
        mGallery.removeAllViews();
        List<String> gallery = mUserInfo == null ? null : mUserInfo.getGalleryList();
        if (gallery == null) {
            return;
        }
        // Each tile is 80dp square, converted to pixels for the layout params.
        int size = UIUtils.dp2px(getContext(), 80);
        for (String url : gallery) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.placehold_image_720);
            mGallery.addView(image, new LinearLayout.LayoutParams(size, size));
            loadInto(url, image);
        }
    }

    /**
     * Sets the bitmap into the given view when GlideUtil delivers it; a failure leaves the
     * placeholder set before the call.
     */
    private void loadInto(final String url, final ImageView view) {
        GlideUtil.getInstance(getContext()).setImageUrl(url).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap resource, String imageUrl) {
                view.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed() {
            }
        }).download();
    }
}
