/*
 * Runs a four-page swipe tutorial inside a boot view supplied by the caller. The view holds a
 * ViewPager of inflated pages, a row of four page-indicator images and three VoteView demos fed
 * with sample bitmaps. The constructor makes the view visible, sets the indicators, makes sure the
 * sample bitmaps exist, builds the pages and wires up the adapter and page listener. The four
 * sample bitmaps are static, so all instances share them. initBitmap(Context) can preload them on
 * a worker thread, and destroyBitmap releases them. Tapping the last page's try button hides the
 * boot view, notifies the Callback and destroys the VoteViews.
 */
package com.melmemex.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;

import java.util.ArrayList;
import java.util.List;

public class BootAnimation {
    private final String TAG = "BootAnimation";
    private final Context mContext;
    /**
     * Shared sample images: A goes to the second page and B to the third and fourth. Each blur
     * variant is passed alongside its image to VoteView.setBitmap.
     */
    private static Bitmap mBitmapA;
    private static Bitmap mBitmapB;
    private static Bitmap mBitmapBlurA;
    private static Bitmap mBitmapBlurB;
    private List<View> mViewList = new ArrayList<>();
    private ViewPager mViewPager;
    private Callback mCallback;
    /**
     * Four page indicators, one per page; onPointChange assumes exactly four.
     */
    private ImageView mImageView[] = new ImageView[4];
    /**
     * One VoteView for each of pages B, C and D; page A has none.
     */
    private VoteView mVoteView[] = new VoteView[3];
    /**
     * Assigned in getPageD, so it is set only once the constructor has built the last page.
     */
    private TextView mTry;

    public BootAnimation(Context context, View boot, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
        boot.setVisibility(View.VISIBLE);
        initPoint(boot);
        // Must run before the page builders, which hand these bitmaps to VoteView. It reloads any
        // bitmap that is missing or recycled.
        initBitmap();
        mViewPager = (ViewPager) boot.findViewById(R.id.viewpager_boot_animation);
        mViewList.add(getPageA());
        mViewList.add(getPageB());
        mViewList.add(getPageC());
        // List order is page order, so index 3 is the last page, which onPageSelected checks for.
        mViewList.add(getPageD(boot));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page View itself is the key object that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                // All four views stay in mViewList, so the pager only attaches and detaches them
                // and never inflates them again.
                container.addView(mViewList.get(pos));
                return mViewList.get(pos);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPointChange(position);
                // Shakes the try button each time the last page is selected.
                if (position == 3) {
                    mTry.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.shake));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private View getPageA() {
        return LayoutInflater.from(mContext).inflate(R.layout.vote_boot_animation_vp_item1, null);
    }

