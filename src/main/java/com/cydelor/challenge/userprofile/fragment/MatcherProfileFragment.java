/*
 * setMatcherInfo stores the user and fills mHeadImages, first with the user's single head image
 * and then with the full list when the server answers for the same uid. show and onBackClick add
 * and remove the fragment through the given FragmentManager, while mShowing tracks whether it is
 * on screen. onCreateView draws the current image. Each photo tap moves mHeadImageIndex on and
 * reports the new picture to OnHeadImageChangeListener.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Another user's profile laid over a screen (the vote cards or a chat): photo, name and
 * description. A tap on the photo steps through the user's head images; back closes it.
 */
public class MatcherProfileFragment extends Fragment {

    public interface OnHeadImageChangeListener {
        void onHeadImageSelected(String uid, String pic);
    }

    /**
     * Must be set before show; without it show does nothing.
     */
    protected FragmentManager mFragmentManager;
    protected MatchUser mMatchUser;
    protected OnHeadImageChangeListener mOnHeadImageChangeListener;
    /**
     * Filled by setMatcherInfo and read together with mHeadImageIndex by showHeadImage.
     */
    private final List<String> mHeadImages = new ArrayList<>();
    private int mHeadImageIndex;
    private ImageView mHeadImage;
    /**
     * Set in show and cleared in onBackClick before the transaction completes, so repeated calls
     * are turned away at once.
     */
    private boolean mShowing = false;

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setOnHeadImageChangeListener(OnHeadImageChangeListener listener) {
        mOnHeadImageChangeListener = listener;
    }

    /** The user to show; the list of their head images is asked for at once. */
    public void setMatcherInfo(Context context, MatchUser matchUser) {
        mMatchUser = matchUser;
        // Starts over for the new user, so no images or position from the previous user remain.
        mHeadImages.clear();
        mHeadImageIndex = 0;
        // The single known image is shown first, so the profile has a picture before the list
        // arrives.
        if (matchUser.getHeadImageUrl() != null && matchUser.getHeadImageUrl().length() > 0) {
            mHeadImages.add(matchUser.getHeadImageUrl());
        }
        final String uid = matchUser.uid;
        UserProfileManager.getHeadImgList(uid, new UserProfileManager.OnImageCallback() {
            @Override
            public void onSucceed(List<String> list) {
                // The uid captured above is compared with the current user, so a late answer for
                // an earlier user doesn't replace this user's images; an empty or null list keeps
                // what is there.
                if (mMatchUser != null && uid.equals(mMatchUser.uid) && list != null && !list.isEmpty()) {
                    mHeadImages.clear();
                    mHeadImages.addAll(list);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** Lays the profile over the view with this id. */
    public void show(int containerId) {
        // Needs a FragmentManager and a user, and a second show while open is ignored.
        if (mFragmentManager == null || mMatchUser == null || mShowing) {
            return;
        }
        mShowing = true;
        // commitAllowingStateLoss lets the change go through even after the host has saved its
        // state, where commit would throw.
        mFragmentManager.beginTransaction().replace(containerId, this).commitAllowingStateLoss();
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Closes the profile; false when it was not shown. */
    public boolean onBackClick() {
        if (!mShowing) {
            return false;
        }
        mShowing = false;
        // mShowing is cleared even without a FragmentManager, and the method still answers true.
        if (mFragmentManager != null) {
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_matcher_profile, container, false);
        mHeadImage = (ImageView) root.findViewById(R.id.iv_head_image);
        ((TextView) root.findViewById(R.id.tv_name)).setText(mMatchUser.userName);
        ((TextView) root.findViewById(R.id.tv_description)).setText(mMatchUser.description);
        root.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one image or none there is nothing to step to, and the listener is not
                // told.
                if (mHeadImages.size() > 1) {
                    // Wraps round: with 3 images the index goes 0, 1, 2, 0.
                    mHeadImageIndex = (mHeadImageIndex + 1) % mHeadImages.size();
                    showHeadImage();
                    if (mOnHeadImageChangeListener != null) {
                        mOnHeadImageChangeListener.onHeadImageSelected(mMatchUser.uid, mHeadImages.get(mHeadImageIndex));
                    }
                }
            }
        });
        showHeadImage();
        return root;
    }

    private void showHeadImage() {
        // The placeholder shows while loading and stays when the list is empty or the load fails.
        mHeadImage.setImageResource(R.drawable.placehold_image_720);
        if (mHeadImages.isEmpty()) {
            return;
        }
        final String url = mHeadImages.get(mHeadImageIndex);
        // The tag records which URL the view is waiting for. A load that finishes after another
        // tap finds a different tag and is dropped, so an older picture can't replace a newer one.
        mHeadImage.setTag(url);
        GlideUtil.getInstance(getContext()).setImageUrl(url).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap resource, String imageUrl) {
                if (mHeadImage != null && url.equals(mHeadImage.getTag())) {
                    mHeadImage.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        }).download();
    }
}
