/*
 * Serves a list of fragments to a ViewPager by position. The list is held as passed, not copied.
 */
package com.cydelor.shop.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the shop's categories: one fragment each.
 */
public class ResourceFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public ResourceFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance each time, and position must be below getCount.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mFragments == null ? 0 : mFragments.size();
    }
}