    private View getPageB() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_boot_animation_vp_item2, null);
        mVoteView[0] = (VoteView) view.findViewById(R.id.voteview);
        mVoteView[0].setClickable(false);
        mVoteView[0].setBitmap(mBitmapA, mBitmapBlurA);
        mVoteView[0].setBootAnimationMode(true);
        ImageView like = (ImageView) view.findViewById(R.id.like_heart);
        like.setImageBitmap(BitmapUtil.getLikeBootBitmap(mContext));
        return view;
    }

    private View getPageC() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_boot_animation_vp_item3, null);
        mVoteView[1] = (VoteView) view.findViewById(R.id.voteview);
        mVoteView[1].setClickable(false);
        mVoteView[1].setBitmap(mBitmapB, mBitmapBlurB);
        mVoteView[1].setBootAnimationMode(true);
        ImageView like = (ImageView) view.findViewById(R.id.unlike_heart);
        like.setImageBitmap(BitmapUtil.getUnLikeBootBitmap(mContext));
        return view;
    }

    private View getPageD(final View boot) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_boot_animation_vp_item4, null);
        mVoteView[2] = (VoteView) view.findViewById(R.id.voteview);
        mVoteView[2].setClickable(false);
        // Reuses the B pair of bitmaps, the same as page C.
        mVoteView[2].setBitmap(mBitmapB, mBitmapBlurB);
        mVoteView[2].setBootAnimationMode(true);
        mTry = (TextView) view.findViewById(R.id.tv_try);
        mTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: hide the boot view, notify the caller if one was given, then destroy the
                // three demo VoteViews.
                boot.setVisibility(View.INVISIBLE);
                if (mCallback != null)
                    mCallback.finish();
                destroy();
            }
        });
        return view;
    }

    private void initPoint(View boot) {
        mImageView[0] = (ImageView) boot.findViewById(R.id.iv1);
        mImageView[1] = (ImageView) boot.findViewById(R.id.iv2);
        mImageView[2] = (ImageView) boot.findViewById(R.id.iv3);
        mImageView[3] = (ImageView) boot.findViewById(R.id.iv4);
        // Marks the first indicator as selected before any page change happens.
        onPointChange(0);
    }

    private void onPointChange(int pos) {
        // Exactly one indicator gets the selected background. A pos outside 0..3 leaves all four
        // unselected.
        for (int i = 0; i < 4; i++) {
            if (i == pos) {
                mImageView[i].setBackgroundResource(R.drawable.boot_animation_c_s);
            } else {
                mImageView[i].setBackgroundResource(R.drawable.boot_animation_c_c);
            }
        }
    }

    private void destroy() {
        // Expects all three VoteViews to exist; it is reached only from the try button, after the
        // constructor has built every page.
        for (int i = 0; i < mVoteView.length; i++) {
            mVoteView[i].destroy();
        }
    }

    /**
     * Preloads the shared bitmaps on VoteView's thread pool, but only when the vote animation
     * setting is on. An exception is printed, and any field assigned before it keeps its value.
     */
    public static void initBitmap(final Context context) {
        if (!AppConfig.getInstance().getVoteAnimationValue())
            return;
        VoteView.mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mBitmapA = BitmapUtil.getBitmap(context, R.drawable.model_a);
                    mBitmapBlurA = BitmapUtil.getBlurBitmap(context, R.drawable.model_a);
                    mBitmapB = BitmapUtil.getBitmap(context, R.drawable.model_b);
                    mBitmapBlurB = BitmapUtil.getBlurBitmap(context, R.drawable.model_b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads on the caller's thread only those bitmaps that are null or recycled, so a finished
     * preload is reused.
     */
    public void initBitmap() {
        if (mBitmapA == null || mBitmapA.isRecycled())
            mBitmapA = BitmapUtil.getBitmap(mContext, R.drawable.model_a);
        if (mBitmapBlurA == null || mBitmapBlurA.isRecycled())
            mBitmapBlurA = BitmapUtil.getBlurBitmap(mContext, R.drawable.model_a);
        if (mBitmapB == null || mBitmapB.isRecycled())
            mBitmapB = BitmapUtil.getBitmap(mContext, R.drawable.model_b);
        if (mBitmapBlurB == null || mBitmapBlurB.isRecycled())
            mBitmapBlurB = BitmapUtil.getBlurBitmap(mContext, R.drawable.model_b);
    }

    /**
     * Recycles the shared bitmaps but leaves the fields set; the recycled check in initBitmap()
     * makes the next instance decode them again.
     */
    public static void destroyBitmap() {
        if (mBitmapA != null && !mBitmapA.isRecycled()) {
            mBitmapA.recycle();
        }
        if (mBitmapBlurA != null && !mBitmapBlurA.isRecycled()) {
            mBitmapBlurA.recycle();
        }
        if (mBitmapB != null && !mBitmapB.isRecycled()) {
            mBitmapB.recycle();
        }
        if (mBitmapBlurB != null && !mBitmapBlurB.isRecycled()) {
            mBitmapBlurB.recycle();
        }
    }

    /**
     * Notified when the user taps the try button; it may be null.
     */
    public interface Callback {
        void finish();
    }
}
