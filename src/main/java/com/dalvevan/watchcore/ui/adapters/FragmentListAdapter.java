/*
 * Holds the pages and tab titles for a pager of category fragments. Pages and titles sit in two
 * lists that are set separately, and entry i of one is expected to match entry i of the other.
 * getItemPosition returns POSITION_NONE, so after notifyDataSetChanged the pager rebuilds every
 * page from the current list.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvevan.watchcore.ui.fragment.WatchListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides adapter for tab layout and pager of category fragments.
 */
public class FragmentListAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mCategoryNames = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.mFragments = fragmentList;
    }

    public List<Fragment> getFragments() {
        return mFragments;
    }

    @Override
    public Fragment getItem(int position) {

        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if fewer names than fragments were set, because both lists are indexed by the
        // same position.
        return mCategoryNames.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setFragments(List<Fragment> fragments) {
        this.mFragments = fragments;
    }

    public void setCategoryNames(List<String> mCategoryNames) {
        this.mCategoryNames = mCategoryNames;
    }

    public List<String> getCategoryNames() {
        return mCategoryNames;
    }

    public void clear() {
        // Empties the list object that was handed in, so the caller's list is emptied too.
        mFragments.clear();
    }

    public void changeWatchFaceIconShape(boolean isShapeCircle) {
        // Only WatchListFragment pages receive the new icon shape; other fragments are skipped.
        for (Fragment fragment : mFragments) {
            if (fragment instanceof WatchListFragment) {
                WatchListFragment watchListFragment = (WatchListFragment) fragment;
                watchListFragment.changeWatchFaceIconShape(isShapeCircle);
            }
        }
    }
}
