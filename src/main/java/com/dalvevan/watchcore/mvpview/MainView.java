/*
 * Main screen callbacks. Categories arrive as index-aligned lists of names and fragments; banners
 * and active JSON messages arrive separately.
 */
package com.dalvevan.watchcore.mvpview;

import android.support.v4.app.Fragment;

import com.dalvevan.watchcore.model.Banner;
import com.dalvevan.watchcore.model.JSONMessage;

import java.util.List;

public interface MainView extends BaseView {

    void onCategoriesLoaded(List<String> categoryNames, List<Fragment> categoryFragments);

    void onBannersLoaded(List<Banner> banners);
    void onJSONMessageLoaded(JSONMessage jsonMessage);

}
