/*
 * Feeds a pager with one slide fragment per banner, built from the banner's image path and package
 * name. setBannerList swaps the list without notifying the pager. Because getItemPosition returns
 * POSITION_NONE, the pager recreates every slide on the next notifyDataSetChanged.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvevan.watchcore.model.Banner;
import com.dalvevan.watchcore.ui.fragment.PlaceSlideFragment;

import java.util.List;

/**
 * Adapter for ViewPager of banner images.
 */
public class PlaceSlidesFragmentAdapter extends FragmentStatePagerAdapter {


    private List<Banner> mBannerList;

    public PlaceSlidesFragmentAdapter(FragmentManager fm, List<Banner> bannerList) {
        super(fm);
        this.mBannerList = bannerList;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.mBannerList = bannerList;
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call, reading the banner at this position from the
        // current list.
        String bannerPath = mBannerList.get(position).getImageUrl();
        String packageName = mBannerList.get(position).getPackageName();

        return PlaceSlideFragment.newInstance(bannerPath, packageName);

    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
