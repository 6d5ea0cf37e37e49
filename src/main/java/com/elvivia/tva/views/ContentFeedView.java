/*
 * Shows a paged feed of video fragments, one per VideoData, resuming the fragment on the selected
 * page and pausing the one left. The constructor finds the pager in the given view and builds the
 * adapter; setVideoData fills and attaches it, and the page listener then tracks the current
 * position.
 */
package com.elvivia.tva.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.tva.R;
import com.elvivia.tva.adapters.ContentFeedPagerAdapter;
import com.elvivia.tva.fragments.VideoFragment;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.vast.VideoData;

import java.util.List;

public class ContentFeedView implements ViewPager.OnPageChangeListener {
    public static final String TAG = ContentFeedView.class.getSimpleName();
    /**
     * Index of the page last selected, which the next selection pauses.
     */
    private int currentPosition = 0;

    private ContentFeedPagerAdapter contentFeedAdapter;
    private ViewPager viewPagerContentFeed;
    private ViewGroup.LayoutParams mLayoutParams;
    private Context context;
    private PreferenceManager preferenceManager;

    /**
     * Any exception here is only printed, and a view without the pager id leaves it null, in which
     * case setVideoData does nothing.
     */
    public ContentFeedView(AppCompatActivity mActivity, Context mContext, View view, ViewGroup.LayoutParams mLayoutParams) {
        try {
            this.context = mContext;
            this.mLayoutParams = mLayoutParams;
            viewPagerContentFeed = (ViewPager) view.findViewById(R.id.viewpager_content_feed);
            if (viewPagerContentFeed != null) {
                viewPagerContentFeed.setClipToPadding(false);
                // The margin is in pixels; with clipToPadding off, neighbouring pages can show
                // inside the pager's padding.
                viewPagerContentFeed.setPageMargin(20);

                if (mActivity instanceof FragmentActivity) {
                    contentFeedAdapter = new ContentFeedPagerAdapter(mActivity.getSupportFragmentManager());
                } else if (mActivity instanceof AppCompatActivity) {
                    contentFeedAdapter = new ContentFeedPagerAdapter(mActivity.getSupportFragmentManager());
                } else {
                    Log.i(TAG, "Need FragmentActivity or AppCompatActivity Context");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setVideoData(List<VideoData> videoDataList) {
        if (videoDataList != null && videoDataList.size() > 0 && viewPagerContentFeed != null) {
            int fragmentIndex = 0;
            for (VideoData videoData : videoDataList) {
                // Each fragment gets its list index and the label fragment0, fragment1 and so on,
                // matching its pager position.
                contentFeedAdapter.addFragment(VideoFragment.newInstance(context, videoData, fragmentIndex), String.valueOf("fragment" + fragmentIndex));
                fragmentIndex++;
            }
            viewPagerContentFeed.setAdapter(contentFeedAdapter);
            contentFeedAdapter.notifyDataSetChanged();
            viewPagerContentFeed.addOnPageChangeListener(this);
            viewPagerContentFeed.setCurrentItem(0);
            // Keeps two pages on each side of the current one alive while swiping.
            viewPagerContentFeed.setOffscreenPageLimit(2);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resumes the new page's fragment, then pauses the previous one and records the new index;
     * items are cast to VideoFragment, so the adapter must hold only those.
     */
    @Override
    public void onPageSelected(int position) {
        ((VideoFragment) contentFeedAdapter.getItem(position)).onResumeFragment();
        ((VideoFragment) contentFeedAdapter.getItem(currentPosition)).onPauseFragment();
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
