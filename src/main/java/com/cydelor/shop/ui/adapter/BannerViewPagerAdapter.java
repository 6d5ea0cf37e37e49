/*
 * Supplies a pager with a fixed list of pre-built views and returns each view itself as the key
 * for its page. Pages are added to and removed from the container directly. An optional listener
 * is told the index of each page as it is attached or detached.
 */
package com.cydelor.shop.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    private List<View> mViews;
    private static String TAG = BannerViewPagerAdapter.class.getSimpleName();
    private onItemStatusListener mListener = null;

    public BannerViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.v(TAG, "instantiateItem" + position);
        // Wraps the position into the list; since getCount equals the list size, this is normally
        // the position itself.
        int pos = position % mViews.size();
        container.addView(mViews.get(pos), 0);
        if (null != mListener) {
            mListener.onInstanceItem(pos);
        }
        return mViews.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.v(TAG, "destroyItem" + position);
        int pos = position % mViews.size();
        container.removeView(mViews.get(pos));
        if (null != mListener) {
            mListener.onDestoryItem(pos);
        }
    }


    public void setOnItemStatusListener(onItemStatusListener listener){
        this.mListener = listener;
    }

    public interface onItemStatusListener{
        void onInstanceItem(int position);

        void onDestoryItem(int position);
    }
}
